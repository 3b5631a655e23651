package com.syrovia.weida;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

/**
 * The cloud server stand-in on 127.0.0.1:3643 (where cloud_url points) for the version tests;
 * while another run holds the port, that run's stand-in is used, so accounts get fresh numbers.
 */
public final class VersionCloud {
    private static CloudServer server;

    private VersionCloud() {
    }

    public static synchronized void start() throws Exception {
        // Called from every test's @Before, so a second call is a no-op while a server runs.
        if (server != null) return;
        // Retries every 200 ms for up to 30 s while another run holds the port. If the port stays
        // taken, this returns without an exception and with server still null, and every call goes
        // to the server that holds the port.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try {
                server = new CloudServer(CloudServer.DEFAULT_PORT, Files.createTempDirectory("cloud").toFile());
                server.start();
                return;
            } catch (BindException e) {
                // another run's stand-in holds the port
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop();
        // Cleared even when nothing was started, so a later start tries to bind again.
        server = null;
    }

    public static String newPhone() {
        // The nanoTime remainder is zero-padded to eight digits, e.g. 1234567 gives 13601234567.
        return "136" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** Registers a factory account by phone (code, then the register call) with an encoded password. */
    public static void register(String phone, String encodedPassword) throws Exception {
        String code = call("/api/WDRegisterCode", "mobile=" + enc(phone)).getJSONObject("resultInfo").getString("verifyCode");
        JSONObject r = call("/api/user", "userPhone=" + enc(phone) + "&verifyCode=" + enc(code)
                + "&managePassword=" + enc(encodedPassword));
        // The whole reply is the failure message, so a refusal shows the server's statusCode and
        // text.
        assertTrue(r.toString(), r.getIntValue("statusCode") == 0);
    }

    /** The stand-in's sample team and its factory password as the app sends it (StringUtils.appendAt). */
    public static final String TEAM = "DemoTeam";
    public static final String TEAM_PASSWORD = "team";

    /** Whether the cloud takes this name and (encoded) password. */
    public static boolean canLogin(String username, String encodedPassword) throws Exception {
        return call("/api/login", "username=" + enc(username) + "&password=" + enc(encodedPassword)).getIntValue("statusCode") == 0;
    }

    /** Adds a user to a factory, logged in with the given name and (encoded) password. */
    public static void addUser(String loginName, String encodedPassword, String username, String encodedUserPassword) throws Exception {
        // A login is made first because its loginID lets the second /api/user call add a user.
        // register uses a verifyCode on the same path instead.
        String loginID = call("/api/login", "username=" + enc(loginName) + "&password=" + enc(encodedPassword))
                .getJSONObject("resultInfo").getString("loginID");
        JSONObject r = call("/api/user", "loginID=" + enc(loginID) + "&username=" + enc(username)
                + "&userPassword=" + enc(encodedUserPassword));
        assertTrue(r.toString(), r.getIntValue("statusCode") == 0);
    }

    private static JSONObject call(String path, String form) throws Exception {
        // Always the loopback DEFAULT_PORT, whether or not this process's server is the one that
        // bound it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + CloudServer.DEFAULT_PORT + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws here on an HTTP error status, so a refused request fails as an
        // IOException, not as a parsed reply.
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Runs the main looper (where the answers arrive) until done, for at most 20 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is in real time. Each pass advances the main looper 20 ms so posted answers
        // get handled, and also sleeps 20 ms so network threads can progress. done is checked
        // before any wait.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() >= end) throw new AssertionError("timed out");
            VersionScreens.idleFor(20);
        }
    }
}
