package com.zenronix.allphotoshare.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zenronix.allphotoshare.activities.AccountManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import stubs.Device;
import stubs.PhotoService;

@RunWith(RobolectricTestRunner.class)
public class ZenronixAPITest {
	private String id;
	private String email;

	@Before
	public void setUp() throws Exception {
		Device.service();
		Device.newProcess();
		id = UUID.randomUUID().toString();
		email = id + "@MOBILE";
	}

	/** Registers and signs in, then connects the accounts behind these links of the accounts page. */
	private void signInAndConnect(int... links) throws Exception {
		// The browser device is built before signing in because its constructor clears the session
		// cookie that authenticate sets.
		Device browser = new Device(id);
		assertTrue(ZenronixAPI.register(email, id));
		assertEquals(ZenronixAPI.AUTHENTICATED_OK_WIZARD_NOT, ZenronixAPI.authenticate(email, id));
		// The token URL is opened in the device's browser, which keeps its own cookies, and the
		// chosen account links are then followed there.
		browser.browse(ZenronixAPI.createStandaloneToken(300, AccountManagerActivity.ZENRONIX_API_URL_TO_ACCOUNTS));
		for (int link : links) browser.followLink(link);
	}

	private String upload(String providers) throws Exception {
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The result is a comma-separated list of ticket ids, one for each provider.
		return ZenronixAPI.prepareUpload(photo, File.createTempFile("upload", ".jpg").getPath(), "Sunset",
				providers, "Over the bay", "51.5", "-0.12", "Pier", "sepia", "");
	}

	@Test
	public void photosUploadReportsEachPublishedTicket() throws Exception {
		signInAndConnect(1, 2);
		String tickets = upload("photoblog,picwall");
		assertEquals(2, tickets.split(",").length);

		Vector<UploadedPhotoData> report = ZenronixAPI.photosUpload(tickets);
		assertEquals(2, report.size());
		UploadedPhotoData first = report.get(0);
		assertEquals(tickets.split(",")[0], first.Id);
		// Both tickets belong to one photo, so they share its ZenronixID while each names its own
		// network.
		assertEquals(first.ZenronixID, report.get(1).ZenronixID);
		assertEquals("published", first.State);
		assertEquals("photoblog", first.Network);
		assertEquals("picwall", report.get(1).Network);
		assertEquals("Published to Photo Blog", first.Msg);
		assertEquals("Sunset", first.Title);
		assertEquals("Over the bay", first.Description);
		assertEquals("51.5", first.GeoLat);
		assertEquals("-0.12", first.GeoLong);
		assertEquals("Pier", first.Venue);
		assertEquals("sepia", first.Filter);
		assertEquals("album-photoblog", first.Aid);
	}

	@Test
	public void authenticationTellsWizardStateAndRefusals() throws Exception {
		assertEquals(ZenronixAPI.NOT_AUTHENTICATED, ZenronixAPI.authenticate(email, id));
		signInAndConnect(1);
		assertFalse(ZenronixAPI.register(email, id));
		assertEquals(ZenronixAPI.NOT_AUTHENTICATED, ZenronixAPI.authenticate(email, "wrong"));
		// Once an account is connected, the wizard counts as done.
		assertEquals(ZenronixAPI.AUTHENTICATED_OK_WIZARD_OK, ZenronixAPI.authenticate(email, id));
		assertTrue(ZenronixAPI.userWizardStatus());
		assertTrue(ZenronixAPI.initZenronix());
	}

	@Test
	public void formValuesKeepTheirReservedCharacters() throws Exception {
		Device browser = new Device(id);
		// Plus, ampersand and equals signs would be read as separators or spaces if the form
		// values were not encoded.
		String odd = "a+b&c=" + email;
		assertTrue(ZenronixAPI.register(odd, "p&w=+d"));
		assertEquals(ZenronixAPI.AUTHENTICATED_OK_WIZARD_NOT, ZenronixAPI.authenticate(odd, "p&w=+d"));
		// The target URL carries its own query string with an ampersand, which must reach the page
		// intact inside the token request.
		String page = browser.browse(ZenronixAPI.createStandaloneToken(1,
				"http://" + PhotoService.PAGES_HOST + "/mobileam.php?x=1&filter=w"));
		assertTrue(page.contains("Photo Blog"));
		assertFalse(page.contains("Viewer"));
	}

	@Test
	public void errorAnswersGiveEmptyResults() throws Exception {
		// With no session, the calls give empty results instead of throwing.
		assertEquals("", ZenronixAPI.createStandaloneToken(300, AccountManagerActivity.ZENRONIX_API_URL_TO_ACCOUNTS));
		assertFalse(ZenronixAPI.userWizardStatus());
		assertFalse(ZenronixAPI.initZenronix());
		assertTrue(ZenronixAPI.getServices("wr").isEmpty());

		signInAndConnect(1);
		// A refused upload preparation gives an empty string.
		assertEquals("", upload("picwall"));
		assertTrue(ZenronixAPI.photosUpload("t-unknown").isEmpty());
	}

	@Test
	public void connectionServiceKeepsTheSessionCookieAndFailsOnErrors() throws Exception {
		assertTrue(ZenronixAPI.register(email, id));
		assertEquals(ZenronixAPI.AUTHENTICATED_OK_WIZARD_NOT, ZenronixAPI.authenticate(email, id));
		// Signed in only if the cookie of the first answer comes back on the later posts.
		assertTrue(ZenronixAPI.createStandaloneToken(1, "/").startsWith("http://"));

		// A missing page gives null from post and downloadGalleryIcon, and an empty string from
		// postMultipart.
		assertNull(ConnectionService.post("http://api.service.example/missing.php", "act=register"));
		assertNull(ConnectionService.downloadGalleryIcon("http://photos.sharing-service.example/icons/none.png"));
		assertEquals(0, ConnectionService.postMultipart("http://api.service.example/missing.php",
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), File.createTempFile("multipart", ".jpg").getPath(),
				new Hashtable<String, String>()).length());

		// A session cookie with no attributes is kept whole.
		Device.newProcess();
		// Port 0 lets the system choose a free port; the JDK's default http.nonProxyHosts covers
		// 127.*, so this request goes straight to the server and not through the service proxy.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext("/", ex -> {
			ex.getResponseHeaders().add("Set-Cookie", "SID=bare");
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		bare.start();
		try {
			// String.valueOf turns a null answer into the text null, so a failed post fails the
			// comparison instead of throwing.
			assertEquals("ok", String.valueOf(ConnectionService.post("http://127.0.0.1:" + bare.getAddress().getPort() + "/", "act=x")));
		} finally {
			bare.stop(0);
		}
	}
}
