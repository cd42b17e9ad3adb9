// Stand-in for the sign-on server's type of the same name: only what this plug-in overrides, and
// the call the server makes on it.
package com.ixtavan.authentication.handler.support;

import com.ixtavan.authentication.handler.AuthenticationException;
import com.ixtavan.authentication.principal.Credentials;

/**
 * A handler that the sign-on server asks to authenticate the credentials it supports.
 */
public abstract class AbstractPreAndPostProcessingAuthenticationHandler {

	public abstract boolean supports(Credentials credentials);

	protected abstract boolean doAuthentication(Credentials credentials) throws AuthenticationException;

	/**
	 * The server's call: true when the credentials are accepted.
	 */
	public final boolean authenticate(Credentials credentials) throws AuthenticationException {
		return doAuthentication(credentials);
	}
}
