/*
 * Runs each TTS POST on its own daemon thread and lets only the most recent request reach the
 * player. request increments a shared version counter, queues the message, starts a RequestThread
 * carrying that version and clears the player's stop flag. The thread compares its version with
 * the counter at several points and drops its work once a newer request exists. A body that is not
 * JSON goes to TTSPlayTask.playStream as audio. A JSON body and each caught failure are reported
 * through the request's HttpResponseHandler.
 */
package com.mirevik.ttsplayer.remotecall;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirevik.ttsplayer.InterfaceClass.TTSAbstract;
import com.mirevik.ttsplayer.TTSPlayRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 功能：消息深度队列处理类
 */
public enum HttpRequestTask {
    /**
     * Single instance. All requests share one queue and one version counter.
     */
    instance;
    /**
     * Holds a message from request until its thread starts. Each RequestThread removes its own
     * message, so the deque only holds requests whose thread has not yet run.
     */
    private final LinkedBlockingDeque<HttpRequest> httpRequestsDeque = new LinkedBlockingDeque<>();
    /**
     * The latest value marks the only request whose response may still be used. Example: two quick
     * calls leave it at 2, so the thread holding version 1 returns at its next check.
     */
    private AtomicLong version=new AtomicLong(0);
    public static void sendRequest(String url, JSONObject json, TTSPlayRes ttsPlayRes,
                                   TTSCallback callback, TTSCallback.HttpResponseHandler responseHandler){
        instance.request(url,json,ttsPlayRes,callback,responseHandler);
    }
    private class HttpRequest {
        private String url;
        private JSONObject json;
        private TTSPlayRes ttsPlayRes;
        private TTSCallback callback;
        private TTSCallback.HttpResponseHandler responseHandler;
        private HttpRequest(String url, JSONObject json, TTSPlayRes ttsPlayRes,
                            TTSCallback callback, TTSCallback.HttpResponseHandler responseHandler) {
            this.url = url;
            this.json = json;
            this.ttsPlayRes = ttsPlayRes;
            this.responseHandler = responseHandler;
            this.callback = callback;
        }
    }
    public void request(String url, JSONObject json, TTSPlayRes ttsPlayRes,
                        TTSCallback callback, TTSCallback.HttpResponseHandler responseHandler) {
        try {
            // Incremented before the new thread exists, so every older thread sees a mismatch from
            // here on.
            long ver=version.incrementAndGet();
            // Each thread is handed its own message, so it sends the text of its own version.
            HttpRequest message = new HttpRequest(url,json,ttsPlayRes,callback,responseHandler);
            httpRequestsDeque.put(message);
            Thread t=new RequestThread(ver,message);
            t.setDaemon(true);
            t.start();
            // Undoes the TTSPlayTask.stop that PostTTSVoice.sendTts calls just before this.
            // Without it, playStream would refuse the new audio.
            TTSPlayTask.setCanPlay();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private class RequestThread extends Thread{
        private long ver;
        private HttpRequest message;
        private RequestThread(long ver,HttpRequest message){
            this.ver=ver;
            this.message=message;
        }
        /**
         * Delegates to the platform default verifier, so host checking matches an unmodified HTTPS
         * connection.
         */
        final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
        protected HttpURLConnection createHttpInstance(String httpUrl) throws IOException {
            URL url = new URL(httpUrl);
            HttpURLConnection con;
            if (url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https;
                https = (HttpsURLConnection) url.openConnection();
                https.setHostnameVerifier(HOSTNAME_VERIFIER);
                con = https;
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            // The caching set here is switched off again in sendSyncPostTTS before connecting.
            con.setUseCaches(true);
            con.setDefaultUseCaches(true);
            return con;
        }
        /**
         * Returns the whole response body, or null when a newer request superseded this one at any
         * check. I/O errors while connecting or writing become ConnectException, errors while
         * reading become TimeoutException, and a non-200 status becomes HttpResponseError.
         */
        public byte[] sendSyncPostTTS(HttpURLConnection urlConnection, JSONObject content,
                                      String charset)
                throws ConnectException, TimeoutException, TTSAbstract.HttpResponseError {
            OutputStream os = null;
            InputStream inputStream = null;
            ByteArrayOutputStream swapStream = null;
            long timecount=System.nanoTime();
            long readTime;
            try {
                urlConnection.setDoOutput(true); // Triggers POST.
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);
                try {
                    urlConnection.setRequestMethod("POST");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Charsert", charset);
                // Connecting may take up to 8 s and each read up to 20 s. Exceeding either raises
                // an IOException, which is mapped to ConnectException or TimeoutException below.
                urlConnection.setConnectTimeout(8000);
                urlConnection.setReadTimeout(20000);
                try {
                    urlConnection.connect();
                    // a newer request has replaced this one
                    if(ver!=version.get()){
                        return null;
                    }
                    os = urlConnection.getOutputStream();
                    os.write(content.toJSONString().getBytes(charset));
                    os.flush();
                } catch (IOException e) {
                    throw new ConnectException(e.getMessage());
                }

                try {
                    int responseCode = urlConnection.getResponseCode();
                    if(ver!=version.get()){
                        return null;
                    }
                    // A non-200 status ends the call before any body is read.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new TTSAbstract.HttpResponseError(urlConnection.getResponseCode(),
                                urlConnection.getResponseMessage());
                    }
                    swapStream = new ByteArrayOutputStream(1024);
                    inputStream = urlConnection.getInputStream();
                    byte[] buff = new byte[1024];
                    int rc = 0;

                    // Reads in 1 KB chunks until end of stream and checks the version before each
                    // write, so a superseded download stops after at most one more chunk.
                    while ((rc = inputStream.read(buff, 0, buff.length)) != -1) {
                        if(ver!=version.get()){
                            return null;
                        }
                        swapStream.write(buff, 0, rc);
                    }
                    // The elapsed time is in nanoseconds, so dividing by 1,000,000 logs
                    // milliseconds; for example, 1,500,000,000 ns logs 1500.
                    readTime=System.nanoTime()-timecount;
                    Log.i("请求时长>>>>>>>>>>: ", "本次http(" + urlConnection.getURL().toString()
                            + ")获取应答数据时间，用时为（ms）=" +readTime/1000000);
                    return swapStream.toByteArray();
                } catch (IOException e) {
                    throw new TimeoutException(e.getMessage());
                }
            } finally {
                // Each stream is closed on its own and close errors are ignored, so one failing
                // close does not skip the others.
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ex) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                    }
                }
                if (swapStream != null) {
                    try {
                        swapStream.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            try {
                // Its own request was queued before the thread started.
                httpRequestsDeque.remove(message);
                // A thread superseded before it ran returns without opening a connection.
                if(message==null||ver!=version.get()){
                    return;
                }
                HttpURLConnection urlConnection = createHttpInstance(message.url);
                // buffer is null when a version check inside sendSyncPostTTS found a newer
                // request.
                byte[] buffer=sendSyncPostTTS(urlConnection,message.json, "UTF-8");
                try {
                    // a JSON answer is an error report from the server, otherwise it is audio data
                    JSONObject jsonObject=JSON.parseObject(new String(buffer,"UTF-8"));
                    message.responseHandler.onFailed(jsonObject.getIntValue("code"),
                            jsonObject.getString("message"));
                    return;
                } catch (Exception e) {
                    // Reached when the body is not valid JSON, or when buffer is null, because new
                    // String throws on null. A null or empty buffer is reported through onSuccess
                    // with code 10; any other bytes are treated as audio.
                    if(buffer==null||buffer.length<1){
                        message.responseHandler.onSuccess(10,"获取音频流失败");
                        return;
                    }
                    // Last check before handing audio to the player, since a newer request may
                    // have started after the download ended.
                    if(ver!=version.get()){
                        return;
                    }
                    TTSPlayTask.playStream(buffer,message.ttsPlayRes);
                }

            } catch (ConnectException e) {
                e.printStackTrace();
                message.responseHandler.onConnectedTimeout();
            } catch (TimeoutException e) {
                e.printStackTrace();
                message.responseHandler.onRequestTimeout();
            } catch (TTSAbstract.HttpResponseError e) {
                e.printStackTrace();
                message.responseHandler.onFailed(e.getStatusCode(), e.getStatusText());
            } catch (Exception e) {
                e.printStackTrace();
                message.responseHandler.onThrowable(e);
            }
        }
    }
}
