/*
 * Plain record of twelve public String fields, each starting as an empty string rather than null.
 */
package com.zenronix.allphotoshare.utils;

public class UploadedPhotoData {
	
	public String Id 			= "";
	public String ZenronixID 	= "";
	public String State 		= "";
	public String Network 		= "";
	public String Msg 			= "";
	public String Title 		= "";
	public String Description 	= "";
	/**
	 * GeoLat and GeoLong are Strings too, so numeric use needs parsing.
	 */
	public String GeoLat 		= "";
	public String GeoLong 		= "";
	public String Venue 		= "";
	public String Filter 		= "";
	public String Aid 			= "";
}
