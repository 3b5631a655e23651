package com.syrovia.weidacore;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.common.StringUtils;
import com.syrovia.stub.cloud.CloudServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The cloud stand-in on 127.0.0.1:3643 (where cloud_url points) for the account, template and
 * message tests; while another run holds the port, that run's stand-in is used. Accounts are made
 * with fresh phone numbers.
 */
final class AccountSupport {
    private static CloudServer server;

    private AccountSupport() {
    }

    private static boolean othersServer;

    static synchronized void start() throws Exception {
        if (server != null || othersServer) return;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try {
                server = new CloudServer(CloudServer.DEFAULT_PORT, Files.createTempDirectory("cloud").toFile());
                server.start();
                return;
            } catch (BindException e) {
                // another run's stand-in holds the port
            }
        }
        othersServer = true;
    }

    /**
     * Also clears othersServer, so the next start tries to bind the port again.
     */
    static synchronized void stop() {
        if (server != null) server.stop();
        server = null;
        othersServer = false;
    }

    static String newPhone() {
        // "137" plus the last eight digits of nanoTime, zero padded to 11 digits: nanoTime
        // 123456789012 gives "13756789012".
        return "137" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** Registers an account by phone (code, then register call) as RegisterActivity does. */
    static void register(String phone, String password) throws Exception {
        String code = call("POST", "/api/WDRegisterCode", "mobile=" + enc(phone)).getJSONObject("resultInfo").getString("verifyCode");
        // The password goes through appendAt here and in login alike, so the registered and the
        // entered password match.
        JSONObject r = call("POST", "/api/user", "userPhone=" + enc(phone) + "&verifyCode=" + enc(code)
                + "&managePassword=" + enc(StringUtils.appendAt(password)));
        // A statusCode other than 0 fails the test, with the whole reply as the message.
        assertTrue(r.toString(), r.getIntValue("statusCode") == 0);
    }

    /** Logs in as the login screen does and returns the remote account. */
    static WdAccount login(String username, String password) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // Both callbacks set done, so a failed login also ends the wait; the caller gets whatever
        // remote account the configuration holds afterwards.
        WdAccountManager.loginWithUsername(username, null, StringUtils.appendAt(password),
                WdAccountConfiguration.getWdRemoteAccount().accountInfo.direPath, () -> done.set(true), () -> done.set(true));
        waitFor(done::get);
        return WdAccountConfiguration.getWdRemoteAccount();
    }

    /** A fresh registered account, logged in. */
    static WdAccount registeredAndLoggedIn(String password) throws Exception {
        String phone = newPhone();
        register(phone, password);
        return login(phone, password);
    }

    static JSONObject call(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + CloudServer.DEFAULT_PORT + path).openConnection();
        c.setRequestMethod(method);
        // Needed for a body to be written. A reply with an error status makes getInputStream below
        // throw instead of returning JSON.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Runs the main looper (where answers arrive) until done, for at most 20 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, () -> "");
    }

    /** As waitFor; on timeout the message tells what was there instead. */
    static void waitFor(Callable<Boolean> done, java.util.function.Supplier<String> instead) throws Exception {
        // Each round sleeps 20 ms of real time and advances the main looper 20 ms, so both network
        // answers and delayed posts get through. The timeout is measured in real time.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() >= end) throw new AssertionError("timed out " + instead.get());
            AppScreens.idleFor(20);
        }
    }

    /** Logs out the account a test logged in: the account singleton outlives the test (and class). */
    static void logout() {
        if (WdAccountManager.isRemoteLogin()) WdAccountConfiguration.getWdRemoteAccount().logout(null);
    }

    /** Lets the cloud calls a screen made on opening (e.g. its login check) come back first. */
    static void settle() throws Exception {
        // 75 rounds of 20 ms: about 1.5 s of real time and 1.5 s of looper time.
        for (int i = 0; i < 75; i++) {
            Thread.sleep(20);
            AppScreens.idleFor(20);
        }
    }
}
