/*
 * Carries out actions an H5 page asks for, on the stored context: showing a long toast, opening
 * the phone dialer with a number, and opening a chat session for an account. The constructor saves
 * the context and fills a table that maps action names to codes 1 to 4. Each action method then
 * uses that saved context to show its toast or start its activity.
 */
package cn.drabeto.sdk.service.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

public class QdJSLinker {

    private static String TAG = QdJSLinker.class.getSimpleName();

    /**
     * Action name to code, filled once in initLinker, e.g. "makeCall" maps to 2.
     */
    private HashMap<String, Integer> JSM;
    private Context mContext;

    public QdJSLinker(Context context) {
        this.initLinker(context);
    }

    private void initLinker(Context context) {
        mContext = context;
        JSM = new HashMap<>();
        JSM.put("toastMessage", 1);
        JSM.put("makeCall", 2);
        JSM.put("startDialog", 3);
        JSM.put("mkqqDialog", 4);
    }

    private void toastMessage(final String in_message) {
        QdMakeLog.d(TAG,"H5 will toast a message");
        Toast.makeText(mContext, in_message, Toast.LENGTH_LONG).show();
    }

    /**
     * Looks for the chat app by package name among installed packages. If it is present, an SDK
     * request opens a web link and any other request opens the app's own chat scheme. If it is
     * absent, an SDK request falls back to a web portal page, and any other request only shows a
     * "not installed" toast.
     */
    private void startQQDialog(String qqAccount, boolean isQdsdkRequest) {
        QdMakeLog.d(TAG,"H5 will start normal qq dialog");
        boolean isQQExist = false;
        // Flag 0 asks for no extra package details; only the package name is compared, and the
        // loop stops at the first match.
        List<PackageInfo> pac = mContext.getPackageManager().getInstalledPackages(0);
        if(pac != null){
            for(int i=0;i<pac.size();i++){
                PackageInfo p = pac.get(i);
                if(p.packageName.equals("com.tencent.mobileqq")){
                    isQQExist = true;
                    break;
                }
            }
        }

        if(isQQExist == true){
            String url;
            if(isQdsdkRequest){
                url = "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin=" + qqAccount;
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }else{
                url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqAccount;
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }else{
            if(isQdsdkRequest){
                String url = "http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin=" + qqAccount;
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }else{
                Toast.makeText(mContext, "未安装手机QQ，无法打开会话", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void makeCall(String telphone_number) {
        QdMakeLog.d(TAG,"H5 will makeCall");
        // ACTION_DIAL only fills in the dialer; the user still has to place the call.
        mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telphone_number)));
    }

}
