/*
 * Copies the logged-in account's id and number from the thread's WebContext session into the
 * authentication's attribute map, then returns the same authentication object.
 */
package com.ixtavan.jigou.principal;

import com.ixtavan.authentication.Authentication;
import com.ixtavan.authentication.AuthenticationMetaDataPopulator;
import com.ixtavan.authentication.principal.Credentials;
import com.ixtavan.jigou.util.WebContext;

/**
 * authentication中添加的额外属性
 * 
 * CookieJigouPrincipalResolver中添加了principal的attributes
 * 
 */
public final class CookieJigouAccountMetaDataPopulator implements AuthenticationMetaDataPopulator {
	@Override
	public Authentication populateAttributes(Authentication authentication, Credentials credentials) {
		// Requires WebContext.init to have bound a session with a login account on this thread.
		// The credentials argument is not read.
		WebContext.WebSession webSession = WebContext.getSession();
		
		authentication.getAttributes().put("accountId", webSession.getLoginAccount().getId());
		authentication.getAttributes().put("accountNumber", webSession.getLoginAccount().getNumber());
		return authentication;
	}
}
