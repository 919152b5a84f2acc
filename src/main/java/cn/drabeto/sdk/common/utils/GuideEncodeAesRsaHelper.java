package cn.drabeto.sdk.common.utils;

import android.text.TextUtils;
import android.util.Base64;

public class GuideEncodeAesRsaHelper {

	private static GuideEncodeAesRsaHelper instance = new GuideEncodeAesRsaHelper();

	public static GuideEncodeAesRsaHelper getInstance() {
		return instance;
	}

	/**
	 * 加密用户字段, 为空或加密失败返回 null (调用方保留原值)
	 */
	public String encode(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		try {
			byte[] data = Aes.Encrypt(value.getBytes("UTF-8"));
			return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.e("GuideEncodeAesRsaHelper", "encode " + e);
			return null;
		}
	}
}
