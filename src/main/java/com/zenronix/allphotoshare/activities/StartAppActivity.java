/*
 * Entry screen: when launched with extras it forwards them unchanged to AuthenticationActivity;
 * otherwise it shows a hint toast, starts ConnectionService, opens the still-image camera and
 * finishes.
 */
package com.zenronix.allphotoshare.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.Toast;

import com.zenronix.allphotoshare.utils.ConnectionService;
import com.zenronix.main.R;

// starter camera activity. If the intent has extras, just show auth screen

public class StartAppActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle extras = getIntent().getExtras();

		// Only this path leaves the activity running; the camera path calls finish.
		if (extras != null) {
			Intent intent = new Intent(this, AuthenticationActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
		} else {
			try {
				Context context = getApplicationContext();
				CharSequence text = getString(R.string.take_a_shot);
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				
				Intent intentConnService = new Intent(this, ConnectionService.class);
				startService(intentConnService);
				
				// If no app handles this action, startActivity throws, so finish is skipped and
				// the catch shows the camera error dialog instead.
				Intent intentCamera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
				startActivity(intentCamera);
				finish();
			} catch (Exception ex) {
				ex.printStackTrace();				
				
				displayDialogAlert(getString(R.string.error_camera_title), 
							   	   getString(R.string.error_camera_text),
							   	   0,
							   	   true);
			}
		}
	}
}
