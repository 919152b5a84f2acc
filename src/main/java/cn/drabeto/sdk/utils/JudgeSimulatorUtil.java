/*
 * Decides whether the app runs on a real device or an emulator and, for an emulator, asks the
 * server whether this user may continue. judgeTrueDevice skips the checks on HarmonyOS; elsewhere
 * it flags an emulator when nothing can handle a dial intent or when build properties match
 * emulator patterns. sendSimulator reports true at once for a real device; for an emulator it
 * sends a report in the background and passes the server's answer to the callback. Every path
 * through sendSimulator calls the callback exactly once, except cancellation. simulatorParams
 * turns the same check into "0" for real and "1" for emulator.
 */
package cn.drabeto.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.drabeto.sdk.common.utils.SdkAsyncTask;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.utils.HttpReq;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JudgeSimulatorUtil {
    public static boolean judgeTrueDevice(Context context) {

        boolean isTrueDevice = true;
        if (isHarmonyOS()){
            // HarmonyOS devices are always treated as real devices
        }else if (isAndroidSimulator(context)) {
            isTrueDevice = false;
        }
        Log.d("JudgeSimulatorUtil", "judgeTrueDevice" + isTrueDevice);
        return isTrueDevice;
    }//判断真实机

    /**
     * The dial check runs first, so a device with no dialer counts as an emulator before any build
     * field is read. Fingerprints are lowercased for the "vbox" and "test-keys" tests but not for
     * the "generic" prefix. A generic brand counts only together with a generic device.
     */
    private static boolean isAndroidSimulator(Context context) {
        if (!canCallPhone(context))
            return true;
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("virtual")
                || Build.SERIAL.equalsIgnoreCase("android")
                || "google_sdk".equals(Build.PRODUCT)) {
            return true;
        } else if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            return true;
        }
        return false;
    }

    /**
     * 检测能否打电话
     */
    private static boolean canCallPhone(Context context) {
        // The number is only used to build a tel: URI; what matters is whether any activity
        // resolves ACTION_DIAL.
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:123456"));
        intent.setAction(Intent.ACTION_DIAL);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        return true;
    }

    /**
     * 检测是否有光传感器
     */
    private static boolean hasLightSensor(Context context) {
        // Returns false both when there is no sensor service and when there is no default light
        // sensor.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null)
            return false;
        if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null)
            return false;
        return true;
    }

    public interface SendSimulatorCallback {
        void state(boolean state);
    }

    //发是否模拟器数据
    public static void sendSimulator(final Context context, String userName, int type, final SendSimulatorCallback callBack) {
        // A real device skips the network entirely and gets true.
        boolean state = judgeTrueDevice(context);
        if (state) {
            callBack.state(true);
        } else {
            final Map stringMap = GuildBaseInfo.getInstance().sendIsSimulator(context, userName, type);
            SdkAsyncTask<String> task = new SdkAsyncTask<String>() {
                @Override
                public Activity getOwnerActivity() {
                    // The task needs its owner to be an Activity, so context must be an Activity
                    // here.
                    return (Activity) context;
                }

                @Override
                protected String doInBackground() {
                    return HttpReq.doGuildRequest(stringMap);
                }

                @Override
                protected void onPostExecute(String rst) {
                    // An empty reply counts as a network error: a toast is shown and the callback
                    // gets false.
                    if (TextUtils.isEmpty(rst)) {
                        Toast.makeText(context, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                        callBack.state(false);
                        return;
                    }
                    Log.e("sendSimulatorrst", "sendSimulatorrst:" + rst);
                    try {
                        JSONObject jsonresult = new JSONObject(rst);
                        // The "state" value is read as text and parsed again as an object to get
                        // "code". Code 1 allows the user; any other code shows the not-whitelisted
                        // toast and reports false.
                        String stateCode = jsonresult.getString("state");
                        int stateNum = new JSONObject(stateCode).getInt("code");
                        if (stateNum == 1) {
                            callBack.state(true);
                        } else {
                            Toast.makeText(context, "抱歉，该用户不处于白名单，请联系客服", Toast.LENGTH_LONG).show();
                            callBack.state(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.state(false);
                    }
                }

                @Override
                protected void onCancelled() {

                }
            };

            task.execute();
        }
    }

    public static String simulatorParams(Context context) {
        boolean state = judgeTrueDevice(context);
        if (state) {
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * @return boolean 是否为HarmonyOS
     */
    private static boolean isHarmonyOS(){
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }



}
