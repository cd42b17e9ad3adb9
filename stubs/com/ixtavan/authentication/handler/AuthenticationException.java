// Stand-in for the sign-on server's type of the same name: only what this plug-in uses.
package com.ixtavan.authentication.handler;

/**
 * Thrown by a handler that cannot authenticate the credentials.
 */
public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 1L;
}
