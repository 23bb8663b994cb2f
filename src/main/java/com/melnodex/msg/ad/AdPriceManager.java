/*
 * Adds up ad value amounts per scenario in memory and in preferences, and uploads them as one
 * "arpu" event once a plan with a positive id has been obtained. The priority in MessageOptions
 * picks the upload mode: a repeating main-looper timer, or one request five seconds after the last
 * addition. A successful upload subtracts exactly the amounts sent, so amounts added meanwhile are
 * kept. requestPlanId fetches and stores the plan once and sets the PlanType that controls saving
 * and uploading. MsgSdk calls onForegroundChanged to pause and resume the timer.
 */
package com.melnodex.msg.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melnodex.msg.MsgSdk;
import com.melnodex.msg.analysis.lifecycle.AppOpenTracker;
import com.melnodex.msg.utils.JsonHelper;
import com.melnodex.msg.utils.PrefsUtil;
import com.melnodex.msg.utils.log.AppLog;
import com.melnodex.msg.utils.network.HttpCallbacks;
import com.melnodex.msg.utils.network.HttpRequestFactory;
import com.melnodex.msg.utils.network.LogRequestBuilder;
import com.melnodex.msg.utils.network.RequestConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import messaging.MessageOptions;

import http.Response;

public class AdPriceManager {
    private static final String TAG ="PriceUtils";
    private static AdPriceManager instance;
    /**
     * 获取planId的标志
     */
    public static final String PLAN_ID_KEY = "SP_PLANID";
    private static final String PRICE_KEY = "SP_AD_PRICE";
    /**
     * The key is a scenario name plus "_0", "_1" or "_2"; the value is the amount added but not
     * yet confirmed as uploaded.
     */
    private HashMap<String,Integer> priceMap;//用于展现类型的广告价格
    /**
     * Shared by all callers and built lazily in getGson with complex map key serialization.
     */
    private static Gson gson;
    /**
     * 价值量上传的定时器
    */
    private Handler timerHandler; //定时器
    /**
     * 600,000 ms (10 minutes) unless the constructor derives another interval from the
     * controller's priority.
     */
    private static long timerInterval = 600000L; //定时器发送的间隔
    /**
     * 终端上报的主控
    */
    private static boolean enabled;
    /**
     * 价值量计划
    */
    private final String OPENED_KEY ="SP_OPENED_BEFORE";
    private final String PLAN_TYPE_KEY = "SP_PLANTYPE";
    private PlanType planType;
    private boolean firstOpen;
    /**
     * 用于app切换了前后台
    */
    private long startTime;//记录开始的时间戳
    /**
     * Foreground milliseconds already counted toward the current interval across background
     * pauses; onTick sets it back to 0.
     */
    private long totalTime;//直到暂停前运行的毫秒数
    private boolean timerEnabled;

    /**
     * 是否延时启动
     */
    private final long delayMillis = 5 * 1000L; //延时事件 即sp改变后延时该事件后发送消息
    /**
     * Both handlers use new Handler(), so they bind to the looper of the thread that first calls
     * getInstance, and that thread needs a looper.
     */
    private Handler delayHandler;
    private Handler retryHandler; //获取planid 失败的时候需要重新去获取





    private AdPriceManager(){
        planType = PlanType.UNSPECIFIED;
        priceMap = new HashMap<>();
        totalTime = 0;
        startTime = 0;
        timerEnabled = true;
        delayHandler = new Handler();
        timerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onTick();
            }
        };
        retryHandler = new Handler();
        firstOpen = true;
        MessageOptions controller = MsgSdk.getController();
        if (controller!=null){
            enabled = controller.isEnabled();
            int priority = controller.getPriority();
            //判断当前价值量的上报策略是定时还是事件，小于60则是事件
            if (priority < 60){
                timerEnabled = false;
            } else {
                timerEnabled = true;
                timerInterval = Math.min(1200,priority)*1000;
            }
        }


        // True only if the flag was never stored; it is written at once so later launches see
        // false. It chooses a 2-minute or 1-minute plan retry delay.
        firstOpen = !PrefsUtil.getBoolean(OPENED_KEY,false); //获取是否曾经打开过,用于范围获取planid策略的时间

        if (firstOpen){ //首次打开
           PrefsUtil.putBoolean(OPENED_KEY,true);
        }

        //获取一下价值量的平台类型
        loadPlanType();

        //获取保存在sp中上一次的价值量相关信息
        String priceJson = PrefsUtil.getString(PRICE_KEY);
        if (!TextUtils.isEmpty(priceJson)){
            // Restores amounts left from the last run and tries to upload them at once;
            // loadPlanType runs first because uploadPrices needs the SUC type.
            priceMap = getGson().fromJson(priceJson, new TypeToken<HashMap<String, Integer>>() {
            }.getType());
            uploadPrices();
        }
        // Starts the clock for the first interval; in timer mode the first tick comes after
        // timerInterval.
        startTime = System.currentTimeMillis();
        if (timerEnabled){
            //通知进入定时器状态
            timerHandler.sendEmptyMessageDelayed(1,timerInterval);
        }
    }




    /**
     * 处理定时器消息
     */
    private void onTick(){
        // Uploads and then restarts the interval clock; the upload is asynchronous, so the reset
        // does not wait for its result.
        uploadPrices();
        startTime = System.currentTimeMillis();//因为发送消息时，需要将数据清零，即当前时间
        totalTime = 0;
        if (timerEnabled){
            timerHandler.sendEmptyMessageDelayed(1,timerInterval);
        }
    }








    /**
     * 获取唯一实例
     * @return AdPriceManager
     */
    public static AdPriceManager getInstance() {
        // The first call should come after MsgSdk.init; with no controller yet, enabled stays
        // false and timer mode keeps the 10-minute default.
        if (instance == null) {
            synchronized (AdPriceManager.class) {
                if (instance == null) {
                    instance = new AdPriceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取促活上传的内容
     * @return
     */
    public static PlanInfo loadPlanInfo(){
        //本地保存planid的信息
        String planIdJson = PrefsUtil.getString(AdPriceManager.PLAN_ID_KEY);
        if (TextUtils.isEmpty(planIdJson)){
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(planIdJson);
            int planId = JsonHelper.optInt(jsonObject, "planid", 0);
            int adSrc = JsonHelper.optInt(jsonObject, "adsrc", 0);
            long actTime = JsonHelper.optLong(jsonObject, "actime", 0L);
            if (planId > 0 && adSrc > 0 && actTime > 0) {
                return new PlanInfo(planId,adSrc,actTime);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 需要根据sp中的内容进行相应的计划类型转化
     */
    private void loadPlanType(){
        // A missing stored value reads as 0, and like any unknown number it parses to UNSPECIFIED.
        planType = PlanType.parse(PrefsUtil.getInt(PLAN_TYPE_KEY,0));
    }

    private static void logPlanError(Response re) {
        AppLog.logDebug(TAG, "getPlanId fail:" + re.getMessage());
    }

    private void syncPrices() {
        uploadPrices();
    }

    /**
     * 上报成功后从本地价值量中扣除已上报的部分
     */
    private void subtractPrices(HashMap<String, Object> uploadData) {
        for (Map.Entry<String, Object> pair : uploadData.entrySet()) {
            Object value = pair.getValue();
            if (value instanceof Integer) {
                if (priceMap.containsKey(pair.getKey())) {
                    try {
                        priceMap.put(pair.getKey(), priceMap.get(pair.getKey()) - (int)value);
                    } catch (Exception e) {

                    }
                }
            }
        }
        savePrices();
    }


    /**
     * 添加展现广告的价格
     * @param type 广告类型
     * @param price 广告价格
     */
    private void addPrice(String type,int price){
        AppLog.logDebug(TAG,"添加了展示广告的价格 key:" + type +" price:" + price);
        Integer current = priceMap.get(type);
        if (current == null){
            priceMap.put(type,price);
        }else {
            int newPrice = current + price;
            priceMap.put(type,newPrice);
        }
        //本地保存价值量
        savePrices();
        //若是事件形式上传，则延时发送请求
        if (!timerEnabled) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler.postDelayed(this::syncPrices,delayMillis);
        }
    }

    /**
     *保存价格选择到sp中
     */
    private void savePrices(){
        String priceStr = getGson().toJson(priceMap);
        AppLog.logDebug(TAG,"现在的sp中的内容：" + priceStr);
        //计划为空时不进行价值量的储存
        if (planType == PlanType.EMPTY){
            return;
        }
        //不上报的情况也不需要进行价值量的记录
        if (!enabled){
            return;
        }
        PrefsUtil.putString(PRICE_KEY,priceStr);
    }

    /**
     * 发送价值量
     */
    private void uploadPrices(){
        // With EMPTY or UNSPECIFIED the amounts stay in memory and in preferences until the type
        // becomes SUC.
        if (planType!=AdPriceManager.PlanType.SUC ){
            return;
        }
        if (priceMap==null || priceMap.isEmpty()){
            return;
        }


        //不需要发送的key如果value变为负数，需要被移除
        Set<Map.Entry<String, Integer>> clearSet = priceMap.entrySet();
        Iterator<Map.Entry<String, Integer>> iterator = clearSet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> next = iterator.next();
            Integer value = next.getValue();
            //价值量为空不需要发送，移除
            if (value<=0){
                iterator.remove();
            }
        }

        if (priceMap.isEmpty()){
            return;
        }

        //将${name:arpu}和${scenario:value} 进行相关的组装
        HashMap<String,Object> jsonMap = new HashMap<>();
        jsonMap.put("name","arpu");
        Set<Map.Entry<String, Integer>> set = priceMap.entrySet();
        Iterator<Map.Entry<String, Integer>> copyIterator = set.iterator();
        while (copyIterator.hasNext()) {
            Map.Entry<String, Integer> next = copyIterator.next();
            jsonMap.put(next.getKey(),next.getValue());
        }




        //组装消息
        ArrayList<com.melnodex.msg.analysis.message.Message> msg = new ArrayList<>();
        msg.add(new com.melnodex.msg.analysis.message.Message(com.melnodex.msg.analysis.message.Message.EVENT_TYPE_AD_PRICE, JSON.toJSONString(jsonMap)));
        String msgJson = JSON.toJSONString(msg);
        AppLog.logDebug(TAG,"测试发送的消息是:" + msgJson);

        // Reads the cached value without refreshing, so no WebView is created here; it is whatever
        // value was last stored.
        String userAgent = UserAgentCache.getInstance().getUserAgent(false);

        //获取planid
        int planId = 0;
        long actime = 0;
        try {
            String planJson = PrefsUtil.getString(PLAN_ID_KEY);
            if (!TextUtils.isEmpty(planJson)) {
                JSONObject jsonObject = new JSONObject(planJson);
                planId = JsonHelper.optInt(jsonObject, "planid", 0);
                JsonHelper.optInt(jsonObject, "adsrc", 0);
                actime = JsonHelper.optLong(jsonObject, "actime", 0L);
            }
        } catch (Exception e) {

        }

        RequestConfig requestConfig = LogRequestBuilder.buildBulkRequest(msgJson, userAgent);
        AppLog.logDebug(TAG,"send bulk:" + msg.size() + " planId:" + planId +" actime:" + actime);
        // Both callbacks use jsonMap, so the subtraction uses the amounts actually sent, not the
        // map's state when the reply comes.
        HttpRequestFactory.create().execute(requestConfig, null, false,
                new HttpCallbacks.EmptyResultCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        AppLog.logDebug(TAG,"广告统计 send suc");
                        subtractPrices(jsonMap);

                    }
                }, new HttpCallbacks.ErrorCallback() {

                    @Override
                    public void onError(Response re) {
                        AppLog.logDebug(TAG,"广告统计 send fail:" + re.getMessage());
                        // Only a reply the server gave with status 200 means the values arrived;
                        // on any other failure they stay for the next upload.
                        if (re.isSuccess()) {
                            subtractPrices(jsonMap);
                        }
                    }
                }, true, true);
    }


    public Gson getGson(){
        if (gson == null){
            synchronized (AdPriceManager.class) {
                if (gson == null) {
                    gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                }
            }
        }
        return gson;
    }


    /**
     * 获取planid相关
     */
    public void requestPlanId() {
        if (!enabled) {
            return;
        }

        String planJson = PrefsUtil.getString(PLAN_ID_KEY);
        if (!TextUtils.isEmpty(planJson)) {
            return;
        }

        RequestConfig requestConfig = LogRequestBuilder.buildPlanRequest();
        HttpRequestFactory.create().execute(requestConfig, null, false, new HttpCallbacks.EmptyResultCallback<JSONObject>() {

            @Override
            public void onResult(JSONObject result) {
                AppLog.logDebug(TAG, "getPlanId result: " + result);
                int code = JsonHelper.optInt(result, "code", 0);
                int planId = JsonHelper.optInt(result, "planid", 0);
                if (code == 200) {
                    PrefsUtil.putString(PLAN_ID_KEY, result.toString());//保存本次的获取结果
                    if (planId > 0) {
                        //有数据的情况
                        setPlanType(PlanType.SUC);
                        AppOpenTracker.resetCache();
                        if (!AppOpenTracker.shouldReportOpen()){
                            AppOpenTracker.reportAppOpen();
                        }
                    } else {
                        //没有数据
                        setPlanType(PlanType.EMPTY);
                    }
                    return;
                }
                setPlanType(PlanType.UNSPECIFIED);
                // onForegroundChanged(false) clears retryHandler in timer mode, so a pending retry
                // is dropped when the app goes to the background.
                retryHandler.postDelayed(() -> retry(),firstOpen ? 2*60*1000 : 1*60*1000);
            }

            private void retry(){
                requestPlanId();
            }


        }, AdPriceManager::logPlanError, true, true);
    }


    /**
     * 记住该状态到本地
     * @param planType 计划类型
     */
    public void setPlanType(PlanType planType) {
        PrefsUtil.putInt(PLAN_TYPE_KEY,planType.value);
        this.planType = planType;
        if (this.planType == PlanType.SUC) {
        }
    }



    /**
     * 添加促活价值量
     * @param flowType 抽奖、首页等场景
     * @param price  该场景下的价值量
     */
    public void addPriceForType2(String flowType,int price){
        addPrice(flowType+"_2",price);
    }

    /**
     *
     * @param flowType 抽奖、首页等场景
     * @param price  该场景下的价值量
     */
    public void addPriceForType1(String flowType,int price){
        addPrice(flowType+"_1",price);
    }


    /**
     * @param flowType 抽奖、首页等场景
     * @param price  该场景下的价值量
     */
    public void addPriceForType0(String flowType,int price){
        addPrice(flowType+"_0",price);
    }


    /**
     * 这里只需要管定时器
     * @param foreground
     */
    public void onForegroundChanged(boolean foreground){
        //防止事件上传的时候也把时间参数设置了
        if (!timerEnabled){
            return;
        }
        if(foreground){
            startTime = System.currentTimeMillis();
            long remainTime = timerInterval - totalTime;//剩余运行时间多久
            AppLog.logDebug(TAG,"startTime:" + startTime + " totalTime:" + totalTime + " delay:" + remainTime);
            timerHandler.removeMessages(1);
            timerHandler.sendEmptyMessageDelayed(1,remainTime);
        }else {
            // startTime is 0 while paused, so a second background call does not count the same
            // time twice.
            if (startTime > 0){
               long timeDiffer = System.currentTimeMillis() - startTime;
                totalTime += timeDiffer; //计算总得运行时间
                startTime = 0;
            }
            AppLog.logDebug(TAG,"startTime:" + startTime + " totalTime:" + totalTime);
            // Going to the background cancels the pending tick and any planned plan-id retry.
            timerHandler.removeCallbacksAndMessages(null);
            retryHandler.removeCallbacksAndMessages(null);
        }
    }



    public enum PlanType{
        SUC(101),
        EMPTY(102),
        UNSPECIFIED(103);
        /**
         * This number is what setPlanType stores under PLAN_TYPE_KEY and what parse reads back.
         */
        int value;
        PlanType(int value){
            this.value = value;
        }

        public static PlanType parse(int value) {
            PlanType planType = PlanType.UNSPECIFIED;
            switch (value) {
                case 101:
                    planType = PlanType.SUC;
                    break;
                case 102:
                    planType = PlanType.EMPTY;
                    break;
                default:
                    break;
            }
            return planType;
        }
    }

    /**
     * Holds the stored plan fields that loadPlanInfo returns.
     */
    public static class PlanInfo{
        private int planId;
        private int adSrc;
        private long actTime;

        public PlanInfo() {

        }

        public PlanInfo(int planId, int adSrc, long actTime) {
            this.planId = planId;
            this.adSrc = adSrc;
            this.actTime = actTime;
        }

        public int getPlanId() {
            return planId;
        }

        public int getAdSrc() {
            return adSrc;
        }

        public long getActTime() {
            return actTime;
        }

        public void setActTime(long actTime) {
            this.actTime = actTime;
        }

        public void setAdSrc(int adSrc) {
            this.adSrc = adSrc;
        }

        public void setPlanId(int planId) {
            this.planId = planId;
        }
    }

}
