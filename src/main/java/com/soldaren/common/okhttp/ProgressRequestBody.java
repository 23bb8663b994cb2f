/*
 * Wraps a request body so the bytes OkHttp writes during upload are counted and passed, as a
 * running total against the declared length, to a ProgressListener after each write.
 */
package com.soldaren.common.okhttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    protected RequestBody delegate;//实际的待包装请求体
    protected ProgressListener listener;//进度监听器
    protected CountingSink countingSink; //计数用的Sink包装

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unreadable length is reported as -1, which the listener then also receives as the
        // total.
        return -1;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        countingSink = new CountingSink(sink);
        // A fresh CountingSink per writeTo, so a body written twice restarts its count at zero.
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        // Flushing pushes the buffered tail through the counting sink; without it the last bytes
        // would be neither sent nor counted.
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {

        private long totalBytes = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);

            //回调上传接口
            totalBytes += byteCount;
            // The length is asked again on every write, and the listener is called without a null
            // check, so it must be set.
            listener.onProgress(totalBytes, contentLength());
        }
    }

    public interface ProgressListener {
        /**
         * 进度回调
         *
         * @param progress 已经上传的byte数
         * @param total    总共的byte数
         */
        void onProgress(long progress, long total);
    }
}
