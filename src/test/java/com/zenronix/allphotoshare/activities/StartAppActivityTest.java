/*
 * Checks what launching from the home screen does: the app shows a toast, starts the background
 * service, opens the camera and closes, or shows an error dialog when no camera app exists.
 */
package com.zenronix.allphotoshare.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.zenronix.allphotoshare.utils.ConnectionService;
import com.zenronix.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAppActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private Activity launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup runs create, start and resume, so everything the activity does on launch has
		// happened before the checks.
		return Robolectric.buildActivity(StartAppActivity.class, launcher).setup().get();
	}

	@Test
	public void launcherShowsToastStartsServiceAndCameraThenFinishes() {
		Activity activity = launch();

		assertEquals(context.getString(R.string.take_a_shot), ShadowToast.getTextOfLatestToast());
		assertEquals(ConnectionService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
				shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noCameraAppShowsCameraErrorDialog() {
		// With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
		// nothing resolves, as happens on a phone without a camera app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity activity = launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.error_camera_title), shadowOf(dialog).getTitle());
		// The activity stays open behind the camera error dialog.
		assertFalse(activity.isFinishing());
	}
}
