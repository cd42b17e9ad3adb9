/*
 * Authenticates JIGOU cookie credentials by checking that WebContext has a session bound to the
 * current thread, and it reports the JIGOU account type to its base handler.
 */
package com.ixtavan.jigou.authentication.handler;

import com.ixtavan.authentication.AccountType;
import com.ixtavan.authentication.IxtavanAccount;
import com.ixtavan.authentication.handler.AuthenticationException;
import com.ixtavan.authentication.handler.support.AbstractPreAndPostProcessingAuthenticationHandler;
import com.ixtavan.authentication.principal.Credentials;
import com.ixtavan.jigou.principal.CookieJigouCredentials;
import com.ixtavan.jigou.util.WebContext;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class CookieJigouAuthenticationHandler extends AbstractPreAndPostProcessingAuthenticationHandler implements IxtavanAccount {

	@Override
	protected boolean doAuthentication(Credentials credentials)throws AuthenticationException {
		// The cast relies on supports() having admitted only CookieJigouCredentials.
		CookieJigouCredentials jigouCredentials = (CookieJigouCredentials)credentials;
		if(StringUtils.isNotBlank(jigouCredentials.getSessionId())) {
			try {
				// Success depends only on a session being bound for this thread, and the
				// credential's session id is not compared with it. Any exception gives false.
				return WebContext.getSession() != null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public int getAccountType() {
		return AccountType.JIGOU.getCode();
	}

    @Override
    public boolean supports(Credentials credentials) {
        return credentials instanceof CookieJigouCredentials;
    }

}
