/*
 * Reads the EXIF orientation tag of an image file as an int, returning -1 when opening the file,
 * reading the tag or parsing it fails.
 */
package com.zenronix.allphotoshare.utils;

import android.media.ExifInterface;

public class ExifReader {

	public ExifReader() {
		
	}
	
	public int getOrientation(String filePath){
		ExifInterface exif = null;
		int orientation = -1;
		try {
			exif = new ExifInterface(filePath);
			orientation = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orientation;
	}
}
