/*
 * Keeps the local copy of the shop and introduction lists. For each kind it holds a parsed list
 * object, a map keyed by shopNameF and one image file per entry under AppPaths.ROOT_DIR. init
 * reloads the lists saved for the app language, and getShopInfos and getIntroductionInfos fetch
 * fresh ones. The set methods then drop entries that vanished or lost their image, download images
 * for new or changed entries, and notify piShopChanged. Map writes hold DzApplication.lock, and
 * the list text is written by a save delayed 100 ms on the view handler, which fini runs at once.
 */
package com.syrovia.cloud.shop;

import android.content.Context;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.OnCompleteCallback;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLogger;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.view.ViewHandlers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.storage.AppPaths;

public class ShopManager {

    public static final DzLogger Log = DzLogger.getLogger("ShopManager");

    /**
     * Image file names append a kind suffix after .png: shopNameF "Alpha" gives "Alpha.png_shop"
     * or "Alpha.png_introduction".
     */
    private static final String PNG_EXT = ".png";
    private static final String EXT_SHOP = "_shop";
    private static final String EXT_INTRODUCTION = "_introduction";
    /**
     * List files are named prefix + language + suffix, so language "zh" gives "Shops.zh.bin" and
     * "Introductions.zh.bin".
     */
    private static final String SHOPS_PREFIX = Shop.SHOP_CATEGORY + "s.";
    private static final String SHOPS_SUFFIX = ".bin";
    private static final String INTRODUCTIONS_PREFIX = Shop.INTRODUCTION_CATEGORY + "s.";
    private static final String INTRODUCTIONS_SUFFIX = SHOPS_SUFFIX;

    /**
     * Codes sent through piShopChanged: List after a whole fetched list is applied, Changed after
     * an entry's image is saved, Delete after an entry is removed.
     */
    public static final int WhatShopList = 0x10;
    public static final int WhatShopChanged = 0x12;
    public static final int WhatShopDelete = 0x11;

    public static final int WhatIntroductionList = 0x01;
    public static final int WhatIntroductionDelete = 0x02;
    public static final int WhatIntroductionChanged = 0x03;

    /**
     * 0 before init, 1 while the saved lists are being read, 2 once both have been loaded.
     */
    protected static volatile int sInitStage = 0;

    /**
     * Last list read from disk or received from the server; saves serialize this object, not the
     * map.
     */
    protected static Shop.ShopInfos sShopInfos = new Shop.ShopInfos();
    /**
     * Entries by shopNameF in insertion order; a later entry with the same name replaces the
     * earlier one.
     */
    protected static Map<String, Shop.ShopInfo> sMapShopInfos = new LinkedHashMap<>();

    protected static Shop.IntroductionInfos sIntroductionInfos = new Shop.IntroductionInfos();
    protected static Map<String, Shop.IntroductionInfo> sMapIntroductionInfos = new LinkedHashMap<>();

    /**
     * Pending delayed save, or null; while it is non-null a write is already queued and further
     * save calls schedule nothing.
     */
    protected static Runnable sShopAutoSaveRunnable = null;
    protected static Runnable sIntroductionAutoSaveRunnable = null;

    public static final HandlerRegistry piShopChanged = new HandlerRegistry();

    /**
     * The stage becomes 1 at once and 2 only after the worker has read both saved lists, so a
     * stage below 2 means the maps may still be filling.
     */
    public static void init(Context context) {
        sInitStage = 1;
        new WorkThread() {
            @Override
            public void loop() {
                String language = DzApplication.getActualLanguage().code;
                loadShopInfos(language);
                loadIntroductionInfos(language);
                sInitStage = 2;
            }
        }.start(4);
    }

    /**
     * Runs each queued save on the calling thread instead of waiting for the handler. The save
     * runnable takes DzApplication.lock again, which works because Java monitors are reentrant.
     */
    public static void fini() {
        synchronized (DzApplication.lock) {
            executeAndClearRunnable(sShopAutoSaveRunnable);
            sShopAutoSaveRunnable = null;

            executeAndClearRunnable(sIntroductionAutoSaveRunnable);
            sIntroductionAutoSaveRunnable = null;
        }
    }

    /**
     * An empty or missing file leaves sShopInfos as it was, and a null parse result adds no
     * entries. The lock is taken per entry, so readers may see a partly filled map.
     */
    private static void loadShopInfos(String language) {
        String name = SHOPS_PREFIX + language + SHOPS_SUFFIX;
        String content = FileUtils.readFileText(AppPaths.ROOT_DIR + name);

        if (!StringUtils.isEmpty(content)) {
            sShopInfos = Base.parse(content, Shop.ShopInfos.class);
        }

        List<Shop.ShopInfo> items = sShopInfos != null ? sShopInfos.items : null;
        if (items != null) {
            for (Shop.ShopInfo item : items) {
                synchronized (DzApplication.lock) {
                    sMapShopInfos.put(item.shopNameF, item);
                }
            }
        }
    }

    /**
     * Same steps as loadShopInfos, for the introduction list and its file.
     */
    private static void loadIntroductionInfos(String language) {
        String name = INTRODUCTIONS_PREFIX + language + INTRODUCTIONS_SUFFIX;
        String content = FileUtils.readFileText(AppPaths.ROOT_DIR + name);

        if (!StringUtils.isEmpty(content)) {
            sIntroductionInfos = Base.parse(content, Shop.IntroductionInfos.class);
        }

        List<Shop.IntroductionInfo> items = sIntroductionInfos != null ? sIntroductionInfos.items : null;
        if (items != null) {
            for (Shop.IntroductionInfo item : items) {
                synchronized (DzApplication.lock) {
                    sMapIntroductionInfos.put(item.shopNameF, item);
                }
            }
        }
    }

    /**
     * Iterates a copy taken under the lock because onShopDelete removes from the live map. An
     * entry is deleted, together with its image, when its file is missing or the new list's
     * contains check does not find it.
     */
    private static void cleanupExpiredShopData(List<Shop.ShopInfo> items) {
        Map<String, Shop.ShopInfo> snapshot;
        synchronized (DzApplication.lock) {
            snapshot = new LinkedHashMap<>(sMapShopInfos);
        }
        for (Map.Entry<String, Shop.ShopInfo> entry : snapshot.entrySet()) {
            Shop.ShopInfo shopInfo = entry.getValue();

            String file = getShopFile(shopInfo);
            // A missing file also catches entries whose earlier download never finished, since
            // updateShopData maps them before the image arrives.
            if (!(FileUtils.isExistingFile(file) && items.contains(shopInfo))) {
                onShopDelete(shopInfo);
            }
        }
    }

    private static void cleanupExpiredIntroductionData(List<Shop.IntroductionInfo> items) {
        Map<String, Shop.IntroductionInfo> snapshot;
        synchronized (DzApplication.lock) {
            snapshot = new LinkedHashMap<>(sMapIntroductionInfos);
        }
        for (Map.Entry<String, Shop.IntroductionInfo> entry : snapshot.entrySet()) {
            Shop.IntroductionInfo introductionInfo = entry.getValue();

            String file = getIntroductionFile(introductionInfo);
            if (!(FileUtils.isExistingFile(file) && items.contains(introductionInfo))) {
                onIntroductionDelete(introductionInfo);
            }
        }
    }

    /**
     * An entry whose name is already mapped and compares Equal is skipped. Any other entry is
     * stored at once and its image downloaded, and only after the file is saved does onShopAdd
     * save the list and send WhatShopChanged.
     */
    private static void updateShopData(List<Shop.ShopInfo> items) {
        for (final Shop.ShopInfo shopInfo : items) {
            String key = shopInfo.shopNameF;

            synchronized (DzApplication.lock) {
                Shop.ShopInfo shopInfoExist = sMapShopInfos.get(key);
                if (shopInfoExist != null && shopInfo.compareTo(shopInfoExist) == Base.CResult.Equal) {
                    continue;
                }

                sMapShopInfos.put(key, shopInfo);
            }
            loadBitmap(shopInfo.imageURL, getShopFile(shopInfo), new OnLoadBitmapCallback() {
                @Override
                public void onComplete() {
                    onShopAdd(shopInfo);
                }
            });
        }
    }

    /**
     * Same steps as updateShopData for introductions, ending in onIntroductionInfoAdd.
     */
    private static void updateIntroductionData(List<Shop.IntroductionInfo> items) {
        for (final Shop.IntroductionInfo introductionInfo : items) {
            String key = introductionInfo.shopNameF;

            synchronized (DzApplication.lock) {
                Shop.IntroductionInfo introductionInfoExist = sMapIntroductionInfos.get(key);
                if (introductionInfoExist != null && introductionInfo.compareTo(introductionInfoExist) == Base.CResult.Equal) {
                    continue;
                }

                sMapIntroductionInfos.put(key, introductionInfo);
            }
            loadBitmap(introductionInfo.imageURL, getIntroductionFile(introductionInfo), new OnLoadBitmapCallback() {
                @Override
                public void onComplete() {
                    onIntroductionInfoAdd(introductionInfo);
                }
            });
        }
    }

    /**
     * Runs on the download thread; the put stores the same entry again under the key
     * updateShopData already used.
     */
    private static void onShopAdd(Shop.ShopInfo shopInfo) {
        if (shopInfo == null) {
            return;
        }

        synchronized (DzApplication.lock) {
            sMapShopInfos.put(shopInfo.shopNameF, shopInfo);
        }
        saveShopInfos();
        piShopChanged.sendCode(WhatShopChanged);
    }

    private static void onShopDelete(Shop.ShopInfo shopInfo) {
        if (shopInfo == null) {
            return;
        }

        synchronized (DzApplication.lock) {
            sMapShopInfos.remove(shopInfo.shopNameF);
        }
        String filePath = getShopFile(shopInfo);
        if (FileUtils.isExistingFile(filePath)) {
            FileUtils.deleteFile(filePath);
        }
        saveShopInfos();
        piShopChanged.sendCode(WhatShopDelete);
    }

    private static void onIntroductionInfoAdd(Shop.IntroductionInfo introductionInfo) {
        if (introductionInfo == null) {
            return;
        }

        synchronized (DzApplication.lock) {
            sMapIntroductionInfos.put(introductionInfo.shopNameF, introductionInfo);
        }
        saveIntroductionInfos();
        piShopChanged.sendCode(WhatIntroductionChanged);
    }

    private static void onIntroductionDelete(Shop.IntroductionInfo introductionInfo) {
        if (introductionInfo == null) {
            return;
        }
        synchronized (DzApplication.lock) {
            sMapIntroductionInfos.remove(introductionInfo.shopNameF);
        }
        String file = getIntroductionFile(introductionInfo);
        if (FileUtils.isExistingFile(file)) {
            FileUtils.deleteFile(file);
        }

        saveIntroductionInfos();
        piShopChanged.sendCode(WhatIntroductionDelete);
    }

    /**
     * Returns null for a null entry or an empty name, which loadBitmap treats as nothing to
     * download.
     */
    public static String getShopFile(Shop.ShopInfo shopInfo) {
        if (shopInfo == null || StringUtils.isEmpty(shopInfo.shopNameF)) {
            return null;
        }

        return AppPaths.ROOT_DIR + shopInfo.shopNameF + PNG_EXT + EXT_SHOP;
    }

    public static String getIntroductionFile(Shop.IntroductionInfo introductionInfo) {
        if (introductionInfo == null || StringUtils.isEmpty(introductionInfo.shopNameF)) {
            return null;
        }

        return AppPaths.ROOT_DIR + introductionInfo.shopNameF + PNG_EXT + EXT_INTRODUCTION;
    }

    /**
     * Deletes any old file first, then downloads on a new thread with a 5000 ms connect timeout.
     * The callback runs on that thread, and only when the reply is HTTP 200 and the stream is
     * saved. An empty URL or path returns without calling it, and errors are only logged.
     */
    public static void loadBitmap(final String url, final String filePath, final OnLoadBitmapCallback callback) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(filePath)) {
            return;
        }

        if (FileUtils.isExistingFile(filePath)) {
            FileUtils.deleteFile(filePath);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL imageURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) imageURL.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && FileUtils.saveStream(conn.getInputStream(), filePath)) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                } catch (Throwable e) {
                    Log.error("loadBitmap failed: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * On success the list replaces the current one through setShopInfos; on failure the
     * ApiResult's resultInfo is shown as a toast.
     */
    public static void getShopInfos(String loginID, String language) {
        Shop.ShopRequest.getShopInfos(loginID, Shop.SHOP_CATEGORY, language, new OnCompleteCallback() {
            @Override
            public void onComplete(Object o) {
                if (o instanceof Shop.ShopInfos) {
                    setShopInfos((Shop.ShopInfos) o);
                } else if (o instanceof ApiResult) {
                    ToastUtils.show(((ApiResult) o).resultInfo.toString());
                }
            }
        });
    }

    /**
     * Same flow as getShopInfos, through setIntroductionInfos.
     */
    public static void getIntroductionInfos(String loginID, String language) {
        Shop.IntroductionRequest.getIntroductionInfos(loginID, Shop.INTRODUCTION_CATEGORY, language, new OnCompleteCallback() {
            @Override
            public void onComplete(Object o) {
                if (o instanceof Shop.IntroductionInfos) {
                    setIntroductionInfos((Shop.IntroductionInfos) o);
                } else if (o instanceof ApiResult) {
                    ToastUtils.show(((ApiResult) o).resultInfo.toString());
                }
            }
        });
    }

    /**
     * Runs a pending save on the current thread; clearing the field is left to the caller and to
     * the runnable itself.
     */
    private static void executeAndClearRunnable(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * The text to write is captured when the runnable is created, so the file gets the list as it
     * was when the save was scheduled. Running it clears the matching pending field, chosen by
     * comparing prefix with SHOPS_PREFIX, so the next save call can schedule again.
     */
    private static Runnable createSaveRunnable(final String content, final String language, final String prefix, final String suffix) {
        return new Runnable() {
            @Override
            public void run() {
                String content2;
                synchronized (DzApplication.lock) {
                    content2 = content;
                    if (prefix.equals(SHOPS_PREFIX)) {
                        sShopAutoSaveRunnable = null;
                    } else {
                        sIntroductionAutoSaveRunnable = null;
                    }
                }

                FileUtils.saveFileText(AppPaths.ROOT_DIR + prefix + language + suffix, content2);
            }
        };
    }

    /**
     * If a save is already queued, this does nothing. A burst of changes within 100 ms therefore
     * leads to one write, of the text serialized by the first call.
     */
    private static void saveShopInfos() {
        synchronized (DzApplication.lock) {
            if (sShopAutoSaveRunnable == null) {
                sShopAutoSaveRunnable = createSaveRunnable(sShopInfos.toString(), sShopInfos.language, SHOPS_PREFIX, SHOPS_SUFFIX);

                ViewHandlers
                        .getHandler()
                        .postDelayed(
                                sShopAutoSaveRunnable,
                                100L);
            }
        }
    }

    private static void saveIntroductionInfos() {
        synchronized (DzApplication.lock) {
            if (sIntroductionAutoSaveRunnable == null) {
                sIntroductionAutoSaveRunnable = createSaveRunnable(sIntroductionInfos.toString(), sIntroductionInfos.language, INTRODUCTIONS_PREFIX, INTRODUCTIONS_SUFFIX);

                ViewHandlers
                        .getHandler()
                        .postDelayed(
                                sIntroductionAutoSaveRunnable,
                                100L);
            }
        }
    }

    /**
     * Cleanup must come before update. loadBitmap deletes an entry's old file before downloading,
     * so cleaning afterwards would drop freshly updated entries whose images are still arriving. A
     * null list or null items is ignored without notifying.
     */
    private static void setShopInfos(Shop.ShopInfos shopInfos) {
        if (shopInfos != null && shopInfos.items != null) {
            sShopInfos = shopInfos;
            cleanupExpiredShopData(shopInfos.items);
            updateShopData(shopInfos.items);
            piShopChanged.sendCode(WhatShopList);
        }
    }

    public static void setIntroductionInfos(Shop.IntroductionInfos introductionInfos) {
        if (introductionInfos != null && introductionInfos.items != null) {
            sIntroductionInfos = introductionInfos;
            cleanupExpiredIntroductionData(introductionInfos.items);
            updateIntroductionData(introductionInfos.items);
            piShopChanged.sendCode(WhatIntroductionList);
        }
    }

    public static Shop.ShopInfos getShopInfos() {
        return sShopInfos;
    }

    public static Shop.IntroductionInfos getIntroductionInfos() {
        return sIntroductionInfos;
    }

    /**
     * Returns the live maps, not copies. Writers here hold DzApplication.lock, so iterate them
     * while holding it too.
     */
    public static Map<String, Shop.ShopInfo> getShopInfoMaps() {
        return sMapShopInfos;
    }

    public static Map<String, Shop.IntroductionInfo> getIntroductionInfoMaps() {
        return sMapIntroductionInfos;
    }

    /**
     * Called from the download thread once an image file has been saved.
     */
    private static interface OnLoadBitmapCallback {
        public void onComplete();
    }
}
