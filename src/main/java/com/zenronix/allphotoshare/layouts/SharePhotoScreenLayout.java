/*
 * Builds the share screen entirely in code as a vertical stack of rows: a header with an accounts
 * button, the photo between two rotate buttons, a resolution checkbox button, a single-line
 * caption field, a gallery of services and a share button. Vertical spacing is taken from the
 * static ConnectionService.mScreenHeight, so that value must be set before this layout is
 * constructed for the spacing to match the screen. Controls are exposed as public fields so the
 * screen using the layout can wire them up; the layout itself attaches no listeners.
 */
package com.zenronix.allphotoshare.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.zenronix.allphotoshare.activities.BaseActivity;
import com.zenronix.allphotoshare.utils.ConnectionService;
import com.zenronix.main.R;

public class SharePhotoScreenLayout extends LinearLayout {

	/**
	 * Public so the owning screen can attach listeners and read or change the photo, caption and
	 * gallery after construction; each is created once in the constructor.
	 */
	public Button mAccountsButton;
	public Button mRotateLeftButton;
	public Button mRotateRightButton;
	public Button mImageResolutionButton;
	public Button mShareButton;
	public Gallery mServicesGallery;
	public EditText mEditText;
	public ImageView mIvPhoto;
	
	public SharePhotoScreenLayout(Context context) {
		super(context);
		
		// Initial Padding
		int padding = 2;
		
		// layoutPadding is 5 in every branch below, so only padding really varies; layoutPadding
		// is the horizontal gap beside each rotate button.
		int layoutPadding = 5;
		
		// Vertical padding grows with the screen height
		if (ConnectionService.mScreenHeight < 480) {
			// Example: a height of 480 gives padding 8, 800 gives 10 and 1280 gives 15, while a
			// height still at its default of 0 falls into this first branch and keeps 2.
			padding = 2;
			layoutPadding = 5;
		} else if (ConnectionService.mScreenHeight == 480) {
			padding = 8;
			layoutPadding = 5;
		} else if (ConnectionService.mScreenHeight > 480 && ConnectionService.mScreenHeight < 854) {
			padding = 10;
			layoutPadding = 5;
		} else if (ConnectionService.mScreenHeight >= 854) {
			padding = 15;
			layoutPadding = 5;
		} 
		
		if(BaseActivity.isDebug) Log.w("Jordan: SharePhotoScreenLayout: ", "Screen Height: " + ConnectionService.mScreenHeight);
		if(BaseActivity.isDebug) Log.w("Jordan: SharePhotoScreenLayout: ", "isLowDensity: " + ConnectionService.isLowDensity);
		if(BaseActivity.isDebug) Log.w("Jordan: SharePhotoScreenLayout: ", "Padding is: " + padding);
		
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		
		// Header And Account Button Layout
		
		LinearLayout headerAndButtonLayout = new LinearLayout(context);
		headerAndButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		final ImageView ivHeader = new ImageView(context);
		ivHeader.setBackgroundResource(R.drawable.allshare_header);
		
		mAccountsButton = new Button(context);
		mAccountsButton.setBackgroundResource(R.drawable.accounts_button);
		
		headerAndButtonLayout.addView(ivHeader);
		headerAndButtonLayout.addView(mAccountsButton);
		
		// Rotate Button Left Layout
		LinearLayout rotateLeftButtonLayout = new LinearLayout(context);
		rotateLeftButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		rotateLeftButtonLayout.setGravity(Gravity.CENTER);
		// Horizontal padding only, keeping the rotate button clear of the photo; the right-hand
		// row below is built the same way.
		rotateLeftButtonLayout.setPadding(layoutPadding, 0, layoutPadding, 0);
		mRotateLeftButton = new Button(context);
		mRotateLeftButton.setBackgroundResource(R.drawable.rotate_button_left);
		rotateLeftButtonLayout.addView(mRotateLeftButton);
		
		// Rotate Button Right Layout
		LinearLayout rotateRightButtonLayout = new LinearLayout(context);
		rotateRightButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		rotateRightButtonLayout.setGravity(Gravity.CENTER);
		rotateRightButtonLayout.setPadding(layoutPadding, 0, layoutPadding, 0);
		mRotateRightButton = new Button(context);
		mRotateRightButton.setBackgroundResource(R.drawable.rotate_button_right);
		rotateRightButtonLayout.addView(mRotateRightButton);
		
		// ImageView Layout
		LinearLayout imageViewLayout = new LinearLayout(context);
		imageViewLayout.setOrientation(LinearLayout.HORIZONTAL);
		imageViewLayout.setGravity(Gravity.CENTER);
		// The vertical padding on this row and the rows below is the part that shrinks or grows
		// with screen height.
		imageViewLayout.setPadding(0, padding, 0, padding);
		mIvPhoto = new ImageView(context);
		// FIT_CENTER scales whatever image is set here later to fit inside the view with its
		// aspect ratio kept, centred.
		mIvPhoto.setScaleType(ScaleType.FIT_CENTER);
		
		// The frame drawable is what the photo view shows until another image is set on mIvPhoto.
		mIvPhoto.setImageResource(R.drawable.photo_frame);
		
		imageViewLayout.addView(mIvPhoto);
		
		// ImageView And Rotate Buttons Layout
		LinearLayout imageViewAndRotateButtonsLayout = new LinearLayout(context);
		imageViewAndRotateButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		imageViewAndRotateButtonsLayout.setGravity(Gravity.CENTER);
		
		imageViewAndRotateButtonsLayout.addView(rotateLeftButtonLayout);
		imageViewAndRotateButtonsLayout.addView(imageViewLayout);
		imageViewAndRotateButtonsLayout.addView(rotateRightButtonLayout);
		
		// Image Resolution Button Layout
		LinearLayout imageResolutionButtonLayout = new LinearLayout(context);
		imageResolutionButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		imageResolutionButtonLayout.setGravity(Gravity.CENTER);
		imageResolutionButtonLayout.setPadding(0, padding, 0, padding);
		mImageResolutionButton = new Button(context);
		// The height is read from the selected-state bitmap while the button starts with the
		// not-selected background, so its height comes from the selected image rather than from
		// the background it first shows.
		Bitmap buttonBmp = BitmapFactory.decodeResource(getResources(), R.drawable.selected_checkbox);
		mImageResolutionButton.setHeight(buttonBmp.getHeight());
		mImageResolutionButton.setBackgroundResource(R.drawable.not_selected_checkbox);
		imageResolutionButtonLayout.addView(mImageResolutionButton);
		
		// EditText Layout
		LinearLayout editTextLayout = new LinearLayout(context);
		editTextLayout.setOrientation(LinearLayout.HORIZONTAL);
		editTextLayout.setGravity(Gravity.CENTER);
		editTextLayout.setPadding(0, padding, 0, padding);
		mEditText = new EditText(context);
		mEditText.setBackgroundResource(R.drawable.text_frame);
		// Single-line input; focus and selection are cleared so the field does not start out
		// active.
		mEditText.setSingleLine();
		mEditText.setHintTextColor(Color.GRAY);
		mEditText.setHint(getResources().getString(R.string.share_mind_message));
		mEditText.clearFocus();
		mEditText.setSelected(false);
		editTextLayout.addView(mEditText);
		
		// Social Network Gallery Layout
		LinearLayout galleryLayout = new LinearLayout(context);
		galleryLayout.setOrientation(LinearLayout.HORIZONTAL);
		galleryLayout.setGravity(Gravity.CENTER);
		galleryLayout.setPadding(0, padding, 0, padding);
		mServicesGallery = new Gallery(context);
		mServicesGallery.setBackgroundResource(R.drawable.gallery_background);
		galleryLayout.addView(mServicesGallery);
		
		// Share Button Layout
		LinearLayout shareButtonLayout = new LinearLayout(context);
		shareButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		shareButtonLayout.setGravity(Gravity.CENTER);
		shareButtonLayout.setPadding(0, padding, 0, padding);
		mShareButton = new Button(context);
		mShareButton.setBackgroundResource(R.drawable.share_button);
		shareButtonLayout.addView(mShareButton);
		
		// Rows stack top to bottom in the order of these calls: header with accounts button, photo
		// between rotate buttons, resolution checkbox, caption field, services gallery, share
		// button.
		addView(headerAndButtonLayout);
		addView(imageViewAndRotateButtonsLayout);
		addView(imageResolutionButtonLayout);
		addView(editTextLayout);
		addView(galleryLayout);
		addView(shareButtonLayout);
	}
}
