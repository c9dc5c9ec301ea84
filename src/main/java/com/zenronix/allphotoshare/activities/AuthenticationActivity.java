/*
 * Opened with a shared photo, it shows a splash layout and progress dialog, and on start either
 * reports no network or runs a background task that loads the image and signs the device in. The
 * task decodes the EXTRA_STREAM image into static ConnectionService fields, then authenticates
 * with an id derived from the device, registering first if needed. Back on the UI thread, the
 * flags the task set choose SharePhotoActivity when the wizard is complete, AccountManagerActivity
 * otherwise, or an alert that finishes this activity.
 */
package com.zenronix.allphotoshare.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;

import com.zenronix.allphotoshare.layouts.SplashScreenLayout;
import com.zenronix.allphotoshare.utils.ConnectionService;
import com.zenronix.allphotoshare.utils.ZenronixAPI;
import com.zenronix.allphotoshare.utils.ImageUtils;
import com.zenronix.main.R;

public class AuthenticationActivity extends BaseActivity {
	/**
	 * Appended to the device id to build the email string: an id of abc gives abc@MOBILE.
	 */
	public static final String EMAIL_MOBILE = "@MOBILE";
	private Bundle mBundle;
	private boolean isAuthenticationSuccessful;
	private boolean isBitmapLoaded;
	private boolean isWizardOK;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);   	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getScreenSizeAndDensity();
    	SplashScreenLayout splashScreenLayout = new SplashScreenLayout(getApplicationContext());
    	setContentView(splashScreenLayout);
    	displayProgressDialog(null, getString(R.string.connecting_to_zenronix), Gravity.BOTTOM, false);
    	// Null when the intent carries no extras; getPictureProcedure then throws inside the
    	// task's try, isBitmapLoaded stays false and the load-failure alert appears.
    	mBundle = getIntent().getExtras();
    	isAuthenticationSuccessful = false;
    	isBitmapLoaded = false;
    	isWizardOK = false;
    }
    
    @Override
    public void onStart()	{
    	super.onStart();
    	if(isOnline()){
    		new AuthenticateAndRegisterTask().execute();
    	}
    	else{
    		if(isDebug) Log.w("Dev: Authentication Activity: ","Can not detect network connection");
			displayDialogAlert(getString(R.string.error_network_title), getString(R.string.error_network_text), FINISH_ACTIVITY, true);
    	}
    }
    
    public void getScreenSizeAndDensity(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ConnectionService.mScreenWidth = metrics.widthPixels;
        ConnectionService.mScreenHeight = metrics.heightPixels;
        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW)	{
			ConnectionService.isLowDensity = true;
			if(isDebug) Log.w("Dev: StartUpActivity: ", "Low Density is Detected "+ConnectionService.isLowDensity);
		}
    }

	private void getPictureProcedure(){
		Object obj = mBundle.get(Intent.EXTRA_STREAM);
		// A non-Uri extra makes the cast throw, which the task catches, ending in the load-failure
		// alert.
		if(isDebug) Log.w("Dev: Authentication Activity: ", "URI: "+obj.toString());
		String path = getRealPathFromURI((Uri)obj);
		Bitmap auxBitmap = ImageUtils.getBitmapFromMediaStore(path);
		if (auxBitmap != null){
			int degree = ImageUtils.checkImageOrientation(path);
			// A positive degree, such as 90, stores a rotated copy; 0 keeps the decoded bitmap
			// unchanged.
			if (degree > 0){
				ConnectionService.mUnscaledBitmap = ImageUtils.rotateBitmap(auxBitmap, degree);
				}
			else {
				ConnectionService.mUnscaledBitmap = auxBitmap;
				}
		}
		if(ConnectionService.mUnscaledBitmap != null){
			ConnectionService.mPathToThePhotoFile = path;				
			isBitmapLoaded = true;
			if(isDebug) Log.w("Dev: Authentication Activity: ", "Bitmap loaded OK");
			// Authentication runs only after an image is held, so a failed load leaves
			// isAuthenticationSuccessful false and onPostExecute checks the bitmap first.
			authenticateAndRegisterProcedure();	
		}
	}
	
	/**
	 * Trace: authenticate returns NOT_AUTHENTICATED, register succeeds, the second authenticate
	 * returns AUTHENTICATED_OK_WIZARD_OK, so isWizardOK and isAuthenticationSuccessful become
	 * true. If register fails, result stays NOT_AUTHENTICATED and authentication fails; any other
	 * result counts as success even without the wizard flag.
	 */
	private void authenticateAndRegisterProcedure() {
		boolean registerSuccess = false;
		String imeiStr = getIMEI();
		String emailStr = imeiStr+EMAIL_MOBILE;
		int result = ZenronixAPI.authenticate(emailStr, imeiStr);
		
		if(result == ZenronixAPI.NOT_AUTHENTICATED){
			if(isDebug) Log.w("Dev: Authentication Activity: ","Not Authenticated");
			registerSuccess = ZenronixAPI.register(emailStr, imeiStr);
		}
		if(registerSuccess){
			if(isDebug) Log.w("Dev: Authentication Activity: ", "Registered");
			result = ZenronixAPI.authenticate(emailStr, imeiStr);
		}
		if(result == ZenronixAPI.AUTHENTICATED_OK_WIZARD_OK){
			isWizardOK = true;
		}
		isAuthenticationSuccessful = result != ZenronixAPI.NOT_AUTHENTICATED;
	}

	/**
	 * Hides the spinner before leaving and finishes so Back does not return to the splash screen.
	 */
	private void startAccountManagerOrSharePhoto()	{
		hideProgress();
		if (isDebug) Log.w("Dev: Authentication Activity: ", "Authenticated and Initiated");
		
		if (isWizardOK) {
			final Intent nextActivity = new Intent(this, SharePhotoActivity.class);
			startActivity(nextActivity);		
		}
		else{
			final Intent nextActivity = new Intent(this, AccountManagerActivity.class);
			startActivity(nextActivity);
		}
		finish();
	}
	
	private class AuthenticateAndRegisterTask extends AsyncTask<Object, Object, Object> {
		  public AuthenticateAndRegisterTask() {
		    super();
		  }

		  @Override
		  protected Object doInBackground(Object... obj) {
			try	{
				getPictureProcedure();
			}
		    catch (Exception ex) {
		      ex.printStackTrace();
		    }
		    return null;
		  }

		  @Override
		  protected void onPostExecute(Object obj) {
			  if (isBitmapLoaded) {
				  if (isAuthenticationSuccessful) {
					  try	{
						  startAccountManagerOrSharePhoto();
						  }
					    catch (Exception ex) {
					      ex.printStackTrace();
					    }					  
				  }
				  else{
					  displayDialogAlert(getString(R.string.error_authentication_title), getString(R.string.error_authentication_text), FINISH_ACTIVITY, true);
				  }
			  }
			  else {
				  displayDialogAlert(getString(R.string.bitmap_load_failure_title), getString(R.string.bitmap_load_failure_text), FINISH_ACTIVITY, true);
			  }
		  }
	}

}
