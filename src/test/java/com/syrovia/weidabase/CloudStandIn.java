package com.syrovia.weidabase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.stub.cloud.CloudServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * The cloud server stand-in on 127.0.0.1:3643, where the app's cloud_url setting points. A test
 * class starts one with a temp data dir and stops it afterwards; while another run holds the port
 * it waits, and after 30 s it uses that run's server (the same stand-in) and makes only fresh
 * accounts on it.
 */
final class CloudStandIn {
    private static CloudServer server;

    private CloudStandIn() {
    }

    static synchronized void start() throws Exception {
        // Reuses the server this class already started.
        if (server != null) return;
        // Retries every 200 ms for up to 30 s while another run holds the port. If the port never
        // frees, server stays null and all calls go to the other run's server.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try {
                // Each attempt gets a new temp directory. Its "cloud" prefix is what sentCode()
                // scans for.
                server = new CloudServer(CloudServer.DEFAULT_PORT, Files.createTempDirectory("cloud").toFile());
                server.start();
                return;
            } catch (BindException e) {
                // another run's stand-in holds the port
            }
        }
    }

    static synchronized void stop() {
        if (server != null) server.stop();
        // Set to null so the next start() makes a new server.
        server = null;
    }

    /** Registers an account the way RegisterActivity does (verify code, then the register call). */
    static void register(String phone, String encodedPassword) throws IOException {
        JSONObject code = call("POST", "/api/WDRegisterCode", "mobile=" + enc(phone));
        String verifyCode = code.getJSONObject("resultInfo").getString("verifyCode");
        JSONObject r = call("POST", "/api/user", "userPhone=" + enc(phone) + "&verifyCode=" + enc(verifyCode)
                + "&managePassword=" + enc(encodedPassword));
        // A statusCode of 0 means success. On failure the message carries the whole answer.
        assertTrue(r.toString(), r.getIntValue("statusCode") == 0);
    }

    /**
     * The last verify code the stand-in wrote to its outbox (store/outbox.txt of its temp data dir,
     * ours or another run's) for this phone number or e-mail.
     */
    static String sentCode(String target) throws IOException {
        String code = null;
        // Every "cloud*" folder in the temp directory is searched, because the code may sit in
        // another run's outbox. listFiles() gives null when the directory cannot be read.
        File[] dirs = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("cloud"));
        for (File dir : dirs == null ? new File[0] : dirs) {
            File outbox = new File(dir, "store/outbox.txt");
            if (!outbox.isFile()) continue;
            for (String line : Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8)) {
                int at = line.indexOf(" verify code for " + target + ": ");
                if (at >= 0) code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /**
     * Logs the factory in (a registered one by its phone and manage password, the team DemoTeam by
     * its name and factory password) and adds a user of it; returns the user's id.
     */
    static String addUser(String factoryPhone, String encodedManagePassword, String username, String userPhone,
                          String encodedUserPassword) throws IOException {
        JSONObject login = call("POST", "/api/login", "username=" + enc(factoryPhone) + "&password=" + enc(encodedManagePassword));
        // The loginID from the factory's login is what authorises adding the user.
        String loginID = login.getJSONObject("resultInfo").getString("loginID");
        JSONObject r = call("POST", "/api/user", "loginID=" + enc(loginID) + "&username=" + enc(username)
                + "&userPhone=" + enc(userPhone) + "&userPassword=" + enc(encodedUserPassword));
        assertTrue(r.toString(), r.getIntValue("statusCode") == 0);
        return r.getJSONObject("resultInfo").getString("userID");
    }

    private static JSONObject call(String method, String path, String form) throws IOException {
        // Always loopback on the default port, whether the server is this run's or another's.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + CloudServer.DEFAULT_PORT + path).openConnection();
        c.setRequestMethod(method);
        // Needed before the form body can be written.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream() throws an IOException on an HTTP error status, so such a call fails the
        // test rather than returning JSON.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String enc(String s) {
        // Form encoding turns spaces into '+', which the x-www-form-urlencoded body expects.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Runs the main looper (the app's answers arrive there) until done, for at most 20 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, () -> "timed out");
    }

    /** As waitFor; on timeout the message tells what was there instead. */
    static void waitFor(Callable<Boolean> done, Supplier<String> instead) throws Exception {
        // The condition is checked first, so one that already holds returns without idling. Each
        // round advances the main looper by 20 ms of its clock and sleeps 20 ms of real time.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            // The 20 s limit counts real time, not looper time.
            if (System.currentTimeMillis() >= end) throw new AssertionError("timed out; " + instead.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

}
