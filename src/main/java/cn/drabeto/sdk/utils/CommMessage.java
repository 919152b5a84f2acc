/*
 * Holds process-wide static login state that SDK screens read and write directly: current and
 * real-name credentials, role data, auto-login and view flags, find-password fields and the login
 * callback. It also builds the path of a device file kept under external storage, reads that file
 * back, and picks an app storage directory. All fields are static, so the values last for the
 * whole process.
 */
package cn.drabeto.sdk.utils;

import android.content.Context;
import android.os.Environment;

import cn.drabeto.sdk.login.QdLoginCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class CommMessage {

    /**
     * Role data kept as string pairs; shared by every caller, with no locking.
     */
    public static HashMap<String, String> mapRoleInformation = new HashMap<String, String>();
    private static String realtype = ""; //实名认证类型

    public static String currentUserName=""; //当前登陆的用户名
    public static String currentPassword=""; //当前登陆的用户密码

    public static String currentRealmainUserName=""; //当前登陆的用户名(用于实名认证)
    public static String currentRealmainPassword=""; //当前登陆的用户密码(用于实名认证)

    /**
     * Starts true and is used up by getcanAutoLogin.
     */
    public static boolean canAutoLogin = true;
    public static boolean havedlogin = false;
    public static boolean sBindAndReal = false;//当前是否是新版本绑定后自动进行了实名认证弹窗
    public static boolean sifLoginViewNow = false;
    public static boolean sifReturnLoginView;
    public static boolean sifRealReturnLoginView;
    public static boolean isChangingAccount = true;
    public static QdLoginCallback sLoginCallback;

    private static String Devicemacfile = "signalmess.log";

    public static String sFindCode;
    public static String sFindUser;
    public static String sFindPass;

    /**
     * Returns true only on the first call after canAutoLogin is true, and clears the flag in the
     * same step. Later calls return false until some code sets the field back to true, so auto
     * login is tried once.
     */
    public static boolean getcanAutoLogin(){
        if(canAutoLogin){
            canAutoLogin = false;
            return true;
        }else{
            return false;
        }
    }

    public static boolean isHavedlogin() {
        return havedlogin;
    }

    /**
     * A null or empty name keeps the current file name; otherwise "abc" becomes
     * "abc_signalmess.log".
     */
    public static void setMacFile(String filename){
        if(filename != null && !filename.equals("")){
            Devicemacfile = filename+"_signalmess.log";
        }
    }

    /**
     * Returns a path relative to the external storage root; getFileMess adds the root in front.
     */
    public static String getMacFile(){
        if(Devicemacfile != null && !Devicemacfile.equals("")){
            return "/Android/data/code/systemMess/"+Devicemacfile;
        }else{
            return "/Android/data/code/systemMess/signalmess.log";
        }
    }
    public static void setRealType(String dtype){
        realtype = dtype;
    }

    /**
     * setRealType accepts null, so the getter turns null into "".
     */
    public static String getRealType(){
        if(realtype != null){
            return realtype;
        }else{
            return "";
        }
    }

    private static String cmCert = "";
    public static void setCmCert(String certLogin){
        cmCert = certLogin;
    }

    public static String getCmCert(){
        return cmCert;
    }

    private static final String docdir = "/Android/data/code/systemMess/";

    /**
     * Joins every line of the file with no separator between them. If anything fails, such as a
     * missing file, it returns cmCertNow unchanged, so the caller passes the value it wants as a
     * fallback.
     */
    public static String getFileMess(String pathName, String cmCertNow){
        String result = cmCertNow;
        String fName = Environment.getExternalStorageDirectory().getAbsoluteFile()+pathName;
        File file = new File(fName);
        BufferedReader reader = null;  
        try {  
            reader = new BufferedReader(new FileReader(file));  
            String tempString = null;  
            StringBuilder builder = new StringBuilder();
            while ((tempString = reader.readLine()) != null) {
            	builder.append(tempString);
            }
            result = builder.toString();
            reader.close();
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return result;
	}

    /**
     * Uses the app's external files directory when storage is mounted, even read-only, and
     * otherwise the internal files directory. It returns "" for a null context or a null
     * directory; any other result ends with "/".
     */
    public static String GetSdcardRootPath(Context in_context) {
        if (in_context == null) {
            return "";
        }
        String savePath = "";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            File sdDir = in_context.getExternalFilesDir(null);
            if (sdDir == null) {
                return "";
            }
            savePath = sdDir.getAbsolutePath();
        } else {
            File filesDir = in_context.getFilesDir();
            if (filesDir == null) {
                return "";
            }
            savePath = filesDir.getAbsolutePath();
        }
        if (!savePath.endsWith("/")) {
            savePath += "/";
        }
        return savePath;
    }
}
