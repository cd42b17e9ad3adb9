// Stand-in for the sign-on server's principal: what resolvePrincipal gives.
package com.ixtavan.authentication.principal;

import java.util.Map;

/**
 * The signed-on user: an id and its attributes.
 */
public class Principal {
	private final String id;
	private final Map<String, Object> attributes;

	public Principal(String id, Map<String, Object> attributes) {
		this.id = id;
		this.attributes = attributes;
	}

	public String getId() {
		return id;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
