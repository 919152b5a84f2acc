/*
 * Carries one login's user data to the host callback, with a signature computed once at
 * construction; toString renders the fields as a JSON-like string nested under loginResult.
 */
package cn.drabeto.sdk.login;

import cn.drabeto.sdk.common.utils.Md5;

public class QdLoginResult {

	public String userId;
	public String userName;
	public String time; 
	public String token;
	public String isbind;
	public String ormustbind;
	public String sign;
	
	
	
	/**
	 * token comes before time in the parameters, unlike the field order.
	 */
	public QdLoginResult(String userId, String userName, String token,
			String time, String isbind,String ormustbind) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.time = time;
		this.token = token;
		this.isbind = isbind;
		this.ormustbind = ormustbind;
		// MD5 of userName, token and userId joined in that order with no separator; later changes
		// to the fields do not update it.
		this.sign = Md5.md5Digest(this.userName + this.token + this.userId);
	}

	@Override
	public String toString() {
		// Values are inserted unescaped, so the output is valid JSON only when no value holds a
		// quote or backslash.
		return "{\"loginResult\":{\"uid\":\"" + userId + "\",\"username\":\"" + userName + "\",\"token\":\""
				+ token + "\",\"time\":\"" + time + "\",\"isbind\":\"" + isbind + "\", \"sign\":\""+sign+ "\",\"ormustbind\":\""+ormustbind+"\"}" + "}";
	}
	
}
