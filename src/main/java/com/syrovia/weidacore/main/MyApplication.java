/*
 * Sets up networking and component registration when the process starts. onCreate lets the parent
 * class initialize first. It then configures NoHttp with connect and read timeouts, disabled cache
 * and cookie stores, and the OkHttp executor. Debug builds also turn on NoHttp logging.
 * registerComponents runs last.
 */
package com.syrovia.weidacore.main;

import com.syrovia.common.DzApplication;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.syrovia.view.ResourceUtils;

import init.AppInitializer;

import registry.TypeRegistry;

import app.resources2.StringIds;

public class MyApplication extends DzApplication {

    /**
     * Installs the shared initializer and registers the module class with the type registry;
     * onCreate calls it only after NoHttp is configured.
     */
    protected void registerComponents() {
        setInitializer(AppInitializer.INSTANCE);
        TypeRegistry.register(module.AppModule.class);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // 60 * 1000 ms gives a 60-second limit for both connecting and reading.
        NoHttp.initialize(this, new NoHttp.Config().setConnectTimeout(60 * 1000)
                .setReadTimeout(60 * 1000)
                .setCacheStore(new DBCacheStore(this).setEnable(false))
                .setCookieStore(new DBCookieStore(this).setEnable(false))
                .setNetworkExecutor(new OkHttpNetworkExecutor()));
        if (DzApplication.isDebugEnvironment()) {
            Logger.setDebug(true);
            // Log lines are tagged with the localized app name.
            Logger.setTag(ResourceUtils.getString(StringIds.app_name));
        }
        registerComponents();
    }
}
