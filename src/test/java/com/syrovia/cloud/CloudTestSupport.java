package com.syrovia.cloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.storage.AppPaths;

import com.alibaba.fastjson.JSON;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.verifyCode.WdVerifyCodeManager;
import com.syrovia.cloud.verifyCode.WdVerifyCodeType;
import com.syrovia.common.ConfigStore;
import com.syrovia.common.DzApplication;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;
import com.syrovia.stub.cloud.CloudServer;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

/**
 * The cloud stand-in on 127.0.0.1:3643 (the port the app's cloud_url names), started once for
 * the test classes that need it, and the app set up as its Application does before any call.
 */
public final class CloudTestSupport {
    private static CloudServer server;
    private static int users;
    static File dataDir;

    private CloudTestSupport() {
    }

    /** Starts the shared server (one start for all classes of this run; a busy port is waited for). */
    static synchronized void startServer() throws Exception {
        // Reference count of the test classes using the server: only the first start creates it,
        // and stopServer lets only the last stop take it down.
        if (users++ > 0) return;
        // The data folder lives as long as the server. pause and resume keep it, so registered
        // accounts survive.
        if (dataDir == null) dataDir = Files.createTempDirectory("cloud-test").toFile();
        // A busy port is retried every 200 ms for up to 30 s. Errors other than BindException
        // propagate at once.
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            try {
                server = new CloudServer(CloudServer.DEFAULT_PORT, dataDir);
                server.start();
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    static synchronized void stopServer() {
        // Only the last user stops the server and deletes its data, so the next start gets an
        // empty store.
        if (--users > 0 || server == null) return;
        server.stop();
        server = null;
        deleteAll(dataDir);
        dataDir = null;
    }

    private static void deleteAll(File f) {
        // listFiles is null for a plain file. Children are deleted first because a folder must be
        // empty before File.delete removes it.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }

    /** Takes the server down for a while (no network) and brings it back on the same data. */
    static synchronized void pauseServer() {
        // The field keeps the stopped instance; resumeServer replaces it with a new one on the
        // same dataDir.
        server.stop();
    }

    static synchronized void resumeServer() throws Exception {
        // the port may be taken for a moment by another run's stand-in (as in startServer)
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(200)) {
            try {
                // Same data folder as before the pause, so accounts and codes from before still
                // count.
                server = new CloudServer(CloudServer.DEFAULT_PORT, dataDir);
                server.start();
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /** What MyApplication.onCreate sets up for the cloud calls (NoHttp, the settings store). */
    static void initApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app makes its folders once, when AppPaths loads; each test gets a new files folder,
        // so they are made again where AppPaths points.
        for (Field f : AppPaths.class.getFields())
            if (f.getType() == String.class && Modifier.isStatic(f.getModifiers()) && String.valueOf(f.get(null)).startsWith(AppPaths.ROOT_DIR))
                new File((String) f.get(null)).mkdirs();
        // prefs is static and outlives the test, so it is created only once.
        if (DzApplication.prefs == null) DzApplication.prefs = ConfigStore.getInstance(app);
        // Ends any login an earlier test left on the singleton account before this test's calls
        // start.
        logout();
        // Cache and cookie stores are disabled, so every request reaches the server and no session
        // carries over. Both timeouts are 10 s.
        NoHttp.initialize(app, new NoHttp.Config().setConnectTimeout(10 * 1000)
                .setReadTimeout(10 * 1000)
                .setCacheStore(new DBCacheStore(app).setEnable(false))
                .setCookieStore(new DBCookieStore(app).setEnable(false))
                .setNetworkExecutor(new OkHttpNetworkExecutor()));
    }

    /**
     * Logs the remote account out (the account singleton outlives the test), which also stops the
     * template list download its login started, so neither reaches later tests.
     */
    public static void logout() {
        WdAccount remote = WdAccountConfiguration.getWdRemoteAccount();
        if (!StringUtils.isEmpty(remote.accountInfo.loginID)) remote.logout(null);
    }

    /** Runs the main looper (where NoHttp delivers) until done, for at most 20 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // done is checked before each pass. Each pass idles the main looper, where NoHttp
        // delivers, then sleeps 20 ms so worker threads can progress. It fails after 20 s.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs what the finishing callback itself posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a cloud list manager's init (logos, borders), or what starts it, and waits for a list with
     * items sent on its notifier. The manager's list outlives the test, and init's worker first sets the list saved on
     * the phone (empty on a new one) before asking the cloud, so a list an earlier test left is not
     * taken for the one this init brings.
     */
    public static void initList(Runnable init, HandlerRegistry changed, int what, Predicate<Object> hasItems) throws Exception {
        AtomicBoolean listed = new AtomicBoolean();
        // Bound to the main looper, so the notifier's messages arrive while waitFor idles it.
        // Returning true marks every message as handled.
        Handler listener = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == what && hasItems.test(msg.obj)) listed.set(true);
            return true;
        });
        changed.addHandler(listener);
        try {
            init.run();
            waitFor(listed::get);
        } finally {
            // Removed in finally so the listener never stays on the shared notifier into later
            // tests.
            changed.removeHandler(listener);
        }
    }

    /** The verify code the server sent to this phone number or e-mail (its outbox). */
    static String sentCode(String target) throws IOException {
        File codes = new File(dataDir, "store/codes.json");
        // Looked up with the target in lower case, so an e-mail typed with capitals still finds
        // its code.
        String code = JSON.parseObject(new String(Files.readAllBytes(codes.toPath()), StandardCharsets.UTF_8)).getString(target.toLowerCase());
        assertNotNull("no code sent to " + target, code);
        return code;
    }

    /** Asks for a code the way the register screen does and returns it as the user reads it. */
    static String requestCode(String phone, WdVerifyCodeType type) throws Exception {
        AtomicBoolean sent = new AtomicBoolean();
        WdVerifyCodeManager.sendVerifyCodeWithPhone(phone, "" + type.getValue(), (success, message) -> sent.set(success));
        waitFor(sent::get);
        return sentCode(phone);
    }

    /** A new account registered by phone, as RegisterActivity does. */
    static void register(String phone, String password) throws Exception {
        String code = requestCode(phone, WdVerifyCodeType.WdVerifyTemplateCodeRegister);
        Boolean[] result = {null};
        WdAccountManager.registerWithUsername(phone, password, code, success -> result[0] = success);
        waitFor(() -> result[0] != null);
        assertTrue("registered", result[0]);
    }

    /** Logs in as LoginActivity does; returns the remote account once the login has finished. */
    static WdAccount login(String username, String password) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The password goes through StringUtils.appendAt as LoginActivity sends it. Success and
        // failure both end the wait, so on failure the account comes back with an empty loginID.
        WdAccountManager.loginWithUsername(username, null, StringUtils.appendAt(password),
                WdAccountConfiguration.getWdRemoteAccount().accountInfo.direPath, () -> done.set(true), () -> done.set(true));
        waitFor(done::get);
        return WdAccountConfiguration.getWdRemoteAccount();
    }

    /**
     * Seeded from the clock so separate runs start from different numbers.
     */
    private static int sPhone = (int) (System.currentTimeMillis() % 100000);

    /** A phone number no account uses yet. */
    static synchronized String newPhone() {
        // Always 11 digits, e.g. sPhone 41999 → "13800042000"; after 99999 the suffix wraps to
        // "00000".
        return "138000" + String.format("%05d", ++sPhone % 100000);
    }
}
