package cn.drabeto.sdk.configini;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * SDK 配置, 读取 guildconfig.ini (key=value)
 */
public class GuildConfigIni {

	private static final String CONFIG_FILE = "guildconfig.ini";
	private static HashMap<String, String> params = new HashMap<String, String>();

	public static void initParams() {
		HashMap<String, String> loaded = new HashMap<String, String>();
		try {
			InputStream in = GuildConfigIni.class.getResourceAsStream(CONFIG_FILE);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int index = line.indexOf('=');
				if (index > 0 && !line.trim().startsWith("#")) {
					loaded.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		params = loaded;
	}

	public static void setParams(String key, String value) {
		params.put(key, value);
	}

	public static HashMap<String, String> getParams() {
		return params;
	}
}
