/*
 * Holds one IWXAPI, created and registered with the app context, and uses it to start a WeChat
 * payment from the given order fields or to open a mini program. getInstance builds the instance
 * on first use. Both request methods return the result of sendReq, or false when the API is null.
 * Only payWithParams turns exceptions into a logged false.
 */
package com.pelbetix.app.utils;

import com.soldaren.common.log.Logger;
import com.soldaren.common.utils.ApplicationHolder;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayManager {
    private static final String TAG = "WxPayManager";
    private static volatile WxPayManager instance = null;
    private IWXAPI wxApi = null;

    private WxPayManager() {
        // The SDK handle is created and registered in this constructor, so every later call on the
        // instance shares it.
        this.wxApi = WXAPIFactory.createWXAPI(ApplicationHolder.getAppContext(), "YOUR_WECHAT_APP_ID");
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public IWXAPI getWxApi() {
        return this.wxApi;
    }

    public boolean isWxInstalled() {
        try {
            return this.wxApi.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static WxPayManager getInstance() {
        if (instance == null) {
            instance = new WxPayManager();
        }
        return instance;
    }

    /**
     * The fields are copied into PayReq unchanged and none of them are checked here. A true result
     * only means sendReq accepted the request, not that the payment succeeded.
     */
    public boolean payWithParams(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        IWXAPI api = this.wxApi;
        if (api == null) {
            return false;
        }
        try {
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.packageValue = packageValue;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;
            return api.sendReq(req);
        } catch (Exception e) {
            Logger.error(TAG, "callWxPay error");
            return false;
        }
    }

    /**
     * Always opens the release type of the mini program. Unlike payWithParams, an exception from
     * sendReq is not caught and reaches the caller.
     */
    public boolean launchMiniProgram(String username, String path) {
        IWXAPI api = this.wxApi;
        if (api == null) {
            return false;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        return api.sendReq(req);
    }
}
