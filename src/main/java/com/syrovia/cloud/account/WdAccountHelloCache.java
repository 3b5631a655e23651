/*
 * Caches the last HelloResult from a JSON file in the Local folder under AppPaths.DATA_DIR, loaded
 * into a static field on first use. The save methods change one field on that cached object and
 * rewrite the whole file under the WdAccount class lock. laAllowPattern and grayInfo are memoized
 * in their own fields once a non-null value is read. The gray start, end and message helpers read
 * the cached result directly on each call.
 */
package com.syrovia.cloud.account;

import com.syrovia.cloud.Base;
import com.syrovia.common.FileUtils;

import app.storage.AppPaths;

public class WdAccountHelloCache {
    public static final String fnHelloResult = "HelloResult.bin";
    private static WdAccountHello.HelloResult mHelloResult;

    private static WdAccountHello.GrayInfo mGrayInfo;
    private static String mLaAllowPattern;

    public static WdAccountHello.HelloResult helloCache() {
        if (mHelloResult == null) {
            // The path is DATA_DIR + "Local", given a separator by appendSeparator, followed by
            // "HelloResult.bin". A null parse result is not kept, so the file is tried again on
            // the next call.
            mHelloResult = Base.parse(FileUtils.readFileText(FileUtils.appendSeparator(AppPaths.DATA_DIR + "Local") + fnHelloResult), WdAccountHello.HelloResult.class);
        }
        return mHelloResult;
    }

    public static void saveLaAllowPattern(String laAllowPattern) {
        synchronized (WdAccount.class) {
            WdAccountHello.HelloResult helloResult = helloCache();
            // With no cached result there is nothing to update, so the pattern is dropped and the
            // file is left unwritten.
            if (helloResult != null) {
                helloResult.laAllowPattern = laAllowPattern;
                saveHelloResult(helloResult);
            }
        }
    }

    public static String getLaAllowPattern() {
        // A null pattern is not remembered, so it is looked up again on each call until one is
        // found.
        if (mLaAllowPattern == null) {
            WdAccountHello.HelloResult result = helloCache();
            if (result == null) {
                return null;
            }
            mLaAllowPattern = result.laAllowPattern;
        }
        return mLaAllowPattern;
    }

    public static void saveHelloResult(WdAccountHello.HelloResult result) {
        if (result == null) {
            return;
        }
        // Writes result.toString() as the file body, the same text that helloCache parses back.
        FileUtils.saveFileText(FileUtils.appendSeparator(AppPaths.DATA_DIR + "Local") + fnHelloResult, result.toString());
    }


    public static void saveGrayInfo(WdAccountHello.GrayInfo gray) {
        synchronized (WdAccount.class) {
            WdAccountHello.HelloResult result = helloCache();
            // Like saveLaAllowPattern, this does nothing when no result is cached.
            if (result != null) {
                result.grayInfo = gray;
                saveHelloResult(result);
            }
        }
    }

    public static WdAccountHello.GrayInfo getGrayInfo() {
        if (mGrayInfo == null) {
            WdAccountHello.HelloResult result = helloCache();
            if (result == null) {
                return null;
            }
            mGrayInfo = result.grayInfo;
        }
        return mGrayInfo;
    }

    public static String grayStartTime() {
        WdAccountHello.HelloResult result = helloCache();
        if (result == null) {
            return null;
        }
        WdAccountHello.GrayInfo grayInfo = result.grayInfo;
        if (grayInfo == null) {
            return null;
        }
        return grayInfo.startTime;
    }

    public static String grayEndTime() {
        WdAccountHello.HelloResult result = helloCache();
        if (result == null) {
            return null;
        }
        WdAccountHello.GrayInfo grayInfo = result.grayInfo;
        if (grayInfo == null) {
            return null;
        }
        return grayInfo.endTime;
    }

    public static String grayMessage() {
        WdAccountHello.HelloResult result = helloCache();
        if (result == null) {
            return null;
        }
        WdAccountHello.GrayInfo grayInfo = result.grayInfo;
        if (grayInfo == null) {
            return null;
        }
        return grayInfo.message;
    }
}
