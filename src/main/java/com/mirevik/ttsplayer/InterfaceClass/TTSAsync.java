/*
 * Client that runs each JSON POST in an AsyncTask and reports the outcome through the handler once
 * the task finishes. doInBackground opens the connection, calls sendSyncPostTTS, then wraps the
 * result or the caught exception in an EventHandle that calls exactly one handler method.
 * onPostExecute runs that EventHandle. The connection is disconnected in the finally block before
 * the task returns its result.
 */
package com.mirevik.ttsplayer.InterfaceClass;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeoutException;

/** 
 * 支持异步的http调用类
 */
public class TTSAsync extends TTSAbstract {

    
    public TTSAsync(int connectTimeout, int requestTimeout) {
        super(connectTimeout, requestTimeout);
    }
    
    /**
     * Defaults to 8000 ms to connect and 20000 ms per read.
     */
    public TTSAsync() {
        this(8000, 20000);
    }


    @Override
    public void postTTS(final String url, final JSONObject requestData, final String charset,
                        final HttpResponseHandler responseHandler) {

        // The task starts at once with execute(), so postTTS returns without waiting for the
        // response.
        new AsyncTask<Void, Integer, EventHandle>() {
            @Override
            protected EventHandle doInBackground(Void... params) {

                final byte[] rt;
                HttpURLConnection con = null;
                try {
                    con = createHttpInstance(url);
                    rt = sendSyncPostTTS(con, requestData, charset);
                    return new EventHandle() {
                        @Override
                        public void run() {
                            try {
                                // Exceptions thrown by the handler are printed and not rethrown.
                                responseHandler.onSuccess(rt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } catch (ConnectException ex) {
                    // ConnectException is caught before IOException because it is a subclass; it
                    // comes from any connect or write failure in sendSyncPostTTS and is reported
                    // as onConnectedTimeout.
                    return new EventHandle() {
                        @Override
                        public void run() {
                            try {
                                responseHandler.onConnectedTimeout();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } catch (final IOException ex) {
                    // Other IOExceptions come only from createHttpInstance, such as a malformed
                    // URL, because sendSyncPostTTS converts its own into other types.
                    return new EventHandle() {
                        @Override
                        public void run() {
                            try {
                                responseHandler.onThrowable(ex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } catch (TimeoutException ex) {
                    return new EventHandle() {
                        @Override
                        public void run() {
                            try {
                                // Failures while reading the status or body arrive here as
                                // TimeoutException.
                                responseHandler.onRequestTimeout();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } catch (final HttpResponseError ex) {
                    return new EventHandle() {
                        @Override
                        public void run() {
                            try {
                                // A non-200 reply is passed on as its status code and reason
                                // phrase.
                                responseHandler.onFailed(
                                        ex.getStatusCode(), ex.getStatusText());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } catch (final Throwable ex) {
                    return new EventHandle() {
                        @Override
                        public void run() {
                            try {
                                // Catches anything else, runtime errors included, so
                                // doInBackground returns a callback instead of throwing.
                                responseHandler.onThrowable(ex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } finally {
                    // Runs before the EventHandle is handed back, so the handler only ever sees
                    // bytes already copied into memory.
                    if (con != null) {
                        try {
                            con.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            /**
             * 执行回调函数
             * @param result 需要运行的回调事件
             */
            @Override
            protected void onPostExecute(EventHandle result) {
                // Each path of doInBackground returns a non-null EventHandle, so result can be run
                // without a check.
                result.run();
            }

        }.execute();
    }

}
