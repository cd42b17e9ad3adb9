// Stand-in for the sign-on server and the organisation site: one short example that runs the
// plug-in over HTTP in an embedded Tomcat, and does nothing more.
package com.ixtavan.jigou.example;

import com.ixtavan.authentication.Authentication;
import com.ixtavan.authentication.AuthenticationMetaDataPopulator;
import com.ixtavan.authentication.handler.AuthenticationException;
import com.ixtavan.authentication.principal.Credentials;
import com.ixtavan.authentication.principal.Principal;
import com.ixtavan.jigou.authentication.handler.CookieJigouAuthenticationHandler;
import com.ixtavan.jigou.extractor.JigouCookieRetrievingCookieGenerator;
import com.ixtavan.jigou.po.OrgAccount;
import com.ixtavan.jigou.principal.CookieJigouCredentials;
import com.ixtavan.jigou.principal.CookieJigouPrincipalResolver;
import com.ixtavan.jigou.util.WebContext;

import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads the plug-in's Spring config and serves, on 127.0.0.1 (port 8080 or the first argument),
 * the organisation site's /org/login and /org/logout and the sign-on server's /login.
 */
public class SignOnExample extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private final transient JigouCookieRetrievingCookieGenerator cookieGenerator;
	private final transient CookieJigouAuthenticationHandler handler;
	private final transient CookieJigouPrincipalResolver resolver;
	private final transient AuthenticationMetaDataPopulator populator;

	private SignOnExample(ClassPathXmlApplicationContext context) {
		cookieGenerator = context.getBean(JigouCookieRetrievingCookieGenerator.class);
		handler = context.getBean(CookieJigouAuthenticationHandler.class);
		resolver = context.getBean(CookieJigouPrincipalResolver.class);
		populator = context.getBean(AuthenticationMetaDataPopulator.class);
	}

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("jigou-context.xml");
		context.registerShutdownHook();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context webapp = tomcat.addContext("", null);
		Tomcat.addServlet(webapp, "example", new SignOnExample(context));
		webapp.addServletMappingDecoded("/", "example");
		tomcat.start();
		tomcat.getServer().await();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain;charset=UTF-8");
		try {
			switch (request.getRequestURI()) {
			case "/org/login":
				String sessionId = UUID.randomUUID().toString().replace("-", "");
				WebContext.init(sessionId);
				WebContext.getSession(true).setLoginAccount(
						new OrgAccount(Long.valueOf(request.getParameter("id")), request.getParameter("number")));
				cookieGenerator.addCookie(request, response, sessionId);
				response.getWriter().println(sessionId);
				break;
			case "/login":
				signOn(request, response);
				break;
			case "/org/logout":
				initFromCookie(request);
				WebContext.destroySession();
				response.getWriter().println("logged out");
				break;
			default:
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		} finally {
			WebContext.clear();
		}
	}

	/**
	 * The sign-on server's part: authenticate the cookie's credentials, resolve the principal and
	 * populate the authentication.
	 */
	private void signOn(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Credentials credentials = new CookieJigouCredentials(initFromCookie(request));
		try {
			if (!handler.supports(credentials) || !handler.authenticate(credentials)) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "not signed on");
				return;
			}
		} catch (AuthenticationException e) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "not signed on");
			return;
		}
		Principal principal = resolver.resolvePrincipal(credentials);
		Authentication authentication = populator.populateAttributes(new Authentication(), credentials);
		response.getWriter().println("principal: " + principal.getId());
		response.getWriter().println("principal attributes: " + principal.getAttributes());
		response.getWriter().println("authentication attributes: " + authentication.getAttributes());
	}

	private String initFromCookie(HttpServletRequest request) {
		String sessionId = cookieGenerator.retrieveCookieValue(request);
		if (StringUtils.isNotBlank(sessionId)) {
			WebContext.init(sessionId);
		}
		return sessionId;
	}
}
