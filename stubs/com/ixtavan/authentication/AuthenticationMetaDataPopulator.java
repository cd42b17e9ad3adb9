// Stand-in for the sign-on server's type of the same name: only what this plug-in uses.
package com.ixtavan.authentication;

import com.ixtavan.authentication.principal.Credentials;

/**
 * Adds attributes to an authentication after its credentials were accepted.
 */
public interface AuthenticationMetaDataPopulator {

	Authentication populateAttributes(Authentication authentication, Credentials credentials);
}
