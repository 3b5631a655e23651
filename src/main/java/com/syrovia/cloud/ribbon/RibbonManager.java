/*
 * Caches the ribbon consumable configuration in memory and in RibbonInfo.bin under the account's
 * Local folder. init reads the cached copy on a work thread, then checkRibbonVersion asks the
 * cloud for the current version on a new thread. When nothing is cached or the version differs,
 * requestRibbonInfo fetches the full configuration on another thread. onNewRibbonInfo swaps
 * mRibbonInfo and saves the raw response on the main thread. The colour getters read whatever is
 * cached at that moment and return null before anything has loaded.
 */
package com.syrovia.cloud.ribbon;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.view.ViewHandlers;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RibbonManager {
    public static final String fnRibbonInfo = "RibbonInfo.bin";

    private static Ribbon mRibbonInfo;

    public static void init() {
        new WorkThread() {
            @Override
            public void loop() {
                String data = DzFile.loadString(DzFile.getSafePath(FilePathManager.sAccountPath + "Local") + fnRibbonInfo);
                // An empty or unparsable cache leaves mRibbonInfo unchanged, and the version check
                // still runs, so a missing cache leads to a full download if the version request
                // succeeds.
                if (!DzString.isEmpty(data)) {
                    try {
                        mRibbonInfo = new Gson().fromJson(data, Ribbon.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                checkRibbonVersion();
            }
        }.start(4);
    }

    /**
     * Re-runs the version check, which downloads again only when the version differs.
     */
    public static void onHelloChanged() {
        checkRibbonVersion();
    }

    public static List<Ribbon.RibbonColorInfo> getColorInfosWithNo(int no) {
        if (mRibbonInfo == null) {
            return null;
        }
        List<Ribbon.RibbonColor> colors = mRibbonInfo.getRibbonColors();
        if (colors != null) {
            // Returns the colours of the first entry whose number matches, or null when nothing
            // matches or the list is missing.
            for (Ribbon.RibbonColor color : colors) {
                if (no == color.getNo()) {
                    return color.getColor();
                }
            }
        }
        return null;
    }

    public static List<Ribbon.RibbonColor> getRibbonColors() {
        if (mRibbonInfo == null) {
            return null;
        }
        List<Ribbon.RibbonColor> colors = mRibbonInfo.getRibbonColors();

        return colors;
    }

    private static void checkRibbonVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                String checkRibbonUrl = LoginManager.sCloudURL + "/api/product?cfgVer=ConsumableInfo";
                Request request = new Request.Builder().url(checkRibbonUrl).addHeader("Content-Type", "application/json").get().build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        String data = response.body().string();
                        Ribbon.RibbonVersion ribbonVersion = new Gson().fromJson(data, Ribbon.RibbonVersion.class);
                        // A missing cache or any version mismatch starts the full download, and
                        // errors while reading or parsing the body end in the catch, where they
                        // are only printed.
                        if (mRibbonInfo == null || !DzString.equals(mRibbonInfo.getVersion(), ribbonVersion.resultInfo.version)) {
                            requestRibbonInfo();
                        }
                    } else {
                        ToastUtils.show("获取打印数据失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private static void requestRibbonInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                String checkRibbonUrl = LoginManager.sCloudURL + "/api/product?config=ConsumableInfo";
                Request request = new Request.Builder().url(checkRibbonUrl).addHeader("Content-Type", "application/json").get().build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        String data = response.body().string();
                        onNewRibbonInfo(data);
                    } else {
                        ToastUtils.show("获取打印数据失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private static void onNewRibbonInfo(final String data) {
        if (DzString.isEmpty(data)) {
            return;
        }
        // A parse exception here reaches requestRibbonInfo's catch, and a null result leaves the
        // cache unchanged.
        Ribbon ribbon = new Gson().fromJson(data, Ribbon.class);
        if (ribbon != null) {
            mRibbonInfo = ribbon;
            saveRibbonInfo(data);
        }
    }

    private static void saveRibbonInfo(final String data) {
        if (DzString.isEmpty(data)) {
            return;
        }
        // The memory copy is already updated, and only the file write is posted to the main
        // thread.
        ViewHandlers.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                DzFile.saveString(DzFile.getSafePath(FilePathManager.sAccountPath + "Local") + fnRibbonInfo, data);
            }
        });

    }

}
