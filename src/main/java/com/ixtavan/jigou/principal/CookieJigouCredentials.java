package com.ixtavan.jigou.principal;

import com.ixtavan.authentication.principal.Credentials;

/**
 * The organisation login's session id, read from its cookie.
 */
public class CookieJigouCredentials implements Credentials {
	private final String sessionId;

	public CookieJigouCredentials(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}
}
