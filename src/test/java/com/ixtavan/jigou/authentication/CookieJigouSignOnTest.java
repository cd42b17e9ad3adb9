/*
 * Runs the cookie sign-on with the handler, resolver and populator from the Spring configuration,
 * in the order a sign-on uses them: supports, authenticate, resolvePrincipal, then
 * populateAttributes. Each test works on a random session id, so entries stored by other runs
 * cannot match. The second test checks that a missing session, a blank id and another kind of
 * credentials are all refused.
 */
package com.ixtavan.jigou.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtavan.authentication.Authentication;
import com.ixtavan.authentication.AuthenticationMetaDataPopulator;
import com.ixtavan.authentication.principal.Credentials;
import com.ixtavan.authentication.principal.Principal;
import com.ixtavan.jigou.authentication.handler.CookieJigouAuthenticationHandler;
import com.ixtavan.jigou.po.OrgAccount;
import com.ixtavan.jigou.principal.CookieJigouCredentials;
import com.ixtavan.jigou.principal.CookieJigouPrincipalResolver;
import com.ixtavan.jigou.util.WebContext;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The organisation cookie's sign-on as the server runs it, with the configured beans.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:jigou-context.xml")
public class CookieJigouSignOnTest {
	@Autowired
	private CookieJigouAuthenticationHandler handler;
	@Autowired
	private CookieJigouPrincipalResolver resolver;
	@Autowired
	private AuthenticationMetaDataPopulator populator;

	/**
	 * Ends the context that init opened, so a test's session id is not left for the next test.
	 */
	@After
	public void tearDown() {
		WebContext.clear();
	}

	@Test
	public void signsOnWithTheStoredSession() throws Exception {
		String sessionId = UUID.randomUUID().toString();
		WebContext.init(sessionId);
		WebContext.getSession(true).setLoginAccount(new OrgAccount(7L, "N7"));
		// Clearing and initialising again with the same id makes the checks below see the session
		// as stored, not the object just filled in.
		WebContext.clear();

		WebContext.init(sessionId);
		Credentials credentials = new CookieJigouCredentials(sessionId);
		assertTrue(handler.supports(credentials));
		assertTrue(handler.authenticate(credentials));
		Principal principal = resolver.resolvePrincipal(credentials);
		// The principal's id is the session id and its accountId attribute is the account number,
		// whereas the populator puts the numeric id under accountId and the number under
		// accountNumber.
		assertEquals(sessionId, principal.getId());
		assertEquals("N7", principal.getAttributes().get("accountId"));
		Authentication authentication = populator.populateAttributes(new Authentication(), credentials);
		assertEquals(7L, authentication.getAttributes().get("accountId"));
		assertEquals("N7", authentication.getAttributes().get("accountNumber"));
	}

	@Test
	public void failsWithoutSessionOrId() throws Exception {
		String sessionId = UUID.randomUUID().toString();
		WebContext.init(sessionId);
		Credentials unknown = new CookieJigouCredentials(sessionId);
		assertFalse(handler.authenticate(unknown));
		assertTrue(resolver.resolvePrincipal(unknown).getAttributes().isEmpty());

		// A session now exists for the current id, yet a blank id in the credentials is still
		// refused.
		WebContext.getSession(true);
		assertFalse(handler.authenticate(new CookieJigouCredentials(" ")));
		assertFalse(handler.supports(new Credentials() {}));
		assertFalse(resolver.supports(new Credentials() {}));
	}
}
