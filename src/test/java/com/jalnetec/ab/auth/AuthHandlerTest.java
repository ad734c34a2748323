/*
 * Runs auth and licence requests against the stub server, with both the auth and licence handlers
 * registered. listFeatures sends an auth request asking for purchase and region information and
 * captures the AuthInformation from the callback. AuthOutcome and LicenseOutcome join the Outcome
 * latch to the matching listener interface. AuthStub's paid flag is static, so tearDown resets it
 * before closing the network; otherwise a test that set it would carry into the next one.
 */
package com.jalnetec.ab.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.ab.license.License;
import com.jalnetec.ab.license.LicenseHandler;
import com.jalnetec.ab.license.LicenseInformation;
import com.jalnetec.ab.license.LicenseListener;
import com.jalnetec.ab.license.LicenseParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.AuthStub;
import stubserver.LicenseStub;

/**
 * The account on the stub server has no subscription: the auth reply offers bundles in a
 * client-store message (type 7) and subscribes none, and a purchase (licence request) is refused.
 * Only test code turns the account into a paid one.
 */
public class AuthHandlerTest {

	/**
	 * A new network and stub server for every test.
	 */
	private StubNetwork net;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550004");
		// Both register calls attach their handlers to this test's own server.
		AuthStub.register(net.server);
		LicenseStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		AuthStub.setPaid(false);
		net.close();
	}

	private AuthInformation listFeatures() throws Exception {

		// A one-element array lets the anonymous listener hand its result out; it is read only
		// after await returns true.
		final AuthInformation[] got = new AuthInformation[1];
		AuthOutcome outcome = new AuthOutcome() {
			public void onAuth(AuthInformation information, AuthHandler handler) {
				got[0] = information;
			}
		};
		AuthParameters p = new AuthParameters((byte) 2);
		p.setLanguage("en-US");
		p.setWantPurchaseMessage(true, 0);
		p.setWantRegionInfo(true);
		AuthHandler.getHandler(outcome, net.context).startRequest(p);
		// Fails unless the request ended by completing within ten seconds.
		assertTrue(outcome.await());
		return got[0];
	}

	@Test
	public void unpaidAccountIsOfferedBundles() throws Exception {

		AuthInformation auth = listFeatures();
		// The unpaid reply has status 10, no features, a type-7 client-store message with at least
		// one bundle holding a price option, and no subscribed bundles.
		assertEquals(10, auth.getStatusCode());
		assertEquals(0, auth.getFeatures().size());
		assertEquals(7, auth.getClientStoreMessage().getType());
		PurchaseOption offer = auth.getClientStoreMessage().getPurchaseOption();
		assertTrue(offer.getBundles().size() > 0);
		PurchaseOption.Bundle bundle = (PurchaseOption.Bundle) offer.getBundles().elementAt(0);
		assertTrue(bundle.getPriceOptions().size() > 0);
		assertEquals(0, auth.getSubscribedMessage().getPurchaseOption().getBundles().size());
	}

	@Test
	public void paidStateIsSetByTestCodeOnly() throws Exception {

		// Set before the request so the stub answers as paid; tearDown sets it back to false.
		AuthStub.setPaid(true);
		AuthInformation auth = listFeatures();
		assertTrue(auth.getFeatures().size() > 0);
		assertTrue(auth.getSubscribedMessage().getPurchaseOption().getBundles().size() > 0);
	}

	@Test
	public void purchaseIsRefused() throws Exception {

		final LicenseInformation[] got = new LicenseInformation[1];
		LicenseOutcome outcome = new LicenseOutcome() {
			public void onLicenses(LicenseInformation information, LicenseHandler handler) {
				got[0] = information;
			}
		};
		LicenseParameters p = new LicenseParameters();
		p.setRequestId("1");
		p.setAction("Create");
		p.setVendorName("vendor");
		// The subscriber key matches the phone number the network was built with.
		p.setSubscriberKey("5550004");
		License license = new License("PROD", "", "1");
		license.addBundle("NAV", "2037-12-31T12:00Z", "MONTHLY");
		p.addLicense(license);
		LicenseHandler.getHandler(outcome, net.context).startRequest(p);
		assertTrue(outcome.await());
		// The refusal comes back inside a completed request: await returned true, the reply
		// carries an error code, and it holds no licences.
		assertNotNull(got[0].getErrorCode());
		assertEquals(0, got[0].getLicenses().size());
	}

	/**
	 * An empty onAuth that the anonymous subclass in listFeatures overrides; LicenseOutcome below
	 * does the same for onLicenses.
	 */
	private static class AuthOutcome extends StubNetwork.Outcome implements AuthListener {
		public void onAuth(AuthInformation information, AuthHandler handler) {
		}
	}

	private static class LicenseOutcome extends StubNetwork.Outcome implements LicenseListener {
		public void onLicenses(LicenseInformation information, LicenseHandler handler) {
		}
	}
}
