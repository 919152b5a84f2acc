/*
 * Puts a Button into an install, download or start-game look: each method sets a localized label
 * and a background, both looked up by resource name through ResUtil, then zeroes the padding so
 * padding taken from the new background does not shift the text.
 */
package cn.drabeto.sdk.login.utils;

import android.content.Context;
import android.widget.Button;

import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.common.utils.ResourceUtil;

public class ButtonUtil {

	public static void setButtonStateInstall(Context context, Button button) {
		button.setText(ResourceUtil.getStringFromRes(context,
				ResUtil.getStringId(context, "guild_start_install")));
		button.setBackgroundResource(ResUtil.getDrawableId(context,
				"guild_install_btn_s"));
		button.setPadding(0, 0, 0, 0);
	}

	public static void setButtonStateDownload(Context context, Button button) {
		button.setText(ResourceUtil.getStringFromRes(context,
				ResUtil.getStringId(context, "guild_start_download")));
		// Resolves the drawable first and passes it in, where the other two methods hand over the
		// resource id.
		button.setBackgroundDrawable(context.getResources().getDrawable(
				ResUtil.getDrawableId(context, "guild_login_bt_s")));
		button.setPadding(0, 0, 0, 0);
	}

	public static void setButtonStateStart(Context context, Button button) {
		button.setText(ResourceUtil.getStringFromRes(context,
				ResUtil.getStringId(context, "guild_start_game")));
		button.setBackgroundResource(ResUtil.getDrawableId(context, "guild_reg_btn_s"));
		button.setPadding(0, 0, 0, 0);
	}
}
