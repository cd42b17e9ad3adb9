package com.ixtavan.jigou.po;

import java.io.Serializable;

/**
 * The organisation being operated on, stored in the session.
 */
public class OptObj implements Serializable {
	private static final long serialVersionUID = 1L;
}
