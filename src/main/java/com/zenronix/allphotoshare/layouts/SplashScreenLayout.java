/*
 * Shows the splash image at the top, centred horizontally, on a white layout; it has no controls
 * and keeps no references to its views.
 */
package com.zenronix.allphotoshare.layouts;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenronix.main.R;

public class SplashScreenLayout extends LinearLayout {

	public SplashScreenLayout(Context context) {
		super(context);
		
		final ImageView ivLogo = new ImageView(context);
		ivLogo.setImageResource(R.drawable.splash_screen);
		
		setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		
		this.addView(ivLogo);
	}
	
}
