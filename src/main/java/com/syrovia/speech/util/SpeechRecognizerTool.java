/*
 * Wraps the Baidu speech SDK's "asr" event manager: createTool builds it and registers this object
 * as its listener, startASR sends a start command with the configured credentials, and stopASR and
 * destroyTool end the session. Results come back through onEvent, which passes the top candidate
 * of each final result to the callback stored by the latest startASR call. All of these methods
 * share the manager field, so createTool must run before startASR or stopASR.
 */
package com.syrovia.speech.util;

import android.content.Context;
import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.syrovia.speech.config.ASRConfig;
import com.syrovia.speech.modle.ASRData;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class SpeechRecognizerTool implements EventListener {

    private Context mContext;
    private EventManager mEventManager;

    public interface ResultsCallback {
        void onResults(String result);
    }

    private ResultsCallback mResultsCallback;

    public SpeechRecognizerTool(Context context) {
        mContext = context;
    }

    public synchronized void createTool() {
        // Repeated calls keep the existing manager, so the listener is registered only once.
        if (mEventManager == null) {
            mEventManager = EventManagerFactory.create(mContext, "asr");
            mEventManager.registerListener(this);
        }
    }

    public synchronized void destroyTool() {
        // With no manager this does nothing; otherwise it cancels any running recognition before
        // unregistering, then clears the field so a later createTool builds a fresh manager.
        if (mEventManager == null) {
            return;
        }
        mEventManager.send("asr.cancel", "{}", null, 0, 0);
        mEventManager.unregisterListener(this);
        mEventManager = null;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Only partial events whose JSON contains a final_result key are handled; intermediate
        // partial results and every other event name are ignored.
        if (name.equals("asr.partial")) {
            if (params != null && !params.isEmpty() && params.contains("\"final_result\"")) {

                Gson gson = new Gson();

                // Parse errors and exceptions thrown by the callback are caught and printed, so
                // they do not propagate back into the SDK.
                try {
                    ASRData asrData = gson.fromJson(params, ASRData.class);
                    if (asrData != null) {
                        String[] results_recognition = asrData.results_recognition;
                        if (results_recognition != null && results_recognition.length > 0) {
                            if (mResultsCallback != null) {
                                // Only the first recognition candidate is passed on.
                                mResultsCallback.onResults(results_recognition[0] );
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

            }
        }
    }

    public void startASR(ResultsCallback callback) {
        mResultsCallback = callback;
        // A fresh map is built on each call, so accept-audio-volume is added after the credentials
        // and ends up last in the JSON.
        Map<String, Object> params = ASRConfig.getParam(mContext);
        params.put("accept-audio-volume", false);
        String json = new JSONObject(params).toString();
        mEventManager.send("asr.start", json, null, 0, 0);
        // 只记录参数名，不输出密钥
        Log.e("aa", "输入参数：" + params.keySet());
    }

    public void stopASR() {
        mEventManager.send("asr.stop", null, null, 0, 0);
    }
}
