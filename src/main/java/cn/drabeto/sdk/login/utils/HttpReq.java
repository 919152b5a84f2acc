/*
 * Posts parameter maps as JSON to the API_URL meta address plus /api/sdk, and builds the
 * floating-window page URL. doGuildRequest converts the map with maptojson and hands it to
 * gRequest, which tries up to three times and posts a failure report through doUploadLogRequest
 * after each failed attempt. That report goes once to the same endpoint, signed with the shared
 * login key when one is set. Callers get the raw response text, or an empty string when nothing
 * succeeded.
 */
package cn.drabeto.sdk.login.utils;

import android.net.Uri;
import android.util.Log;

import cn.drabeto.sdk.common.utils.Logger;
import cn.drabeto.sdk.common.utils.Md5;
import cn.drabeto.sdk.crash.QCCrashLogPrint;
import cn.drabeto.sdk.entity.GuildBaseInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReq {

    /**
     * Gson writes every entry as a string, so "data" must hold JSON text that can be re-parsed to
     * replace its quoted form. HTML escaping is off so characters such as < and = stay literal.
     */
    private static String maptojson(Map<String, String> map) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        JsonObject gsontojson = gson.toJsonTree(map).getAsJsonObject();
        gsontojson.add("data", JsonParser.parseString(map.get("data")));   // data 嵌成对象，每个值照 JSON 转义
        Log.d("gsontojson", "gsontojson" + map.get("service"));
        return gson.toJson(gsontojson);
    }

    /**
     * dsk request doGuildRequest
     */
    public static String doGuildRequest(Map<String, String> map) {
        // Stays empty for a null map; otherwise it is whatever gRequest returns, which is empty
        // after three failed attempts.
        String result = "";
        if (map == null) {
            Log.i("doGuildRequest", "str is null");
            return result;
        }
        String url = GuildBaseInfo.getInstance().getMetaUrl("API_URL") + "/api/sdk";
        Map logMap = new HashMap();
        logMap.put("url", url);
        logMap.put("in", map.toString());
        String gsontemp = maptojson(map);
        Log.e("guiderequest", "guiderequest:" + map.get("service"));
        try {
            result = gRequest(url, gsontemp);
            // checkJson only logs a parse error, so a non-JSON body is still returned unchanged.
            checkJson(result);
            logMap.put("result", result);
            Log.i("doUploadLogRequest", url + "," + map.get("service"));
            // The crux log is printed only on this success path; the catch branch fills logMap but
            // does not print it.
            QCCrashLogPrint.getInstance().printCrux(logMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
            logMap.put("result", result);
            logMap.put("exception", e.toString());
            Log.e("doUploadLogRequest", url + ",exception:" + e);
        }
        return result;
    }

    /**
     * POST请求，最多尝试3次，失败时上传日志
     */
    public static String gRequest(String Url, String params) {
        HttpURLConnection connection = null;
        String _result = "";
        // Each pass opens a fresh connection; HTTP 200 ends the loop, otherwise all three attempts
        // run and each failure triggers its own log upload.
        for (int i = 0; i < 3; i++) {
            try {
                URL url = new URL(Url);
                connection = (HttpURLConnection) url.openConnection();
                // 设置连接建立的超时时
                connection.setConnectTimeout(5000);
                // 设置网络报文收发超时时间
                connection.setReadTimeout(5000);
                connection.setDoInput(true);// 打开输入流，以便从服务器获取数据
                connection.setDoOutput(true);// 打开输出流，以便向服务器提交数据
                connection.setRequestMethod("POST"); // 设置以POST方式
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                Logger.e("doRoleMessageRequest", "=============" + Url);
                byte[] buf = params.getBytes();
                OutputStream os = connection.getOutputStream();
                os.write(buf);
                os.flush();
                os.close();
                // 请求返回200则表示成功
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // 获取服务器返回数据，用于接受返回的信息
                    InputStream is = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                    StringBuffer strBuffer = new StringBuffer();
                    String line;
                    // readLine drops line terminators, so a multi-line body is joined into one
                    // line.
                    while ((line = reader.readLine()) != null) {
                        strBuffer.append(line);
                    }
                    _result = strBuffer.toString();
                    // release resource
                    reader.close();
                    is.close();
                    break;
                } else {
                    Logger.e("Error occur when try to visit the url:" + url.getPath() + " using HttpURLConnection");
                    // A non-200 status is reported with the request body, code and message, then
                    // the loop retries.
                    doUploadLogRequest("params:" + params + ",result code" + connection.getResponseCode() + "," + connection.getResponseMessage());
                }
            } catch (SocketTimeoutException e) {
                doUploadLogRequest("params:" + params + ",error:" + e);
                Logger.e("HttpReq", "gRequest SocketTimeoutException" + e);
            } catch (Exception e) {
                try {
                    // getResponseCode can throw IOException here as well, so it has its own try.
                    doUploadLogRequest("params:" + params + ",result code" + (connection == null ? "" : connection.getResponseCode() + "," + connection.getResponseMessage()));
                } catch (IOException ioException) {
                    Logger.e("Error occur execute HttpRemoteProxy.performImpl(), the caused by " + e);
                }
                Logger.e("Error occur execute HttpRemoteProxy.performImpl(), the caused by " + e);
            } finally {
                // Disconnecting in finally releases the connection after every attempt, whether it
                // succeeded, failed or threw.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return _result;
    }

    /**
     * 上传日志信息
     */
    public static String doUploadLogRequest(String str) {
        String result = "";
        // TreeMap keeps keys sorted, so the JSON body lists fields alphabetically.
        Map params = new TreeMap();
        TreeMap<String, String> pub = new TreeMap<>();
        GuildBaseInfo.getInstance().addPublicParam(pub, GuildBaseInfo.sContext);
        params.put("return", "login:" + str);
        params.put("service", "sdk_log");
        params.put("log_service", "login");
        // Overwritten below by the Gson JSON of pub, which maptojson needs because it re-parses
        // "data".
        params.put("data", pub.toString());
        String time = GuildBaseInfo.getTime(GuildBaseInfo.sContext);
        params.put("time", time);
        // sign is added only when a login key is set, built from the public parameters, the key,
        // the service name and the timestamp.
        if (!GuildBaseInfo.login_key.isEmpty()) {
            String sign = Md5.gBuildSign(pub, GuildBaseInfo.login_key, "sdk_log", time);
            params.put("sign", sign);
        }
        params.put("data", new GsonBuilder().disableHtmlEscaping().create().toJson(pub));
        Map logMap = new HashMap();
        String url = GuildBaseInfo.getInstance().getMetaUrl("API_URL") + "/api/sdk";
        logMap.put("url", url);
        logMap.put("in", params.toString());
        String gsontemp = maptojson(params);
        HttpURLConnection connection = null;
        try {
            URL url1 = new URL(url);
            connection = (HttpURLConnection) url1.openConnection();
            // 设置连接建立的超时时
            connection.setConnectTimeout(10 * 1000);
            // 设置网络报文收发超时时间
            connection.setReadTimeout(10 * 1000);
            connection.setDoInput(true);// 打开输入流，以便从服务器获取数据
            connection.setDoOutput(true);// 打开输出流，以便向服务器提交数据
            connection.setRequestMethod("POST"); // 设置以POST方式
            connection.setRequestProperty("Content-Type", "application/json");
            byte[] buf = gsontemp.getBytes();
            OutputStream os = connection.getOutputStream();
            os.write(buf);
            os.flush();
            os.close();
            // 请求返回200则表示成功
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 获取服务器返回数据，用于接受返回的信息
                InputStream is = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                StringBuffer strBuffer = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null) {
                    strBuffer.append(line);
                }
                result = strBuffer.toString();
                // release resource
                br.close();
                is.close();
            }
        } catch (Exception e) {
            result = e.toString();
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        logMap.put("result", result);
        Log.e("doUploadLogRequest", url + ",result:" + result);
        return result;
    }

    /**
     * 浮窗
     */
    public static String doFloatWebRequest(Map<String, String> params) {
        if (null == params) {
            Log.i("doFloatWebRequest", "str is null");
            return "";
        }
        // Keys are appended as given while values are URI-encoded; order follows the map's own
        // iteration order.
        StringBuilder paramBuilder = new StringBuilder();
        String meta_url = GuildBaseInfo.getInstance().getMetaUrl("API_URL");
        paramBuilder.append(meta_url);
        paramBuilder.append("/mobile/float");
        paramBuilder.append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            paramBuilder.append(entry.getKey()).append("=")
                    .append(Uri.encode(entry.getValue())).append("&");
        }
        // Dropping the last character removes the trailing "&"; with an empty map it removes the
        // "?". For a LinkedHashMap {a: "x y", b: "1"} the URL ends "/mobile/float?a=x%20y&b=1".
        paramBuilder = paramBuilder.replace(0, paramBuilder.length(),
                paramBuilder.substring(0, paramBuilder.length() - 1));
        String urlStr = paramBuilder.toString();
        Log.e("doFloatWebRequest:", "doFloatWebRequest:" + urlStr);
        // Only the URL is returned; no request is sent here.
        return urlStr;
    }

    /**
     * A JSONException is logged and swallowed, never rethrown.
     */
    private static void checkJson(String str) {
        try {
            JSONObject object = new JSONObject(str);
        } catch (JSONException e) {
            Log.e("JSONException", e.toString());
        }
    }
}
