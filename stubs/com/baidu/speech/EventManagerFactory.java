package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu speech SDK (com.baidu.speech, not served by Maven Central). There is no
 * microphone or Baidu server: what the user "said" is the text in the system property
 * {@code baidu.asr.text}. create(context, "asr") gives a recognizer that answers the events the app
 * sends: "asr.start" gives "asr.ready" and "asr.begin"; "asr.stop" gives "asr.partial" with a
 * final_result JSON ({"results_recognition":[text],"best_result":text,"result_type":"final_result",
 * "origin_result":{...},"error":0}), then "asr.finish" and "asr.exit"; with no text "asr.finish"
 * carries error 7 (no match). "asr.cancel" drops the session. Events come on the main thread.
 */
public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        return new AsrManager();
    }

    static class AsrManager implements EventManager {
        private final List<EventListener> listeners = new ArrayList<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private boolean started;

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                started = true;
                post("asr.ready", "{}");
                post("asr.begin", "{}");
            } else if ("asr.stop".equals(name)) {
                if (!started) {
                    return;
                }
                started = false;
                String text = System.getProperty("baidu.asr.text", "");
                try {
                    if (text.isEmpty()) {
                        post("asr.finish", new JSONObject().put("error", 7).put("sub_error", 7001)
                                .put("desc", "No recognition result match").toString());
                    } else {
                        JSONArray results = new JSONArray().put(text);
                        JSONObject origin = new JSONObject().put("result", new JSONObject().put("word", results));
                        post("asr.partial", new JSONObject().put("results_recognition", results)
                                .put("best_result", text).put("result_type", "final_result")
                                .put("origin_result", origin).put("error", 0).toString());
                        post("asr.finish", new JSONObject().put("error", 0).toString());
                    }
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                post("asr.exit", "{}");
            } else if ("asr.cancel".equals(name)) {
                started = false;
                mainHandler.removeCallbacksAndMessages(null);
            }
        }

        private void post(final String name, final String params) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onEvent(name, params, null, 0, 0);
                    }
                }
            });
        }
    }
}
