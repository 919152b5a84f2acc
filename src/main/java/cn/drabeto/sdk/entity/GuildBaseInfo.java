/*
 * Builds the parameter maps the SDK sends for login, registration, real-name checks, SMS codes,
 * password reset, statistics, orders and a web page, and holds the account and key state those
 * builders read. Most builders follow one sequence: addPublicParam fills a sorted data map with
 * device and config fields, request fields are added with passwords MD5-hashed, service and time
 * go into an outer map, the data map is signed with login_key when that key is set, rsaRegData may
 * encode sensitive fields, and the data map is finally stored as JSON under "data". Shared state
 * sits in static fields: init must run first, since it sets login_key, game_id, channel_id and the
 * Context that getMetaUrl(String) and rsaRegData read. Login builders and setAcctsInfo later fill
 * the user name, id and password that other builders read. Time values come from getTime, which
 * picks local or network time depending on simulator detection.
 */
package cn.drabeto.sdk.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.drabeto.sdk.common.utils.GuideEncodeAesRsaHelper;
import cn.drabeto.sdk.common.utils.Md5;
import cn.drabeto.sdk.common.utils.StringUtils;
import cn.drabeto.sdk.configini.GuildConfigIni;
import cn.drabeto.sdk.utils.CommMessage;
import cn.drabeto.sdk.utils.JudgeSimulatorUtil;
import cn.drabeto.sdk.utils.MoneyDiscountHelper;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class GuildBaseInfo {
	/**
	 * Created lazily by getInstance; the account and key fields below are static, so they are
	 * shared however many references are taken.
	 */
	private static GuildBaseInfo instance;
	public static Context sContext;
	private static String plat_user_name; // 用于参数里
	/**
	 * Last user name and unhashed password passed to buildLoginGuild,
	 * getRegisterNoPhoneparamsGuild, setYuanUP or ResetPassword, returned by getYuanpfusername and
	 * getYuanpassword.
	 */
	private static String yuanpfusername;
	private static String yuanpassword;
	/**
	 * Signing key set by init; the builders add "sign" only when it is non-empty, while
	 * buildFloatWebParamGuild signs with it without that check.
	 */
	public static String login_key;
	public static String user_id;// 以后某些地方直接读取该值
	/**
	 * Set to the raw password by buildLoginGuild and getRegisterNoPhoneparamsGuild, to an MD5
	 * digest by ResetPassword, and to "" by clear().
	 */
	private static String password; // 用于参数里
	/**
	 * Set by init and read by buildFloatWebParamGuild and addDeviceMess; addPublicParam takes its
	 * ids from GuildConfigIni instead.
	 */
	private static String game_id;
	private static String channel_id;
	/**
	 * Returned by getSdkVersion and sent as sdkVersion or sdk_version.
	 */
	private static final String sdk_verion_s = "1.01";
	public static boolean isGuildLogin = true;

	/**
	 * Per-instance credential map keyed by plat_user_name, password and either authenticate or
	 * user_id; init replaces it with an empty map, and the setters create it when init has not
	 * run.
	 */
	private Map<String, String> LoginAuMap;

	private GuildBaseInfo() {
	}

	public static GuildBaseInfo getInstance() {
		if (instance == null) {
			instance = new GuildBaseInfo();
		}

		return instance;
	}

	public void init(Context applicationContext, String gameid,
					 String channelid, String loginkey) {
		// Persists the key to the private "qdz_sdk" preferences with commit, which writes
		// synchronously, then sets the static fields. It must run before getMetaUrl(String) or any
		// builder that calls rsaRegData, since those read sContext, and calling it again discards
		// credentials held in LoginAuMap.
		SharedPreferences.Editor edit = applicationContext.getSharedPreferences("qdz_sdk",
				Context.MODE_PRIVATE).edit();
		edit.putString("login_key", loginkey);
		edit.commit();
		GuildBaseInfo.login_key = loginkey;
		GuildBaseInfo.game_id = gameid;
		GuildBaseInfo.channel_id = channelid;
		LoginAuMap = new HashMap<String, String>();
		sContext = applicationContext;
	}

	public String getMetaUrl(String key) {
		try {
			// Reads application meta-data through sContext; a missing package gives "", otherwise
			// the getString result is returned as is, which is null for an absent key.
			PackageManager packageManager = sContext.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					sContext.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo == null) {
				return "";
			} else {
				return applicationInfo.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * 通过system的api获取填写在配置文件中的信息
	 */
	public String getMetaUrl(Context context, String key) {
		// Same lookup against the given context, so it works without init and never returns null.
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A package without any meta-data is treated like a missing key.
			if (applicationInfo == null || applicationInfo.metaData == null) {
				return "";
			} else {
				String str = applicationInfo.metaData.getString(key);
				// 非字符串类型的值取不到时退回 toString()，没有这个键时为 ""
				if (TextUtils.isEmpty(str)) {
					Object value = applicationInfo.metaData.get(key);
					str = value == null ? "" : value.toString();
				}
				return str;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Shares the plat_user_name and password keys with setAccountInfo, so whichever runs last
	 * wins; the authenticate key is written only here.
	 */
	public void SetLoginAuMess(String Plat_user_name, String pssword, String authtica) {
		if (LoginAuMap == null) {
			LoginAuMap = new HashMap<String, String>();
		}
		LoginAuMap.put("plat_user_name", Plat_user_name);
		LoginAuMap.put("password", pssword);
		LoginAuMap.put("authenticate", authtica);
	}

	// 会持有的账号信息
	public void setAccountInfo(String platUserName, String pwd, String userId) {
		if (LoginAuMap == null) {
			LoginAuMap = new HashMap<String, String>();
		}
		LoginAuMap.put("plat_user_name", platUserName);
		LoginAuMap.put("password", pwd);
		LoginAuMap.put("user_id", userId);
	}

	/**
	 * Returns the live map rather than a copy, so changes by the caller show up here; it is null
	 * until init or one of the setters has run.
	 */
	public Map<String, String> GetLoginAuMess() {
		return LoginAuMap;
	}

	/**
	 * Empties the map but keeps it; the static fields reset by clear() are untouched.
	 */
	public void clearLogMap() {
		if (LoginAuMap != null) {
			LoginAuMap.clear();
		}
	}

	/**
	 * A null argument leaves its stored value unchanged, so either field can be updated alone.
	 */
	public void setYuanUP(String uPfusername, String pasword) {
		if (uPfusername != null) {
			yuanpfusername = uPfusername;
		}
		if (pasword != null) {
			yuanpassword = pasword;

		}
	}

	/**
	 * Resets to empty strings rather than null; yuanpfusername, yuanpassword, login_key and
	 * LoginAuMap keep their values.
	 */
	public void clear() {
		plat_user_name = "";
		password = "";
		user_id = "";
	}

	/**
	 * 登陆接口
	 */
	public Map<String, String> buildLoginGuild(Context context,
											   String uPfusername, String pasword) {
		// The outer map carries service, time, sign and data, the inner one the request fields;
		// both are TreeMaps, so the JSON built from the inner map lists its keys alphabetically.
		Map<String, String> loginprmGuild = new TreeMap<String, String>();
		Map<String, String> dataloginGuild = new TreeMap<String, String>();
		// 增加公共参数
		addPublicParam(dataloginGuild, context);
		Log.e("loginparampass", "loginparampass");
		// Recording the credentials in static state lets getUserName,
		// getOneKeyMaybeNoPassParamGuild and getPayParamsFancy read this user name later.
		plat_user_name = uPfusername;
		password = pasword;
		yuanpassword = pasword;
		yuanpfusername = uPfusername;
		dataloginGuild.put("user_name", uPfusername);
		// Only the digest goes into the request; the raw value stays in password and yuanpassword.
		dataloginGuild.put("password", Md5.md5Digest(password));


		loginprmGuild.put("data", dataloginGuild.toString());
		loginprmGuild.put("service", "login");
		String time = getTime(context);
		loginprmGuild.put("time", time);
		// The sign is computed before rsaRegData runs, so it covers the hashed but not yet encoded
		// values; with an empty login_key the request carries no sign key at all.
		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(dataloginGuild, login_key, "login",
					time);
			loginprmGuild.put("sign", sign);
		}
		Log.e("loginparambef", "loginparambef");
		// Encoding happens only when API_URL is https; the JSON then replaces the earlier "data"
		// entry, since a map holds one value per key.
		rsaRegData(dataloginGuild);
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataloginGuild);
		loginprmGuild.put("data", data);
		return loginprmGuild;
	}

	/**
	 * 无手机快速注册接口
	 */
	public Map<String, String> getRegisterNoPhoneparamsGuild(Context context,
															 String uPfusername, String pasword, String service) {
		Map<String, String> quickregistWithoutPhoneGuild = new TreeMap<String, String>();
		Map<String, String> dataregistWithoutPhoneGuild = new TreeMap<String, String>();
		// 增加公共参数
		addPublicParam(dataregistWithoutPhoneGuild, context);
		dataregistWithoutPhoneGuild.put("user_name", uPfusername);
		dataregistWithoutPhoneGuild.put("password", Md5.md5Digest(pasword));
		// No-phone registration uses "1", phone registration "2" and quick registration "3".
		dataregistWithoutPhoneGuild.put("register_type", "1");

		quickregistWithoutPhoneGuild.put("data",
				dataregistWithoutPhoneGuild.toString());
		quickregistWithoutPhoneGuild.put("service", service);
		String time = getTime(context);
		quickregistWithoutPhoneGuild.put("time", time);

		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(dataregistWithoutPhoneGuild,
					login_key, service, time);
			quickregistWithoutPhoneGuild.put("sign", sign);
		}
		rsaRegData(dataregistWithoutPhoneGuild);
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataregistWithoutPhoneGuild);
		quickregistWithoutPhoneGuild.put("data", data);
		// Stored only after the map is built; unlike buildLoginGuild this leaves plat_user_name
		// unchanged.
		password = pasword;
		yuanpassword = pasword;
		yuanpfusername = uPfusername;
		return quickregistWithoutPhoneGuild;
	}

	/**
	 * 一键注册登陆,登陆子账号接口
	 */
	public Map<String, String> getOneKeyMaybeNoPassParamGuild(Context context,
															  String nullString, String pasword, String service) {
		Map<String, String> quickregisternopassGuild = new TreeMap<String, String>();
		Map<String, String> dataquickregisternopassGuild = new TreeMap<String, String>();
		// 增加公共参数
		addPublicParam(dataquickregisternopassGuild, context);
		// The user name comes from the static plat_user_name, not from an argument, so
		// buildLoginGuild or setAcctsInfo must have set it first.
		dataquickregisternopassGuild.put("user_name", plat_user_name);
		Log.d("RealPhoneuser", "RealPhoneuser" + plat_user_name);
		dataquickregisternopassGuild.put("password", Md5.md5Digest(pasword));
		Log.e("RealPhonenull2", "RealPhonenull2");
		quickregisternopassGuild.put("data",
				dataquickregisternopassGuild.toString());
		quickregisternopassGuild.put("service", "login");
		String time = getTime(context);
		quickregisternopassGuild.put("time", time);
		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(dataquickregisternopassGuild,
					login_key, service, time);
			quickregisternopassGuild.put("sign", sign);
		}
		rsaRegData(dataquickregisternopassGuild);
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataquickregisternopassGuild);
		quickregisternopassGuild.put("data", data);
		return quickregisternopassGuild;
	}

	/**
	 * Does nothing unless the API_URL meta-data contains "https". It reads user_name, phone,
	 * realname, id_card and password, passes each through the encoder, and writes back only
	 * results that are non-empty, so a value whose encoded form is empty keeps its original
	 * content.
	 */
	private void rsaRegData(Map<String, String> regMap) {
		// Goes through sContext, so init must precede every builder that calls this method.
		String url = GuildBaseInfo.getInstance().getMetaUrl("API_URL");
		if (!url.contains("https")) return;
		String user_name = regMap.get("user_name");
		String phone = regMap.get("phone");
		String realname = regMap.get("realname");
		String id_card = regMap.get("id_card");
		String pwd = regMap.get("password");
		user_name = GuideEncodeAesRsaHelper.getInstance().encode(user_name);
		phone = GuideEncodeAesRsaHelper.getInstance().encode(phone);
		realname = GuideEncodeAesRsaHelper.getInstance().encode(realname);
		id_card = GuideEncodeAesRsaHelper.getInstance().encode(id_card);
		pwd = GuideEncodeAesRsaHelper.getInstance().encode(pwd);
		if (!TextUtils.isEmpty(user_name)) {
			regMap.put("user_name", user_name);
		}
		if (!TextUtils.isEmpty(phone)) {
			regMap.put("phone", phone);
		}
		if (!TextUtils.isEmpty(realname)) {
			regMap.put("realname", realname);
		}
		if (!TextUtils.isEmpty(id_card)) {
			regMap.put("id_card", id_card);
		}
		if (!TextUtils.isEmpty(pwd)) {
			regMap.put("password", pwd);
		}
	}

	/**
	 * 新登录(无实名)接口
	 */
	public Map<String, String> loginNoReal(Context context,
										   String uPfusername, String pasword, String service) {
		Map<String, String> newloginnoreal = new TreeMap<String, String>();
		Map<String, String> newloginnorealdata = new TreeMap<String, String>();
		addPublicParam(newloginnorealdata, context);

		// Same fields as buildLoginGuild, but the credentials are not stored in static state.
		newloginnorealdata.put("user_name", uPfusername);
		newloginnorealdata.put("password", Md5.md5Digest(pasword));
		newloginnoreal.put("data", newloginnorealdata.toString());
		newloginnoreal.put("service", "login");
		String time = getTime(context);
		newloginnoreal.put("time", time);
		if (!TextUtils.isEmpty(login_key)) {
			String sign = Md5.gBuildSign(newloginnorealdata,
					login_key, service, time);
			newloginnoreal.put("sign", sign);
		}
		rsaRegData(newloginnorealdata);
		String data = new GsonBuilder().disableHtmlEscaping()
				.create().toJson(newloginnorealdata);
		newloginnoreal.put("data", data);
		return newloginnoreal;
	}

	public Map<String, String> getStatisParamGuild(Context context,
												   Bundle statisticsBundle, String service) {
		Map<String, String> getstatisparamGuild = new TreeMap<String, String>();
		Map<String, String> datagetstatisparamGuild = new TreeMap<String, String>();
		// 增加公共参数
		addPublicParam(datagetstatisparamGuild, context);

		// "type" falls back to "0" when the bundle lacks it; the other bundle values pass through
		// as given, and the role name is filtered for special symbols.
		datagetstatisparamGuild.put("type", statisticsBundle.getString("type", "0"));
		// Reads the static user_id, set by setAcctsInfo or by direct assignment.
		datagetstatisparamGuild.put("user_id", user_id);
		datagetstatisparamGuild.put("server_id",
				statisticsBundle.getString("serverId"));
		datagetstatisparamGuild.put("server_name",
				statisticsBundle.getString("serverName"));
		datagetstatisparamGuild.put("role_id",
				statisticsBundle.getString("roleId"));
		datagetstatisparamGuild.put("role_level",
				statisticsBundle.getString("roleLevel"));
		datagetstatisparamGuild.put("role_name", StringUtils
				.filterSpecialSymbols(statisticsBundle.getString("rolename")));

		getstatisparamGuild.put("data", datagetstatisparamGuild.toString());
		getstatisparamGuild.put("service", service);
		String time = getTime(context);
		getstatisparamGuild.put("time", time);

		if (!TextUtils.isEmpty(login_key)) {
			String sign = Md5.gBuildSign(datagetstatisparamGuild,
					login_key, service, time);
			getstatisparamGuild.put("sign", sign);
		}
		rsaRegData(datagetstatisparamGuild);
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(datagetstatisparamGuild);
		getstatisparamGuild.put("data", data);
		return getstatisparamGuild;
	}

	/**
	 * 获取支付接口参数
	 */
	public Map<String, String> getPayParamsFancy(Context applicationcontext,
												 String paygold, String pay_gold, String playersm,
												 String sdkOrderID, String cp_data, String payType, String time) {
		Map<String, String> paramsx = new TreeMap<String, String>();
		Map<String, String> dataparamsx = new TreeMap<String, String>();
		// 增加公共参数
		addPublicParam(dataparamsx, applicationcontext);
		dataparamsx.put("user_id", user_id);
		dataparamsx.put("user_name", plat_user_name);
		// Role fields missing from CommMessage.mapRoleInformation become "" rather than null.
		String server_id = CommMessage.mapRoleInformation.get("serverId") == null ? ""
				: CommMessage.mapRoleInformation.get("serverId");
		dataparamsx.put("server_id", server_id);
		dataparamsx.put("money", paygold);
		// With a discount, money carries paygold and real_money carries pay_gold, for example
		// "100" and "90"; without one both are "100". goods_name and gain also reuse paygold.
		if (MoneyDiscountHelper.needDiscount(applicationcontext)) {
			dataparamsx.put("real_money", pay_gold);
		} else {
			dataparamsx.put("real_money", paygold);
		}
		dataparamsx.put("payment_type", payType);
		dataparamsx.put("cp_order", sdkOrderID);
		dataparamsx.put("cp_data", StringUtils.filterSpecialSymbols(cp_data));
		dataparamsx.put("goods_name", paygold);
		dataparamsx.put("desc", playersm);
		dataparamsx.put("gain", paygold);
		String role_id = CommMessage.mapRoleInformation.get("roleId") == null ? ""
				: CommMessage.mapRoleInformation.get("roleId");
		dataparamsx.put("role_id", role_id);

		String role_name = CommMessage.mapRoleInformation.get("rolename") != null ? CommMessage.mapRoleInformation
				.get("rolename") : "";
		dataparamsx.put("role_name",
				StringUtils.filterSpecialSymbols(role_name));

		paramsx.put("data", dataparamsx.toString());
		paramsx.put("service", "orderCreate");

		getTime(applicationcontext);
		// The time entry and the sign both use the caller's time argument.
		paramsx.put("time", time);
		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(dataparamsx, login_key,
					"orderCreate", time);
			paramsx.put("sign", sign);
			Log.e("getPayParamsFancySign", sign);
		}
		rsaRegData(dataparamsx);
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataparamsx);
		paramsx.put("data", data);

		return paramsx;
	}

	/**
	 * 一键注册接口
	 */
	public Map<String, String> oneKeyRegisterParamsGuild(Context context,
														 String oneKeyRE) {
		Map<String, String> oneKeyRegister = new TreeMap<String, String>();
		TreeMap<String, String> dataoneKeyRegister = new TreeMap<String, String>();
		// Only the common device and config fields are sent; the service name comes from the
		// argument.
		addPublicParam(dataoneKeyRegister, context);

		oneKeyRegister.put("data", dataoneKeyRegister.toString());
		oneKeyRegister.put("service", oneKeyRE);
		String time = getTime(context);
		oneKeyRegister.put("time", time);
		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(dataoneKeyRegister, login_key, oneKeyRE,
					time);
			Log.e("test===", sign);
			oneKeyRegister.put("sign", sign);
		}
		rsaRegData(dataoneKeyRegister);
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataoneKeyRegister);
		oneKeyRegister.put("data", data);
		return oneKeyRegister;
	}

	/**
	 * 实名请求参数
	 */
	public Map<String, String> realParamReq(Context context,
											String uPfusername, String pasword, String relname,
											String idc, String realnameReq) {
		Map<String, String> setrealnameParam = new TreeMap<String, String>();
		Map<String, String> datasetrealnameParam = new TreeMap<String, String>();
		addPublicParam(datasetrealnameParam, context);
		// All four personal fields here are among those rsaRegData encodes under an https API_URL.
		datasetrealnameParam.put("user_name", uPfusername);
		datasetrealnameParam.put("password", Md5.md5Digest(pasword));
		datasetrealnameParam.put("realname", relname);
		datasetrealnameParam.put("id_card", idc);
		datasetrealnameParam.put("valid_type", "1");
		setrealnameParam.put("data", datasetrealnameParam.toString());
		setrealnameParam.put("service", realnameReq);
		String time = getTime(context);
		setrealnameParam.put("time", time);
		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(datasetrealnameParam,
					login_key, realnameReq, time);
			setrealnameParam.put("sign", sign);
		}
		rsaRegData(datasetrealnameParam);
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(datasetrealnameParam);
		setrealnameParam.put("data", data);
		return setrealnameParam;
	}

	/**
	 * 新的重置密码接口
	 */
	public Map<String, String> resetPassParam(Context context, String uname,
											  String svrok, String resetpsw) {
		Map<String, String> nrpsw = new TreeMap<String, String>();
		Map<String, String> dataresetpsw = new TreeMap<String, String>();
		addPublicParam(dataresetpsw, context);

		dataresetpsw.put("user_name", uname);
		// svrok is the new password, and only its digest is sent.
		dataresetpsw.put("password", Md5.md5Digest(svrok));
		nrpsw.put("data", dataresetpsw.toString());
		nrpsw.put("service", resetpsw);
		String time = getTime(context);
		nrpsw.put("time", time);
		if (login_key != null && !login_key.equals("")) {
			String sign = Md5
					.gBuildSign(dataresetpsw, login_key, resetpsw, time);
			nrpsw.put("sign", sign);
		}
		rsaRegData(dataresetpsw);
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataresetpsw);
		nrpsw.put("data", data);
		return nrpsw;

	}

	/**
	 * 指南针获取注册短信验证码
	 */
	public Map<String, String> getRegisterSmsCodeParamsGuide(Context context,
															 String sendPhoneNumber, String sendVeriCodeGuide) {
		Map<String, String> params = new TreeMap<String, String>();
		Map<String, String> dataparams = new TreeMap<String, String>();
		addPublicParam(dataparams, context);
		// The phone number is one of the fields rsaRegData encodes.
		dataparams.put("phone", sendPhoneNumber);
		dataparams.put("type", "1");
		params.put("data", dataparams.toString());
		params.put("service", sendVeriCodeGuide);
		String time = getTime(context);
		params.put("time", time);
		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(dataparams, login_key,
					sendVeriCodeGuide, time);
			params.put("sign", sign);
		}
		rsaRegData(dataparams);
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataparams);
		params.put("data", data);
		return params;
	}

	/**
	 * 指南针获取短信验证码带type
	 */
	public Map<String, String> getSmscodeParamsWithPassGuide(Context context,
															 String sendPhoneNumber, String modifyPass) {
		Map<String, String> modifpswrParams = new TreeMap<String, String>();
		Map<String, String> datamodifpswrParams = new TreeMap<String, String>();
		addPublicParam(datamodifpswrParams, context);
		datamodifpswrParams.put("type", "1");
		datamodifpswrParams.put("phone", sendPhoneNumber);
		modifpswrParams.put("data", datamodifpswrParams.toString());
		modifpswrParams.put("service", modifyPass);
		String time = getTime(context);
		modifpswrParams.put("time", time);
		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(datamodifpswrParams,
					login_key, modifyPass, time);
			Log.e("sign", sign);
			modifpswrParams.put("sign", sign);
		}
		rsaRegData(datamodifpswrParams);
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(datamodifpswrParams);
		modifpswrParams.put("data", data);
		return modifpswrParams;
	}

	/**
	 * 指南针快速注册
	 */
	public Map<String, String> getQuickRegisterParamsGuild(Context context,
														   String sendPhoneNumber, String pasword, String sendCode,
														   String phoneRE, String iswithReal) {
		Map<String, String> quickRegisterParams = new TreeMap<String, String>();
		Map<String, String> dataquickRegisterParams = new TreeMap<String, String>();
		// 增加公共参数
		addPublicParam(dataquickRegisterParams, context);

		// The user name takes the iswithReal argument, while the phone number goes to its own key.
		dataquickRegisterParams.put("user_name", iswithReal);
		dataquickRegisterParams.put("phone", sendPhoneNumber);
		dataquickRegisterParams.put("password", Md5.md5Digest(pasword));
		dataquickRegisterParams.put("verify", sendCode);
		// 快速注册
		dataquickRegisterParams.put("register_type", "3");

		quickRegisterParams.put("data", dataquickRegisterParams.toString());
		quickRegisterParams.put("service", phoneRE);
		String time = getTime(context);
		quickRegisterParams.put("time", time);
		// 增加sign

		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(dataquickRegisterParams,
					login_key, phoneRE, time);
			quickRegisterParams.put("sign", sign);
		}
		rsaRegData(dataquickRegisterParams);
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataquickRegisterParams);
		quickRegisterParams.put("data", data);
		return quickRegisterParams;

	}

	/**
	 * 手机注册(指南针)
	 */
	public Map<String, String> phoneRegisterParams(Context context,
												   String phoneregisterGuide, String pasword, String sendCode,
												   String phoneRE) {
		Map<String, String> quickRegisterParams = new TreeMap<String, String>();
		Map<String, String> dataquickRegisterParams = new TreeMap<String, String>();
		// 增加公共参数
		addPublicParam(dataquickRegisterParams, context);
		dataquickRegisterParams.put("phone", phoneregisterGuide);
		dataquickRegisterParams.put("password", Md5.md5Digest(pasword));
		// 手机注册
		dataquickRegisterParams.put("register_type", "2");
		dataquickRegisterParams.put("verify", sendCode);

		quickRegisterParams.put("data", dataquickRegisterParams.toString());
		quickRegisterParams.put("service", phoneRE);
		String time = getTime(context);
		quickRegisterParams.put("time", time);

		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(dataquickRegisterParams,
					login_key, phoneRE, time);
			quickRegisterParams.put("sign", sign);
		}
		// This builder skips rsaRegData, so the phone is sent as given and the password only as
		// its digest, whatever API_URL holds.
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataquickRegisterParams);
		quickRegisterParams.put("data", data);
		return quickRegisterParams;

	}

	/**
	 * 切换面板参数
	 */
	public Map<String, String> switchRegisterPanelParams(Context context,
														 String switchPanel) {
		Map<String, String> switchPanelParams = new TreeMap<String, String>();
		TreeMap<String, String> dataswitchPanelParams = new TreeMap<String, String>();
		// Sends only the common fields, with no encoding step.
		addPublicParam(dataswitchPanelParams, context);

		switchPanelParams.put("data", dataswitchPanelParams.toString());
		switchPanelParams.put("service", switchPanel);
		String time = getTime(context);
		switchPanelParams.put("time", time);

		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(dataswitchPanelParams,
					login_key, switchPanel, time);
			switchPanelParams.put("sign", sign);
		}
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataswitchPanelParams);
		switchPanelParams.put("data", data);
		return switchPanelParams;
	}

	/**
	 * fancy web 打开url参数
	 */
	public Map<String, String> buildFloatWebParamGuild(Context context) {
		// LinkedHashMap keeps the insertion order game_id, user_id, time for the signature.
		// game_id comes from init rather than the config, and "device" is added after signing, so
		// the sign does not cover it.
		LinkedHashMap<String, String> floatWebParamGuild = new LinkedHashMap<String, String>();
		floatWebParamGuild.put("game_id", game_id);
		floatWebParamGuild.put("user_id", user_id);
		floatWebParamGuild.put("time", getTime(context));
		String sign = Md5.buildSignNotAnd(floatWebParamGuild, login_key);
		floatWebParamGuild.put("sign", sign);
		floatWebParamGuild.put("device", "Android");
		return floatWebParamGuild;
	}

	/**
	 * 小助手获取账号列表参数
	 */
	public Map<String, String> getFindPassUserListParams(Context context,
														 String sendPhonenumber, String sendPhon, String findPassuserList) {
		Map<String, String> paramsGot = new TreeMap<String, String>();
		Map<String, String> dataparamsGot = new TreeMap<String, String>();
		addPublicParam(dataparamsGot, context);
		// The SMS code and phone go out without rsaRegData.
		dataparamsGot.put("verify", sendPhon);
		dataparamsGot.put("phone", sendPhonenumber);

		paramsGot.put("data", dataparamsGot.toString());
		paramsGot.put("service", findPassuserList);
		String time = getTime(context);
		paramsGot.put("time", time);
		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(dataparamsGot, login_key,
					findPassuserList, time);
			paramsGot.put("sign", sign);
		}

		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataparamsGot);
		paramsGot.put("data", data);
		return paramsGot;
	}

	/**
	 * 小助手提交账号手机验证码之后表的绑定
	 */
	public Map<String, String> buildgetBindParamsMain(Context context,
													  String sendPhon, String findBindcode, String sendVericodeord,
													  String pid) {

		Map<String, String> params = new TreeMap<String, String>();
		Map<String, String> dataparams = new TreeMap<String, String>();
		addPublicParam(dataparams, context);

		// user_id takes the pid argument rather than the static user_id.
		dataparams.put("phone", sendPhon);
		dataparams.put("verify", sendVericodeord);
		dataparams.put("user_id", pid);
		params.put("data", dataparams.toString());
		params.put("service", findBindcode);
		String time = getTime(context);
		params.put("time", time);

		if (login_key != null && !login_key.equals("")) {
			String sign = Md5.gBuildSign(dataparams, login_key,
					findBindcode, time);
			params.put("sign", sign);
		}
		String data = new GsonBuilder().disableHtmlEscaping().create()
				.toJson(dataparams);
		params.put("data", data);
		return params;

	}

	/**
	 * 判断设备是否经过模拟器使用的
	 */
	public Map<String, String> sendIsSimulator(Context context, String userName, int type) {
		// The sign covers the data map under the fixed service "verifyUser"; type becomes a
		// decimal string, for example 2 gives "2", and nothing is encoded.
		Map<String, String> mapParam = new TreeMap<>();
		Map<String, String> dataParam = new TreeMap<>();
		addPublicParam(dataParam, context);
		dataParam.put("user_name", userName);
		dataParam.put("type", String.valueOf(type));
		mapParam.put("service", "verifyUser");
		String time = getTime(context);
		mapParam.put("time", time);
		if (login_key != null && !login_key.equals("")) {
			mapParam.put("sign", Md5.gBuildSign(dataParam, login_key, "verifyUser", time));
		}
		mapParam.put("data", new GsonBuilder().disableHtmlEscaping().create().toJson(dataParam));
		return mapParam;
	}

	public void addPublicParam(Map<String, String> paramsx,
							   Context applicationcontext) {
		// A null map returns quietly without reading any config.
		if (paramsx == null)
			return;
		// Game and channel ids come from GuildConfigIni, not from the static fields set by init;
		// "channelid" is expected to be present, since its length is read directly.
		HashMap<String, String> gconfig = GuildConfigIni.getParams();
		String channel_id = gconfig.get("channelid");
		// 去掉三位渠道号的前导 0
		if (channel_id.length() == 3 && channel_id.charAt(0) == '0') {
			// At most two zeros are removed: "007" becomes "07" then "7", "012" becomes "12",
			// "000" becomes "0", while "120" and ids of other lengths are unchanged.
			channel_id = channel_id.substring(1);

			if (channel_id.charAt(0) == '0') {
				channel_id = channel_id.substring(1);
			}

		}
		paramsx.put("channel_id", channel_id);
		paramsx.put("extension", "");
		paramsx.put("game_id", gconfig.get("gameid"));
		// IMEI, MAC and network type come from methods returning constants, so these fields are
		// identical on every device.
		paramsx.put("imei", getIMEI(applicationcontext));
		paramsx.put("login_type", "1");
		paramsx.put("device", "Android");
		paramsx.put("model", getModel());
		paramsx.put("macAddress", getLocalMacAddress(applicationcontext));
		paramsx.put("valid_type", "1");
		paramsx.put("sdkVersion", getSdkVersion());
		// A release of "13" gives "Android_13".
		paramsx.put("system_version", "Android_" + Build.VERSION.RELEASE);
		paramsx.put("isSimulator",
				JudgeSimulatorUtil.simulatorParams(applicationcontext));
	}


	private String getModel() {// 手机型号_手机类型
		// A BRAND of "acme" and a MODEL of "X1" give "acme_X1".
		return android.os.Build.BRAND + "_" + android.os.Build.MODEL;
	}

	public static void setAcctsInfo(String puname, String pid,
									String passwordord) {
		// Static so it runs without getInstance; fills the fields that getPayParamsFancy,
		// getStatisParamGuild, getOneKeyMaybeNoPassParamGuild and buildFloatWebParamGuild read.
		plat_user_name = puname;
		user_id = pid;
		password = passwordord;

	}

	/**
	 * 系统版本
	 */
	private String getSystemVersion() {
		String systemversion = Build.VERSION.RELEASE;
		// Used only by addDeviceMess; addPublicParam sends the raw release with an "Android_"
		// prefix instead of this fallback.
		if (systemversion == null || systemversion.equals("")) {
			return "default";
		} else {
			return systemversion;
		}
	}

	private String getDevType() {
		String devtype = android.os.Build.MODEL;
		if (devtype == null || devtype.equals("")) {
			return "default";
		} else {
			return devtype;
		}
	}

	public String getUserName() {
		Log.e("getplat_user_name", "getplat_user_name" + plat_user_name);
		return plat_user_name;
	}

	public String getYuanpassword() {
		return yuanpassword;
	}

	public String getYuanpfusername() {
		return yuanpfusername;
	}

	public void ResetPassword(String rpword) {
		// Null or empty input is ignored; otherwise the raw value goes to yuanpassword and its MD5
		// digest to password.
		if (rpword != null && !rpword.equals("")) {
			yuanpassword = rpword;
			password = Md5.md5Digest(yuanpassword);
		}
	}

	public void addDeviceMess(Map<String, String> informap,
							  Context applicationcontext) {
		if (informap == null)
			return;
		// Unlike addPublicParam, this uses the static ids from init and other key names such as
		// sdk_version and mac.
		informap.put("game_id", game_id);
		informap.put("channel_id", channel_id);
		informap.put("sdk_version", getSdkVersion());
		informap.put("mac", getLocalMacAddress(applicationcontext));
		informap.put("package_name", applicationcontext.getPackageName());
		informap.put("system_version", getSystemVersion());
		informap.put("system_type", "android");
		informap.put("network_type", getNetworkType(applicationcontext));
		informap.put("device_type", getDevType());
	}


	/**
	 * 真机取本地时间，否则取网络时间
	 */
	public static String getTime(Context context) {
		// Both sources give Unix time in whole seconds as a decimal string, so callers get the
		// same format either way.
		if (JudgeSimulatorUtil.judgeTrueDevice(context)) {
			return getLocalTime();
		} else {
			return getNetTime();
		}
	}


	/**
	 * 获取本地时间
	 */
	private static String getLocalTime() {
		// Integer division drops the milliseconds, for example 12345678 ms gives "12345".
		return String.valueOf(System.currentTimeMillis()/1000);
	}

	/**
	 * 获取网络连接时间
	 */
	private static String getNetTime() {
		try {
			// Takes the Date header of a fixed public web server, waiting at most 5 s to connect;
			// any IOException falls back to local time.
			URL url = new URL("http://www.baidu.com");
			URLConnection url_c = url.openConnection();
			url_c.setConnectTimeout(5000);
			url_c.connect();

			// getDate returns 0 if no date header was set.
			long date = url_c.getDate() / 1000L;
			((HttpURLConnection) url_c).disconnect();

			// The header value is in milliseconds and is divided to seconds to match getLocalTime.
			return String.valueOf(date);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return getLocalTime();
	}

	private String getSdkVersion() {
		return sdk_verion_s;
	}


	/**
	 * 获取IMEI
	 */
	public String getIMEI(Context context) {
		// Returns a constant and never reads the context.
		return "default";
	}


	/**
	 * 获取MAC地址
	 */
	public String getLocalMacAddress(Context context) {
		// Returns a constant and never reads the context.
		return "02:00:00:00:00:00";
	}

	public String getNetworkType(Context context) {
		// Returns a constant and never reads the context.
		return "default";
	}

}
