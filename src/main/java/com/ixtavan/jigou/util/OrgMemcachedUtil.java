/*
 * Gives static access to a composite memcached client that is built on first use. The composite
 * sends writes and deletes to two client pools and reads from them in turn. getClient builds it
 * once from two Spring-registered XMemcachedClientBuilder beans, guarded by a lock and a volatile
 * field, and every static operation goes through it. The nested client decides how failures across
 * the pools are reported. Reads fall through to the next pool, writes fail only if no earlier pool
 * accepted the value, and deletes stop at the first error.
 */
package com.ixtavan.jigou.util;

import com.ixtavan.util.ServiceLocator;
import com.google.code.yanf4j.core.impl.StandardSocketOption;

import java.io.IOException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.exception.MemcachedException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgMemcachedUtil {

	/**
	 * Default expiry in seconds (3600), used by the two-argument set.
	 */
	private static final int DEF_EXP = 60 * 60;    // 1小时
	private static volatile JiGouMemcachedClient memcachedClient;
	private static final Logger logger = LoggerFactory.getLogger(OrgMemcachedUtil.class);
	/**
	 * Taken only while the shared client is still null, so that its one-time construction happens
	 * on one thread at a time.
	 */
	private static Lock lock = new ReentrantLock();
	
	public static boolean delete(String key)
            throws TimeoutException, InterruptedException,
            MemcachedException {
		// A blank key returns false without touching the client, so no connection is built for it.
		if (StringUtils.isBlank(key)) {
			return false;
		}
        return getClient().delete(key);
    }

    public static <T> T get(String key)
            throws TimeoutException, InterruptedException,
            MemcachedException {
    	return getClient().get(key);
    }
    
    public static <T> T getBySessionId(String sessionId)
            throws TimeoutException, InterruptedException,
            MemcachedException {
    	// Prefixes the session id with JIGOU_, the same key scheme WebContext uses for its session
    	// entries.
    	return getClient().get("JIGOU_" + sessionId);
    }

    public static boolean set(String key, int exp, Object value)
            throws TimeoutException, InterruptedException,
            MemcachedException {
    	return getClient().set(key, exp, value);
    }
    
    public static boolean set(String key, Object value)
            throws TimeoutException, InterruptedException,
            MemcachedException {
    	return getClient().set(key, DEF_EXP, value);
    }

    private static JiGouMemcachedClient getClient() throws MemcachedException {
        // Double-checked: the unlocked read skips locking once the client exists, and the second
        // check under the lock stops another thread from building a second pair of clients.
        if (memcachedClient == null) {
        	lock.lock();
        	if(memcachedClient == null) {
        		XMemcachedClientBuilder builder1 = (XMemcachedClientBuilder) ServiceLocator.getBean("memcachedClientBuilder");
    		    // set socket options
        		builder1.getSocketOptions().put(StandardSocketOption.TCP_NODELAY, Boolean.TRUE);
        		
        		XMemcachedClientBuilder builder2 = (XMemcachedClientBuilder) ServiceLocator.getBean("memcachedClientBuilder2");
        		builder2.getSocketOptions().put(StandardSocketOption.TCP_NODELAY, Boolean.TRUE);
    		    
	            try {
					MemcachedClient memcachedClient1 = builder1.build();
					MemcachedClient memcachedClient2 = builder2.build();
					// The second builder's client is passed first, so reads consult that pool
					// before the first builder's pool.
					memcachedClient = new JiGouMemcachedClient(memcachedClient2, memcachedClient1);
				} catch (IOException e) {
					// If building fails, the field stays null and the caller gets a MemcachedException.
					logger.error("memcache getClient error",e);
					throw new MemcachedException(e);
				}finally {
					lock.unlock();
				}
        	} else {
        		// Another thread finished building while this one waited, so the lock is released
        		// and that thread's client is reused.
        		lock.unlock();
        	}
        }
        return memcachedClient;
    }
    
    /**
     * Shuts down each non-null client that is not already shut down. An IOException from one
     * client is logged and the loop goes on to the rest. Nothing happens if no client was built.
     */
    public void shutdown() {
    	MemcachedClient[] memcachedClients = memcachedClient == null ? null : memcachedClient.getMemcachedClients();
    	if (ArrayUtils.isNotEmpty(memcachedClients)) {
    		for(MemcachedClient client : memcachedClients) {
	    		if (null != client) {
	    			if (!client.isShutdown()) {
	    				try {
		    				client.shutdown();
		    			} catch (IOException e) {
		    				logger.error("shutdown MemcachedClient error!client:" + client, e);
		    			}
	    			}
	    		}
    		}
    	}
    }
    

    static class JiGouMemcachedClient {
    	/**
    	 * Stays null when the constructor receives no clients. The array order sets the order of
    	 * reads, writes and deletes.
    	 */
    	private MemcachedClient[] memcachedClients;
    	public JiGouMemcachedClient(MemcachedClient ... clients) {
    		if(clients != null && clients.length > 0) {
    			memcachedClients = new MemcachedClient[clients.length];
            	int i = 0;
            	for(MemcachedClient client : clients) {
            		memcachedClients[i ++] = client;
            	}
    		}
    	}
    	
    	public boolean delete(String key)
                throws TimeoutException, InterruptedException,
                MemcachedException {
    		if (StringUtils.isBlank(key)) {
    			return false;
    		}
    		
    		// Stops at the first client that throws, and later clients are not tried. Per-client
    		// delete results are ignored, and true is returned once every client has run.
    		for(MemcachedClient client : memcachedClients) {
    			client.delete(key);
            }
    		return true;
        }
    	
    	// tries the clients in order; the first non-null value wins, errors only surface from the last client
        public <T> T get(String key)
                throws TimeoutException, InterruptedException,
                MemcachedException {
        	int i = 0;
        	for(MemcachedClient client : memcachedClients) {
        		i ++;
        		try {
					T t = client.get(key);
					if(t != null) {
						return t;
					}
				} catch (TimeoutException | InterruptedException | MemcachedException e) {
					// Worked case with two clients: if the first throws, i is 1 and the exception
					// is dropped. If the second then returns null, the method returns null.
					if(i >= memcachedClients.length) {
						throw e;
					}
				}
            }
        	return null;
        }
        
        public boolean set(String key, int exp, Object value)
                throws TimeoutException, InterruptedException,
                MemcachedException {
        	boolean isSuccess = false;
        	for(MemcachedClient client : memcachedClients) {
        		try {
					// One accepted write is enough to make the result true.
					if(client.set(key, exp, value)) {
						isSuccess = true;
					}
				} catch (TimeoutException | InterruptedException | MemcachedException e) {
					// An error is rethrown only if no earlier client succeeded. With two clients,
					// a failure on the first ends the call before the second is tried. A failure
					// on the second after the first succeeded is swallowed, and true is returned.
					if(! isSuccess) {
						throw e;
					}
				}
            }
        	return isSuccess;
        }
        
        /**
         * Follows the same rule as the three-argument set, with the one-hour default expiry.
         */
        public boolean set(String key, Object value)
                throws TimeoutException, InterruptedException,
                MemcachedException {
        	boolean isSuccess = false;
        	for(MemcachedClient client : memcachedClients) {
        		try {
					if(client.set(key, DEF_EXP, value)) {
						isSuccess = true;
					}
				} catch (TimeoutException | InterruptedException | MemcachedException e) {
					if(! isSuccess) {
						throw e;
					}
				}
            }
        	return isSuccess;
        }

		public MemcachedClient[] getMemcachedClients() {
			return memcachedClients;
		}
    }
}
