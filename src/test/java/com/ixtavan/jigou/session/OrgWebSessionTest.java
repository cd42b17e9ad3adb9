/*
 * Checks that each setter of an OrgWebSession writes the whole session through to memcached under
 * its key, and that once setDestroy(true) has run the entry is gone and later setters do not store
 * it again.
 */
package com.ixtavan.jigou.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixtavan.jigou.po.OptObj;
import com.ixtavan.jigou.po.OrgAccount;
import com.ixtavan.jigou.util.OrgMemcachedUtil;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The session package's session object in memcached.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:jigou-context.xml")
public class OrgWebSessionTest {

	@Test
	public void writesThroughAndStaysDeletedOnceDestroyed() throws Exception {
		// The JIGOU_ prefix matches the key that getBySessionId builds from a bare session id.
		String key = "JIGOU_" + UUID.randomUUID();
		OrgWebSession session = new OrgWebSession(key);
		session.setLoginAccount(new OrgAccount(7L, "N7"));
		OrgWebSession stored = OrgMemcachedUtil.get(key);
		assertEquals("N7", stored.getLoginAccount().getNumber());

		session.setDestroy(true);
		assertNull(OrgMemcachedUtil.get(key));
		session.setOptObj(new OptObj());
		assertNull(OrgMemcachedUtil.get(key));
	}
}
