// Stand-in for the sign-on server's type of the same name: only what this plug-in uses.
package com.ixtavan.authentication;

/**
 * A part of the sign-on server that serves one account type.
 */
public interface IxtavanAccount {

	int getAccountType();
}
