package com.syrovia.stub.ocr;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Baidu AIP OCR service (cloud.ocr.OCROnline), which cannot be
 * had. Plain Java (JDK HTTP server + fastjson), plain HTTP on 127.0.0.1:
 * <ul>
 * <li>POST /oauth/2.0/token (grant_type, client_id, client_secret): any key pair gets a token
 * ({"access_token", "expires_in": 30 days}); the sign-in is a plain stand-in.</li>
 * <li>POST /rest/2.0/ocr/v1/MODE (form field image = Base64 picture, access_token in the query):
 * there is no OCR engine, so the text "read" from every picture is the text file the run supplies
 * (one line per text line, read again on each call; a missing or empty file means no text found).
 * MODE table answers {"tables_result": [], "table_num": 0}; every other mode (accurate_basic,
 * accurate, general, ...) answers {"words_result": [{"words", "location"}], "words_result_num",
 * "direction": 0}, the lines stacked top-down over the picture's width. A request without an image
 * gets the service's {"error_code": 216200, "error_msg": "empty image"}.</li>
 * </ul>
 * Run: {@code OcrServer <port> <textFile>} (default 8443 and ./ocr-text.txt). OCROnline reaches it
 * through the string setting ocr_host (res/values/strings_scan.xml, http://127.0.0.1:8443; its
 * fallback is https://aip.baidubce.com).
 */
public class OcrServer {
    public static final int DEFAULT_PORT = 8443;

    private final HttpServer mServer;
    private final File mTextFile;
    private int mTokenCount;

    public OcrServer(int port, File textFile) throws IOException {
        mTextFile = textFile;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File text = new File(args.length > 1 ? args[1] : "ocr-text.txt");
        OcrServer server = new OcrServer(port, text);
        server.start();
        System.out.println("OCR stand-in on " + server.getUrl() + ", text from " + text.getAbsolutePath());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer;
        if (path.equals("/oauth/2.0/token")) {
            answer = token();
        } else if (path.startsWith("/rest/2.0/ocr/v1/")) {
            // The access_token in the query is never read here, so any token or none is accepted,
            // unlike the real service, which rejects a missing or invalid one. Any mode name after
            // the prefix also gets a words answer.
            answer = recognize(path.substring("/rest/2.0/ocr/v1/".length()), form.get("image"));
        } else {
            send(exchange, 404, new JSONObject().fluentPut("error_code", 3).fluentPut("error_msg", "Unsupported openapi method"));
            return;
        }
        send(exchange, 200, answer);
    }

    private synchronized JSONObject token() {
        mTokenCount++;
        return new JSONObject().fluentPut("access_token", "24.stand-in." + mTokenCount)
                .fluentPut("expires_in", 2592000).fluentPut("scope", "brain_all_scope")
                .fluentPut("session_key", "").fluentPut("session_secret", "");
    }

    private JSONObject recognize(String mode, String image) throws IOException {
        long logId = System.nanoTime();
        if (image == null || image.isEmpty()) {
            return new JSONObject().fluentPut("log_id", logId).fluentPut("error_code", 216200).fluentPut("error_msg", "empty image");
        }
        if (mode.equals("table")) {
            return new JSONObject().fluentPut("log_id", logId).fluentPut("table_num", 0).fluentPut("tables_result", new JSONArray());
        }
        int width = 1000;
        int height = 1000;
        // A picture ImageIO cannot decode still gets the file's lines, laid over a 1000 by 1000
        // area, where the real service answers with an image format error.
        BufferedImage picture = javax.imageio.ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
        if (picture != null) {
            width = picture.getWidth();
            height = picture.getHeight();
        }
        List<String> lines = readLines();
        JSONArray words = new JSONArray();
        int lineHeight = lines.isEmpty() ? 0 : Math.max(1, height / (lines.size() + 1));
        for (int i = 0; i < lines.size(); i++) {
            JSONObject location = new JSONObject().fluentPut("left", width / 10).fluentPut("top", lineHeight * i + lineHeight / 2)
                    .fluentPut("width", width * 8 / 10).fluentPut("height", lineHeight * 3 / 4);
            words.add(new JSONObject().fluentPut("words", lines.get(i)).fluentPut("location", location));
        }
        return new JSONObject().fluentPut("log_id", logId).fluentPut("direction", 0)
                .fluentPut("words_result_num", words.size()).fluentPut("words_result", words);
    }

    private List<String> readLines() throws IOException {
        List<String> lines = new ArrayList<>();
        if (mTextFile.isFile()) {
            for (String line : Files.readAllLines(mTextFile.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
