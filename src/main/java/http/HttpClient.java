/*
 * Sends form POSTs synchronously through one shared OkHttpClient with 15-second connect and read
 * timeouts. The status, the body bytes and any failure are folded into a Response instead of being
 * thrown.
 */
package http;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Blocking form POSTs. Call it off the main thread.
 */
public class HttpClient {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /** Posts the fields as a form; never null, failures are in the Response. */
    public Response post(String url, List<NameValue> fields) {
        Response response = new Response();
        FormBody.Builder form = new FormBody.Builder();
        if (fields != null) {
            for (NameValue field : fields) {
                // A null value is sent as an empty field instead of being passed to the form
                // builder.
                form.add(field.getName(), field.getValue() == null ? "" : field.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // try-with-resources closes the answer after its body has been read in full. A non-2xx
        // answer keeps its status and body, and its reason phrase becomes errorMessage.
        try (okhttp3.Response answer = CLIENT.newCall(request).execute()) {
            response.status = answer.code();
            response.data = answer.body() != null ? answer.body().bytes() : null;
            if (!answer.isSuccessful()) {
                response.errorMessage = answer.message();
            }
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException covers a url the request builder rejects. status stays 0
            // here, so isSuccess returns false.
            response.errorMessage = "网络请求失败";
            response.detail = e.toString();
        }
        return response;
    }
}
