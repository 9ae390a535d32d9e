/*
 * Base for the JSON-over-HTTP clients that post text-to-speech requests. Loading the class runs a
 * one-time setup: it sets keep-alive system properties, installs a process-wide cookie manager,
 * and tries to install a TLS socket factory whose trust manager defers server checks to the
 * platform's default trust store. createHttpClient picks the subclass that implements postTTS. The
 * asynchronous subclass opens a connection with createHttpInstance and hands it to
 * sendSyncPostTTS, which writes the JSON body, reads the whole response and turns each failure
 * stage into a distinct exception. Timeouts are fixed per instance at construction and applied to
 * each connection it sends.
 */
package com.mirevik.ttsplayer.InterfaceClass;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * http调用的基类
 */
public abstract class TTSAbstract {

    /**
     * Callback packaged on the background thread and run later by TTSAsync when the AsyncTask
     * result is delivered; it adds nothing to Runnable.
     */
    protected interface EventHandle extends Runnable {
    }

    static {
        // Runs when the class is first initialized, so the process-wide settings are applied
        // before the first client is created.
        TTSAbstract.trustPlatformHosts();
    }

    /**
     * Marks completed setup: trustPlatformHosts returns early once this is non-null, and it is
     * assigned only after the TLS context has been installed without an exception.
     */
    private static Object initObj;

    // checks host names with the platform's verifier, taken before this class could set a default
    final static HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        private final HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return platform.verify(hostname, session);
        }
    };
    /**
     * Becomes the process's default CookieHandler, so HttpURLConnection stores cookies from
     * responses in it and resends them on later requests.
     */
    private static CookieManager cookieManager;


    /**
     * Milliseconds allowed to open the connection, passed to setConnectTimeout in sendSyncPostTTS;
     * 0 there means no limit.
     */
    protected final int connectTimeout;
    /**
     * Milliseconds allowed for each blocking read of the response, passed to setReadTimeout; it
     * limits the wait for data on any one read, not the whole transfer.
     */
    protected final int requestTimeout;

    protected TTSAbstract(int connectTimeout, int requestTimeout) {
        this.connectTimeout = connectTimeout;
        this.requestTimeout = requestTimeout;
    }

    /**
     * true gives TTSAsync, which sends on a background thread and reports through the handler;
     * false gives TtsHttpClient, whose postTTS sends nothing.
     */
    public static TTSAbstract createHttpClient(boolean async,
                                               int connectTimeout, int requestTimeout) {
        return async ? new TTSAsync(connectTimeout, requestTimeout)
                : new TtsHttpClient(connectTimeout, requestTimeout);
    }

    /**
     * Same choice, but with each subclass's default timeouts of 8000 ms to connect and 20000 ms to
     * read.
     */
    public static TTSAbstract createHttpClient(boolean async) {
        return async ? new TTSAsync() : new TtsHttpClient();
    }

    /**
     * 创建httpURLConnection对象
     *
     * @param url 完整的url地址
     * @return 返回HttpURLConnection对象
     * @throws IOException
     */
    protected HttpURLConnection createHttpInstance(String url)
            throws IOException {
        // A malformed URL throws MalformedURLException here, an IOException, which TTSAsync
        // reports through onThrowable.
        URL url2 = new URL(url);
        HttpURLConnection httpConnection;

        String protocol = url2.getProtocol();
        // The protocol is lowercased first, so an upper-case scheme also takes this branch; the
        // verifier is set on the connection itself rather than relying on the class-wide default.
        if (protocol.toLowerCase().equals("https")) {
            HttpsURLConnection https = (HttpsURLConnection) url2
                    .openConnection();
            https.setHostnameVerifier(HOSTNAME_VERIFIER);
            httpConnection = https;
        } else {
            httpConnection = (HttpURLConnection) url2.openConnection();
        }
        // 使用缓存机制
        httpConnection.setUseCaches(true);
        // setDefaultUseCaches changes the default for connections opened afterwards, not just this
        // one; sendSyncPostTTS turns caching off again for its own POST.
        httpConnection.setDefaultUseCaches(true);
        return httpConnection;
    }

    @SuppressLint("NewApi")
    @TargetApi(9)
    public static void responseUpdateCookieHttpURL(CookieStore cookieStore) {
        List<HttpCookie> list = cookieStore.getCookies();
        HashMap<String, String> sCookies = null;
        if (sCookies == null) {
            sCookies = new HashMap<String, String>();
        }
        // A later cookie with the same name overwrites an earlier one in the map.
        for (int i = 0; i < list.size(); i++) {
            HttpCookie httpCookie = list.get(i);
            String key = httpCookie.getName();
            String value = httpCookie.getValue();
            if (sCookies.size() != 0 && !value.equals(sCookies.get(key))) {
            }
            sCookies.put(key, value);
        }
    }

    /**
     * Servers are trusted only with a certificate chain that the platform trusts
     */
    @SuppressLint("NewApi")
    private static synchronized void trustPlatformHosts() {
        // Guards against repeating the setup; the method is synchronized, so two callers cannot
        // both pass this check.
        if (TTSAbstract.initObj != null) {
            return;
        }
        // Lets HttpURLConnection keep at most one idle connection per destination open for reuse.
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.maxConnections", "1");

        // Create a trust manager that validates certificate chains against the platform's trusted roots
        TrustManager[] trustPlatformCerts = new TrustManager[]{new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                Log.i("trustPlatformHosts", "checkClientTrusted");

            }

            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                Log.i("trustPlatformHosts", "checkServerTrusted");
                try {
                    // Builds the platform's default trust managers from the system trust store
                    // (null KeyStore) on each check and delegates to the first one, so a chain
                    // passes only if the platform accepts it; a rejection throws
                    // CertificateException and ends the handshake.
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
                } catch (NoSuchAlgorithmException | KeyStoreException e) {
                    // Lookup failures are wrapped so that the handshake fails instead of the chain
                    // going unchecked.
                    throw new CertificateException(e);
                }

            }
        }};
        // The cookie manager is installed before the TLS attempt, so it stays in place even if the
        // TLS setup below throws.
        TTSAbstract.cookieManager = new CookieManager();
        CookieHandler.setDefault(TTSAbstract.cookieManager);

        try {
            // The trust manager array goes into a TLS context whose socket factory becomes the
            // default for HttpsURLConnection instances created after this point.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustPlatformCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(HOSTNAME_VERIFIER);
            TTSAbstract.initObj = new Object();
        } catch (Exception e) {
            // Any failure here is only printed and leaves initObj null.
            e.printStackTrace();
        }

    }

    /**
     * 发送http post请求，使用json的数据格式进行请求，编码默认为utf-8
     *
     * @param url             请求的地址
     * @param requestData     传递的json请求数据.
     * @param responseHandler 服务器返回的结果
     */
    public void postTTS(String url,
                        JSONObject requestData,
                        HttpResponseHandler responseHandler) {
        this.postTTS(url, requestData, "utf-8", responseHandler);
    }

    /**
     * 发送http post请求，使用json的数据格式进行请求
     *
     * @param url             请求的地址
     * @param requestData     传递的json请求数据
     * @param charset         提交及返回的编码
     * @param responseHandler 服务器返回的结果
     */
    public abstract void postTTS(String url,
                                 JSONObject requestData,
                                 String charset,
                                 HttpResponseHandler responseHandler);


    /**
     * 同步发送json的post请求
     *
     * @param httpURLConnection 已创建的连接对象
     * @param requestData       传递的json请求数据
     * @param charset           提交的编码
     * @return 返回服务器的原始数据
     * @throws ConnectException
     * @throws TimeoutException
     * @throws HttpResponseError
     */
    public byte[] sendSyncPostTTS(HttpURLConnection httpURLConnection,
                                  JSONObject requestData,
                                  String charset)
            throws ConnectException, TimeoutException, HttpResponseError {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayInputStream = null;

        OutputStream outputStream = null;

        // Output must be enabled before connect() for getOutputStream to work; caching is turned
        // off so that each POST reaches the server.
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setUseCaches(false);
        try {
            // setRequestMethod throws only ProtocolException here; such a failure is printed and
            // sending goes on.
            httpURLConnection.setRequestMethod("POST");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Charsert", charset);
        httpURLConnection.setConnectTimeout(connectTimeout);
        httpURLConnection.setReadTimeout(requestTimeout);
        byte[] rt = null;
        // The start time is taken before connecting, so the logged duration covers connect, upload
        // and download.
        long long_time = System.nanoTime();
        try {
            try {
                // Any IOException while connecting or writing the body becomes ConnectException,
                // which TTSAsync reports as a connect timeout even when the cause was something
                // else.
                httpURLConnection.connect();
                outputStream = httpURLConnection.getOutputStream();
                // The body is the JSON text encoded in the given charset; an unknown charset name
                // throws UnsupportedEncodingException, an IOException, so it also ends up as
                // ConnectException.
                outputStream.write(requestData.toJSONString().getBytes(charset));
                outputStream.flush();
            } catch (IOException e) {
                throw new ConnectException(e.getMessage());
            }

            try {
                // 处理服务器异常
                if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new HttpResponseError(httpURLConnection.getResponseCode(), httpURLConnection.getResponseMessage());
                }

                byteArrayInputStream = new ByteArrayOutputStream(1024);
                inputStream = httpURLConnection.getInputStream();
                byte[] datas = new byte[1024];
                int n = -1;
                // Copies the stream in chunks of up to 1024 bytes until read returns -1; a
                // 2500-byte body arrives as 1024, 1024 and 452 bytes.
                while ((n = inputStream.read(datas, 0, datas.length)) != -1) {
                    byteArrayInputStream.write(datas, 0, n);
                }
                // Converts elapsed nanoseconds to milliseconds by dividing by 1,000,000, so
                // 250,000,000 ns is logged as 250.
                long_time = (System.nanoTime() - long_time) / (1000 * 1000);
                String time = "本次http(" + httpURLConnection.getURL().toString() + ")获取应答数据时间，用时为（ms）=" + long_time;
                Log.i("请求时长>>>>>>>>>>: ", time);

                rt = byteArrayInputStream.toByteArray();
            } catch (IOException e) {
                // An IOException while reading the status or the body, including a read timeout,
                // becomes TimeoutException.
                throw new TimeoutException(e.getMessage());
            }

        } finally {
            // Streams are closed quietly so that a close failure cannot replace an exception
            // already being thrown; disconnecting the connection is left to the caller.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception e) {
                }
            }
        }
        // On success this holds the full body, or an empty array for an empty body; each failure
        // path throws instead of returning.
        return rt;
    }

    /**
     * 供post请求对象的服务器对象接口定义
     */
    public interface HttpResponseHandler {
        /**
         * 请求成功
         *
         * @param rt 服务器返回的原始数据
         */
        public void onSuccess(byte[] rt);

        /**
         * 请求失败
         *
         * @param statusCode   http状态码
         * @param responseBody http状态描述
         */
        public void onFailed(int statusCode, String responseBody);

        /**
         * 连接服务器超时
         */
        public void onConnectedTimeout();

        /**
         * 发送请求超时
         */
        public void onRequestTimeout();

        /**
         * 其它异常发生
         *
         * @param throwable 发生的异常
         */
        public void onThrowable(Throwable throwable);

    }


    /**
     * Carries the HTTP status code and reason phrase of a non-200 reply; the phrase is also the
     * exception message.
     */
    @SuppressWarnings("serial")
    public static class HttpResponseError extends Exception {

        private final String statusText;
        private final int statusCode;

        public HttpResponseError(int statusCode, String statusText) {
            super(statusText);
            this.statusCode = statusCode;
            this.statusText = statusText;
        }

        public final int getStatusCode() {
            return statusCode;
        }

        public final String getStatusText() {
            return statusText;
        }

    }

    public static class Param {
        private final String name;
        private final String value;

        /**
         * Flattens a multi-valued map into one Param per value, in map iteration order;
         * {"a":["1","2"]} gives (a,1),(a,2), an empty map gives an empty list and a null map gives
         * null.
         */
        public static List<Param> map2ParamList(Map<String, List<String>> params) {
            List<Param> rt = null;
            if (params != null) {
                rt = new ArrayList<Param>(params.size());
                for (Map.Entry<String, List<String>> en : params.entrySet()) {
                    String name = en.getKey();
                    for (String v : en.getValue()) {
                        rt.add(new Param(name, v));
                    }
                }
            }
            return rt;
        }

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

    }
}
