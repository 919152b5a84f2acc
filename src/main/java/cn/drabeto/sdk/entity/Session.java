/*
 * Copies login session fields from the "Session" sub-object of a server JSON reply into the
 * private "csdksession" SharedPreferences file, and resets them in clear. parseJson stores nothing
 * unless Req.context was set beforehand. parseJson and clear share the short key constants at the
 * end of the class, so they write the same entries. buildJson returns an empty object.
 */
package cn.drabeto.sdk.entity;

import android.content.Context;
import android.content.SharedPreferences;

import cn.drabeto.sdk.common.utils.Logger;
import cn.drabeto.sdk.common.utils.SE;
import cn.drabeto.sdk.login.utils.Req;

import org.json.JSONObject;

/**
 * 登录后获取的session信息
 */
public class Session implements JsonParseInterface {

	@Override
	public JSONObject buildJson() {
		return new JSONObject();
	}

	@Override
	public void parseJson( JSONObject jsonObj) {
		
		if (jsonObj == null) {
			return;
		}
		
		Object obj = jsonObj.opt(getShortName());
		JSONObject objItem = null;
		if (obj != null) {
			// The cast throws ClassCastException if the "Session" value is not a JSON object.
			objItem = (JSONObject)obj;
		
			if (objItem != null) {
				//更新session信息
				if(Req.context!=null){
					SharedPreferences sp = Req.context.getSharedPreferences("csdksession",Context.MODE_PRIVATE);
					if(sp==null){
						return;
					}
					Logger.print_red("-------更新SDK Session-------");
					String mid = objItem.optString(_mid,"").toString();
					String session = objItem.optString(_session,"").toString();
					// Missing integer fields are stored as Integer.MIN_VALUE and missing strings
					// as "", the same values clear writes.
					int channelId = objItem.optInt(_channelId, Integer.MIN_VALUE);
					String angentId = objItem.optString(_angent, "").toString();
					int isThirdParty = objItem.optInt(_isThirdParty, Integer.MIN_VALUE);
					String password = objItem.optString(_password,"").toString();
					String md5PassWord = objItem.optString(_md5PassWord,"").toString();
					SharedPreferences.Editor editor =  sp.edit();
			        editor.putString(_mid, mid);
			        editor.putString(_session, session);
			        editor.putInt(_channelId, channelId);
			        editor.putString(_angent, angentId);
			        editor.putInt(_isThirdParty, isThirdParty);
			        // The password is the only field passed through SE.DO_ENCRYPT_BASE64 before
			        // storing; md5PassWord is stored as received.
			        editor.putString(_password, SE.DO_ENCRYPT_BASE64(password));
			        editor.putString(_md5PassWord, md5PassWord);
			        // commit writes synchronously on the calling thread, so the new session is on
			        // disk before parseJson returns.
			        editor.commit();
				}
			}
		}
	
		
	}

	/**
	 * Overwrites every session key with its empty default rather than removing it. A later read
	 * then sees the same "" or Integer.MIN_VALUE that parseJson stores for absent fields.
	 */
	public static void clear(Context context){
		if(context==null){
			return;
		}
				
		SharedPreferences sp = context.getSharedPreferences("csdksession",Context.MODE_PRIVATE);
		if(sp==null){
			return;
		}
		
		SharedPreferences.Editor editor =  sp.edit();
        editor.putString(_mid, "");
        editor.putString(_session, "");
        editor.putInt(_channelId, Integer.MIN_VALUE);
        editor.putString(_angent, "");
        editor.putInt(_isThirdParty, Integer.MIN_VALUE);
        editor.putString(_password, "");
        editor.putString(_md5PassWord, "");
        editor.commit();
		
	}
	
	private static final String _Session_Jason_Name = "Session";
	private static final String _mid = "a";
	private static final String _session = "b";
	private static final String _channelId = "c";
	private static final String _angent = "d";
	private static final String _isThirdParty = "e";
	private static final String _password = "f";
	private static final String _md5PassWord = "g";
	@Override
	public String getShortName() {
		return _Session_Jason_Name;
	}

}
