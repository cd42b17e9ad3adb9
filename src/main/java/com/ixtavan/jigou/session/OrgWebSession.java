/*
 * Holds per-login attributes in a local map and mirrors the whole object into memcached through
 * OrgMemcachedUtil under its session key. Each setter stores the attribute and flushes at once, so
 * the stored copy follows every change and its expiry starts again. Getters read only the local
 * map. Marking the object destroyed deletes the stored entry, and after that flush deletes instead
 * of writing. Equality, hash and string form are computed by reflection over all fields.
 */
package com.ixtavan.jigou.session;

import com.ixtavan.jigou.po.OptObj;
import com.ixtavan.jigou.po.OrgAccount;
import com.ixtavan.jigou.po.OrgCascadeAccount;
import com.ixtavan.jigou.util.OrgMemcachedUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.exception.MemcachedException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgWebSession implements Serializable {
	private static final long serialVersionUID = -2683121849488540792L;
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * These three key strings are the same values that WebContext's session class uses.
	 */
	private static final String LOGIN_USER_KEY = "LOGIN_USER_KEY";//当前登陆用户
    
    private static final String CASCADE_LOGIN_USER_KEY = "CASCADE_LOGIN_USER_KEY";//当前登陆上级用户
    
    private static final String OPT_OBJ_KEY = "OPT_OBJ_KEY";//当前操作的机构
    
    /**
     * The memcached expiry is in seconds, 60 * 60 * 24 = 86400, and every flush applies it again.
     */
    private static final int SESSION_EXP_TIME = 60 * 60 * 24;    // 1天

	private final Map<String, Object> map;
	private String sessionKey;
	private boolean isDestroy;

	/**
	 * Package-private constructor. The session key is not reassigned after construction.
	 */
	OrgWebSession(String sessionKey) {
		this.map = new HashMap<String, Object>();
		this.isDestroy = false;
		this.sessionKey = sessionKey;
	}

	public Object getAttribute(String key) {
		return this.map.get(key);
	}

	public void setAttribute(String key, Object value) {
		this.map.put(key, value);
		flush();
	}

	public boolean isDestroy() {
		return isDestroy;
	}

	/**
	 * Deletes the stored entry whatever value is passed. The flag then decides whether later flush
	 * calls write or delete. Memcached errors are printed and swallowed.
	 */
	public void setDestroy(boolean isDestroy) {
		this.isDestroy = isDestroy;
		try {
			OrgMemcachedUtil.delete(sessionKey);
		} catch (TimeoutException | InterruptedException
				| MemcachedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties only the local map. Nothing is written to memcached, so the stored copy keeps its
	 * attributes until the next flush.
	 */
	public void clear() {
		this.map.clear();
	}
	
	public void setLoginAccount(OrgAccount org){
		this.setAttribute(LOGIN_USER_KEY, org);
	}
	
	public OrgAccount getLoginAccount(){
		return (OrgAccount)this.getAttribute(LOGIN_USER_KEY);
	}
	
	public void setCascadeLoginAccount(OrgCascadeAccount org){
		this.setAttribute(CASCADE_LOGIN_USER_KEY, org);
	}
	
	public OrgCascadeAccount getCascadeLoginAccount(){
		return (OrgCascadeAccount)this.getAttribute(CASCADE_LOGIN_USER_KEY);
	}
	
	public void setOptObj(OptObj obj){
		this.setAttribute(OPT_OBJ_KEY, obj);
	}
	
	public OptObj getOptObj(){
		return (OptObj)this.getAttribute(OPT_OBJ_KEY);
	}
	
	public void flush(){
    	try {
			// Once the object is destroyed, flushing removes the entry instead of creating it
			// again.
			if (isDestroy) {
				OrgMemcachedUtil.delete(sessionKey);
			} else {
				OrgMemcachedUtil.set(sessionKey, SESSION_EXP_TIME, this);
				logger.trace("flush session-key:{}, value:{} to memcached", sessionKey, this);
			}
		} catch (TimeoutException | InterruptedException
				| MemcachedException e) {
			// Failures are logged and not rethrown, so callers of setAttribute cannot tell whether
			// the write reached memcached.
			logger.error("flush sessionKey:{} to memecached error:{}", sessionKey, e);
		}
    }

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public int hashCode() {
		// The hash covers the mutable map, so it changes whenever an attribute is set.
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}
}
