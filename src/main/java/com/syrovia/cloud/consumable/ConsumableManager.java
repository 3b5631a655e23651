/*
 * Keeps a single process-wide ConsumableInfo cache and answers ribbon color lookups from it. init
 * loads the cached copy from a local file on a worker thread and then starts a version check. The
 * check runs on its own thread and asks the server for the current version. When nothing is cached
 * or the versions differ, a second thread downloads the full document. That document replaces the
 * cache and its raw text is written back to the same file on the main thread. Lookups return null
 * until one of these paths has stored a value in the static field.
 */
package com.syrovia.cloud.consumable;

import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.view.ViewHandlers;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.storage.AppPaths;

public class ConsumableManager {
    /**
     * The same name is used by init to read the cache and by saveConsumableInfo to write it, so
     * both must stay in step.
     */
    public static final String fnRibbonInfo = "RibbonInfo.bin";
    private static ConsumableInfo mConsumableInfo = null;

    /**
     * Sends a GET with cfgVer= to fetch only the version block and then decides whether the full
     * document is needed. A missing body or resultInfo throws inside the try and is only printed,
     * so the cache stays as it was.
     */
    private static void checkConsumableVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient httpClient = new OkHttpClient();
                String uriString = WdAccountRequest.sCloudURL + "/api/product?cfgVer=ConsumableInfo";
                Request request = new Request.Builder()
                        .url(uriString)
                        .addHeader("Content-Type", "application/json")
                        .get()
                        .build();
                try (Response response = httpClient.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        String content = response.body().string();
                        Gson gson = new Gson();
                        ConsumableInfo.ConsumableVersion consumableInfo = gson.fromJson(content, ConsumableInfo.ConsumableVersion.class);

                        // A refetch happens when the cache is still empty or when the cached
                        // version is not equal to the server's, as judged by
                        // StringUtils.equalsNullable; for example cached "3" against server "4"
                        // triggers requestConsumableInfo.
                        if(mConsumableInfo == null || !StringUtils.equalsNullable(mConsumableInfo.getVersion(), consumableInfo.resultInfo.version)) {
                            requestConsumableInfo();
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

    /**
     * Matching rules: with no product given, only the ribbon number counts. With a product,
     * entries that have no product of their own match on number alone, and entries that have one
     * must also match it loosely. The first hit in list order wins, so with entries {no 2, no
     * product} then {no 2, product "X"}, a call with ("X", 2) returns the first entry.
     */
    public static List<ConsumableInfo.RibbonColorInfo> getColorInfosWithNo(String product, int ribbonNo) {
        if(mConsumableInfo == null) {
            return null;
        }

        List<ConsumableInfo.RibbonColor> ribbonColors = mConsumableInfo.getRibbonColors();
        if(ribbonColors != null) {
            for(ConsumableInfo.RibbonColor ribbonColor : ribbonColors) {
                if(StringUtils.isEmpty(product)) {
                    if (ribbonNo == ribbonColor.getNo()) {
                        return ribbonColor.getColor();
                    }
                } else {
                    String ribbonProduct = ribbonColor.getProduct();
                    if(StringUtils.isEmpty(ribbonProduct)) {
                        if (ribbonNo == ribbonColor.getNo()) {
                            return ribbonColor.getColor();
                        }
                    } else {
                        if (StringUtils.equalsLoose(ribbonProduct, product) && ribbonNo == ribbonColor.getNo()) {
                            return ribbonColor.getColor();
                        }
                    }
                }
            }
        }

        return null;
    }

    public static List<ConsumableInfo.RibbonColor> getRibbonColors() {
        if(mConsumableInfo == null) {
            return null;
        } else {
            return mConsumableInfo.getRibbonColors();
        }
    }

    /**
     * The version check runs whether or not the local file existed. With no file, mConsumableInfo
     * stays null, so the check goes on to download the full document.
     */
    public static void init() {
        new WorkThread() {
            @Override
            public void loop() {
                String settingPath = FileUtils.appendSeparator(AppPaths.DATA_DIR + "Local");
                String ribbonContent = FileUtils.readFileText(settingPath + fnRibbonInfo);
                if(!StringUtils.isEmpty(ribbonContent)) {
                    Gson gson = new Gson();
                    ConsumableInfo consumableInfo = gson.fromJson(ribbonContent, ConsumableInfo.class);
                    mConsumableInfo = consumableInfo;
                }
                checkConsumableVersion();
            }
        }.start(4);
    }

    /**
     * Starts another version check, which refetches only when the server version differs from the
     * cached one.
     */
    public static void onHelloChanged() {
        checkConsumableVersion();
    }

    /**
     * Empty text and a null parse result both leave the cache and the file untouched. The raw
     * server text is saved rather than a re-serialized object, so the next init parses exactly
     * what the server sent.
     */
    private static void onNewConsumableInfo(String content) {
        if(StringUtils.isEmpty(content)) {
            return;
        }

        Gson gson = new Gson();
        ConsumableInfo consumableInfo = gson.fromJson(content, ConsumableInfo.class);
        if(consumableInfo != null) {
            mConsumableInfo = consumableInfo;

            saveConsumableInfo(content);
        }
    }

    /**
     * Differs from the version check only in its query, config= instead of cfgVer=, which returns
     * the full document that onNewConsumableInfo parses.
     */
    private static void requestConsumableInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient httpClient = new OkHttpClient();
                String uriString = WdAccountRequest.sCloudURL + "/api/product?config=ConsumableInfo";
                Request request = new Request.Builder()
                        .url(uriString)
                        .addHeader("Content-Type", "application/json")
                        .get()
                        .build();
                try (Response response = httpClient.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        String content = response.body().string();
                        onNewConsumableInfo(content);
                    } else {
                        ToastUtils.show("获取打印数据失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posts the write to the main thread's handler, so the file is written some time after this
     * returns, while the in-memory cache has already changed.
     */
    private static void saveConsumableInfo(String content) {
        if(StringUtils.isEmpty(content)) {
            return;
        }

        ViewHandlers.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Same file that init() reads back
                String settingPath = FileUtils.appendSeparator(AppPaths.DATA_DIR + "Local");
                // The Local directory may not exist yet on the first save, and saveFileText needs
                // the directory to be there.
                FileUtils.ensureDirExists(settingPath);
                FileUtils.saveFileText(settingPath + fnRibbonInfo, content);
           }
        });
    }
}
