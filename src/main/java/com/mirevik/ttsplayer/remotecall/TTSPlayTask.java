/*
 * Plays 16 kHz mono 16-bit PCM buffers on one daemon worker thread, started when the enum instance
 * is created. playStream replaces anything still queued with the newest buffer. The worker takes
 * buffers one at a time and streams each into a freshly built AudioTrack. stop sets a volatile
 * flag and queues an empty buffer that wakes the worker to release the track. setCanPlay must run
 * before playStream accepts audio again.
 */
package com.mirevik.ttsplayer.remotecall;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.mirevik.ttsplayer.TTSPlayRes;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 功能：音频播放队列
 */
public enum  TTSPlayTask implements Runnable{
    instance;
    /**
     * Static and overwritten by each playStream call, so playback failures go to the listener of
     * the latest request.
     */
    private static TTSPlayRes ttsPlayRes=null;
    /**
     * volatile because stop and setCanPlay write it from caller threads while the worker thread
     * reads it.
     */
    private volatile boolean isStop=false;
    private String TAG="音频播放>>>>>>:";
    private String TTSTAG="TTS>>>>>>>>>>>:";
    private AudioTrack audioTrack=null;
    private final LinkedBlockingDeque<byte[]> playDeque = new LinkedBlockingDeque<>();
    private final int PLAY_START=1;
    private final int PLAY_PROGRESS=2;
    private final int PLAY_FINISH=3;
    private final int PLAY_FAIL=4;

    TTSPlayTask(){
        Thread t=new Thread(this);
        t.setDaemon(true);
        t.start();
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void play(byte[] voiceBytes, TTSPlayRes ttsPlayRes){
        // Any earlier track is released first, so at most one AudioTrack exists at a time.
        if (audioTrack!=null){
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.release();
            audioTrack=null;
        }
        if(isStop){
            return;
        }
        int bufferSize= AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The track buffer is sized to the whole clip; for example, one second is 16000 samples ×
        // 2 bytes = 32000 bytes. getMinBufferSize is only used for an empty clip.
        audioTrack=new AudioTrack(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
                new AudioFormat.Builder().setSampleRate(16000).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build(),
                voiceBytes.length==0?bufferSize:voiceBytes.length,AudioTrack.MODE_STREAM,
                AudioManager.AUDIO_SESSION_ID_GENERATE);
        // Gives the track 51 sleeps of 100 ms, about 5 s, to initialize. A stop during the wait
        // aborts with onFailed.
        int tryTimes=50;
        // 开始播放音乐，将pcm音频数据写入AudioTrack中
        while (audioTrack.getState()!= AudioTrack.STATE_INITIALIZED&&
                audioTrack.getState()!= AudioTrack.STATE_NO_STATIC_DATA){
            if(tryTimes<0||isStop){
                audioTrack.release();
                audioTrack=null;
                ttsPlayRes.onFailed(10,"当前播放器未处于初始化状态");
                return;
            }
            Log.e(TAG,"不能播放，当前播放器未处于初始化状态..");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and goes on to play without another state check.
                break;
            }
            tryTimes--;
        }
        audioTrack.play();
        int playSize=0;
        while(playSize<voiceBytes.length){
            if(playDeque.size()>0||isStop){//开始下一次播放或者停止播放，结束播放
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.release();
                audioTrack=null;
                return;
            }
            // In stream mode write may accept fewer bytes than asked. The loop advances by the
            // count written and retries the rest; a zero return simply loops again.
            int wsize=audioTrack.write(voiceBytes,playSize,voiceBytes.length-playSize);
            if(wsize>0){
                playSize+=wsize;
            }else if(wsize==AudioTrack.ERROR_DEAD_OBJECT||wsize==AudioTrack.ERROR_BAD_VALUE||
                      wsize==AudioTrack.ERROR_INVALID_OPERATION||wsize==AudioTrack.ERROR){
                //播放错误，直接返回
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.release();
                ttsPlayRes.onFailed(10,"播放器播放失败");
                audioTrack=null;
                return;
            }
        }
        return;
    }

    public static void playStream(byte[] bytes, TTSPlayRes playRes){
        ttsPlayRes=playRes;
        try {
            if(!instance.isStop){
                // Clearing first keeps at most one pending buffer, so a burst of responses plays
                // only the newest. While stopped, the buffer is dropped.
                instance.playDeque.clear();
                instance.playDeque.put(bytes);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public static void setCanPlay(){
        instance.isStop=false;
    }
    public static void stop(){
        try {
            instance.isStop=true;
            instance.playDeque.clear();
            Log.i("停止播放",">>>>>>>>>>>>"+0);
            // The empty buffer wakes the worker's blocking take and sends it down the release
            // branch.
            instance.playDeque.put(new byte[0]);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void run() {
        while (true){
            try {
                byte[] voiceBytes=playDeque.take();
                // Buffers of one byte or more are played; an empty one is the stop signal.
                if (voiceBytes!=null&&voiceBytes.length>=1){
                    if(!isStop){
                        play(voiceBytes,ttsPlayRes);
                    }
                    Log.i("停止播放",">>>>>>>>>>>>"+2);
                }else {//执行停止资源回收
                    if(audioTrack!=null){
                        audioTrack.release();
                        audioTrack=null;
                        Log.i("停止播放",">>>>>>>>>>>>"+1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
