/*
 * Performs the app's HTTP work through static methods: post sends a form-encoded body and returns
 * the text reply, downloadGalleryIcon fetches and decodes an image, and postMultipart uploads a
 * photo with text fields. The Android Service wrapper adds nothing beyond an empty binder. The
 * methods share static connection and stream fields and a session cookie. post stores the first
 * cookie it receives, and both posting methods send it afterwards. Every method calls close() from
 * its finally block.
 */
package com.zenronix.allphotoshare.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zenronix.allphotoshare.activities.BaseActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionService extends Service{
	
	/**
	 * Milliseconds; post and downloadGalleryIcon use it as both the connect and the read timeout,
	 * so each phase may wait up to 30 seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 30000;
	/**
	 * These connection and stream fields are shared by every static request method: each method
	 * assigns the ones it uses, and close() closes and clears them, so only one request's
	 * resources are tracked at a time.
	 */
	private static BufferedReader mBufferedReader = null;
	private static OutputStream mOutputStream = null;
	private static InputStream mInputStream = null;
	private static HttpURLConnection mConn = null;
	private static ByteArrayOutputStream mByteArrayOutputStream = null;
	private static BufferedInputStream mBufferedInputStream = null;
	/**
	 * Set from the first Set-Cookie header that post receives; once set it is not replaced by
	 * later responses.
	 */
	private static String mSessionCookie = null;
	public static Bitmap mUnscaledBitmap = null;
	public static String mPathToThePhotoFile = "";
	
	public static int mScreenWidth;
	public static int mScreenHeight;
	public static boolean isLowDensity = false;
	
	/**
	 * Binding hands the client only this memberless binder; all the work goes through the static
	 * methods, which need no bound instance.
	 */
	private final IBinder mBinder = new ConnectionServiceBinder();
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public class ConnectionServiceBinder extends Binder {

	}
	
	// Returns the response body, or null if the request failed
	public static StringBuffer post(String url,String data){
		StringBuffer response = new StringBuffer();
        try {
        	if(BaseActivity.isDebug) System.out.println("post >>>");
            byte[] byteData = null;
            // With null data, no body, content-length or output stream is written, and the POST
            // goes out empty.
            if (data != null) byteData = data.getBytes("UTF-8");
            
            if(BaseActivity.isDebug) System.out.println("post url: "+url);
            if(BaseActivity.isDebug) System.out.println("post data: "+data);
            if(BaseActivity.isDebug) System.out.println("in Session; establishing connection yo URL:"+url);
            
            mConn = (HttpURLConnection) new URL(url).openConnection ();
            mConn.setRequestMethod("POST");
            mConn.setConnectTimeout(CONNECTION_TIMEOUT);
            mConn.setReadTimeout(CONNECTION_TIMEOUT);
            mConn.setDoOutput(true);
            mConn.setRequestProperty("user-agent",
                    "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543 Safari/419.3");
            mConn.setRequestProperty("content-type","application/x-www-form-urlencoded");
            if (mSessionCookie != null){
            	mConn.setRequestProperty("cookie",mSessionCookie);
            }
            if (byteData != null){
                mConn.setRequestProperty("content-length", "" + byteData.length);
                mOutputStream = mConn.getOutputStream();
                mOutputStream.write(byteData);
                mOutputStream.flush();
            }
            int rc = mConn.getResponseCode();
            if(BaseActivity.isDebug) System.out.println("rc->"+rc);
            // Only 200 and 302 count as success; any other code throws with the server's reason
            // phrase, which the catch below handles like any other failure.
            if (rc != HttpURLConnection.HTTP_OK && rc != HttpURLConnection.HTTP_MOVED_TEMP) {
                throw new IOException(mConn.getResponseMessage());
            }
            if (mSessionCookie == null){
                String cookieVal = mConn.getHeaderField("set-cookie");
                if (cookieVal != null){
                	// Only name=value is kept, so "sid=abc; Path=/" becomes "sid=abc". A header
                	// with no ';' is kept whole.
                	int end = cookieVal.indexOf(';');
                	mSessionCookie = end < 0 ? cookieVal : cookieVal.substring(0, end);
                }
            }
            
            // Lines are appended without their line breaks, so a body made of the lines "a" and
            // "b" comes back as "ab".
            mBufferedReader = new BufferedReader(new InputStreamReader(mConn.getInputStream(),"UTF-8"), 256);
            String line;
            while ((line = mBufferedReader.readLine()) != null) {
            	response.append(line);
            }
            return response;
        
        } catch(Exception e){
            
        	e.printStackTrace();
        	// The error message is appended only so the debug dump below shows it; the method then
        	// falls through to return null.
        	response.append(e.getMessage());
        } finally {
        	
        	close();
        	// Debug dump of the collected text; the flush condition i % 2048 == 0 fires at indexes
        	// 0, 2048, 4096 and so on.
        	if(BaseActivity.isDebug){
        		char[] buff = new char[response.length()];  
        		response.getChars(0, response.length(), buff, 0);  
        		System.out.println("Session has Read from stream->");  
        		for (int i=0; i<buff.length;i++){  
        			System.out.print(buff[i]);
        			if (i%2048 == 0) System.out.flush();
        		}
        		System.out.println();
        	}
         }
        
        return null;        
    }
	
	/**
	 * Each resource is closed in its own try block, so a failure closing one still lets the rest
	 * be closed. The references are then cleared, and finalization and garbage collection are
	 * requested, which the runtime may ignore.
	 */
	private static void close(){
		try {
			if (mBufferedReader != null)mBufferedReader.close();
        } catch(Exception exc){
        	exc.printStackTrace();
        }
        try {
			if (mOutputStream != null) mOutputStream.close();
        } catch(Exception exc){
        	exc.printStackTrace();
        }
        try {
			if (mInputStream != null) mInputStream.close();
        } catch(Exception exc){
        	exc.printStackTrace();
        }
        try {
			if(mConn != null)mConn.disconnect();
        } catch(Exception exc){
        	exc.printStackTrace();
        }
        try {
			if(mByteArrayOutputStream != null)mByteArrayOutputStream.close();
        } catch(Exception exc){
        	exc.printStackTrace();
        }
        try {
			if(mBufferedInputStream != null)mBufferedInputStream.close();
        } catch(Exception exc){
        	exc.printStackTrace();
        }
        mByteArrayOutputStream = null;
        mBufferedInputStream = null;
        mBufferedReader = null;
        mOutputStream = null;
        mConn = null;
        System.runFinalization();
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Fetches the address with a GET, buffers the whole body in memory in 1 KB reads and decodes
	 * it as a Bitmap. It returns null on any exception, and BitmapFactory also returns null when
	 * the bytes are not a decodable image.
	 */
	public static Bitmap downloadGalleryIcon(String address){
		
		if(BaseActivity.isDebug) Log.w("Jordan: downloadGalleryIcon method: ", address);
		
		try {
			mConn = (HttpURLConnection) new URL(address).openConnection ();
			mConn.setConnectTimeout(CONNECTION_TIMEOUT);
            mConn.setReadTimeout(CONNECTION_TIMEOUT);
			mConn.setRequestMethod("GET");
			mConn.setRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");
			mConn.setRequestProperty("Content-Type", "application/octet-stream");
			mBufferedInputStream = new BufferedInputStream(mConn.getInputStream(), 512);
			mByteArrayOutputStream = new ByteArrayOutputStream();  
	        
			byte[] buf = new byte[1024]; // 1K buffer
	        int count;  
	        while ((count = mBufferedInputStream.read(buf, 0, buf.length)) != -1){
	        	mByteArrayOutputStream.write(buf, 0, count);
	        	mByteArrayOutputStream.flush();
	        }
	        
			return BitmapFactory.decodeByteArray(mByteArrayOutputStream.toByteArray(), 0, mByteArrayOutputStream.size());
		} catch(Exception e){
			
			if(BaseActivity.isDebug) Log.w("Jordan: downloadGalleryIcon method: ", "Error");
			
			e.printStackTrace();
					
		} finally {
			close();
			
			if(BaseActivity.isDebug) Log.w("Jordan: downloadGalleryIcon method: ", "Finished Download");
		}
		
		return null;		
	}
	
	/**
	 * Uploads photoBmp as a multipart/form-data POST together with the text fields in photoParams,
	 * sending the stored session cookie if there is one. The bitmap is first written as a JPEG to
	 * pathToPhotoFile, overwriting any file there, then read back into memory. Unlike post, it
	 * returns an empty buffer rather than null on failure.
	 */
	public static StringBuffer postMultipart(String url, Bitmap photoBmp, String pathToPhotoFile, Hashtable<String, String> photoParams){
		
		// Request Initialization
		final String BOUNDARY = "=====jordanlee=====";
		// The closing delimiter is CRLF, two dashes, the boundary, two more dashes, then CRLF; the
		// leading CRLF ends the photo bytes.
		final String END_BOUNDARY = "\r\n--" + BOUNDARY + "--\r\n";
		int responseCode;
		StringBuffer requestBody = new StringBuffer();
		StringBuffer response = new StringBuffer();
		
		// Create File
		final File file = new File(pathToPhotoFile);
		
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 85 of 100; the file written here is what gets read back and sent, not the
			// bitmap's pixels directly.
			photoBmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.close();
			
			mInputStream = new FileInputStream(file);
			
			byte [] b = new byte[1024];
			
			ByteArrayOutputStream bosPhoto = new ByteArrayOutputStream();
			
			int bytesRead;
			
			while (true){
				bytesRead = mInputStream.read(b);
				if (bytesRead == -1){
					break;
				}
				bosPhoto.write(b, 0, bytesRead);
			}
			mInputStream.close();
			
			byte[] photoData = bosPhoto.toByteArray();
			bosPhoto.close();
			
			mConn = (HttpURLConnection) new URL(url).openConnection();
			mConn.setRequestMethod("POST"); 
			mConn.setUseCaches(false); 
			mConn.setDoOutput(true);
			mConn.setDoInput(true);
			
			mConn.setRequestProperty("user-agent",
	                    "Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543 Safari/419.3");
			
			mConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			mConn.setRequestProperty("Connection", "Keep-Alive");
			 
			if (mSessionCookie != null){
            	mConn.setRequestProperty("cookie",mSessionCookie);
            }
            
            // Prepare Body
            requestBody.append("--");
			requestBody.append(BOUNDARY);
			requestBody.append("\r\n");
						
            // Hashtable gives no key order, so the text parts can appear in any order; each part
            // ends with a boundary line that also opens the next part.
            Enumeration<String> e = photoParams.keys();
                
            while(e.hasMoreElements()) {
            	String strKey = e.nextElement();
                String value = photoParams.get(strKey);
                
                requestBody.append("Content-Disposition: form-data; name=\"");
    			requestBody.append(strKey);
    			requestBody.append("\"\r\n");
    			requestBody.append("\r\n");
    			requestBody.append(value);
    			requestBody.append("\r\n");
    			requestBody.append("--");
    			requestBody.append(BOUNDARY);
    			requestBody.append("\r\n");
    			
    			if(BaseActivity.isDebug)Log.w("Jordan:" , "postMultipart method photoParams Key: " + strKey);
    			if(BaseActivity.isDebug)Log.w("Jordan:" , "postMultipart method photoParams Value: " + value);
            }
            
            // Example with one field caption=hi and a file x.jpg, where B is the boundary: --B,
            // CRLF, the caption disposition line, CRLF, CRLF, hi, CRLF, --B, CRLF, then this photo
            // header, a blank line, the JPEG bytes and END_BOUNDARY.
            requestBody.append("Content-Disposition: form-data; name=\"");
			requestBody.append("photo");
			requestBody.append("\"; filename=\"");
			requestBody.append(file.getName());
			requestBody.append("\"\r\n");
			requestBody.append("Content-Type: ");
			requestBody.append("image/jpg");
			requestBody.append("\r\n\r\n");
            
			// Append Photo Data
            String requestStr = requestBody.toString();
            
            ByteArrayOutputStream bosPost = new ByteArrayOutputStream();
            bosPost.write(requestStr.getBytes());
            bosPost.write(photoData);
            bosPost.write(END_BOUNDARY.getBytes());
            
            byte[] postData = bosPost.toByteArray();
            bosPost.close();
            
            mConn.connect();
            
            OutputStream out = mConn.getOutputStream(); 
            out.write(postData); 
            out.close();
            
            responseCode = mConn.getResponseCode();
            
            // The body is read only for 200; any other status leaves the response empty without
            // throwing.
            if(responseCode == HttpURLConnection.HTTP_OK){  
            	mInputStream = mConn.getInputStream();  
                InputStreamReader isr = new InputStreamReader(mInputStream, "UTF-8");  
                int ch;  
                while ((ch = isr.read()) != -1)  
                    response.append((char) ch);  
            }
		} catch (Exception ex){
			ex.printStackTrace();
		} finally {
			
			close(); 
			
			if(BaseActivity.isDebug){
        		char[] buff = new char[response.length()];  
        		response.getChars(0, response.length(), buff, 0);  
        		if(BaseActivity.isDebug) System.out.println("Session has Read from stream->");
        		for (int i=0; i<buff.length;i++){  
        			System.out.print(buff[i]);
        			if (i%2048 == 0) System.out.flush();
        		}
        		System.out.println();
        	}
		}
		
		return response;
	}
}
