/*
 * Provides no-op start and stop hooks and the handler interface HttpRequestTask reports each
 * request outcome through: success or failure with a code and message, connect and read timeouts,
 * and other exceptions.
 */
package com.mirevik.ttsplayer.remotecall;

/**
 * 功能：TTS回调类
 */
public abstract class TTSCallback {
    public void start(){
    }
    public void stop(){
    }
    /**
     * HttpRequestTask reports outcomes through this handler.
     */
    public interface HttpResponseHandler {
        /**
         * 请求成功
         */
        void onSuccess(int code, String message);
        /**
         * 请求结束，并返回消息
         */
        void onFailed(int code, String message);
        /**
         * 连接超时
         */
        void onConnectedTimeout();
        /**
         * 请求超时
         */
        void onRequestTimeout();
        /**
         * 未知异常
         */
        void onThrowable(Throwable e);
    }
}
