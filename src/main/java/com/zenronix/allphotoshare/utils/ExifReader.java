package com.zenronix.allphotoshare.utils;

import android.media.ExifInterface;

public class ExifReader {

	public ExifReader() {
		
	}
	
	public int getScreenOrientation(String filePath){
		ExifInterface exif = null;
		int screenOrient = -1;
		try {
			exif = new ExifInterface(filePath);
			screenOrient = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenOrient;
	}
}
