/*
 * Simulates successive requests, each opened by init with a session id and closed by clear, and
 * checks what WebContext keeps in memcached between them. A filled session is loaded again by id,
 * and clearSession changes only the local copy until synSession stores it. destroySession deletes
 * the entry, so the next request is not logged in, and a blank id is refused.
 */
package com.ixtavan.jigou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ixtavan.jigou.po.OptObj;
import com.ixtavan.jigou.po.OrgAccount;
import com.ixtavan.jigou.po.OrgCascadeAccount;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Sessions kept in memcached from one request to the next.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:jigou-context.xml")
public class WebContextTest {

	@After
	public void tearDown() {
		WebContext.clear();
	}

	@Test
	public void sessionCreatedOnOneRequestIsLoadedOnTheNext() {
		String sessionId = UUID.randomUUID().toString();
		WebContext.init(sessionId);
		assertFalse(WebContext.isLogined());
		WebContext.WebSession session = WebContext.getSession(true);
		session.setLoginAccount(new OrgAccount(7L, "N7"));
		session.setCascadeLoginAccount(new OrgCascadeAccount());
		session.setOptObj(new OptObj());
		WebContext.clear();

		// A new request with the same id: the account, cascade account and opt object all come
		// back from memcached.
		WebContext.init(sessionId);
		WebContext.set("key", "value");
		assertEquals("value", WebContext.get("key", String.class));
		assertEquals(sessionId, WebContext.getSessionId());
		assertTrue(WebContext.isLogined());
		assertEquals("N7", WebContext.getLoginAccount().getNumber());
		assertNotNull(WebContext.getCascadeLoginAccount());
		assertNotNull(WebContext.getSession().getOptObj());
	}

	@Test
	public void clearSessionIsLocalUntilSynAndDestroyDeletes() throws Exception {
		String sessionId = UUID.randomUUID().toString();
		WebContext.init(sessionId);
		WebContext.getSession(true).setLoginAccount(new OrgAccount(7L, "N7"));
		WebContext.clearSession();
		assertNull(WebContext.getLoginAccount());
		// getBySessionId reads memcached directly, so this shows the stored copy, which still has
		// the account.
		assertNotNull(((WebContext.WebSession) OrgMemcachedUtil.getBySessionId(sessionId)).getLoginAccount());
		WebContext.synSession();
		assertNull(((WebContext.WebSession) OrgMemcachedUtil.getBySessionId(sessionId)).getLoginAccount());

		WebContext.destroySession();
		assertNull(OrgMemcachedUtil.getBySessionId(sessionId));
		WebContext.clear();
		WebContext.init(sessionId);
		assertFalse(WebContext.isLogined());
	}

	@Test
	public void noSessionWithoutInitAndNoBlankId() {
		// Without an earlier init, even getSession(true) creates nothing and gives null.
		assertNull(WebContext.getSession(true));
		assertNull(WebContext.getLoginAccount());
		assertThrows(RuntimeException.class, () -> WebContext.init(" "));
	}
}
