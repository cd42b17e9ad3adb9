/*
 * Keeps per-request state in a thread-local map and binds it to a session object stored in
 * memcached under JIGOU_ plus the request's session id. init must run first on each thread. It
 * resets the thread's state, records the session id and loads any existing session without
 * creating one. clear must run when the request ends so that the thread-local is removed.
 * getSession returns the cached instance and can create a new one and store it in memcached, and
 * the nested WebSession writes itself back whenever an attribute is set.
 */
package com.ixtavan.jigou.util;

import com.ixtavan.jigou.po.OptObj;
import com.ixtavan.jigou.po.OrgAccount;
import com.ixtavan.jigou.po.OrgCascadeAccount;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.exception.MemcachedException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求上下文
 * 
 */
public class WebContext {

	public static final Logger logger = LoggerFactory.getLogger(WebContext.class);

	/** sessionid在cache中的key */
	private static final String HTTP_SESSION_ID = "HTTP_SESSION_ID";
	/** session实例在cache中的key */
	private static final String HTTP_SESSION_INSTANCE = "HTTP_SESSION_INSTANCE";

	private static final String LOGIN_USER_KEY = "LOGIN_USER_KEY";//当前登陆用户
	
	private static final String CASCADE_LOGIN_USER_KEY = "CASCADE_LOGIN_USER_KEY";//当前登陆上级用户
	
	private static final String OPT_OBJ_KEY = "OPT_OBJ_KEY";//当前操作的机构
	
	private static final int SESSION_EXP_TIME = 60 * 60 * 24;    // 1天
	
	/** 本地缓存对象 */
	private static final ThreadLocal<Map<String, Object>> cache = new ThreadLocal<Map<String, Object>>();

	/**
	 * A blank session id makes getSessionMemcachedKey throw a RuntimeException out of init, after
	 * the thread-local map has been set. The loaded session may be null, and then isLogined
	 * reports false.
	 */
	public static void init(String sessionId) {
		// Drops any state left on this thread by earlier use before the new map is installed.
		clear();
		Map<String, Object> map = new HashMap<String, Object>();
		cache.set(map);
		setSessionId(sessionId);
        WebSession session = getSessionFromMemcached(false);
        map.put(HTTP_SESSION_INSTANCE, session);
        logger.debug("session[{}]", getSession());
	}

	/**
	 * 请求完成后，一定要清除所有缓存
	 * 
	 */
	public static void clear() {
		// The session's local attributes are cleared before the thread-local is removed. When init
		// never ran, getSession returns null and clearSession does nothing.
		clearSession();
		cache.remove();
	}

	/**
	 * 在请求周期中设置参数，保存到本地缓存中。
	 * @param key		键
	 * @param value		值
	 */
	public static <T> void set(String key, T value) {
		// Requires init on this thread, because otherwise there is no map to write to.
		cache.get().put(key, value);
	}

	/**
	 * 从cache中获取值
	 */
	public static <T> T get(String key, Class<T> clazz) {
		// The class argument is not used for checking. The cast is unchecked, so a wrong type
		// shows up only where the caller uses the value.
		return (T) cache.get().get(key);
	}

	/**
	 * 获取请求中的sessionid
	 * @return  sessionid
	 */
	public static String getSessionId() {
		String sessionId = (String) cache.get().get(HTTP_SESSION_ID);
		// Throws instead of returning a blank id, so every memcached key built from it has a real
		// id after the JIGOU_ prefix.
		if (StringUtils.isBlank(sessionId)) {
			throw new RuntimeException("sessionid should not be null...");
		}
		return sessionId;
	}

	/**
	 * 设置当前请求的sessionid。
	 * @param sessionId  sessionid
	 */
	private static void setSessionId(String sessionId) {
		cache.get().put(HTTP_SESSION_ID, sessionId);
	}

    public static final WebSession getSession(boolean createIfAbsent) {
		Map map = cache.get();
		// Returns null instead of failing when init has not run on this thread.
		if(map == null) {
			return null;
		}
		
        WebSession session = (WebSession) map.get(HTTP_SESSION_INSTANCE);
        // Memcached is read only when the thread cache misses and createIfAbsent is set. A null
        // result is not cached, so a later call tries memcached again.
        if (null == session && createIfAbsent) {
            // 实例化session：从memcached取，阻塞IO
            session = getSessionFromMemcached(createIfAbsent);
            if(session != null)
            	cache.get().put(HTTP_SESSION_INSTANCE, session);
        }
        return session;
    }
    
    private static final WebSession getSessionFromMemcached(boolean createIfAbsent) {
    	 WebSession session = null;
    	 try {
             final String key = getSessionMemcachedKey();
             session = OrgMemcachedUtil.get(key);
             logger.trace("read session from memcahced by key:{}-session:{}", key, session);
             // With createIfAbsent false, a missing entry gives null. With true, a new empty
             // session is created and written to memcached with the one-day expiry.
             if (null == session && createIfAbsent) {
                 // 从memcached取不到session，创建一个新的session
             	 session = new WebSession(key);
             	 OrgMemcachedUtil.set(key, SESSION_EXP_TIME, session);
                 logger.trace("trace new session...");
             }
             logger.debug("getSession-sessionKey:{}, session:{}", key, session);
         } catch (TimeoutException | InterruptedException
    				| MemcachedException e) {
        	 // Only memcached errors are caught here. They are logged and null is returned, which
        	 // looks the same to callers as a missing session.
        	 logger.error("communicate with memcached error:{}", e);
         }
    	return session;
    }
    
	public static OrgAccount getLoginAccount(){
		if(getSession() != null){
			return getSession().getLoginAccount();
		}
		return null;
	}
	
	public static OrgCascadeAccount getCascadeLoginAccount(){
		if(getSession() != null){
			return getSession().getCascadeLoginAccount();
		}
		return null;
	}
    /**
     * 获取当前会话相关的全局会话结构。 may be null
     */
    public static final WebSession getSession() {
        return getSession(false);
    }

    /**
     * Writes the cached session back to memcached, or deletes its entry if the session was marked
     * destroyed.
     */
    public static void synSession() {
        if (getSession() != null)
            getSession().flush();
    }

    public static void destroySession() {
        // Deletes the stored entry, but the instance stays in the thread cache, so isLogined keeps
        // returning true until clear runs.
        if (getSession() != null)
            getSession().setDestroy(true);
    }
    
    /**
     * Empties only the local attributes. Memcached keeps its copy unless something flushes
     * afterwards.
     */
    public static void clearSession() {
        if (getSession() != null)
            getSession().clear();
    }
    
    private static String getSessionMemcachedKey() {
    	return "JIGOU_" + getSessionId();
    }
    
    /**
     * True whenever a session object is bound for this thread, whether or not it holds a login
     * account.
     */
    public static boolean isLogined(){
    	return null != getSession();
    }

    /**
     * Serialised into memcached as a whole. The setters for the login account, the cascade account
     * and the operated organisation write through at once.
     */
    public static final class WebSession implements Serializable{
		private static final long serialVersionUID = -2683121849488540792L;
		private final Map<String, Object> map;
        private String sessionKey;
        private boolean isDestroy;

        WebSession(String sessionKey) {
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
		 * Deletes the stored entry whatever value is passed. Errors are printed and swallowed.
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
    			// A destroyed session is deleted instead of written back, so later setters do not
    			// put it back into memcached.
    			if (isDestroy) {
    				OrgMemcachedUtil.delete(sessionKey);
    			} else {
    				// Each write starts the 86400-second expiry again.
    				OrgMemcachedUtil.set(sessionKey, SESSION_EXP_TIME, this);
    				logger.trace("flush session-key:{}, value:{} to memcached", sessionKey, this);
    			}
    		} catch (TimeoutException | InterruptedException
    				| MemcachedException e) {
    			logger.error("flush sessionKey:{} to memecached error:{}", sessionKey, e);
    		}
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }

        @Override
        public int hashCode() {
            return HashCodeBuilder.reflectionHashCode(this);
        }

        @Override
        public boolean equals(Object obj) {
            return EqualsBuilder.reflectionEquals(this, obj);
        }
    }
}
