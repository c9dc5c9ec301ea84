/*
 * Lets the user review the photo held in ConnectionService.mUnscaledBitmap, rotate it, pick target
 * services and share it. On each start GetServicesTask fetches the service list off the UI thread,
 * stores it in mServicesVector and wires the gallery adapter, which then sets areServicesReady.
 * The SHARE button runs PrepareUploadTask, which joins the selected service names with commas and
 * calls prepareUpload to fill mUploadTickets. If that value is non-empty, PhotosUploadTask sends
 * it in the background. The rotation buttons replace the shared static bitmap itself, so the
 * rotated photo is the one uploaded.
 */
package com.zenronix.allphotoshare.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenronix.allphotoshare.layouts.SharePhotoScreenLayout;
import com.zenronix.allphotoshare.utils.ConnectionService;
import com.zenronix.allphotoshare.utils.ZenronixAPI;
import com.zenronix.allphotoshare.utils.ImageUtils;
import com.zenronix.allphotoshare.utils.ServiceData;
import com.zenronix.main.R;

import java.util.Vector;

// SHARE button activity

public class SharePhotoActivity extends BaseActivity {
	/**
	 * Application context, used for the layout, the adapter and the adapter's image views.
	 */
	private Context mContext;

	/**
	 * Pixel size of the photo_frame drawable, read once in onCreate; the preview is scaled to fit
	 * inside it.
	 */
	private int mFrameHeight;
	private int mFrameWidth;
	/**
	 * Written on a background thread by uploadProcedure and read in
	 * PrepareUploadTask.onPostExecute; null or empty means nothing is sent.
	 */
	private String mUploadTickets;

	private SharePhotoScreenLayout mScreenLayout;
	/**
	 * Each entry's isSelected flag is toggled by gallery taps and read when sharing. Null until
	 * GetServicesTask delivers a non-empty list.
	 */
	public Vector<ServiceData> mServicesVector;
	private ServiceIconsAdapter mServiceIconsAdapter;

	/**
	 * When true the full bitmap is uploaded; otherwise a proportionally scaled copy is made first.
	 */
	public boolean isHiResImageSelected = false;
	public boolean isUploadSuccessful = false;
	/**
	 * Set at the end of setGalleryAdapter; the accounts button ignores touches until then.
	 */
	public boolean areServicesReady = false;

	// ==================================
	public static final String SERVICES_FILTER = "wr";

	/**
	 * Gap between service icons, passed to the gallery's setSpacing.
	 */
	public static final int GALLERY_SPACING = 10;

	// ==================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before content is set, and setContentView happens at
		// the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideProgress();

		mContext = getApplicationContext();
		mScreenLayout = new SharePhotoScreenLayout(mContext);

		// Decoded only to measure the frame; its width and height feed setCurrentPhotoDisplay.
		Bitmap frameBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.photo_frame);
		mFrameWidth = frameBmp.getWidth();
		mFrameHeight = frameBmp.getHeight();

		// The preview is drawn only when a photo is already held; otherwise the frame stays empty.
		if (ConnectionService.mUnscaledBitmap != null)
			setCurrentPhotoDisplay(ConnectionService.mUnscaledBitmap);

		//Activation of Accounts manager button
		mScreenLayout.mAccountsButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are consumed but ignored until the service list has loaded.
				if (areServicesReady) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(R.drawable.accounts_button_pressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundResource(R.drawable.accounts_button);
						// Opens the account manager and closes this screen instead of leaving it
						// underneath.
						startAccountManagerActivity();
						finish();					
					}
				}
				return true;
			}
		});
		
		//Activation of Side Rotation button
		mScreenLayout.mRotateLeftButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.rotate_button_left_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.rotate_button_left);
					// Rotates by -90 degrees and writes the result back into the shared static
					// bitmap, so the change carries into the upload; the preview is then rebuilt
					// from it.
					ConnectionService.mUnscaledBitmap = ImageUtils.rotateBitmap(
							ConnectionService.mUnscaledBitmap, -90);
					setCurrentPhotoDisplay(ConnectionService.mUnscaledBitmap);
				}
				
				return true;
			}
		});
		
		//Activation of Side Rotation button
		mScreenLayout.mRotateRightButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.rotate_button_right_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.rotate_button_right);
					// Same as the left button but with +90 degrees.
					ConnectionService.mUnscaledBitmap = ImageUtils.rotateBitmap(
							ConnectionService.mUnscaledBitmap, 90);
					setCurrentPhotoDisplay(ConnectionService.mUnscaledBitmap);
				}
				
				return true;
			}
		});
		
		// Activation of the CheckBox for HQ
		mScreenLayout.mImageResolutionButton.setEnabled(true);

		// The checkbox image is set from the current flag before the click handler takes over
		// toggling it.
		if (isHiResImageSelected) {
			mScreenLayout.mImageResolutionButton
					.setBackgroundResource(R.drawable.selected_checkbox);
		} else {
			mScreenLayout.mImageResolutionButton
					.setBackgroundResource(R.drawable.not_selected_checkbox);
		}

		// Activation of the HQ button
		mScreenLayout.mImageResolutionButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Each click flips the flag and swaps the checkbox image to match.
						if (isHiResImageSelected) {
							v.setBackgroundResource(R.drawable.not_selected_checkbox);
							isHiResImageSelected = false;
						} else {
							v.setBackgroundResource(R.drawable.selected_checkbox);
							isHiResImageSelected = true;
						}
					}
				});

		// Activation of the SHARE button
		mScreenLayout.mShareButton.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Until at least one service has loaded the button does nothing, though
						// returning true still consumes the touch.
						if (mServicesVector != null
								&& mServicesVector.size() > 0) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								v.setBackgroundResource(R.drawable.share_button_pressed);
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								v.setBackgroundResource(R.drawable.share_button);

								isUploadSuccessful = false;
								boolean canStartUpload = false;

								// Scans every service; sharing needs at least one selected.
								for (int i = 0; i < mServicesVector.size(); i++) {
									ServiceData sd = mServicesVector
											.elementAt(i);
									if (sd.isSelected) {
										canStartUpload = true;
									}
								}

								if (canStartUpload) {
									// Progress is shown before the background task starts; the
									// task's result dialog reports the outcome.
									displayProgressDialog(
											null,
											getString(R.string.uploading_the_photo),
											Gravity.BOTTOM, false);
									new PrepareUploadTask().execute();
								} else {
									// With no service selected, an alert explains it and no task
									// is started.
									displayDialogAlert(
											getString(R.string.no_provider_selected_title),
											getString(R.string.no_provider_selected_text),
											0, true);
								}
							}
						}

						return true;
					}
				});

		setContentView(mScreenLayout);
	}

	// ==================================
	// functions pack
	// ==================================

	private void setCurrentPhotoDisplay(Bitmap bmp) {
		// Leaves a one-pixel margin on each side: a 300x200 frame gives a 298x198 target for
		// scaleBitmap.
		int scaleWidth = mFrameWidth - 2;
		int scaleHeight = mFrameHeight - 2;

		Bitmap thumb = ImageUtils.scaleBitmap(bmp, scaleWidth, scaleHeight);
		Drawable pix = new BitmapDrawable(thumb);

		mScreenLayout.mIvPhoto.setBackgroundDrawable(pix);
	}

	// ==================================
	// life cycle methods
	// ==================================

	@Override
	public void onStart() {
		super.onStart();

		// here we get the services with 'wr' filter
		new GetServicesTask().execute();
	}

	// ==================================
	// service icons gallery procedure
	// ==================================

	// getServices procedure
	private Vector<ServiceData> getServicesProcedure() {
		// This runs on a background thread. The vector is handed to onPostExecute, which sets it
		// on the UI thread.
		return ZenronixAPI.getServices(SERVICES_FILTER);
	}

	// gallery adapter init and set to the gallery
	private void setGalleryAdapter() {
		// Call only once mServicesVector is non-empty, since the adapter reads it for its count
		// and views.
		mServiceIconsAdapter = new ServiceIconsAdapter(mContext);
		mScreenLayout.mServicesGallery.setAdapter(mServiceIconsAdapter);
		mScreenLayout.mServicesGallery.setSpacing(GALLERY_SPACING);

		mScreenLayout.mServicesGallery
				.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						// The gallery position is used directly as the vector index, matching
						// getItem and getItemId which both return the position.
						ServiceData serviceData = mServicesVector
								.elementAt(position);
						serviceData.isSelected = serviceData.isSelected ? false
								: true;
						// Redraws so getView adds or removes the selection overlay.
						mServiceIconsAdapter.notifyDataSetChanged();
					}
				});

		areServicesReady = true;
	}

	// service icons adapter class for gallery
	public class ServiceIconsAdapter extends BaseAdapter {
		/**
		 * Scratch slot overwritten on every getView call.
		 */
		private Context _context;
		private ServiceData _serviceData;

		public ServiceIconsAdapter(Context c) {
			_context = c;
		}

		public int getCount() {
			return mServicesVector.size();
		}

		public Object getItem(int position) {
			// Returns the position as the item; callers index mServicesVector themselves.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			_serviceData = mServicesVector.elementAt(position);

			// A new ImageView is built on every call; convertView is not reused.
			ImageView ivIcon = new ImageView(_context);

			// Selected services get the select_account image in front, with the service icon set
			// as the background.
			if (_serviceData.isSelected)
				ivIcon.setImageResource(R.drawable.select_account);

			if (_serviceData.IconBmp != null) {
				Drawable pix = new BitmapDrawable(_serviceData.IconBmp);
				ivIcon.setBackgroundDrawable(pix);
			}

			return ivIcon;
		}
	}

	// ---------------------------------------------------
	// async task for load services
	// ---------------------------------------------------
	private class GetServicesTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... obj) {
			try {
				return getServicesProcedure();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object obj) {
			// obj is null when the fetch threw, which leads to the same network alert as an empty
			// list.
			Vector<ServiceData> services = (Vector<ServiceData>) obj;
			if (services != null && services.size() > 0) {
				mServicesVector = services;
				try {
					setGalleryAdapter();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				// This alert is passed FINISH_ACTIVITY, where the other alerts here pass 0.
				displayDialogAlert(getString(R.string.error_network_title),
						getString(R.string.error_network_text), FINISH_ACTIVITY, true);
			}
		}
	}

	// ==================================
	// upload functions
	// ==================================
	private void uploadProcedure() {
		// Cleared first so a skipped or failed prepare leaves null, which PrepareUploadTask
		// reports as failure.
		mUploadTickets = null;
		if (mServicesVector == null || mServicesVector.size() == 0) {
			if (isDebug)
				Log.w("Robin: Services Vector: ", "Null or Empty");
		} else {
			if (isDebug)
				Log.w("Robin: call prepareUpload method: ", "OK");

			StringBuffer providersBuff = new StringBuffer();

			for (int i = 0; i < mServicesVector.size(); i++) {
				ServiceData sd = mServicesVector.elementAt(i);

				if (sd.isSelected) {
					// Each name is followed by a comma, e.g. selected A and B give "A,B,".
					providersBuff.append(sd.Name);
					providersBuff.append(",");
				}
			}

			if (isDebug)
				Log.w("Robin: mServices providersBuff: ", providersBuff
						.toString());

			String providers = null;

			try {
				String providersAux = providersBuff.toString();
				// Drops the trailing comma: "A,B," becomes "A,B". With nothing selected the buffer
				// is empty, substring(0, -1) throws, and providers stays null.
				providers = providersAux.substring(0, providersAux.length() - 1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (isDebug)
				Log.w("Robin: mServices providers String: ", providers);

			if (ConnectionService.mUnscaledBitmap != null) {
				Bitmap bmpToSend;

				// Unless high resolution was chosen, a proportionally scaled copy is sent instead
				// of the full bitmap.
				if (!isHiResImageSelected) {
					bmpToSend = ImageUtils
							.scaleBitmapConstrainProportion(ConnectionService.mUnscaledBitmap);
				} else {
					bmpToSend = ConnectionService.mUnscaledBitmap;
				}

				if (isDebug)
					Log.w("Robin: UnscaledBitmap is present: ", "OK");

				// Requires both a bitmap and a non-empty provider list.
				if (bmpToSend != null && providers != null
						&& providers.length() > 0) {
					// The returned tickets are what PhotosUploadTask later sends. If this call is
					// skipped, the field stays null.
					mUploadTickets = ZenronixAPI.prepareUpload(bmpToSend,
							ConnectionService.mPathToThePhotoFile,
							mScreenLayout.mEditText.getText().toString(),
							providers, "", "", "", "", "", "");

					if (isDebug)
						Log.w("Robin: Prepare Upload has returned: ", "OK");
				} else {
					if (isDebug)
						Log
								.w(
										"Robin: SharePhotoActivity: Upload tickets ---> ",
										"Failed Providers string is null");
				}
			} else {
				if (isDebug)
					Log.w("Robin: No UnscaledBitmap present: ", "Error");
			}
		}
	}

	/**
	 * Runs on the PhotosUploadTask thread and hands the prepared value to photosUploadNoResponse;
	 * no result is read back.
	 */
	private void photosUploadProcedure() {
		if (isDebug)
			Log.w("Robin: SharePhotoActivity: got upload tickets ---> ",
					mUploadTickets);

		ZenronixAPI.photosUploadNoResponse(mUploadTickets);
	}

	// function to start account manager
	public void startAccountManagerActivity() {
		// The touch handler that calls this finishes the activity right after.
		Intent intent = new Intent(this, AccountManagerActivity.class);
		startActivity(intent);
	};

	// ---------------------------------------------------
	// async task for upload
	// ---------------------------------------------------
	private class PrepareUploadTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... obj) {
			try {
				// Exceptions from preparation are only printed; mUploadTickets stays null if
				// prepareUpload never returned.
				uploadProcedure();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object obj) {
			try {
				// With tickets prepared, the success report is shown as soon as the send task is
				// started, without waiting for it to finish. Without them nothing is sent.
				if (mUploadTickets != null && mUploadTickets.length() > 0) {
					new PhotosUploadTask().execute();

					displayDialogAlert(getString(R.string.upload_report),
							getString(R.string.upload_successful), FINISH_ACTIVITY, false);
				} else {
					// The failure alert is passed 0 rather than FINISH_ACTIVITY.
					displayDialogAlert(getString(R.string.upload_failure_title),
							getString(R.string.upload_failure_text), 0, true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------
	// async task for send www
	// ---------------------------------------------------
	private class PhotosUploadTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... obj) {
			try {
				// Errors from the send are only printed; nothing reports them to the user.
				photosUploadProcedure();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}
	}
}
