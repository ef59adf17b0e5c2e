/*
 * HTTP helpers built on HttpURLConnection, plus checks on the device's network state. The text
 * fetchers call the byte fetchers, which open a connection through getHttpConnection with the
 * shared static timeouts. They return null on any status other than 200 and otherwise hand the
 * body to inputStream2ByteArray, which unwraps gzip and reports progress. The static
 * ConnectivityManager must be set by init before isWiFiActive is called, while isNetworkActive
 * calls init itself. Timeouts changed by setTimeOut apply to every later connection.
 */
package com.EvsaRia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.util.ByteArrayBuffer;

public class NetUtils {

    private static final String TAG = "NetUtils";

    public static final String DEF_CODE = "UTF-8";
    /**
     * Cached once by init; isWiFiActive dereferences it without a null check, so init must run
     * first.
     */
    private static ConnectivityManager mConnectManager = null;
    /**
     * Timeouts are in milliseconds, so the defaults are 10 seconds each.
     */
    private static int mConnectTimeOut = 10000;
    private static int mReadTimeOut = 10000;

    /**
     * The callback receives total as the Content-Length, which is -1 when the server sends none,
     * and current as the running count of bytes read.
     */
    public interface NetProgress {
        public void onNetProgress(int total, int current);
    }

    public static void init(Context context) {
        // Only the first context is used; later calls leave the cached manager unchanged.
        if (mConnectManager == null) {
            mConnectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    public static void setTimeOut(int connectTimeOut, int readTimeOut) {
        // Both values must be positive or neither is applied, e.g. setTimeOut(0, 5000) keeps
        // 10000/10000.
        if (connectTimeOut > 0 && readTimeOut > 0) {
            mConnectTimeOut = connectTimeOut;
            mReadTimeOut = readTimeOut;
        }
    }

    public static HttpURLConnection getHttpConnection(String url) throws IOException {
        // A malformed url throws here as MalformedURLException, which is an IOException.
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setConnectTimeout(mConnectTimeOut);
        conn.setReadTimeout(mReadTimeOut);
        return conn;
    }

    public static HttpURLConnection getHttpPostConnection(String url, String charset) throws Exception {
        HttpURLConnection conn = getHttpConnection(url);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);// Post 请求不能使用缓存
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        // The charset only sets a request header; the body bytes are encoded by the caller.
        conn.setRequestProperty("Charset", charset);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
        return conn;
    }

    public static HttpURLConnection getHttpPostConnection(String url) throws Exception {
        return getHttpPostConnection(url, DEF_CODE);
    }

    public static String fetchTextFromPost(String url, String params,
            String charset) throws Exception {
        byte[] content = fetchByteArrayFromPost(url, params);
        // The charset decodes only the response; a non-200 reply becomes an empty string rather
        // than null.
        return content != null ? new String(content, charset) : "";
    }

    public static String fetchTextFromGet(String url, String charset)
            throws Exception {
        byte[] content = fetchByteArrayFromGet(url);
        return content != null ? new String(content, charset) : "";
    }

    public static String fetchTextFromGet(String url) throws Exception {
        byte[] content = fetchByteArrayFromGet(url);
        return content != null ? new String(content, DEF_CODE) : "";
    }

    public static String fetchTextFromPost(String url, String params) throws Exception {
        return fetchTextFromPost(url, params, DEF_CODE);
    }

    public static byte[] fetchByteArrayFromPost(String url, String params, NetProgress progress) throws Exception {
        Log.d(TAG, "fetchByteArrayFromPost, params:"+params);
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        try {
            conn = getHttpPostConnection(url);
            out = new DataOutputStream(conn.getOutputStream());
            // getBytes uses the platform default charset, so params must already be form-encoded
            // text.
            out.write(params.getBytes());
            out.flush();
            // Reading the status sends the request, so the body must be fully written and flushed
            // before this.
            int retCode = conn.getResponseCode();
            int length = conn.getContentLength();
            Log.d(TAG, "retCode:" + retCode + " length:"+length);
            // Any other status, including redirects and 204, yields null.
            if (retCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The Content-Encoding header decides whether the body is gunzipped.
            String code = conn.getContentEncoding();
            return inputStream2ByteArray(conn.getInputStream(), code, progress, length);
        } finally {
            // Runs on both return and exception; an error on closing the output stream is ignored.
            if (conn != null) {
                conn.disconnect();
            }
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static byte[] fetchByteArrayFromPost(String url, String params) throws Exception {
        return fetchByteArrayFromPost(url, params, null);
    }

    public static byte[] fetchByteArrayFromGet(String url) throws Exception {
        HttpURLConnection conn = null;
        try {
            conn = getHttpConnection(url);
            // The header only asks for compression; decoding happens in inputStream2ByteArray.
            conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
            int retCode = conn.getResponseCode();
            int length = conn.getContentLength();
            Log.d(TAG, "fetchByteArrayFromGet, retCode:" + retCode + " length:"+length);
            if (retCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String code = conn.getContentEncoding();
            return inputStream2ByteArray(conn.getInputStream(), code, null, length);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static boolean isWiFiActive() {
        NetworkInfo networkInfo = mConnectManager.getActiveNetworkInfo();
        // The active network's type name is compared against "WIFI", ignoring case.
        if (networkInfo != null && "WIFI".equalsIgnoreCase(networkInfo.getTypeName()))
            return true;
        return false;
    }

    public static boolean isNetworkActive(Context context) {
        boolean isAvailable = false;
        try {
            NetUtils.init(context);
            NetworkInfo activeNetwork = mConnectManager.getActiveNetworkInfo();
            // With no active network the info is null, and the resulting exception is caught
            // below, giving false.
            if (activeNetwork.isAvailable()
                    && activeNetwork.isConnected()) {
                isAvailable = true;
            }
        } catch (Exception e) {
            isAvailable = false;
        }
        return isAvailable;
    }

    public static String inputStream2String(InputStream in, String code) throws IOException {
        return inputStream2String(in, code, DEF_CODE);
    }

    public static String inputStream2String(InputStream in, String code, String defCode) throws IOException {
        BufferedReader r;
        // Gzip is detected by substring, so "x-gzip" also matches.
        if(TextUtils.isEmpty(code) || !code.contains("gzip")) {
            r = new BufferedReader(new InputStreamReader(in, defCode));
        }else {
            r = new BufferedReader(new InputStreamReader(new GZIPInputStream(in), defCode));
        }
        StringBuilder total = new StringBuilder();
        String line;
        try {
            // readLine drops line terminators, so "a\nb" comes back as "ab".
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
        } finally {
            r.close();
        }
        return total.toString();
    }

    public static byte[] inputStream2ByteArray(InputStream in, String code, NetProgress progress, int length) throws IOException {
        if (in == null)
            return null;
        // When gzipped, length still reflects the compressed Content-Length, while current counts
        // decompressed bytes.
        if (!TextUtils.isEmpty(code) && code.contains("gzip")) {
            in = new GZIPInputStream(in);
        }
        long start = System.currentTimeMillis();
        // Reads in 20 KB chunks; the buffer grows past its initial capacity as needed.
        int buffsize = 1024 * 20;
        ByteArrayBuffer baf = new ByteArrayBuffer(buffsize);
        byte[] buffer = new byte[buffsize];
        int len = 0;
        int current = 0;
        try {
            while ((len = in.read(buffer)) != -1) {
                baf.append(buffer, 0, len);
                current += len;
                if (progress != null) {
                    // Fires after every read, e.g. a 50,000-byte body read in full chunks reports
                    // 20480, 40960, then 50000; reads may return fewer bytes.
                    progress.onNetProgress(length, current);
                }
            }
        } finally {
            if (in != null) {
                // Closing a gzip wrapper also closes the connection stream beneath it.
                in.close();
            }
        }
        long end = System.currentTimeMillis();
        Log.d(TAG, "inputStream2ByteArray:" + (end - start));
        // An empty body gives a zero-length array, not null.
        return baf.toByteArray();
    }
}
