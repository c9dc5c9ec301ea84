/*
 * Wraps a single HTTP endpoint. Each static method builds form parameters that name an action
 * under act, posts them through ConnectionService, and picks fields out of a JSON reply that
 * carries err and response keys. No state is kept between calls; the only shared inputs are the
 * constants here and BaseActivity.isDebug, which gates every log line. An upload runs in two
 * steps: prepareUpload posts the image and its metadata as multipart and gets back comma-joined
 * ticket ids, which photosUpload or photosUploadNoResponse then send back under the tickets key.
 * Network and JSON failures never propagate; each method returns its default value instead.
 */
package com.zenronix.allphotoshare.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.zenronix.allphotoshare.activities.BaseActivity;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenronixAPI {
	/**
	 * Every method posts to this one endpoint; the action is chosen by the act parameter, not by
	 * the path.
	 */
	public final static String ZENRONIX_API_URL = "http://api.service.example/index.php";
	
	/**
	 * Result codes of authenticate: -1 covers every failure, while 100 and 101 both mean the login
	 * worked and differ only in the didWizard flag of the reply.
	 */
	public final static int NOT_AUTHENTICATED = -1;
	public final static int AUTHENTICATED_OK_WIZARD_OK = 100;
	public final static int AUTHENTICATED_OK_WIZARD_NOT = 101;
	
	/**
	 * Separator between key=value pairs in the urlencoded bodies built below; prepareUpload does
	 * not use it because its pairs go into a table for a multipart post.
	 */
	public final static String AMPERSAND = "&";
	
	/**
	 * Returns one of the three result codes; a missing reply, malformed JSON or an absent
	 * didWizard key all leave NOT_AUTHENTICATED.
	 */
	public static int authenticate(String email, String password) {
		int retVal = NOT_AUTHENTICATED;
		String KEY_ACT = "act=";
		String ACT = "authenticate";
		String KEY_EMAIL = "email=";
		String KEY_PASS = "pass=";
		// The password goes through Base64.encode before URI-encoding, unlike register, which
		// sends it only URI-encoded; a null password throws here, before any network call.
		String encodedPassword = Base64.encode(password.getBytes());
		
		StringBuffer sbToSend = new StringBuffer();
		sbToSend.append(KEY_ACT);
		sbToSend.append(ACT);
		sbToSend.append(AMPERSAND);
		sbToSend.append(KEY_EMAIL);
		sbToSend.append(Uri.encode(email));
		sbToSend.append(AMPERSAND);
		sbToSend.append(KEY_PASS);
		sbToSend.append(Uri.encode(encodedPassword));
		StringBuffer responseSb = ConnectionService.post(ZENRONIX_API_URL, sbToSend.toString());
		// A null or empty buffer from ConnectionService.post is treated as a failed call, and the
		// default return value stands.
		if(responseSb != null && responseSb.length() > 0){
			try{
				String err = "";
				String response = "";
				//* Create a new JSONObject from JSON response string
				JSONObject jsonObject = new JSONObject(responseSb.toString());
				if(jsonObject.has("err"))err = jsonObject.getString("err");
				if(jsonObject.has("response"))response = jsonObject.getString("response");
				// response starts as an empty string and getString does not return null, so this
				// check always passes. When the reply has no response key, parsing the empty
				// string throws JSONException, which skips the debug log and returns
				// NOT_AUTHENTICATED.
				if(response != null){
					// The response value is parsed a second time as a JSON object. For example, a
					// response holding {"didWizard":"true"} yields AUTHENTICATED_OK_WIZARD_OK,
					// while "false" or any other text yields AUTHENTICATED_OK_WIZARD_NOT; a JSON
					// boolean true also reads back as the text true.
					JSONObject responseObject= new JSONObject(response);
					if (responseObject.has("didWizard")){
			        	String found = responseObject.getString("didWizard");
			        	if (found.equalsIgnoreCase("true")){
			        		retVal = AUTHENTICATED_OK_WIZARD_OK;
				        	Log.w("Dev: Authenticate method: ", "Wizard is ---> "+found);
			        	}
			        	else retVal = AUTHENTICATED_OK_WIZARD_NOT;
			        }
				}
		        if(BaseActivity.isDebug)Log.w("Dev: Authenticate method: ", "err: "+err+" response: "+response);
			}
			catch(JSONException jex){
				jex.printStackTrace();
			}
		}
		return retVal;
	}
	
	/**
	 * Returns true only when the reply's response value reads true, ignoring case; a missing
	 * reply, a parse failure or an absent response key all give false.
	 */
	public static boolean register(String email, String password) {
		boolean retVal = false;
		String KEY_ACT = "act=";
		String ACT = "register";
		String KEY_EMAIL = "email=";
		String KEY_PASS = "pass=";
		
		StringBuffer sbToSend = new StringBuffer();
		sbToSend.append(KEY_ACT);
		sbToSend.append(ACT);
		sbToSend.append(AMPERSAND);
		sbToSend.append(KEY_EMAIL);
		sbToSend.append(Uri.encode(email));
		sbToSend.append(AMPERSAND);
		sbToSend.append(KEY_PASS);
		sbToSend.append(Uri.encode(password));
		StringBuffer responseSb = ConnectionService.post(ZENRONIX_API_URL, sbToSend.toString());
		if(responseSb != null && responseSb.length() > 0){
			//* Create a new JSONObject from JSON response string
			try{
				String err = "";
				String response = "";
				JSONObject jsonObject = new JSONObject(responseSb.toString());
				if(jsonObject.has("err"))err = jsonObject.getString("err");
				if(jsonObject.has("response"))response = jsonObject.getString("response");
		        if (response != null && response.equalsIgnoreCase("true"))retVal = true;
		        else retVal = false;
		        if(BaseActivity.isDebug)Log.w("Dev: Register method: ", "err: "+err+" response: "+response);
			}
			catch(JSONException jex){
				if(BaseActivity.isDebug)Log.w("Dev: Register method: ", "err: "+"Exception on Register");
				jex.printStackTrace();
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the reply's response value as the token. It returns an empty string when that key is
	 * absent, and null when the post returns nothing or the JSON cannot be parsed.
	 */
	public static String createStandaloneToken(int expireHours, String returnUrl) {
		if(BaseActivity.isDebug)Log.w("Dev: createStandaloneToken method: ", "Called");
		String retVal = null;
		String KEY_ACT = "act=";
		String ACT = "createStandaloneToken";
		String KEY_EXPIRES = "expires=";
		String KEY_GOTO = "goto=";
		
		StringBuffer sbToSend = new StringBuffer();
		sbToSend.append(KEY_ACT);
		sbToSend.append(ACT);
		sbToSend.append(AMPERSAND);
		sbToSend.append(KEY_EXPIRES);
		// expireHours goes out as plain decimal digits, so 24 becomes expires=24; returnUrl is
		// URI-encoded so that its own ? and & characters do not split the body.
		sbToSend.append(expireHours);
		sbToSend.append(AMPERSAND);
		sbToSend.append(KEY_GOTO);
		sbToSend.append(Uri.encode(returnUrl));
		StringBuffer responseSb = ConnectionService.post(ZENRONIX_API_URL, sbToSend.toString());
		if(responseSb != null && responseSb.length() > 0){
			try{
				String err = "";
				String response = "";
				JSONObject jsonObject = new JSONObject(responseSb.toString());
				if(jsonObject.has("err"))err = jsonObject.getString("err");
				if(jsonObject.has("response"))response = jsonObject.getString("response");
		        // The token is returned even when err is non-empty; only the debug log shows err.
		        retVal = response;
		        if(BaseActivity.isDebug)Log.w("Dev: createStandaloneToken method: ", "err: "+err+" response: "+response);
			}
			catch(JSONException jex){
				jex.printStackTrace();
			}
		}
		return retVal;
	}
	
	/**
	 * Succeeds only when response equals the phrase Account initiated, compared without case; any
	 * other text, including an error reply, gives false.
	 */
	public static boolean initZenronix() {
		boolean retVal = false;
		String KEY_ACT = "act=";
		String ACT = "initZenronix";
		
		StringBuffer sbToSend = new StringBuffer();
		sbToSend.append(KEY_ACT);
		sbToSend.append(ACT);
		StringBuffer responseSb = ConnectionService.post(ZENRONIX_API_URL, sbToSend.toString());
		if(responseSb != null && responseSb.length() > 0){
			//* Create a new JSONObject from JSON response string
			try{
				String err = "";
				String response = "";
				JSONObject jsonObject = new JSONObject(responseSb.toString());
				if(jsonObject.has("err"))err = jsonObject.getString("err");
				if(jsonObject.has("response"))response = jsonObject.getString("response");
		        if (response != null && response.equalsIgnoreCase("Account initiated"))retVal = true;
		        else retVal = false;
		        if(BaseActivity.isDebug)Log.w("Dev: initZenronix method: ", "err: "+err+" response: "+response);
			}
			catch(JSONException jex){
				jex.printStackTrace();
			}
		}
		return retVal;
	}
	
	/**
	 * Sends only the action name; returns true only when response reads true, ignoring case, and
	 * false on every failure.
	 */
	public static boolean userWizardStatus() {
		boolean retVal = false;
		String KEY_ACT = "act=";
		String ACT = "userWizardStatus";
		
		StringBuffer sbToSend = new StringBuffer();
		sbToSend.append(KEY_ACT);
		sbToSend.append(ACT);
		StringBuffer responseSb = ConnectionService.post(ZENRONIX_API_URL, sbToSend.toString());
		if(responseSb != null && responseSb.length() > 0){
			//* Create a new JSONObject from JSON response string
			try{
				String err = "";
				String response = "";
				JSONObject jsonObject = new JSONObject(responseSb.toString());
				if(jsonObject.has("err"))err = jsonObject.getString("err");
				if(jsonObject.has("response"))response = jsonObject.getString("response");
		        if (response != null && response.equalsIgnoreCase("true"))retVal = true;
		        else retVal = false;
		        if(BaseActivity.isDebug)Log.w("Dev: userWizardStatus method: ", "err: "+err+" response: "+response);
			}
			catch(JSONException jex){
				jex.printStackTrace();
			}
		}
		return retVal;
	}
	
	/**
	 * Builds one ServiceData for each non-null element of the response array. Returns an empty
	 * vector, never null, on a failed post, a non-empty err or bad JSON.
	 */
	public static Vector<ServiceData> getServices(String filter) {
		Vector<ServiceData> servicesVector = new Vector<ServiceData>();
		String KEY_ACT = "act=";
		String ACT = "getServices";
		String KEY_FILTER = "filter=";
		
		StringBuffer sbToSend = new StringBuffer();
		sbToSend.append(KEY_ACT);
		sbToSend.append(ACT);
		sbToSend.append(AMPERSAND);
		sbToSend.append(KEY_FILTER);
		// filter is appended without Uri.encode, so callers must pass a value that is already fit
		// for a urlencoded body; a character such as & would start a new pair.
		sbToSend.append(filter);
		StringBuffer responseSb = ConnectionService.post(ZENRONIX_API_URL, sbToSend.toString());
		if(responseSb != null && responseSb.length() > 0){
			try{
				String err = "";
				//* Create a new JSONObject from JSON response string
				JSONObject jsonObject = new JSONObject(responseSb.toString());
				if(jsonObject.has("err"))err = jsonObject.getString("err");
				// An err of any length takes the else branch and yields no services, even when a
				// response is also present.
				if(jsonObject.has("response") && (err == null || err.length() < 1)){
					JSONArray responseArr= jsonObject.getJSONArray("response");
					for (int y=0; y< responseArr.length(); y++){
						if(!responseArr.isNull(y)){
							ServiceData serviceData = new ServiceData();
							// An element that is not an object makes getJSONObject throw, which
							// ends the whole loop; services parsed before it stay in the returned
							// vector.
							JSONObject row = responseArr.getJSONObject(y);
							
							if (row.has("label")){
						    	if(BaseActivity.isDebug)Log.w("Dev: getServices: ", "label: "+row.getString("label"));
						    	serviceData.Label = row.getString("label");
						    }
							if (row.has("name")){
						    	if(BaseActivity.isDebug)Log.w("Dev: getServices: ", "name: "+row.getString("name"));
						    	serviceData.Name = row.getString("name");
						    }
							if (row.has("icon")){
						    	if(BaseActivity.isDebug)Log.w("Dev: getServices: ", "icon: "+row.getString("icon"));
						    	serviceData.IconURL = row.getString("icon");
						    }
							 // Only the eleven rule keys listed below are copied into Rules, each
							 // kept as the server's text, so a number such as 200 for
							 // max_photos_per_album is stored as "200"; any other keys under rules
							 // are ignored.
							 if (row.has("rules")){
						        if(BaseActivity.isDebug)Log.w("Dev: getServices: ", "rules: found");
						        JSONObject rulesObject = row.getJSONObject("rules");
						        if(BaseActivity.isDebug)Log.w("Dev: getServices: ", "rules length: "+rulesObject.length());
						        if (rulesObject.has("allow_upload_photos")){
						        	if(BaseActivity.isDebug)Log.w("Dev: getServices: rule--->", "allow_upload_photos = "+rulesObject.getString("allow_upload_photos"));
						        	serviceData.Rules.put("allow_upload_photos", rulesObject.getString("allow_upload_photos"));
						        }
						        if (rulesObject.has("allow_get_friends")){
						        	if(BaseActivity.isDebug)Log.w("Dev: getServices: rule--->", "allow_get_friends = "+rulesObject.getString("allow_get_friends"));
						        	serviceData.Rules.put("allow_get_friends", rulesObject.getString("allow_get_friends"));
						        }
						        if (rulesObject.has("allow_create_album")){
						        	if(BaseActivity.isDebug)Log.w("Dev: getServices: rule--->", "allow_create_album = "+rulesObject.getString("allow_create_album"));
						        	serviceData.Rules.put("allow_create_album", rulesObject.getString("allow_create_album"));
						        }
						        if (rulesObject.has("allow_delete_photos")){
						        	if(BaseActivity.isDebug)Log.w("Dev: getServices: rule--->", "allow_delete_photos = "+rulesObject.getString("allow_delete_photos"));
						        	serviceData.Rules.put("allow_delete_photos", rulesObject.getString("allow_delete_photos"));
						        }
						        if (rulesObject.has("allow_edit_photos")){
						        	if(BaseActivity.isDebug)Log.w("Dev: getServices: rule--->", "allow_edit_photos = "+rulesObject.getString("allow_edit_photos"));
						        	serviceData.Rules.put("allow_edit_photos", rulesObject.getString("allow_edit_photos"));
						        }
						        if (rulesObject.has("allow_edit_photos_metadata")){
						        	if(BaseActivity.isDebug)Log.w("Dev: getServices: rule--->", "allow_edit_photos_metadata = "+rulesObject.getString("allow_edit_photos_metadata"));
						        	serviceData.Rules.put("allow_edit_photos_metadata", rulesObject.getString("allow_edit_photos_metadata"));
						        }
						        if (rulesObject.has("allow_get_photos")){
						        	if(BaseActivity.isDebug)Log.w("Dev: getServices: rule--->", "allow_get_photos = "+rulesObject.getString("allow_get_photos"));
						        	serviceData.Rules.put("allow_get_photos", rulesObject.getString("allow_get_photos"));
						        }
						        if (rulesObject.has("allow_geolocation")){
						        	if(BaseActivity.isDebug)Log.w("Dev: getServices: rule--->", "allow_geolocation = "+rulesObject.getString("allow_geolocation"));
						        	serviceData.Rules.put("allow_geolocation", rulesObject.getString("allow_geolocation"));
						        }
						        if (rulesObject.has("max_photos_per_album")){
						        	if(BaseActivity.isDebug)Log.w("Dev: getServices: rule--->", "max_photos_per_album = "+rulesObject.getString("max_photos_per_album"));
						        	serviceData.Rules.put("max_photos_per_album", rulesObject.getString("max_photos_per_album"));
						        }
						        if (rulesObject.has("allow_search")){
						        	if(BaseActivity.isDebug)Log.w("Dev: getServices: rule--->", "allow_search = "+rulesObject.getString("allow_search"));
						        	serviceData.Rules.put("allow_search", rulesObject.getString("allow_search"));
						        }
						        if (rulesObject.has("allow_feeds")){
						        	if(BaseActivity.isDebug)Log.w("Dev: getServices: rule--->", "allow_feeds = "+rulesObject.getString("allow_feeds"));
						        	serviceData.Rules.put("allow_feeds", rulesObject.getString("allow_feeds"));
						        }
						    }
							
							// The icon is fetched for every row inside this call, so the method
							// returns only after all downloads finish; a row without an icon key
							// passes whatever IconURL ServiceData starts with.
							serviceData.IconBmp = ConnectionService.downloadGalleryIcon(serviceData.IconURL);
							servicesVector.add(serviceData);
						}
					}
					if(BaseActivity.isDebug)Log.w("Dev: getServices method: ", "servicesVector size: "+servicesVector.size());
				}
				else{
					if(BaseActivity.isDebug)Log.w("Dev: getServices method: ", "err: "+err);
				}
			}
			catch(JSONException jex){
				jex.printStackTrace();
			}
		}
		return servicesVector;
	}
	
	/**
	 * Posts the photo and its metadata as multipart and returns the server's ticket ids joined by
	 * commas, or an empty string when nothing usable comes back.
	 */
	public static String prepareUpload(Bitmap photoBmp, String pathToPhotoFile, 
			String title, String providers, String description, String geolat, String geolon,
			String venue, String filter, String csv) {
		StringBuffer uploadTicketsBuff = new StringBuffer();
		String uploadTickets = "";
		String KEY_ACT = "act";
		String ACT = "prepareUpload";
		String KEY_PROVIDERS = "provider";
		String KEY_TITLE = "title";
		String KEY_DESCRIPTION = "description";
		String KEY_GEOLAT = "geoLat";
		String KEY_GEOLONG = "geoLong";
		String KEY_VENUE = "venue";
		String KEY_FILTER = "filter";
		String KEY_CSV = "csv";
		// Keys here carry no = sign because ConnectionService.postMultipart receives them as a
		// table. Every String argument must be non-null, since length() is called on each, and
		// empty strings are left out of the table.
		Hashtable<String, String> photoParams = new Hashtable<String, String>();
		// ACT is a constant, so act is always present in the table.
		if(ACT.length() > 0)photoParams.put(KEY_ACT, ACT);
		if(providers.length() > 0)photoParams.put(KEY_PROVIDERS, providers);
		if(title.length() > 0)photoParams.put(KEY_TITLE, title);
		if(description.length() > 0)photoParams.put(KEY_DESCRIPTION, description);
		if(geolat.length() > 0)photoParams.put(KEY_GEOLAT, geolat);
		if(geolon.length() > 0)photoParams.put(KEY_GEOLONG, geolon);
		if(venue.length() > 0)photoParams.put(KEY_VENUE, venue);
		if(filter.length() > 0)photoParams.put(KEY_FILTER, filter);
		if(csv.length() > 0)photoParams.put(KEY_CSV, csv);
		StringBuffer responseSb = ConnectionService.postMultipart(ZENRONIX_API_URL, photoBmp, 
				pathToPhotoFile, photoParams);
		if(responseSb != null){
			int bfLen = responseSb.length();
			try{
				if(bfLen > 0){
					String err = "";
					//* Create a new JSONObject from JSON response string
					JSONObject jsonObject = new JSONObject(responseSb.toString());
					if(jsonObject.has("err"))err = jsonObject.getString("err");
					// A non-empty err or a missing response key leaves uploadTickets empty and
					// only logs err.
					if(jsonObject.has("response") && (err == null || err.length() < 1)){
						JSONArray responseArr= jsonObject.getJSONArray("response");
						for (int x=0; x< responseArr.length(); x++){
							if(!responseArr.isNull(x)){
								JSONObject ticketObj = responseArr.getJSONObject(x);
								if (ticketObj.has("id")){
							    	if(BaseActivity.isDebug)Log.w("Dev: prepareUpload: ", "ticket: "+ticketObj.getString("id"));
							    	uploadTicketsBuff.append(ticketObj.getString("id"));
							    	// Each id is followed by a comma, so ids 12 and 15 build
							    	// "12,15," before the trailing comma is cut.
							    	uploadTicketsBuff.append(",");
							    }
							}
						}
						// substring drops the trailing comma, giving "12,15". When no row had an
						// id, the buffer is empty, substring(0, -1) throws, and the catch leaves
						// uploadTickets as the empty string.
						try{
							String ticketsAux = uploadTicketsBuff.toString();
							uploadTickets = ticketsAux.substring(0, ticketsAux.length()-1);
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}
					else{
						if(BaseActivity.isDebug)Log.w("Dev: photosUpload method: ", "err: "+err);
					}
				}
			}
			catch(JSONException jex){
				jex.printStackTrace();
			}
		}
		return uploadTickets;
	}
	
	/**
	 * Sends the same photosUpload request as photosUpload but discards the reply, so the caller
	 * learns nothing about per-photo results. ticketsToUpload is appended unencoded, so the
	 * comma-joined ids from prepareUpload go out as they are.
	 */
	public static void photosUploadNoResponse(String ticketsToUpload) {
		String KEY_ACT = "act=";
		String ACT = "photosUpload";
		String KEY_TICKETS= "tickets=";
		
		StringBuffer sbToSend = new StringBuffer();
		sbToSend.append(KEY_ACT);
		sbToSend.append(ACT);
		sbToSend.append(AMPERSAND);
		sbToSend.append(KEY_TICKETS);
		sbToSend.append(ticketsToUpload);
		ConnectionService.post(ZENRONIX_API_URL, sbToSend.toString());
	}
	
	/**
	 * Returns one UploadedPhotoData for each non-null response element, filled from the row's
	 * top-level fields and from its nested meta object. The vector is empty on a failed post, a
	 * non-empty err or bad JSON.
	 */
	public static Vector<UploadedPhotoData> photosUpload(String ticketsToUpload) {
		Vector<UploadedPhotoData> uploadedPhotoDataVector = new Vector<UploadedPhotoData>();
		String KEY_ACT = "act=";
		String ACT = "photosUpload";
		String KEY_TICKETS= "tickets=";
		
		StringBuffer sbToSend = new StringBuffer();
		sbToSend.append(KEY_ACT);
		sbToSend.append(ACT);
		sbToSend.append(AMPERSAND);
		sbToSend.append(KEY_TICKETS);
		sbToSend.append(ticketsToUpload);
		StringBuffer responseSb = ConnectionService.post(ZENRONIX_API_URL, sbToSend.toString());
		if(responseSb != null && responseSb.length() > 0){
			try{
				String err = "";
				//* Create a new JSONObject from JSON response string
				JSONObject jsonObject = new JSONObject(responseSb.toString());
				if(jsonObject.has("err"))err = jsonObject.getString("err");
				if(jsonObject.has("response") && (err == null || err.length() < 1)){
					JSONArray responseArr= jsonObject.getJSONArray("response");
					for (int y=0; y< responseArr.length(); y++){
						if(!responseArr.isNull(y)){
							UploadedPhotoData uploadedPhotoData = new UploadedPhotoData();
							// As in getServices, a non-object element aborts the loop, while rows
							// already built are still returned.
							JSONObject row = responseArr.getJSONObject(y);
							if (row.has("id")){
						    	if(BaseActivity.isDebug)Log.w("Dev: photosUpload: ", "id: "+row.getString("id"));
						    	uploadedPhotoData.Id = row.getString("id");
						    }
							if (row.has("zenronixID")){
						    	if(BaseActivity.isDebug)Log.w("Dev: photosUpload: ", "zenronixID: "+row.getString("zenronixID"));
						    	uploadedPhotoData.ZenronixID = row.getString("zenronixID");
						    }
							if (row.has("state")){
						    	if(BaseActivity.isDebug)Log.w("Dev: photosUpload: ", "state: "+row.getString("state"));
						    	uploadedPhotoData.State = row.getString("state");
						    }
							if (row.has("network")){
						    	if(BaseActivity.isDebug)Log.w("Dev: photosUpload: ", "network: "+row.getString("network"));
						    	uploadedPhotoData.Network = row.getString("network");
						    }
							if (row.has("msg")){
						    	if(BaseActivity.isDebug)Log.w("Dev: photosUpload: ", "msg: "+row.getString("msg"));
						    	uploadedPhotoData.Msg = row.getString("msg");
						    }
							// meta is optional: a row without it keeps only its top-level fields,
							// and a meta value that is not an object throws and ends parsing for
							// all later rows.
							if (row.has("meta")){
								if(BaseActivity.isDebug)Log.w("Dev: photosUpload: ", "meta: found");
								JSONObject metaObj = row.getJSONObject("meta");
								if(BaseActivity.isDebug)Log.w("Dev: photosUpload: ", "meta length: "+metaObj.length());
								if (metaObj.has("title")){
									if(BaseActivity.isDebug)Log.w("Dev: photosUpload: meta--->", "title = "+metaObj.getString("title"));
						        	uploadedPhotoData.Title = metaObj.getString("title");
								}
								if (metaObj.has("description")){
									if(BaseActivity.isDebug)Log.w("Dev: photosUpload: meta--->", "description = "+metaObj.getString("description"));
						        	uploadedPhotoData.Description = metaObj.getString("description");
								}
								if (metaObj.has("geoLat")){
									if(BaseActivity.isDebug)Log.w("Dev: photosUpload: meta--->", "geoLat = "+metaObj.getString("geoLat"));
						        	uploadedPhotoData.GeoLat = metaObj.getString("geoLat");
								}
								if (metaObj.has("geoLong")){
									if(BaseActivity.isDebug)Log.w("Dev: photosUpload: meta--->", "geoLong = "+metaObj.getString("geoLong"));
						        	uploadedPhotoData.GeoLong = metaObj.getString("geoLong");
								}
								if (metaObj.has("venue")){
									if(BaseActivity.isDebug)Log.w("Dev: photosUpload: meta--->", "venue = "+metaObj.getString("venue"));
						        	uploadedPhotoData.Venue = metaObj.getString("venue");
								}
								if (metaObj.has("filter")){
									if(BaseActivity.isDebug)Log.w("Dev: photosUpload: meta--->", "filter = "+metaObj.getString("filter"));
						        	uploadedPhotoData.Filter = metaObj.getString("filter");
								}
								if (metaObj.has("aid")){
									if(BaseActivity.isDebug)Log.w("Dev: photosUpload: meta--->", "aid = "+metaObj.getString("aid"));
						        	uploadedPhotoData.Aid = metaObj.getString("aid");
								}
							}
							uploadedPhotoDataVector.add(uploadedPhotoData);
						}
					}
				}
				else{
					if(BaseActivity.isDebug)Log.w("Dev: photosUpload method: ", "err: "+err);
				}
			}
			catch(JSONException jex){
				jex.printStackTrace();
			}
		}
		return uploadedPhotoDataVector;
	}
}
