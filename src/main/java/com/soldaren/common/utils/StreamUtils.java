package com.soldaren.common.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 输入输出流操作
 */
public class StreamUtils {

    /**
     * close io
     *
     * @param closeables closeable
     */
    public static void closeQuietly(Closeable... closeables) {
        // A null array and null entries are skipped. A failed close is logged and the remaining
        // ones are still closed.
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * read inputStream and close it
     *
     * @param fileInputStream in
     * @return String
     */
    public static String readText(InputStream fileInputStream) {
        // Always closes the stream. Line breaks are dropped.
        return readLines(fileInputStream, true);
    }

    /**
     * readBytes as String
     *
     * @param inputStream in
     * @param size        读取buffer大小
     * @param close       是否关闭流
     * @return String
     */
    public static String readBytesAsString(InputStream inputStream, int size, boolean close) {
        // Decodes with the platform default charset.
        String line = null;
        try {
            byte[] buffer = new byte[size];

            // Makes a single read of at most size bytes. It can return less than the stream holds,
            // and returns null for an empty stream or an error.
            int len = inputStream.read(buffer);
            if (len > 0) {
                line = new String(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // When close is false, the caller still owns the stream and must close it.
            if (close) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return line;
    }

    /**
     * 按行读取输入流（不保留换行符）
     *
     * @param inputStream in
     * @param close       是否关闭流
     * @return String
     */
    public static String readLines(InputStream inputStream, boolean close) {
        StringBuilder sb = new StringBuilder();
        try {
            // Decodes with the default charset. Only the input stream is closed, and only when
            // close is true.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String temp;
            while ((temp = reader.readLine()) != null) {
                // Line breaks are not kept: "a\nb" becomes "ab".
                sb.append(temp);
            }
        } catch (Exception e) {
            // On error, the text read so far is returned.
            e.printStackTrace();
        } finally {
            if (close) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * read as bytes
     *
     * @param inputStream input stream
     * @return bytes
     * @throws IOException exception
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // Reads to end of stream in 4 KB chunks. It does not close the stream, and IOException
        // reaches the caller.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];

        int n;
        while (-1 != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
        }

        return outputStream.toByteArray();
    }

}
