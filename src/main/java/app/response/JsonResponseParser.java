/*
 * Turns raw response bytes into JSONObject values and back, through one shared instance from
 * getInstance. parseResponse strips a trailing script fragment, decodes the text with
 * PayloadEncoder.decryptSafe, parses it and copies sign and retCode into a ResponseWrapper; parse
 * only parses the plain text; serialize writes the object's string form as bytes.
 */
package app.response;

import com.melnodex.msg.utils.JsonHelper;
import com.melnodex.msg.utils.PayloadEncoder;
import com.melnodex.msg.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser implements ResponseParser<JSONObject> {

    private static JsonResponseParser instance = new JsonResponseParser();

    public static JsonResponseParser getInstance() {
        return instance;
    }

    private JsonResponseParser() {

    }

    @Override
    public ResponseWrapper<JSONObject> parseResponse(byte[] responseStr) {
        ResponseWrapper<JSONObject> wrapper = new ResponseWrapper<JSONObject>();
        // Bytes are decoded with the platform default charset; empty text yields null instead of a
        // wrapper.
        String responseStrData = new String(responseStr);
        if (StringUtils.isEmpty(responseStrData)) {
            return null;
        }
        try {
            // 截掉响应末尾附带的 <script 部分
            int scriptIndex = responseStrData.indexOf("<script");
            // The check is > 0, so text that starts with <script is kept whole; for
            // {"a":1}<script... the index is 7 and only {"a":1} remains.
            if (scriptIndex > 0) {
                responseStrData = responseStrData.substring(0, scriptIndex);
            }
            responseStrData = PayloadEncoder.decryptSafe(responseStrData);
        } catch (Exception e) {
        }
        // If trimming or decoding throws, parsing goes on with the text as it stood before the
        // failing step.
        try {
            JSONObject jsonObject = new JSONObject(responseStrData);
            wrapper.data = jsonObject;
            wrapper.sign = JsonHelper.optString(jsonObject, "sign", "");
            // Passes "" and 200 as the fallbacks for sign and retCode.
            wrapper.retCode = JsonHelper.optInt(jsonObject, "retCode", 200);
        } catch (JSONException e) {
            // Invalid JSON still returns the wrapper, with data null, sign null and retCode 0.
            wrapper.sign = null;
        } catch (Exception e) {
        }
        return wrapper;
    }

    @Override
    public JSONObject parse(byte[] responseStr) {
        String responseStrData = new String(responseStr);
        if (StringUtils.isEmpty(responseStrData)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseStrData);
            return jsonObject;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public byte[] serialize(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            return jsonObject.toString().getBytes();
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

}
