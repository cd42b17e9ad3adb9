// Stand-in for the sign-on server's type of the same name: only what this plug-in overrides, and
// the call the server makes on it.
package com.ixtavan.authentication.principal.resolver;

import com.ixtavan.authentication.IxtavanAccount;
import com.ixtavan.authentication.principal.Credentials;
import com.ixtavan.authentication.principal.Principal;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the credentials of one account type into a principal.
 */
public abstract class AccountTypeCredentialsToPrincipalResolver implements IxtavanAccount {
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	public abstract boolean supports(Credentials credentials);

	protected abstract String extractPrincipalId(Credentials credentials);

	protected abstract Map<String, Object> generateAttributes(Credentials credentials);

	/**
	 * The server's call: the principal with the extracted id and the generated attributes.
	 */
	public final Principal resolvePrincipal(Credentials credentials) {
		return new Principal(extractPrincipalId(credentials), generateAttributes(credentials));
	}
}
