/*
 * Reads the speech service app id, API key and secret key from the Context's string resources and
 * bundles them into the parameter map used to start recognition.
 */
package com.syrovia.speech.config;

import android.content.Context;

import com.syrovia.speech.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class ASRConfig {

    public static String getAppId(Context context){
        return context.getResources().getString(R.string.asr_appId);
    }

    public static String getAk(Context context){
        return context.getResources().getString(R.string.asr_apikey);
    }

    public static String getSk(Context context){
        return context.getResources().getString(R.string.asr_secretKey);
    }

    public static Map<String, Object> getParam(Context context) {
        // A LinkedHashMap keeps insertion order, so JSON built from it lists appid, key and secret
        // first, then any keys callers add.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("appid", getAppId(context));
        params.put("key", getAk(context));
        params.put("secret", getSk(context));
        return params;
    }
}
