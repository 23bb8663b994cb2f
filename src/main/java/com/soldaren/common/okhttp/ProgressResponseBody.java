/*
 * Counts bytes as a response body is read and turns them into download events for the callback
 * registered under the body's URL. The callback is looked up once at construction; each read
 * passes the running total to notifyProgress, which sends onDownloadStart, whole-percent
 * onProgress updates and onComplete, keeping the last percent per URL in
 * DownloadProgressRegistry.progressValues.
 */
package com.soldaren.common.okhttp;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private String url;
    private ResponseBody responseBody;
    private BufferedSource bufferedSource;
    private DownloadProgressRegistry.ProgressCallback listener;

    public ProgressResponseBody(String url, ResponseBody responseBody) {
        this.url = url;
        this.responseBody = responseBody;
        // Null when nothing was registered for this url, in which case every notification is
        // skipped.
        listener = DownloadProgressRegistry.listeners.get(url);
    }

    /**
     * 进度回调
     *
     * @param totalBytesRead 已读取的byte数
     * @param totalBytes 全文长度
     */
    private void notifyProgress(String url, long totalBytesRead, long totalBytes) {
        if (listener == null) {
            return;
        }

        Map<String, Integer> progressValues = DownloadProgressRegistry.progressValues;
        Integer lastProgress = progressValues.get(url);
        // No stored percent means nothing has been reported yet for this url, so start is
        // announced first.
        if (lastProgress == null) {
            listener.onDownloadStart();
        }

        // At end of stream totalRead is set to totalBytes, so this branch always fires on the
        // final read. With an unknown length (-1) only the end of stream counts as complete.
        if (totalBytesRead == totalBytes) {
            listener.onComplete();
            // Drops the callback and stored percent for the url; nulling the field keeps any later
            // reads of this body silent.
            DownloadProgressRegistry.unregister(url);
            listener = null;
            return;
        }
        // Without a known length there is no percentage to report.
        if (totalBytes < 0) {
            return;
        }

        // Truncates toward zero, e.g. 1023 of 2048 bytes gives 49.95 and reports 49.
        int progress = (int) (totalBytesRead * 100f / totalBytes);
        if (lastProgress == null || progress != lastProgress) { // 进度有变化，则回调
            listener.onProgress(progress);
            progressValues.put(url, progress);
        }
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built on the first call and reused, so repeated source() calls share one counting
        // wrapper and one running total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new CountingSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private class CountingSource extends ForwardingSource {
        long totalRead = 0;

        CountingSource(Source delegate) {
            super(delegate);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long bytesRead = super.read(sink, byteCount);

            long totalBytes = responseBody.contentLength();
            if (bytesRead == -1) {
                // At end of stream the total is forced to the content length, -1 when unknown, so
                // notifyProgress sees both values equal.
                totalRead = totalBytes;
            } else {
                totalRead += bytesRead;
            }

            notifyProgress(url, totalRead, totalBytes);

            return bytesRead;
        }
    }
}
