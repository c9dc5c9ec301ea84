/*
 * Shows a header bar above a web view that loads an account page from a token-bearing URL, and
 * lets the user press Done to check whether setup is complete. On create, a background task
 * fetches the URL from ZenronixAPI.createStandaloneToken; back on the UI thread, loadUrl either
 * loads it or shows an alert that closes the screen. Done runs a second background task for the
 * wizard status: true moves on to SharePhotoActivity, false shows a dialog whose OK may fetch a
 * fresh token. BaseActivity's progress dialog is shown before each task and hidden when a page
 * finishes or a result is handled.
 */
package com.zenronix.allphotoshare.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronix.allphotoshare.layouts.AccountManagerScreenLayout;
import com.zenronix.allphotoshare.utils.ZenronixAPI;
import com.zenronix.main.R;

public class AccountManagerActivity extends BaseActivity {
	/**
	 * Base address handed to the token call; the no-provider dialog also compares the web view's
	 * current address with it to decide whether to fetch a new token.
	 */
	public static final String ZENRONIX_API_URL_TO_ACCOUNTS = "http://photos.sharing-service.example/mobileam.php?filter=w";
	private WebView mWebView;
	/**
	 * Written by CreateStandaloneTokenTask on its background thread and read in its onPostExecute;
	 * if the token call throws, it keeps its earlier value, null on the first run, which loadUrl
	 * turns into the error alert.
	 */
	private String mURL;
	private boolean isWizardOK = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// mProgress in BaseActivity is static, so this dismisses a dialog still showing from the
		// activity that opened this one.
		hideProgress();
				
		Context context = this.getApplicationContext();
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		AccountManagerScreenLayout headerLayout = new AccountManagerScreenLayout(context);
		mWebView = new WebView(this);
		mainLayout.addView(headerLayout);
		mainLayout.addView(mWebView);
		mainLayout.setBackgroundColor(0xFFFFFFFF);
		setContentView(mainLayout);
		
	    WebSettings webSettings = mWebView.getSettings();
	    // Lets the account page's scripts run and ask for new windows; ZenronixChromeClient
	    // overrides nothing, so such requests get WebChromeClient's default handling.
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setSupportMultipleWindows(true);
		mWebView.setEnabled(true);
		mWebView.setWebChromeClient(new ZenronixChromeClient());
		mWebView.setWebViewClient(new ZenronixWebViewClient());
				
		displayProgressDialog(null, getString(R.string.loading), Gravity.BOTTOM, false);
		new CreateStandaloneTokenTask().execute();
		// A touch listener rather than a click listener: ACTION_DOWN shows the pressed drawable,
		// ACTION_UP restores it and starts the status check, and returning true consumes every
		// event.
		headerLayout.mDoneButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.done_button_pressed);               
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.done_button);		
	    			displayProgressDialog(null, getString(R.string.connecting_to_zenronix), Gravity.BOTTOM, false);
					new CheckUserWizardStatusTask().execute();
				}
				return true;
			}
		});
	}

	/**
	 * Runs on CheckUserWizardStatusTask's background thread; initZenronix is called only when the
	 * status is true, and if userWizardStatus throws, isWizardOK keeps its prior value.
	 */
	public void checkUserWizardStatusProcedure() {
			isWizardOK = ZenronixAPI.userWizardStatus();
			if(isWizardOK){
				ZenronixAPI.initZenronix();
			}
		if(isDebug) Log.w("Dev: startSharePhotoActivity method: ", "Wizard: "+isWizardOK);
	}
	
	private void startSharePhotoActivity()	{
		if (isDebug) Log.w("Dev: startSharePhotoActivity method: ", "OK - ready to start SharePhotoActivity");
		final Intent next = new Intent(this, SharePhotoActivity.class);
		startActivity(next);
		hideProgress();
		finish();
	}	
		
	private class ZenronixChromeClient extends WebChromeClient {
		
	}
	
	private class ZenronixWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgress();
		}
	}

	private class CreateStandaloneTokenTask extends AsyncTask<Object, Object, Object> {
		  public CreateStandaloneTokenTask() {
		    super();
		  }

		  @Override
		  protected Object doInBackground(Object... obj) {
			try	{
				mURL = ZenronixAPI.createStandaloneToken(300, ZENRONIX_API_URL_TO_ACCOUNTS);
				if(isDebug) Log.w("Dev: AccountManager Activity: URL: ", mURL);
			}
		    catch (Exception ex) {
		      ex.printStackTrace();
		    }
		    return null;
		  }

		  @Override
		  protected void onPostExecute(Object obj) {
		    // Runs even when doInBackground caught an exception, so a failed token call reaches
		    // the user through loadUrl's null check.
		    loadUrl(mURL);
		  }
	}
	
	private class CheckUserWizardStatusTask extends AsyncTask<Object, Object, Object> {
		  public CheckUserWizardStatusTask() {
		    super();
		  }

		  @Override
		  protected Object doInBackground(Object... obj) {
			try	{
				checkUserWizardStatusProcedure();
			}
		    catch (Exception ex) {
		      ex.printStackTrace();
		    }
		    return null;
		  }

		  @Override
		  protected void onPostExecute(Object obj) {
			  // False, including when the check threw, hides the spinner and keeps the user on
			  // this screen with the no-provider dialog.
			  if (isWizardOK) {
				  startSharePhotoActivity();
			  }
			  else{
				  hideProgress();
				  displayNoProviderDialog(getString(R.string.no_provider_selected_title), getString(R.string.no_provider_selected_text));
			  }
		  }
	}

	/**
	 * Loads only a non-null, non-empty URL; for null or an empty string it hides the spinner and
	 * shows an alert whose OK finishes the activity.
	 */
	private void loadUrl(String url) {
		if(isDebug) Log.w("Dev: AccountManagerActivity: ", "Load URL: "+url);
		if (url != null && url.length() > 0) {
			mWebView.loadUrl(url);
		}
		else{
			hideProgress();
			displayDialogAlert(getString(R.string.error_url_title), getString(R.string.error_url_text), FINISH_ACTIVITY, true);
		}
	}
	
	/**
	 * Same layout as displayDialogAlert, but OK does not finish the activity, so the user stays on
	 * the account page.
	 */
	private void displayNoProviderDialog(String title, String message) {
		FrameLayout frameLayout = new FrameLayout(this);
		TextView textView = new TextView(this);
		textView.setText(message);
		textView.setTextSize(18);
		textView.setPadding(0, 0, 5, 0);
		
		frameLayout.addView(textView);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(frameLayout);
		alert.setTitle(title);
		alert.setIcon(android.R.drawable.stat_notify_error);
			
		alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
  			public void onClick(DialogInterface dialog, int whichButton) {
  				if(isDebug) Log.w("Dev: AccountManager Activity: Actual URL: ", mWebView.getUrl());
  				// Reload the account page with a fresh token if the user navigated away from it
  				if(!mWebView.getUrl().equalsIgnoreCase(ZENRONIX_API_URL_TO_ACCOUNTS)){
					displayProgressDialog(null, getString(R.string.loading), Gravity.BOTTOM, false);
					new CreateStandaloneTokenTask().execute();
					}
  			}
  		});
		alert.show();
	}
		
}
