/*
 * Reads a result code and description from the "Result" sub-object of a JSON reply; buildJson
 * returns null, so this entity is only parsed. When that object or its code field is missing,
 * resultCode stays Integer.MIN_VALUE, which never equals IS_OK.
 */
package cn.drabeto.sdk.entity;

import org.json.JSONObject;

public class Result implements JsonParseInterface {

	public final static int IS_OK = 0;
	
	private final String _Result_Jason_Name = "Result";
	
	private final String _resultCode = "a";
	private final String _resultDesc = "b";
	
	public int resultCode = Integer.MIN_VALUE;
	public String resultDesc = "";

	@Override
	public void parseJson(JSONObject jsonObj) {
		
		if (jsonObj == null) {
			return;
		}
		
		Object obj = jsonObj.opt(this.getShortName());
		JSONObject objItem = null;
		if (obj==null) {
			return;
		}
		// The cast throws ClassCastException if the "Result" value is present but not a JSON
		// object.
		objItem = (JSONObject)obj;
	
		if (objItem != null) {				
			resultCode = objItem.optInt(_resultCode, Integer.MIN_VALUE);
			resultDesc = objItem.optString(_resultDesc, "");
		}
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return _Result_Jason_Name;
	}


}
