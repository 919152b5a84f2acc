/*
 * Contract for objects that read from and write to JSONObject, plus a short name.
 */
package cn.drabeto.sdk.entity;

import org.json.JSONObject;

public interface JsonParseInterface {
	public abstract void parseJson(JSONObject jsonObject);

	public abstract String getShortName();

	public abstract JSONObject buildJson();
}
