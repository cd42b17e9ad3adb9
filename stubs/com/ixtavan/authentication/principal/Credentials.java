// Stand-in for the sign-on server's type of the same name: only what this plug-in uses.
package com.ixtavan.authentication.principal;

/**
 * What a user hands the sign-on server to prove who they are.
 */
public interface Credentials {
}
