/*
 * Writes and reads one named cookie. addCookie issues the cookie with its own max age, and
 * retrieveCookieValue logs every cookie on the request and then looks the cookie up by the
 * configured name.
 */
package com.ixtavan.jigou.extractor;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.web.util.CookieGenerator;
import org.springframework.web.util.WebUtils;

public class JigouCookieRetrievingCookieGenerator extends CookieGenerator {
	private int rememberMeMaxAge;
	
	public JigouCookieRetrievingCookieGenerator(){
		// 86400 seconds per day times 2 gives 172800, a two-day lifetime unless
		// setRememberMeMaxAge replaces it.
		rememberMeMaxAge = 86400*2;
	}

	public void addCookie(HttpServletRequest request, HttpServletResponse response, String cookieValue) {
		Cookie cookie = this.createCookie(cookieValue);
		// This max age replaces any max age that createCookie applied. The request parameter is
		// not used.
		cookie.setMaxAge(this.rememberMeMaxAge);
        if (isCookieSecure()) {
        	cookie.setSecure(true);
        }
		
		response.addCookie(cookie);
	}

	public String retrieveCookieValue(HttpServletRequest request) {
	        Cookie[] cookies = request.getCookies();
	        if(ArrayUtils.isNotEmpty(cookies)){
		        for(Cookie c : cookies){
		        	logger.info("request cookie name:" + c.getName() + "| domain:" + c.getDomain());
		        }
	        }else{
	        	logger.info("***********************request cookie null");
	        }
		Cookie cookie = WebUtils.getCookie(request, getCookieName());
		logger.info("get jigou cookie|cookieName:" + getCookieName() + " | cookie:" + cookie);
		// Returns null when no cookie has the configured name, which includes a request with no
		// cookies.
		return cookie == null ? null : cookie.getValue();
	}

	public void setRememberMeMaxAge(int maxAge) {
		this.rememberMeMaxAge = maxAge;
	}

}
