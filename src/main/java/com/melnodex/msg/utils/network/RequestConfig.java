/*
 * Mutable holder for one HTTP request's settings: URL, form parameters or JSON body, headers,
 * cache key, expiry and an interval value. computeCacheKey returns the explicit cache key when one
 * is set; otherwise it returns an MD5 hash of the URL followed by each parameter name and value in
 * list order.
 */
package com.melnodex.msg.utils.network;

import android.text.TextUtils;

import http.NameValue;

import com.melnodex.msg.utils.ExpireTime;
import com.melnodex.msg.utils.HashUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RequestConfig {
    private String url;
    private String stamp;
    private List<NameValue> postData;
    private JSONObject postJson;
    /**
     * Together with expireValue, the default expiry is one unit of ExpireTime.DAY.
     */
    private int expireGranularity = ExpireTime.DAY;
    private int expireValue = 1;
    private String cacheKey;
    private int interval = 0;
    private HashMap<String,String> headers = null;

    public String getCacheKey() {
        return cacheKey;
    }

    public int getExpireGranularity() {
        return expireGranularity;
    }

    public int getExpireValue() {
        return expireValue;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Parameter order matters, because the same pairs in another order give a different key.
     * Example: url "u" with pairs (a,1) and (b,2) hashes the string "ua1b2".
     */
    public String computeCacheKey(){
        String cacheKey = getCacheKey();
        // Null and empty keys both count as unset and fall through to hashing.
        if(cacheKey != null && !TextUtils.isEmpty(cacheKey)){
            return cacheKey;
        }
        // The URL must be set before this is called, because the StringBuilder String constructor
        // throws on null.
        StringBuilder sb = new StringBuilder(getUrl());
        // postJson is not part of the hash, so requests that differ only in their JSON body get
        // the same key unless a cache key is set.
        if(getPostData() != null){
            for(NameValue nv:getPostData()){
                sb.append(nv.getName());
                sb.append(nv.getValue());
            }
        }
        return HashUtils.md5(sb.toString());
    }

    public List<NameValue> getPostData() {
        return postData;
    }

    public JSONObject getPostJson() {
        return postJson;
    }

    public String getStamp() {
        return stamp;
    }

    public String getUrl() {
        return url;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setExpireGranularity(int expireGranularity) {
        this.expireGranularity = expireGranularity;
    }

    public void setExpireValue(int expireValue) {
        this.expireValue = expireValue;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setPostData(List<NameValue> postData) {
        this.postData = postData;
    }

    public void setPostJson(JSONObject postJson) {
        this.postJson = postJson;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
