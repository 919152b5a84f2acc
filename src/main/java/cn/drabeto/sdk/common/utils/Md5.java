/*
 * Builds lowercase hex MD5 digests and two request signatures on top of them. buildSignNotAnd
 * joins key=value pairs in the map's insertion order and appends appKey. gBuildSign starts with
 * appId and timestamp, joins the pairs in sorted key order and appends ckey. Both hash the joined
 * text with md5Digest.
 */
package cn.drabeto.sdk.common.utils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Md5 {
	
	/***
	 * 
	 * 计算字符串的MD5值
	 * 
	 * @param s
	 * 
	 *            原字符串
	 * 
	 * @return 小写16进制字串，出错时为null
	 */

	public static String md5Digest(String s) {

		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',

		'9', 'a', 'b', 'c', 'd', 'e', 'f' };

		try {

			// getBytes uses the platform default charset. A null s throws here, and the catch then
			// returns null.
			byte[] btInput = s.getBytes();

			// 获得MD5摘要算法的 MessageDigest 对象

			MessageDigest mdInst = MessageDigest.getInstance("MD5");

			// 使用指定的字节更新摘要

			mdInst.update(btInput);

			// 获得密文

			byte[] md = mdInst.digest();

			// 把密文转换成十六进制的字符串形式

			int j = md.length;

			char str[] = new char[j * 2];

			int k = 0;

			for (int i = 0; i < j; i++) {

				byte byte0 = md[i];

				// Each byte gives two hex chars. 0xA5 (-91) widens to int 0xFFFFFFA5; >>>4 and
				// &0xf give 0xA ('a'), and &0xf on the byte gives 5, so the pair is "a5".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];

				str[k++] = hexDigits[byte0 & 0xf];
			}

			return new String(str);

		} catch (Exception e) {
			return null;
		}
	}
	
	/***
	 * 
	 * 按参数顺序拼接 参数名=参数值，末尾加上appKey，计算MD5签名
	 * 
	 * @param paramsMap
	 * 
	 *            参数
	 * 
	 * @return 签名，paramsMap为null时为null
	 */

	public static String buildSignNotAnd(LinkedHashMap<String, String> paramsMap, String appKey) {

		/* 最终合并参数和sign后的对象 */

		if (paramsMap == null) {

			return null;

		}
		
		StringBuilder bf = new StringBuilder();
		Object[] arr = paramsMap.keySet().toArray();
		
		for (int i = 0; i < arr.length; i++) {
			/* 拼加，参数和参数值 */
			bf.append(arr[i].toString());
			bf.append("=");
			// Pairs have no separator between them. {x=1, y=2} with appKey "K" hashes "x=1y=2K",
			// and a null value is appended as "null".
			bf.append(paramsMap.get(arr[i].toString()));
		}
		
		Logger.e("build sign", bf.toString());
		// 拼加key，格式为：bf拼加后的字符串 + appkey
		bf.append(appKey);
		String sign = md5Digest(bf.toString());
		return sign;
		
	}
	
	public static String gBuildSign(Map<String, String> parameters,String ckey, String appId , String timestamp){
		if (parameters == null) {

			return null;

		}
		
		StringBuilder bf = new StringBuilder();
		bf.append(appId);
		bf.append(timestamp);
		Object[] arr = parameters.keySet().toArray();
		Arrays.sort(arr);
		
		// Example: keys {b=2, a=1}, appId "7", timestamp "100" and ckey "K" hash "7100a=1b=2K". An
		// empty map hashes only appId, timestamp and ckey.
		for (int i = 0; i < arr.length - 1; i++) {
			/* 拼加，参数和参数值 */
			bf.append(arr[i].toString());
			bf.append("=");
			bf.append(parameters.get(arr[i].toString()));
		}
		
		// 拼加最后一个参数，再加上ckey
		if (arr.length > 0) {
			bf.append(arr[arr.length - 1].toString());
			bf.append("=");
			bf.append(parameters.get(arr[arr.length - 1].toString()));
		}
		
		Logger.e("gbuild sign", "gbuild sign:" + appId);
		bf.append(ckey);
		String sign = md5Digest(bf.toString());
		return sign;
		
	}
}
