/*
 * Validates user input for the login screens. The String checks return IS_OK on success or else a
 * localized error message looked up by name, so callers compare the result with IS_OK and show
 * anything else to the user. The two boolean checks test only length.
 */
package cn.drabeto.sdk.login.utils;

import android.content.Context;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.ResourceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Checker {
	/**
	 * The marker each String check returns on success; a failed check returns message text
	 * instead.
	 */
	public static String IS_OK = "OK";

	/**
	 * check username
	 */
	public static String checkUsername(String str, Context ctx) {
		if (str == null || str.equals("")) {
			return ResourceUtil.getStringFromRes(ctx, ResUtil.getStringId(ctx,
					"guild_username_empty_error"));
		}
        // Letters and digits only, 6 to 20 of them: "abc12" fails as too short, "abc_123" fails on
        // the underscore.
        if (!str.matches("[a-zA-Z0-9]{6,20}")) {
            return ResourceUtil.getStringFromRes(ctx,
					ResUtil.getStringId(ctx, "guild_username_cons_error"));
		}
		return IS_OK;
	}

	/**
	 * check password
	 */
	public static String checkPassword(String str,Context ctx) {
		if (str == null || str.equals("")) {
			return ResourceUtil.getStringFromRes(ctx, ResUtil.getStringId(ctx,
					"guild_password_empty_error"));
		}
		// Same characters as usernames, but up to 32 long.
		if (!str.matches("[a-zA-Z0-9]{6,32}")) {
			return ResourceUtil.getStringFromRes(ctx,
					ResUtil.getStringId(ctx, "guild_password_cons_error"));
		}
		return IS_OK;
	}

	public static boolean checkPUsername(String username) {
		if (username == null || username.equals("")) {
			return false;
		}
		// Accepts lengths 1 to 32; the first length test cannot fail after the empty check above.
		if (!(username.length() > 0) || !(username.length() < 33))
			return false;
		return true;
	}

	public static boolean checkPPeopleSign(String sign) {
		if (sign == null || sign.equals("")) {
			return false;
		}
		// Accepts 1 to 18 characters.
		if (!(sign.length() > 0) || !(sign.length() < 19))
			return false;
		return true;
	}
	
	/**
	 * validate your phone number
	 */
	public static String checkPhoneNumber(String phone_no, Context ctx) {
		if (phone_no == null || phone_no.equals("")) {
			return ResourceUtil.getStringFromRes(ctx,
					ResUtil.getStringId(ctx, "guild_input_phone_null"));
		}
		// Digits only with no length limit, so "12" passes; empty input already returned above.
		if (!phone_no.matches("[0-9]*")) {
			return ResourceUtil.getStringFromRes(ctx,
					ResUtil.getStringId(ctx, "guild_input_phone_error"));
		}
		return IS_OK;
	}
	
	/**
	 * validate your verification code
	 */
	public static String checkVerifyCode(String verificationCode, Context ctx) {
		// Only presence is checked, not format or length.
		if (verificationCode == null || verificationCode.equals(""))
			return ResourceUtil.getStringFromRes(ctx,
					ResUtil.getStringId(ctx, "guild_input_vcode_null"));
		return IS_OK;
	}
	
	public static String CheckEmail(String email, Context ctx) {
		if (email == null || email.equals("")) {
			return ResourceUtil.getStringFromRes(ctx,
					ResUtil.getStringId(ctx, "guild_input_email_null"));
		}

		Pattern p;
		Matcher m;
		 String regEx =
		 "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		p = Pattern.compile(regEx);
		m = p.matcher(email);
		if (m.matches()) {
			return IS_OK;
		} else {
			return ResourceUtil.getStringFromRes(ctx, ResUtil.getStringId(
					ctx, "guild_input_email_error"));
		}
	}

}
