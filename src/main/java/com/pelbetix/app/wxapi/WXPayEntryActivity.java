/*
 * Receives WeChat payment results and passes them on to the Flutter side. onCreate and onNewIntent
 * give the incoming intent to the IWXAPI, which calls onResp with the result. onResp shows a toast
 * for a general error or a user cancel, sends a "wxPayResult" map, then closes the activity.
 */
package com.pelbetix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelbetix.app.plugin.DDPluginHandler;
import com.soldaren.common.log.Logger;
import com.soldaren.common.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信支付回调
 *
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        try {
            api.handleIntent(getIntent(), this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Relies on api having been created in onCreate; unlike onCreate, an exception here is not
        // caught.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        // A response of any other type reports code -1, and a null response also reports wx_code
        // -99.
        boolean paySucceeded = false;
        if (resp!=null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if(resp.errCode == BaseResp.ErrCode.ERR_OK)
                paySucceeded = true;

            Logger.info(TAG, "onResp errCode = " + resp.errCode);
            if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                ToastUtil.show( "支付失败");
            }else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                ToastUtil.show( "支付失败，您已取消支付~");
            }
        }
        HashMap<String, Object> data = new HashMap<>();
        // Only ERR_OK on a payment response gives 0; every other case gives -1.
        data.put("code", paySucceeded ? 0 : -1);
        data.put("wx_code", resp != null ? resp.errCode : -99);
        DDPluginHandler.sendToFlutter("wxPayResult", data);
        // The activity closes after each response, so it stays open only while the intent is being
        // handled.
        finish();
    }
}
