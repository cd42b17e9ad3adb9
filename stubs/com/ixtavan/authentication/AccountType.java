// Stand-in for the sign-on server's type of the same name: only what this plug-in uses.
package com.ixtavan.authentication;

/**
 * The kinds of account the sign-on server knows; this plug-in reports JIGOU.
 */
public enum AccountType {
	JIGOU(1);

	private final int code;

	AccountType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
