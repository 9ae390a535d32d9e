/*
 * Builds a JSON synthesis request from the stored credentials, language, speaker and text. It then
 * stops any playback in progress and passes the request to HttpRequestTask, adapting that task's
 * handler callbacks onto the caller's TTSPlayRes. The settings are static, so each constructor
 * call replaces the values that every instance sends.
 */
package com.mirevik.ttsplayer.TtsPlayer;

import android.media.AudioTrack;

import com.alibaba.fastjson.JSONObject;
import com.mirevik.ttsplayer.TTSPlayRes;
import com.mirevik.ttsplayer.remotecall.HttpRequestTask;
import com.mirevik.ttsplayer.remotecall.TTSCallback;
import com.mirevik.ttsplayer.remotecall.TTSPlayTask;

/**
 * 功能：post TTS合成请求
 */
public class PostTTSVoice {
    private static String url,appKey,appSecret,speaker;
    private static AudioTrack audioTrack=null;
    private static String TAG="音频播放>>>>>>:";
    private static String TTSTAG="TTS>>>>>>>>>>>:";
    private long systime=0;
    public PostTTSVoice(String url, String appKey, String appSecret, String speaker) {
        PostTTSVoice.url = url;
        PostTTSVoice.appKey = appKey;
        PostTTSVoice.appSecret = appSecret;
        PostTTSVoice.speaker = speaker;
    }
    public static void stop(){
        TTSPlayTask.stop();
    }
    public void sendTts(String lang, String content, final TTSPlayRes ttsPlayRes)  {
        systime=System.nanoTime();
        JSONObject js=new JSONObject();
        js.put("appKey",appKey);
        js.put("appSecret",appSecret);
        js.put("lang",lang);
        js.put("speaker",speaker);
        js.put("content",content);
        // Stopping first sets the play task's stop flag and queues an empty buffer, which ends the
        // old audio. HttpRequestTask.request clears the flag again once the new request is queued,
        // so the new response can still play.
        TTSPlayTask.stop();
        HttpRequestTask.sendRequest(url,js,ttsPlayRes,null,new TTSCallback.HttpResponseHandler() {
            @Override
            public void onSuccess(int code, String message) {
                JSONObject object=new JSONObject();
                object.put("code",code);
                object.put("message",message);
                ttsPlayRes.onSuccess(object);
            }

            @Override
            public void onFailed(int code, String message) {

                ttsPlayRes.onFailed(code,message);
            }

            // Connect timeouts, read timeouts and other throwables end here and are not passed on
            // to ttsPlayRes.
            @Override
            public void onConnectedTimeout() {

            }

            @Override
            public void onRequestTimeout() {

            }

            @Override
            public void onThrowable(Throwable e) {

            }
        });
    }

}
