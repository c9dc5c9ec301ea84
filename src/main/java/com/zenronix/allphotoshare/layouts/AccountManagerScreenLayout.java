/*
 * Builds a white horizontal bar holding the header image followed by a Done button. The button is
 * kept in the public mDoneButton so the screen using this layout can attach its own click
 * handling. No layout parameters are set, so each child takes its default wrapped size.
 */
package com.zenronix.allphotoshare.layouts;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenronix.main.R;

public class AccountManagerScreenLayout extends LinearLayout {

	public Button mDoneButton;
	
	public AccountManagerScreenLayout(Context context) {
		super(context);
				
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		
		final ImageView ivHeader = new ImageView(context);
		ivHeader.setBackgroundResource(R.drawable.allshare_header);
		
		mDoneButton = new Button(context);
		mDoneButton.setBackgroundResource(R.drawable.done_button);
		
		addView(ivHeader);
		addView(mDoneButton);		
	}

}
