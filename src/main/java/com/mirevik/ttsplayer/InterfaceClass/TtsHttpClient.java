/*
 * Client whose postTTS ignores its arguments and never calls the handler; callers can still use
 * the inherited sendSyncPostTTS directly.
 */
package com.mirevik.ttsplayer.InterfaceClass;

import com.alibaba.fastjson.JSONObject;

/**
 * 同步方式的http调用类，postTTS为空实现，不发送任何请求
 */
public class TtsHttpClient extends TTSAbstract {

    @Override
    public void postTTS(String url, JSONObject requestData, String charset, HttpResponseHandler responseHandler) {
    }

    public TtsHttpClient(int connectTimeout, int requestTimeout) {
        super(connectTimeout, requestTimeout);
    }
    public TtsHttpClient() {
        this(8000, 20000);
    }
}
