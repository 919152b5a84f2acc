/*
 * Keeps string key-value pairs as one JSON object in a file on external storage, at the storage
 * root with CommMessage.getMacFile() appended as a plain string. Writes read the whole object, set
 * one key and rewrite the file; reads parse the whole file and return one value. updateKeyValue
 * and getValueForKey only forward to these two routines.
 */
package cn.drabeto.sdk.login.utils;

import android.os.Environment;
import android.util.Log;

import cn.drabeto.sdk.common.utils.Logger;
import cn.drabeto.sdk.utils.CommMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONObject;

public class MobileSignHelper {

    /**
     * @description ：修改value值
     */
    public static void updateKeyValue(String key, String value) {
        updattKV(key, value);
    }

    /**
     * @description ：获取value值
     */
    public static String getValueForKey(String key) {
        return getdattKC(key);
    }

    /**
     * @description ：获取value值
     */
    public static String getdattKC(String key) {
        String fileName = CommMessage.getMacFile();
        // The file name is concatenated with no separator added, so it must begin with its own
        // path separator to land inside the storage root.
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + fileName);
        if (file.exists()) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                StringBuffer stringBuffer = new StringBuffer();
                String line;
                String value = "";
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                bufferedReader.close();
                String result = stringBuffer.toString();
                JSONObject jsonObject = new JSONObject(result);
                // getString throws when the key is absent; that and any read or parse error fall
                // through to return "", as does a missing file.
                value = jsonObject.getString(key);
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * @description ：保存键值
     */
    public static void updattKV(String key, String value) {
        String state = Environment.getExternalStorageState();
        // Nothing is written unless external storage is mounted, and a null key or value is
        // ignored without a log entry.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Logger.print_red("Sd Card is not present");
            return;
        }
        if (key == null || value == null) return;
        try {
            String fileName = CommMessage.getMacFile();
            File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + fileName);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                Log.e("create", "parent.mkdirs() = " + parent.mkdirs());
            }
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    // If the file cannot be created the update is dropped silently.
                    return;
                }
            }
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            bufferedReader.close();
            String result = stringBuffer.toString();
            // A newly created empty file counts as an empty object, so the first write produces
            // {"key":"value"}.
            if (result == null || result.equals("")) {
                result = "{}";
            }
            JSONObject jsonObject = new JSONObject(result);
            jsonObject.put(key, value);
            // The whole file is rewritten with the merged object as UTF-8; an existing key is
            // overwritten.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(jsonObject.toString().getBytes("utf-8"));
            fileOutputStream.close();
        } catch (Exception e) {
            Logger.print_red(e.getLocalizedMessage());
        }
    }
}
