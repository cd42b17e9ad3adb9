/*
 * Holds an account's id and number in final fields set once by the constructor; the tests store it
 * in a session and read it back.
 */
package com.ixtavan.jigou.po;

import java.io.Serializable;

/**
 * An organisation's login account, stored in the session.
 */
public class OrgAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Long id;
	private final String number;

	public OrgAccount(Long id, String number) {
		this.id = id;
		this.number = number;
	}

	public Long getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}
}
