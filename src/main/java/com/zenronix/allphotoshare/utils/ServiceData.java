/*
 * Plain mutable record whose public fields start as empty strings, null or false.
 */
package com.zenronix.allphotoshare.utils;

import android.graphics.Bitmap;

import java.util.Hashtable;

public class ServiceData {
	
	public String Label 		= "";
	public String Name 			= "";
	public String IconURL 		= "";
	public Bitmap IconBmp		= null;
	public boolean isSelected 	= false; 
	/**
	 * Hashtable rejects null keys and values.
	 */
	public Hashtable<String, String> Rules = new Hashtable<String, String>();  
	
}
