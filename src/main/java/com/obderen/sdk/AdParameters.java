package com.obderen.sdk;

import android.net.Uri;

import com.obderen.core.SdkParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds developer and Obderen Parameters
 * <p>
 * An AdParameter may consist of two Parameters; They are segmented into
 * <b>userParams</b> and <b>obderenParams</b>
 */
public class AdParameters {

	protected HashMap<String, String> obderenParams;
	protected HashMap<String, String> userParams;

	public AdParameters() {
		obderenParams = new HashMap<String, String>();
		userParams = new HashMap<String, String>();
		ObderenLog.verbose("obderen.AdParameters", "Created blank adParameters");
	}

	/**
	 * Replaces the chosen map's contents but keeps the same map object. Passing the map held by
	 * this instance empties it, since it is cleared before copying.
	 */
	private void putParams(ParamScope scope, HashMap<String, String> params) {
		switch (scope) {
		case OBDEREN:
			obderenParams.clear();
			obderenParams.putAll(params);
			break;
		case USER:
			userParams.clear();
			userParams.putAll(params);
			break;
		}
	}

	/**
	 * Returns the live map, so changes to it show up in applyTo.
	 */
	public HashMap<String, String> getObderenParams() {
		return obderenParams;
	}

	/**
	 * Insert required params into the parameters building structure
	 */
	public void applyTo(SdkParameters params) {
		// User params travel as one encoded query string under optionalParams. Obderen params are
		// added afterwards as separate keys, so an Obderen key named optionalParams wins.
		if (userParams != null && userParams.size() > 0) {
			params.put("optionalParams", getOptionalQuery());
		}
		if (obderenParams != null && obderenParams.size() > 0) {
			for (Map.Entry<String, String> entry : obderenParams.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Sets the Obderen-managed parameters of an Ad Request
	 * <p>
	 * Specifying these values is optional. Special use-cases may arise where
	 * these may be considered.
	 * 
	 * @see ParamScope
	 * @param params
	 *            Key-Value pairs to add to an existing ad request.
	 */
	public void setObderenParams(HashMap<String, String> params) {
		putParams(ParamScope.OBDEREN, params);
	}

	public String getOptionalQuery() {
		Uri.Builder builder = new Uri.Builder();
		for (Map.Entry<String, String> entry : userParams.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		// Example: {a:"1", b:"x y"} gives "a=1&b=x%20y", with pairs in HashMap iteration order.
		return builder.build().getEncodedQuery();
	}

	public void setUserParams(HashMap<String, String> params) {
		putParams(ParamScope.USER, params);
	}

	public HashMap<String, String> getUserParams() {
		return userParams;
	}

	public enum ParamScope {
		OBDEREN, USER
	}

	/**
	 * Empties both maps but keeps the same map objects.
	 */
	public void clear() {
		obderenParams.clear();
		userParams.clear();
	}
}
