/*
 * Helpers for URLConnection: one copies a header map onto the request, and the other reads the
 * whole response into a UTF-8 string. readResponseBody logs most failures and returns null, but
 * lets a SocketTimeoutException propagate to the caller.
 */
package app.util;

import android.text.TextUtils;

import app.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.util.Map;

public final class HttpUtils {

    /**
     * httpヘッダを追加する
     *
     * @param connection 対象コネクション
     * @param headers    httpヘッダ
     */
    public static void addRequestHeaders(URLConnection connection, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Null entries and empty or null keys are skipped, and a null value is sent as an
                // empty string. addRequestProperty appends, so a key that is already present keeps
                // its earlier values too.
                if (entry == null) {continue;}
                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {continue;}
                String value = entry.getValue() != null ? entry.getValue() : "";
                connection.addRequestProperty(key, value);
            }
        }
    }

    /**
     * URLConnectionから取得したデータをByteArrayOutputStreamを介して
     * Stringに変換する
     *
     * @param connection コネクション
     * @return 取得したレスポンスデータ
     */
    public static String readResponseBody(URLConnection connection) throws SocketTimeoutException {
        if (null == connection) {return null;}
        InputStream inputStream = null;
        ByteArrayOutputStream bufForReadFile = null;
        String resultForReadFile = null;
        try {
            // Connecting and HTTP errors surface here. Any of them other than a timeout ends in
            // the log and a null return.
            inputStream = connection.getInputStream();
            bufForReadFile = new ByteArrayOutputStream();
            final int ENTRY_MAX_SIZE = 8 * 1024;
            byte[] buff = new byte[ENTRY_MAX_SIZE];
            int readBytes;
            // Reads in 8 KB chunks until the end of the stream. The output buffer grows to hold
            // the whole body, so memory use follows the response size.
            while ((readBytes = inputStream.read(buff)) != -1) {
                if (readBytes > 0) {bufForReadFile.write(buff, 0, readBytes);}
            }
            // Always decodes as UTF-8, whatever charset the response declares.
            resultForReadFile = new String(bufForReadFile.toByteArray(), "UTF-8");
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            Logger.error("" + e);
        } finally {
            // These closes also run after a timeout is rethrown, so the input stream is released
            // on that path as well.
            if (null != bufForReadFile) {
                try {bufForReadFile.close();} catch (IOException e) {Logger.error("IOException");}
            }
            if (null != inputStream) {
                try {inputStream.close();} catch (IOException e) {Logger.error("IOException");}
            }
        }
        return resultForReadFile;
    }

}
