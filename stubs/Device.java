/*
 * STAND-IN for the phone around the app: the run driver on the Robolectric host. It plays the
 * device's part and no more: the launcher or share sheet intent, a media-store row (a content Uri
 * with the DATA column) for the shared file, the device id with READ_PHONE_STATE granted, starting
 * each activity the app starts, and the web view's engine (it fetches the page the app loads, with
 * the browser's own cookies). It prints each screen that opens, each dialog and each toast; the
 * user's taps are left to the user, typed as commands (see README).
 *
 * Run: stubs/start [photo.jpg]   (starts stubs/PhotoService.java too)
 */
package stubs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenronix.allphotoshare.activities.SharePhotoActivity;
import com.zenronix.allphotoshare.layouts.AccountManagerScreenLayout;
import com.zenronix.allphotoshare.layouts.SharePhotoScreenLayout;
import com.zenronix.allphotoshare.utils.ConnectionService;
import com.zenronix.allphotoshare.utils.ServiceData;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class Device {
	private static PhotoService service;
	private static final List<String> mediaRows = new ArrayList<>();

	public final Application app = RuntimeEnvironment.getApplication();
	public Activity current;
	public final List<String> printed = new ArrayList<>();
	private final Map<String, String> browserCookies = new HashMap<>();
	private Dialog lastDialog;
	private Activity closed;
	private int toasts;
	private String lastLoaded, page, pageHtml;
	private String services;

	/** The media store: rows of shared files, queried for their DATA column. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the projection, selection and order and always answers one row holding only the
		 * DATA column, the path stored at the index named by the Uri's last segment; the platform
		 * media store applies the query and returns an empty cursor for an unknown id, where this
		 * throws.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { mediaRows.get(Integer.parseInt(uri.getLastPathSegment())) });
			return cursor;
		}
		/**
		 * Every Uri reports image/jpeg here, whereas the platform store gives each row's own MIME
		 * type.
		 */
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Writes are refused silently: insert gives null and delete or update change nothing,
		 * unlike the platform store, which adds and removes rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The stand-in service of this process, reached through the JVM's proxy setting. */
	public static PhotoService service() throws IOException {
		if (service == null) {
			service = new PhotoService(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(service.port()));
		}
		return service;
	}

	/** A device with this id, READ_PHONE_STATE granted (null: the id can't be read); the app's process starts anew. */
	public Device(String deviceId) {
		newProcess();
		if (deviceId != null) shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		else shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** What a new process of the app holds: no session cookie, no photo. */
	public static void newProcess() {
		try {
			java.lang.reflect.Field cookie = ConnectionService.class.getDeclaredField("mSessionCookie");
			cookie.setAccessible(true);
			cookie.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ConnectionService.mUnscaledBitmap = null;
		ConnectionService.mPathToThePhotoFile = "";
	}

	/** Starts the app as the launcher does. */
	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Shares a photo file into the app as the share sheet does. */
	public Activity share(File photo) {
		mediaRows.add(photo.getAbsolutePath());
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaRows.size() - 1));
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
		send.setPackage(app.getPackageName());
		return start(new Intent(send).setComponent(app.getPackageManager().resolveActivity(send, 0).getComponentInfo().getComponentName()));
	}

	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			say("screen: " + type.getSimpleName());
			current = Robolectric.buildActivity(type, intent).setup().get();
			return current;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app work (background tasks and the main thread) until it is quiet. */
	public void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet <= 10) {
			observe();
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = observe() | pool.getActiveCount() > 0 | !pool.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Starts the activities the app started, loads its web page, prints what shows. */
	private boolean observe() {
		boolean changed = false;
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
			if (next.getComponent() != null) start(next);
			else say("intent: " + next.getAction() + " (no app on this device takes it)");
		}
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;)
			say("service started: " + service.getComponent().getShortClassName());
		if (current != null && current.isFinishing() && current != closed) {
			say("closed: " + (closed = current).getClass().getSimpleName());
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			say("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			say("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | " + dialogText((AlertDialog) dialog));
			changed = true;
		}
		if (current instanceof SharePhotoActivity && ((SharePhotoActivity) current).areServicesReady) {
			StringBuilder line = new StringBuilder("services:");
			int n = 0;
			for (ServiceData sd : ((SharePhotoActivity) current).mServicesVector)
				line.append(" ").append(++n).append(sd.isSelected ? " [x] " : " [ ] ").append(sd.Label);
			if (!line.toString().equals(services)) say(services = line.toString());
		}
		WebView web = find(WebView.class);
		if (web != null && shadowOf(web).getLastLoadedUrl() != null && !shadowOf(web).getLastLoadedUrl().equals(lastLoaded)) {
			lastLoaded = shadowOf(web).getLastLoadedUrl();
			say("web view: " + lastLoaded);
			say(browse(lastLoaded));
			shadowOf(web).performSuccessfulPageLoadClientCallbacks();
			changed = true;
		}
		return changed;
	}

	public static String dialogText(AlertDialog dialog) {
		CharSequence message = shadowOf(dialog).getMessage();
		if (message != null && message.length() == 0) message = null;
		View view = dialog.findViewById(android.R.id.custom);
		while (message == null && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)
			view = ((ViewGroup) view).getChildAt(0);
		return String.valueOf(message != null ? message : view instanceof TextView ? ((TextView) view).getText() : "");
	}

	/** The web view's engine: GET with the browser's cookies, following redirects. */
	public String browse(String address) {
		try {
			for (int hops = 0; hops < 5; hops++) {
				HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
				conn.setInstanceFollowRedirects(false);
				String host = conn.getURL().getHost();
				if (browserCookies.containsKey(host)) conn.setRequestProperty("Cookie", browserCookies.get(host));
				// Keeps only one Set-Cookie value per host, cut to its name=value part, and sends
				// it to every path of that host; a real WebView's cookie store keeps each cookie
				// with its path, domain and expiry.
				String cookie = conn.getHeaderField("Set-Cookie");
				if (cookie != null) browserCookies.put(host, cookie.split(";")[0]);
				if (conn.getResponseCode() / 100 == 3) {
					address = new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
					continue;
				}
				page = address;
				boolean ok = conn.getResponseCode() < 400;
				try (BufferedReader in = new BufferedReader(new InputStreamReader(ok ? conn.getInputStream() : conn.getErrorStream()))) {
					StringBuilder html = new StringBuilder();
					for (String line; (line = in.readLine()) != null;) html.append(line);
					return pageHtml = html.toString();
				}
			}
		} catch (IOException e) {
			return "page error: " + e;
		}
		return "page error: too many redirects";
	}

	/** A tap on a link of the page shown in the web view (n counts from 1). */
	public String followLink(int n) throws IOException {
		Matcher links = Pattern.compile("href=\"([^\"]*)\"").matcher(pageHtml);
		for (int i = 0; i < n; i++) links.find();
		String html = browse(new URL(new URL(page), links.group(1).replace("&amp;", "&")).toString());
		say(html);
		return html;
	}

	/** The user's tap, as typed: a button, a gallery icon, the caption, a dialog's OK or a link. */
	public void tap(String what) throws IOException {
		String[] word = what.split(" ", 2);
		SharePhotoScreenLayout share = find(SharePhotoScreenLayout.class);
		AccountManagerScreenLayout accounts = find(AccountManagerScreenLayout.class);
		if (word[0].equals("ok") && lastDialog != null) ((AlertDialog) lastDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		else if (word[0].equals("link") && pageHtml != null) followLink(Integer.parseInt(word[1]));
		else if (word[0].equals("done") && accounts != null) touch(accounts.mDoneButton);
		else if (share == null) say("no such tap on this screen: " + what);
		else if (word[0].equals("accounts")) touch(share.mAccountsButton);
		else if (word[0].equals("left")) touch(share.mRotateLeftButton);
		else if (word[0].equals("right")) touch(share.mRotateRightButton);
		else if (word[0].equals("hires")) share.mImageResolutionButton.performClick();
		else if (word[0].equals("share")) touch(share.mShareButton);
		else if (word[0].equals("caption") && word.length > 1) share.mEditText.setText(word[1]);
		else if (word[0].equals("pick") && word.length > 1) share.mServicesGallery.performItemClick(null, Integer.parseInt(word[1]) - 1, 0);
		else say("no such tap on this screen: " + what);
	}

	public static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	public <T extends View> T find(Class<T> type) {
		return current == null || current.getWindow() == null ? null : find(current.getWindow().getDecorView(), type);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	private void say(String line) {
		printed.add(line);
		System.out.println(line);
	}

	/** The run: the launcher, or the share of the photo named by -Dphoto; then the user's commands. */
	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void run() throws Exception {
			Device device = new Device(System.getProperty("deviceId", "356938035643809"));
			String photo = System.getProperty("photo", "");
			if (photo.isEmpty()) device.launch(); else device.share(new File(photo));
			device.settle();
			System.out.println("taps: done | accounts | left | right | hires | pick N | caption TEXT | share | ok | link N | quit");
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
				device.tap(line.trim());
				device.settle();
			}
		}
	}

	public static void main(String[] args) {
		if (args.length > 0) System.setProperty("photo", args[0]);
		System.exit(JUnitCore.runClasses(Run.class).wasSuccessful() ? 0 : 1);
	}
}
