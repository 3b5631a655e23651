package com.syrovia.basescanner;

import com.syrovia.stub.ocr.OcrServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The Baidu OCR stand-in on 127.0.0.1:8443, where the app's ocr_host setting points. The text it
 * "reads" from every picture is the lines of one file under java.io.tmpdir; if another test run
 * already holds the port, its server (the same stand-in, same file) answers instead.
 */
public final class OcrStandIn {
    private static final File TEXT = new File(System.getProperty("java.io.tmpdir"), "ocr-stand-in-text.txt");
    private static OcrServer server;

    private OcrStandIn() {
    }

    /** Starts the stand-in (once per JVM); the lines are the text in the next pictures. */
    public static synchronized void start(String... lines) throws IOException {
        // Written before the server check, so every call replaces the text even when the server
        // already runs; no lines leave the file empty.
        Files.write(TEXT.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        if (server != null) return;
        try {
            server = new OcrServer(OcrServer.DEFAULT_PORT, TEXT);
            server.start();
        } catch (BindException e) {
            // another test run's stand-in answers on the port
        }
    }
}
