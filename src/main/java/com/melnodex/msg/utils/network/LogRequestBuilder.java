/*
 * Builds POST configurations for the log server. The plan request carries the app and device
 * identifiers; the bulk report carries a message plus device, network, app and plan details. Each
 * payload is a JSON object serialized to text, encrypted with PayloadEncoder's default key and
 * sent as the data parameter next to an act name. Both requests take their address from logUrl, so
 * the msg.log.url system property redirects them. Callers get null when building the JSON throws.
 */
package com.melnodex.msg.utils.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import http.NameValue;
import http.NameValuePair;

import com.melnodex.msg.MsgSdk;
import com.melnodex.msg.ad.AdPriceManager;
import com.melnodex.msg.utils.CommonUtils;
import com.melnodex.msg.utils.NetworkStateUtil;
import com.melnodex.msg.utils.PayloadEncoder;
import com.melnodex.msg.utils.log.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LogRequestBuilder {
    private static String LOG_URL = "https://log.service.example/baby/log.php?";

    /** LOG_URL, unless the msg.log.url setting names another server (e.g. one on this machine). */
    private static String logUrl() {
        return System.getProperty("msg.log.url", LOG_URL);
    }

    /**
     * The act parameter names the server operation and the data parameter holds the encrypted
     * JSON; the interval is only stored on the config.
     */
    private static RequestConfig buildRequest(String baseUrl, String act, int interval, String data) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setUrl(baseUrl);
        requestConfig.setInterval(interval);
        List<NameValue> params = new ArrayList<>();
        params.add(new NameValuePair("act", act));
        params.add(new NameValuePair("data", PayloadEncoder.encryptWithDefaultKey(data)));
        requestConfig.setPostData(params);
        return requestConfig;
    }

    private static RequestConfig buildRequestNoInterval(String baseUrl,String act,String data){
        return buildRequest(baseUrl, act, 0, data);
    }

    public static RequestConfig buildPlanRequest() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("appid", MsgSdk.getAppId());
        map.put("iop", MsgSdk.deviceId);
        AppLog.logDebug("PriceUtils", " getLogPlan():" + map);
        try {
            JSONObject jo = new JSONObject(map);
            return LogRequestBuilder.buildRequestNoInterval(logUrl(), "plan", jo.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An identifier that fails the validity check is sent as an empty string, so its key still
     * appears in the JSON.
     */
    private static String valueOrEmpty(String value){
        return CommonUtils.isValidId(value) ? value : "";
    }

    public static RequestConfig buildBulkRequest(String msg, String ua) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("appid", MsgSdk.getAppId());
        // The IMEI is added only below Android 10 (Q) and only when it is non-empty; otherwise the
        // dhId key is left out.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !TextUtils.isEmpty(MsgSdk.imei)) {
            map.put("dhId", MsgSdk.imei);
        }
        map.put("oaid",valueOrEmpty(MsgSdk.getOaid()));
        map.put("oaid2",valueOrEmpty(MsgSdk.getBackupOaid()));
        map.put("umid",MsgSdk.getController().getUmid());
        map.put("Ver",MsgSdk.versionName);
        map.put("OSVer", Build.VERSION.RELEASE);
        map.put("OSVerInt", Build.VERSION.SDK_INT);
        if(!TextUtils.isEmpty(ua))
            map.put("ua", ua);
        map.put("Brand", Build.BRAND);
        map.put("Network",NetworkStateUtil.getNetworkName());
        map.put("YYS",((TelephonyManager) MsgSdk.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
        map.put("iop",MsgSdk.deviceId);
        map.put("Device", Build.MODEL);
        map.put("pkg", MsgSdk.getApplication().getPackageName());
        map.put("msg",msg);
        AdPriceManager.PlanInfo pi = AdPriceManager.loadPlanInfo();
        // Plan id and ad source are added only when stored plan info exists and the value is
        // positive.
        if(pi != null && pi.getPlanId() > 0) {
            map.put("planid", pi.getPlanId());
        }
        if(pi != null && pi.getAdSrc() > 0) {
            map.put("adsrc", pi.getAdSrc());
        }
        // Without a positive stored activation time, actime falls back to the install time
        // converted from milliseconds to seconds, e.g. 86400000 becomes 86400. A 0 from a failed
        // lookup is sent as 0.
        if(pi != null && pi.getActTime() > 0L) {
            map.put("actime", pi.getActTime());
        } else {
            long time = getFirstInstallTime();
            map.put("actime", time > 0L ? time / 1000L : time);
        }
        map.put("channel", MsgSdk.getChannel());
        AppLog.logDebug("TAG"," 发送的日志是:" + map);
        try {
            JSONObject jo = new JSONObject(map);
            return LogRequestBuilder.buildRequestNoInterval(logUrl(), "bulk", jo.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the package's first install time in milliseconds since the epoch, or 0 when the
     * package lookup throws.
     */
    public static long getFirstInstallTime(){
        String packageName = MsgSdk.getApplication().getPackageName();
        long firstInstallTime = 0;
        try {
            PackageInfo packInfo = MsgSdk.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            firstInstallTime = packInfo.firstInstallTime; //安装时间
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.logDebug("TAG", "第一次安装的时间: " + new Date(firstInstallTime));
        return firstInstallTime;
    }

}
