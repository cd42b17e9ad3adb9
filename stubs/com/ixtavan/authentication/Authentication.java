// Stand-in for the sign-on server's type of the same name: only what this plug-in uses.
package com.ixtavan.authentication;

import java.util.HashMap;
import java.util.Map;

/**
 * A successful sign-on, with the attributes that the populators add to it.
 */
public class Authentication {
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
