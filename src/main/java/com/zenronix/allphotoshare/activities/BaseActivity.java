/*
 * Shared base for the app's activities: device id lookup, turning a shared image Uri into a file
 * path, one progress dialog, a connectivity check and an error alert. The progress dialog lives in
 * a static field, so any activity's hideProgress dismisses whichever dialog was shown last, even
 * by another activity. Subclasses show it before background work and hide it when results arrive,
 * and displayDialogAlert hides it before showing.
 */
package com.zenronix.allphotoshare.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenronix.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseActivity extends Activity {
	/**
	 * Static switch read by subclasses to gate their Log.w calls; while false nothing is logged.
	 */
	public static boolean isDebug = false;
	// Dialog action: finish the activity when the dialog is confirmed
	public static final int FINISH_ACTIVITY = 100;
	/**
	 * Each displayProgressDialog call replaces this reference, so only the most recently shown
	 * dialog can be dismissed through it.
	 */
	private static ProgressDialog  mProgress = null;

	public String getIMEI()	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		String imei = telephonyManager.getDeviceId();
		// Without telephony there is no device id: this device's Android id stands in for it
		if (imei == null) imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return imei;
	}
	
	/**
	 * Media store rows yield their DATA column; a null cursor or one without that column leads to
	 * a copy in the cache instead, and null is returned when the copy fails.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
	    	// Not a media store row (a file Uri or another app's content): the photo is copied
	    	// into this app's cache and read from there
	    	try {
	    		// A fixed name, so each share overwrites the previous copy.
	    		File copy = new File(getCacheDir(), "shared_photo.jpg");
	    		InputStream in = getContentResolver().openInputStream(contentUri);
	    		OutputStream out = new FileOutputStream(copy);
	    		byte[] buf = new byte[8192];
	    		// Copies in chunks of up to 8192 bytes until read returns -1 at end of stream.
	    		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
	    		in.close();
	    		out.close();
	    		return copy.getPath();
	    	} catch (IOException ex) {
	    		ex.printStackTrace();
	    		return null;
	    	}
	    }
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
	public void displayProgressDialog(String title, String msg, int gravity, boolean cancellable) {
		if (title != null)	{
			mProgress = ProgressDialog.show(this, title, msg, true);
		}
		else {
			mProgress = ProgressDialog.show(this, null, msg, true);
		}
			
		// Only TOP, CENTER_VERTICAL and BOTTOM move the window; any other gravity leaves the
		// default placement.
		switch (gravity) {
		case Gravity.TOP:
			mProgress.getWindow().setGravity(Gravity.TOP);
			break;
		case Gravity.CENTER_VERTICAL:
			mProgress.getWindow().setGravity(Gravity.CENTER_VERTICAL);
			break;
		case Gravity.BOTTOM:
			mProgress.getWindow().setGravity(Gravity.BOTTOM);
			break;
		}

		mProgress.setCancelable(cancellable);		
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Nothing to do on cancel
			}
		});
	}
	
	public void hideProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			// Cleared after dismiss so a second hideProgress call does nothing.
			mProgress = null;	
		}
	}
	
	public boolean isOnline() {
		boolean success = false;
		ConnectivityManager cm = null;
		
		try {
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null with no active network; the resulting exception is
			// caught and false is returned.
			success = cm.getActiveNetworkInfo().isConnected();
			}
		catch (Exception ex) {
			ex.printStackTrace();
		}		
		return success;
	}
	
	public void displayDialogAlert(String title, String message, final int act, boolean showIcon)	{
		FrameLayout frameLayout = new FrameLayout(this);
		TextView textView = new TextView(this);
		textView.setText(message);
		textView.setTextSize(18);
		textView.setPadding(0, 0, 5, 0);
		
		frameLayout.addView(textView);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(frameLayout);
		alert.setTitle(title);
		if (showIcon){
			alert.setIcon(android.R.drawable.stat_notify_error);
		}
			
		alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
  			public void onClick(DialogInterface dialog, int whichButton) {
  				// Only FINISH_ACTIVITY acts; any other act value just closes the dialog.
  				switch (act) {
  				case FINISH_ACTIVITY:
  					finish();
  					break;
				}
  			}
  		});
		hideProgress();
		alert.show();
	}
		
	
}
