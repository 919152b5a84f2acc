package cn.drabeto.sdk.service;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.openwebview.OpenWebView;

/**
 * 客服中心
 */
public class QdServiceSdk {

	private String gameId;
	private String channelId;

	public void initCore(Context context, String gameId, String channelId) {
		this.gameId = gameId;
		this.channelId = channelId;
	}

	/**
	 * 打开客服页面
	 */
	public void startChatPage(Context context) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("game_id", gameId);
		params.put("channel_id", channelId);
		params.put("user_id", GuildBaseInfo.user_id);
		OpenWebView.start(context, GuildBaseInfo.getInstance().getMetaUrl("API_URL") + "/mobile/service", params);
	}
}
