/*
 * Receives WeChat open-SDK callbacks. On creation the activity builds an IWXAPI for the app id,
 * registers it and passes its launching intent to handleIntent with itself as the handler, so the
 * SDK calls onReq or onResp. onResp logs the response's error text and closes the activity.
 */
package cn.drabeto.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI iwxapi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument true asks the SDK to check the app signature.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        // Dispatches the intent that started this activity to onReq or onResp below.
        iwxapi.handleIntent(this.getIntent(),this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("tagg","tagg"+baseResp.errStr);
        // Every response ends the activity once it has been logged.
        finish();
    }
}
