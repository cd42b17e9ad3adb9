/*
 * Tests the cookie generator alone, without Spring. addCookie stores the given value under the
 * configured name and keeps it 172800 seconds (2 × 24 × 3600, two days) unless a remember-me max
 * age is set; it marks the cookie secure only when told to. retrieveCookieValue returns the value
 * of the configured cookie and ignores others.
 */
package com.ixtavan.jigou.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Writing and reading the organisation login's cookie.
 */
public class JigouCookieRetrievingCookieGeneratorTest {
	private JigouCookieRetrievingCookieGenerator generator;

	@Before
	public void setUp() {
		generator = new JigouCookieRetrievingCookieGenerator();
		generator.setCookieName("JIGOU_SID");
	}

	/**
	 * Writes "abc" to a new mock response and returns the cookie named JIGOU_SID, or null if none
	 * was added.
	 */
	private Cookie write() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		generator.addCookie(new MockHttpServletRequest(), response, "abc");
		return response.getCookie("JIGOU_SID");
	}

	@Test
	public void addCookieKeepsItTwoDaysByDefault() {
		Cookie cookie = write();
		assertEquals("abc", cookie.getValue());
		assertEquals(172800, cookie.getMaxAge());
		assertFalse(cookie.getSecure());
	}

	@Test
	public void addCookieTakesRememberMeMaxAgeAndSecure() {
		generator.setRememberMeMaxAge(600);
		generator.setCookieSecure(true);
		Cookie cookie = write();
		assertEquals(600, cookie.getMaxAge());
		assertTrue(cookie.getSecure());
	}

	@Test
	public void retrieveCookieValueReadsTheConfiguredCookieOnly() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// With no cookies, and then with only another name, the result is null rather than an
		// error.
		assertNull(generator.retrieveCookieValue(request));
		request.setCookies(new Cookie("OTHER", "x"));
		assertNull(generator.retrieveCookieValue(request));
		request.setCookies(new Cookie("OTHER", "x"), new Cookie("JIGOU_SID", "abc"));
		assertEquals("abc", generator.retrieveCookieValue(request));
	}
}
