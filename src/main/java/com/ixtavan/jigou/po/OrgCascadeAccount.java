package com.ixtavan.jigou.po;

import java.io.Serializable;

/**
 * The superior organisation's account of the current login, stored in the session.
 */
public class OrgCascadeAccount implements Serializable {
	private static final long serialVersionUID = 1L;
}
