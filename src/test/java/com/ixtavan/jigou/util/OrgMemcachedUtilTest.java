package com.ixtavan.jigou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.exception.MemcachedException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Memcached access mirrored over the two configured servers, each also read here by a client of
 * its own (clients built by one builder share its session locator, so the configured builders
 * are left to OrgMemcachedUtil).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:jigou-context.xml")
public class OrgMemcachedUtilTest {
	@Value("${memcached.address}")
	private String address;
	@Value("${memcached.address2}")
	private String address2;
	private final String key = "JIGOU_" + UUID.randomUUID();
	private MemcachedClient first;
	private MemcachedClient second;

	@Before
	public void setUp() throws Exception {
		first = new XMemcachedClientBuilder(address).build();
		second = new XMemcachedClientBuilder(address2).build();
	}

	@After
	public void tearDown() throws Exception {
		first.shutdown();
		second.shutdown();
	}

	@Test
	public void writesGoToBothServersAndReadsFallBack() throws Exception {
		assertTrue(OrgMemcachedUtil.set(key, "value"));
		assertEquals("value", first.get(key));
		assertEquals("value", second.get(key));
		second.delete(key);
		assertEquals("value", OrgMemcachedUtil.get(key));
		assertEquals("value", OrgMemcachedUtil.getBySessionId(key.substring("JIGOU_".length())));

		assertTrue(OrgMemcachedUtil.delete(key));
		assertNull(first.get(key));
		assertFalse(OrgMemcachedUtil.delete(" "));
	}

	@Test
	public void errorRulesWithOneServerDown() throws Exception {
		MemcachedClient down = new XMemcachedClientBuilder("127.0.0.1:1").build();
		try {
			// set: an error after a success is dropped; one before any success is thrown and ends the writes
			assertTrue(new OrgMemcachedUtil.JiGouMemcachedClient(first, down).set(key, 60, "value"));
			assertThrows(MemcachedException.class,
					() -> new OrgMemcachedUtil.JiGouMemcachedClient(down, second).set(key, 60, "value"));
			assertNull(second.get(key));
			// get: only the last client's error is thrown
			assertEquals("value", new OrgMemcachedUtil.JiGouMemcachedClient(down, first).get(key));
			assertThrows(MemcachedException.class, () -> new OrgMemcachedUtil.JiGouMemcachedClient(second, down).get(key));
			// delete: the first error ends it
			assertThrows(MemcachedException.class, () -> new OrgMemcachedUtil.JiGouMemcachedClient(down, first).delete(key));
			assertEquals("value", first.get(key));
		} finally {
			down.shutdown();
			first.delete(key);
		}
	}
}
