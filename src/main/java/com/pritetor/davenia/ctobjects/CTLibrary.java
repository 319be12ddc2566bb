/*
 * Holds one library's settings parsed from a JSON object: text fields are copied out, while nested
 * groups such as phones, addresses and branches are kept as JSONObjects.
 */
package com.pritetor.davenia.ctobjects;

import org.json.JSONException;
import org.json.JSONObject;

public class CTLibrary {
	
	public String name;
	public String code;
	public String website;
	public String smsNumber;
	public String smsTextCode;
	public boolean requiresPassword;
	
	public JSONObject customWebsites;
	
	public JSONObject phones;
	public JSONObject addresses;
	public JSONObject emails;
	
	public JSONObject libraryCardSettings;
	public JSONObject branches;
	
	public JSONObject socialMedia;
	
	/**
	 * Every key read here but "branches" is required: a missing one makes getString or
	 * getJSONObject throw JSONException.
	 */
	public CTLibrary(JSONObject jsonObj) throws JSONException
	{
		this.name = jsonObj.getString("name");
		this.code = jsonObj.getString("code");
		this.website = jsonObj.getString("website");
		this.smsNumber = jsonObj.getJSONObject("sms").getString("number");
		this.smsTextCode = jsonObj.getJSONObject("sms").getString("textCode");
		// Set to true for every library; the JSON is not consulted for this value.
		this.requiresPassword = true;
		
		this.phones = jsonObj.getJSONObject("phones");
		this.addresses = jsonObj.getJSONObject("addresses");
		this.emails = jsonObj.getJSONObject("emails");
		
		this.libraryCardSettings = jsonObj.getJSONObject("libraryCardSettings");
		// optJSONObject yields null when "branches" is absent or not an object, so users of
		// branches must handle null.
		this.branches = jsonObj.optJSONObject("branches");
		
		this.customWebsites = jsonObj.getJSONObject("customWebsites");
		
		this.socialMedia = jsonObj.getJSONObject("socialMedia");
	}
	
	public boolean SMSEnabled()
	{
		// SMS counts as enabled whenever the number is non-empty; textCode is not checked.
		if(smsNumber.length() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
		
}
