/*
 * Creates requests whose responses are parsed into JSONObject by the shared JsonResponseParser
 * instance.
 */
package com.melnodex.msg.utils.network;

import app.response.JsonResponseParser;

import org.json.JSONObject;

public class HttpRequestFactory {
    public static HttpRequest<JSONObject, JsonResponseParser> create(){
        return new HttpRequest<>(JsonResponseParser.getInstance());
    }
}
