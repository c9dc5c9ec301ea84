/*
 * Drives the app end to end on the Robolectric host. Each test builds a fresh Device, shares a
 * generated JPEG or starts an activity, and then settles until background tasks and the main
 * looper are quiet. It then checks screens, dialogs, the web view's URL and the tickets the
 * PhotoService recorded. The helpers run in that order: photo makes the input, shareScreen walks
 * the accounts page to the share screen, and upload picks the first icon, presses Share and
 * decodes what reached the service. Results come from the device's printed log, the activities'
 * public fields and ConnectionService's static bitmap, so skipping settle reads state from before
 * the app acted.
 */
package com.zenronix.allphotoshare.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenronix.allphotoshare.layouts.SharePhotoScreenLayout;
import com.zenronix.allphotoshare.utils.ConnectionService;
import com.zenronix.allphotoshare.utils.ZenronixAPI;
import com.zenronix.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import stubs.Device;
import stubs.PhotoService;

@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {
	/**
	 * Opaque ARGB red, painted into the photo's top-left quarter; red() looks for it with
	 * tolerances because JPEG shifts colours slightly.
	 */
	private static final int RED = 0xffff0000;
	private PhotoService service;
	private Device device;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// The PhotoService is created once per JVM, and the HTTP proxy properties point every
		// connection at it, so all tests share its tickets and accounts.
		service = Device.service();
		// Stripping the non-digits from a random UUID gives a numeric device id that is new for
		// each test, so each test starts with an unregistered account; the Device constructor also
		// clears the cookie and photo left by the previous test.
		device = new Device(UUID.randomUUID().toString().replaceAll("\\D", ""));
		context = device.app;
	}

	/** A 1200x800 blue JPEG whose top-left corner is red, with the given EXIF orientation. */
	static File photo(int orientation) throws Exception {
		return photo(1200, 800, orientation);
	}

	public static File photo(int width, int height, int orientation) throws Exception {
		// Blue background, then a red block of width/4 by height/4 at the origin: 1200x800 gives a
		// 300x200 red corner, so its position after a turn shows which way the image was rotated.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff0000ff);
		for (int x = 0; x < width / 4; x++)
			for (int y = 0; y < height / 4; y++)
				bmp.setPixel(x, y, RED);
		File file = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 95 keeps the two colour blocks close enough to their values for red()'s
			// thresholds.
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The orientation tag is written into the finished JPEG afterwards, since compress stores
		// only pixels; saveAttributes rewrites the file in place.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	static boolean red(Bitmap bmp, int x, int y) {
		int px = bmp.getPixel(x, y);
		// A pixel counts as red when its red channel is above 200 and its blue channel is below
		// 60, and green is not checked; pure blue fails the first test, so the two colours stay
		// apart despite JPEG noise.
		return (px >> 16 & 0xff) > 200 && (px & 0xff) < 60;
	}

	/** What the view shows, drawn as laid out on the screen. */
	static Bitmap shown(View view) {
		// Uses the laid-out size, so the view must already have been measured; drawing it includes
		// whatever scaling the ImageView applies to its bitmap.
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp;
	}

	private String lastLoadedUrl() {
		return shadowOf(device.find(WebView.class)).getLastLoadedUrl();
	}

	private AlertDialog dialog() {
		// The newest AlertDialog created, whether or not it is still showing.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Settling after the click lets whatever the OK starts, such as a new activity or a web
		// load, finish before the caller checks.
		device.settle();
	}

	private void assertDialog(int title, int text) {
		assertEquals(context.getString(title), shadowOf(dialog()).getTitle());
		// Device.dialogText falls back to the text of the dialog's custom view when there is no
		// plain message.
		assertEquals(context.getString(text), Device.dialogText(dialog()));
	}

	/** Shares a photo, connects the given account on the service's page and presses Done. */
	private SharePhotoScreenLayout shareScreen(int link) throws Exception {
		// Orientation 1 keeps the photo upright; the caller's link number picks the n-th link of
		// the accounts page the device fetched for the web view, and the returned layout is null
		// if the share screen did not open.
		device.share(photo(1));
		device.settle();
		device.followLink(link);
		device.tap("done");
		device.settle();
		return device.find(SharePhotoScreenLayout.class);
	}

	private Bitmap upload(SharePhotoScreenLayout screen) throws Exception {
		device.tap("pick 1");
		device.touch(screen.mShareButton);
		device.settle();
		// reduce keeps the last element, so this is the newest ticket in the map's iteration
		// order; checking that it is published confirms that the upload went through.
		PhotoService.Ticket ticket = service.tickets.values().stream().reduce((a, b) -> b).get();
		assertEquals("published", ticket.state);
		// Decodes the file the service stored, so the checks see the pixels actually sent.
		return BitmapFactory.decodeFile(ticket.photo.getPath());
	}

	@Test
	public void firstShareRegistersThenAccountManagerLoadsTokenUrl() throws Exception {
		// Orientation 6 on a first share, with no account registered yet, so the app has to
		// register the device before it opens the account manager.
		device.share(photo(6));
		device.settle();

		// Dialogs are printed as "dialog: title | text"; the double space means the progress
		// dialog has an empty title.
		assertTrue(device.printed.contains("dialog:  | " + context.getString(R.string.connecting_to_zenronix)));
		assertTrue(device.current instanceof AccountManagerActivity);
		assertTrue(lastLoadedUrl().startsWith("http://" + PhotoService.PAGES_HOST + "/token.php?t="));
		// The last printed line is the HTML the device fetched for the web view, so this shows
		// that the token URL led to the accounts page.
		assertTrue(device.printed.get(device.printed.size() - 1).contains("Connect</a>"));
		// EXIF orientation 6 turns the photo 90 degrees: the red corner goes top right.
		assertEquals(800, ConnectionService.mUnscaledBitmap.getWidth());
		assertTrue(red(ConnectionService.mUnscaledBitmap, 790, 10));
	}

	@Test
	public void connectingAnAccountThenDoneOpensShareScreenWithThumbnailAndIcons() throws Exception {
		SharePhotoScreenLayout screen = shareScreen(2);

		SharePhotoActivity share = (SharePhotoActivity) device.current;
		// One connected account gives exactly one service, with its icon 48 pixels wide.
		assertEquals(1, share.mServicesVector.size());
		assertEquals("picwall", share.mServicesVector.get(0).Name);
		assertEquals(48, share.mServicesVector.get(0).IconBmp.getWidth());
		// The thumbnail is checked as drawn: 180 pixels wide, red at the top left and blue at x
		// 170, far beyond the red quarter (about 45 of 180 pixels).
		Bitmap shown = shown(screen.mIvPhoto);
		assertEquals(180, shown.getWidth());
		assertTrue(red(shown, 10, 10));
		assertFalse(red(shown, 170, 125));
	}

	@Test
	public void doneWithoutAccountShowsNoProviderDialogWhoseOkLoadsFreshToken() throws Exception {
		device.share(photo(1));
		device.settle();
		// The first token URL is kept to show later that the reload after OK uses a fresh one.
		String first = lastLoadedUrl();
		device.tap("done");
		device.settle();

		assertDialog(R.string.no_provider_selected_title, R.string.no_provider_selected_text);
		ok();
		assertTrue(device.current instanceof AccountManagerActivity);
		// A different URL shows that OK asked for a new token instead of reloading the old one.
		assertNotEquals(first, lastLoadedUrl());
		assertTrue(device.printed.get(device.printed.size() - 1).contains("Connect</a>"));
	}

	@Test
	public void shareWhenAlreadyConnectedOpensShareScreen() throws Exception {
		shareScreen(1);
		// Only the lines printed after the second share are searched, because the first visit did
		// open the account manager.
		int before = device.printed.size();
		device.share(photo(1));
		device.settle();

		assertTrue(device.current instanceof SharePhotoActivity);
		assertFalse(device.printed.subList(before, device.printed.size()).contains("screen: AccountManagerActivity"));
	}

	@Test
	public void rotateButtonsTurnThePhotoThatIsUploaded() throws Exception {
		SharePhotoScreenLayout screen = shareScreen(1);
		// A left turn moves the red corner from the top left to the bottom left: near (10, 1190)
		// in the 800x1200 unscaled bitmap, and from (10, 10) to (10, 125) in the thumbnail.
		Device.touch(screen.mRotateLeftButton);
		Bitmap shown = shown(screen.mIvPhoto);
		assertTrue(red(shown, 10, 125));
		assertFalse(red(shown, 10, 10));
		assertTrue(red(ConnectionService.mUnscaledBitmap, 10, 1190));

		// Two right turns after one left leave a net right turn, which puts the red corner at the
		// top right, x 790 of 800.
		Device.touch(screen.mRotateRightButton);
		Device.touch(screen.mRotateRightButton);
		assertTrue(red(ConnectionService.mUnscaledBitmap, 790, 10));
		// Full resolution is switched on, so the upload keeps the 800 pixel width instead of being
		// scaled down.
		screen.mImageResolutionButton.performClick();
		Bitmap sent = upload(screen);
		assertEquals(800, sent.getWidth());
		assertTrue(red(sent, 790, 10));
	}

	@Test
	public void resolutionCheckboxTogglesArtAndUploadSize() throws Exception {
		SharePhotoScreenLayout screen = shareScreen(1);
		// The checkbox starts unselected, and a low-resolution upload of the 1200x800 photo is 700
		// wide: the long side is scaled to 700.
		assertEquals(R.drawable.not_selected_checkbox, shadowOf(screen.mImageResolutionButton.getBackground()).getCreatedFromResId());
		assertEquals(700, upload(screen).getWidth());

		// OK dismisses the upload report, which closes the share screen, so the photo is shared
		// again to get a new screen.
		ok();
		device.share(photo(1));
		device.settle();
		screen = device.find(SharePhotoScreenLayout.class);
		screen.mImageResolutionButton.performClick();
		assertEquals(R.drawable.selected_checkbox, shadowOf(screen.mImageResolutionButton.getBackground()).getCreatedFromResId());
		Bitmap sent = upload(screen);
		// With the box selected, the photo goes up at its full 1200x800.
		assertEquals(1200, sent.getWidth());
		assertEquals(800, sent.getHeight());
		// A second click switches the art back, so the button toggles instead of only selecting.
		screen.mImageResolutionButton.performClick();
		assertEquals(R.drawable.not_selected_checkbox, shadowOf(screen.mImageResolutionButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void tappingAnIconTogglesItsSelectionOverlay() throws Exception {
		SharePhotoScreenLayout screen = shareScreen(1);
		SharePhotoActivity share = (SharePhotoActivity) device.current;

		device.tap("pick 1");
		assertTrue(share.mServicesVector.get(0).isSelected);
		// A new view is requested from the adapter with nothing to reuse, so it reflects the
		// current selection and not a recycled state.
		ImageView icon = (ImageView) screen.mServicesGallery.getAdapter().getView(0, null, screen.mServicesGallery);
		assertEquals(R.drawable.select_account, shadowOf(icon.getDrawable()).getCreatedFromResId());
		device.tap("pick 1");
		assertFalse(share.mServicesVector.get(0).isSelected);
		icon = (ImageView) screen.mServicesGallery.getAdapter().getView(0, null, screen.mServicesGallery);
		// An unselected icon carries no overlay drawable at all.
		assertEquals(null, icon.getDrawable());
	}

	@Test
	public void shareUploadsPhotoCaptionAndProvidersThenReports() throws Exception {
		SharePhotoScreenLayout screen = shareScreen(1);
		// followLink works on the last page the device fetched, which is still the accounts page,
		// so a second account is connected while the share screen is open; going through Accounts
		// and Done then rebuilds the screen with both services.
		device.followLink(2);
		device.tap("accounts");
		device.settle();
		device.tap("done");
		device.settle();
		screen = device.find(SharePhotoScreenLayout.class);
		// Sharing with nothing picked must stop at the no-provider dialog before any upload.
		Device.touch(screen.mShareButton);
		device.settle();
		assertDialog(R.string.no_provider_selected_title, R.string.no_provider_selected_text);

		ok();
		screen.mEditText.setText("At the beach");
		device.tap("pick 2");
		// Counting the tickets before Share lets skip(before) isolate the two that this upload
		// adds.
		int before = service.tickets.size();
		device.tap("pick 1");
		Device.touch(screen.mShareButton);
		device.settle();

		assertTrue(device.printed.contains("dialog:  | " + context.getString(R.string.uploading_the_photo)));
		assertEquals(before + 2, service.tickets.size());
		// This relies on the tickets map listing entries in the order they were added, and so do
		// the provider checks below.
		PhotoService.Ticket[] sent = service.tickets.values().stream().skip(before).toArray(PhotoService.Ticket[]::new);
		assertEquals("photoblog", sent[0].provider);
		assertEquals("picwall", sent[1].provider);
		for (PhotoService.Ticket ticket : sent) {
			assertEquals("At the beach", ticket.meta.get("title"));
			assertEquals("published", ticket.state);
		}
		// The default low-resolution setting applies: 700 on the long side.
		assertEquals(700, BitmapFactory.decodeFile(sent[0].photo.getPath()).getWidth());
		assertDialog(R.string.upload_report, R.string.upload_successful);
		ok();
		// OK on the report closes the share screen.
		assertTrue(device.current.isFinishing());
	}

	@Test
	public void accountsButtonOpensAccountManagerAndClosesShareScreen() throws Exception {
		SharePhotoScreenLayout screen = shareScreen(1);
		SharePhotoActivity share = (SharePhotoActivity) device.current;
		Device.touch(screen.mAccountsButton);
		device.settle();

		assertTrue(share.isFinishing());
		assertTrue(device.current instanceof AccountManagerActivity);
		assertTrue(lastLoadedUrl().startsWith("http://" + PhotoService.PAGES_HOST + "/token.php?t="));
	}

	@Test
	public void shareErrorsShowTheirDialogs() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The real network info is kept so it can be restored, and then no active network is
		// reported.
		shadowOf(cm).setActiveNetworkInfo(null);
		device.share(photo(1));
		device.settle();
		assertDialog(R.string.error_network_title, R.string.error_network_text);
		ok();
		assertTrue(device.current.isFinishing());
		// Restored so that the rest of the test can reach the service.
		shadowOf(cm).setActiveNetworkInfo(network);

		// An empty temporary file is a photo that no decoder can read.
		File unreadable = File.createTempFile("broken", ".jpg");
		device.share(unreadable);
		device.settle();
		assertDialog(R.string.bitmap_load_failure_title, R.string.bitmap_load_failure_text);

		// A device whose id cannot be read, with READ_PHONE_STATE denied, cannot sign in.
		device = new Device(null);
		device.share(photo(1));
		device.settle();
		assertDialog(R.string.error_authentication_title, R.string.error_authentication_text);

		// The server refuses the device's password and the account can't be registered again.
		String id = UUID.randomUUID().toString();
		assertTrue(ZenronixAPI.register(id + AuthenticationActivity.EMAIL_MOBILE, "someone else"));
		device = new Device(id);
		device.share(photo(1));
		device.settle();
		assertDialog(R.string.error_authentication_title, R.string.error_authentication_text);
	}

	@Test
	public void tabletWithoutDeviceIdSharesAFileUri() throws Exception {
		// There is no telephony id, only an ANDROID_ID, so the app must identify the device
		// without the phone id.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
		// A file Uri is handed to the app directly, without going through the media store rows.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo(1)));
		// StartAppActivity is named directly instead of being resolved from the share sheet.
		device.start(send.setClass(context, StartAppActivity.class));
		device.settle();

		assertTrue(device.current instanceof AccountManagerActivity);
		assertTrue(lastLoadedUrl().startsWith("http://" + PhotoService.PAGES_HOST + "/token.php?t="));
		// Orientation 1 means no turn, so red stays at the top left.
		assertTrue(red(ConnectionService.mUnscaledBitmap, 10, 10));
	}

	@Test
	public void shareThatCanNotBePreparedReportsFailureAndStays() throws Exception {
		SharePhotoScreenLayout screen = shareScreen(1);
		device.tap("pick 1");
		// The port is saved for the finally block, which must restore it or every later test in
		// this JVM would lose the service.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // the network is gone
		try {
			Device.touch(screen.mShareButton);
			device.settle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}

		assertDialog(R.string.upload_failure_title, R.string.upload_failure_text);
		// Unlike the network error at start, an upload failure leaves the share screen open for
		// another try.
		assertFalse(device.current.isFinishing());
	}

	@Test
	public void emptyServiceListShowsNetworkErrorAndCloses() throws Exception {
		// The third link leads the app to an empty service list, which it reports as a network
		// error.
		shareScreen(3);

		assertDialog(R.string.error_network_title, R.string.error_network_text);
		ok();
		assertTrue(device.current.isFinishing());
	}

	@Test
	public void noTokenUrlShowsUrlErrorDialog() {
		// Started without a token URL in its intent, the account manager has nothing to load.
		device.start(new Intent(context, AccountManagerActivity.class));
		device.settle();

		assertDialog(R.string.error_url_title, R.string.error_url_text);
	}
}
