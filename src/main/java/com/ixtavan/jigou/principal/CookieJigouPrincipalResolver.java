/*
 * Resolves JIGOU cookie credentials to a principal whose id is the credential's session id. Its
 * attributes come from the session that WebContext has bound to the current thread.
 */
package com.ixtavan.jigou.principal;

import com.ixtavan.authentication.AccountType;
import com.ixtavan.authentication.principal.Credentials;
import com.ixtavan.authentication.principal.resolver.AccountTypeCredentialsToPrincipalResolver;
import com.ixtavan.jigou.util.WebContext;
import com.google.common.collect.Maps;

import java.util.Map;

public class CookieJigouPrincipalResolver extends AccountTypeCredentialsToPrincipalResolver {


	@Override
	public int getAccountType() {
		return AccountType.JIGOU.getCode();
	}

	@Override
	public boolean supports(Credentials credentials) {
		return credentials instanceof CookieJigouCredentials;
	}
	@Override
	protected String extractPrincipalId(Credentials credentials) {
		// The cast relies on supports() having admitted only CookieJigouCredentials.
		CookieJigouCredentials cookieCredentials = (CookieJigouCredentials) credentials;
		return cookieCredentials.getSessionId();
	}

	@Override
	protected Map<String, Object> generateAttributes(Credentials credentials) {
		WebContext.WebSession webSession = WebContext.getSession();
		logger.info("CookieJigouPrincipalResolver webSession:" + webSession);
		Map<String, Object> attributes = Maps.newHashMap();
		// With no bound session the map comes back empty, not null. With a session, the login
		// account's number is stored under the key accountId.
		if(webSession != null) {
			attributes.put("accountId", webSession.getLoginAccount().getNumber());
		}
		return attributes;
	}
}
