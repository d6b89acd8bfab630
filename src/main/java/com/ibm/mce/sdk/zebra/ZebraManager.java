package com.ibm.mce.sdk.zebra;

import android.content.Context;

import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;
import com.zebra.mpact.mpactclient.MPactClient;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ZebraManager {
	
    private static final String TAG = "ZebraManager";

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright IBM Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	
    public static final String ZEBRA_CLIENT_KEY = "ZebraClientId";

	
	/**
	 * Register ZebraClientId to DLA 
	 *  
	 * @param context
	 * @param zebraClientId
	 * @param update set false for new registration, true for update. If false and the registration is rejected with 400, an update is tried.
	 * @return boolean whether registration succeed
	 */
	private static boolean registerZebraClientId(Context context, String zebraClientId, boolean update) {
		// A null client id is sent as an empty deviceId. updateZebraClientId relies on this to
		// clear a registration it can no longer back with an id.
		String deviceId = zebraClientId;
		try {
			JSONObject payload = new JSONObject();
			payload.put("type", "zebra");
			if(deviceId == null) {
				deviceId = "";
			}
			payload.put("deviceId", deviceId);
			
			String url = ZebraPreferences.URL.getZebraRegistrationUrl(context);
	    	Logger.v(TAG, "Zebra registration using url: " + url + " and payload: " + payload);
			
	    	HttpHelper.Response response;
			if (update) {
				response = HttpHelper.putJson(url, payload.toString());
			} else {
				response = HttpHelper .postJson(url, payload.toString());
			}
			
            // 200, 202 and 204 all count as success, and so does a "SUCCESS" response message
            // under any other code.
            if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK
            	|| response.getHttpResponseCode() == HttpURLConnection.HTTP_ACCEPTED
            	|| response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
            	return true;
            }
            if(response.getResponseMessage().equalsIgnoreCase("SUCCESS")) {
            	return true;
            }
            // An update that fails is final. Only a new registration gets the fallback below.
            if(update) {
            	return false;
            }
            //error registering new ZebraClientId, maybe already registered, try update 
            if(response.getHttpResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            	response = HttpHelper.putJson(url, payload.toString());
                if(response.getHttpResponseCode() != HttpURLConnection.HTTP_OK
                		&& response.getHttpResponseCode() != HttpURLConnection.HTTP_ACCEPTED
                		&& response.getHttpResponseCode() != HttpURLConnection.HTTP_NO_CONTENT
                		&& !response.getResponseMessage().equalsIgnoreCase("SUCCESS")) {
                		return false;
                } else {
                	return true;
                }
            } else {
                return false;
            }
            
		} catch (JSONException e) {
			//this will not happen
		} catch (IOException e) {
			Logger.d(TAG, "Zebra registration failed", e);
		}
		
		// Reached only when an IOException is thrown or JSON building fails, so any network error
		// reports the registration as not done.
		return false;
	}
	
	
	/**
	 * Register or update ZebraClientId to DLA and store it in preferences.
	 * Here the ClientID is ZebraClientId (maybe null)
	 * 
	 * @param context
	 * @return boolean whether registration succeed
	 */
	public static boolean updateZebraClientId(Context context) {
		
		// The id just read from the client is compared with the stored one. A changed id is sent
		// as an update when one was stored before, and as a new registration otherwise.
		String zebraClientId = MPactClient.getInstanceForApplication(context).getClientID();
		String previousZebraClientId = ZebraPreferences.getZebraClientId(context);
		boolean success = true;
		
		if (zebraClientId != null) {
			//acquired zebra client id
			if (zebraClientId.equals(previousZebraClientId)) {
				//already registered
				return success;
			} else {
				//register or update zebra client id
				success = registerZebraClientId(context, zebraClientId, previousZebraClientId != null);
                // On failure, preferences are left unchanged, so the next call compares against
                // the old id and tries again.
                if(!success){
                	//failed to register/update, so return with registered flag being false
    				return success;
                }	
			}			
		} else {
			//failed to acquire zebra client id, if already registered, clear it from Preferences and DLA 
			if (previousZebraClientId != null) {
				zebraClientId = null;
				// With no client id but a stored one, an empty deviceId is POSTed. Only on success
				// is the stored id cleared at the end.
				success = registerZebraClientId(context, null, false);
				if(!success){
                	//failed to register/update, so return with registered flag being false
    				return success;
                }
			} else {
				//do nothing
				return success;
			}
		}
		
		// Reached only after a successful registration. Storing null here removes the stored id,
		// so the next call without an id does nothing.
		ZebraPreferences.setZebreaClientId(context, zebraClientId);
		return success;
	}
	
}
