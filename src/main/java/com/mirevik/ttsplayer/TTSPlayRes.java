/*
 * Result callback: a JSON object on success, or a code and message on failure.
 */
package com.mirevik.ttsplayer;

import com.alibaba.fastjson.JSONObject;

public interface  TTSPlayRes {
    public void onSuccess(JSONObject object);
    public void onFailed(int code,String error);
}
