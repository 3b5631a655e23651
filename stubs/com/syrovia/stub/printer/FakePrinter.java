package com.syrovia.stub.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN FOR THE LABEL PRINTER (a device, not code of this project).
 *
 * A plain fake printer that speaks the printer's packet frame
 * ({@code 0x1F cmd len data checksum}, len one byte below 0xC0 else {@code 0xC0|hi, lo},
 * checksum = ~sum(cmd..data), 0x88 accepted) over a pair of streams, answers the queries the
 * drivers ({@code BluetoothPrinter}, {@code DzPrinter}) wait for from its own settings, takes the
 * setting commands (gap type, darkness, speed, auto power-off, ...) and keeps every frame it was
 * sent, so a run can show the printed pages.
 *
 * It knows no handshake key: command 0x9E is recorded but never answered, so the key check,
 * the anti-clone and region rules and the genuine-printer query stay as the app has them.
 *
 * Hooking it to Robolectric's Bluetooth shadows (test code; Robolectric 4.18.1): all devices
 * share one socket until {@code ShadowBluetoothDevice.reset()}, so
 * <pre>
 *   BluetoothSocket s = device.createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid);
 *   ShadowBluetoothSocket ss = Shadow.extract(s);
 *   FakePrinter printer = new FakePrinter();
 *   printer.attach(ss.getOutputStreamSink(), ss.getInputStreamFeeder());
 * </pre>
 * The app's writes arrive on the sink; the answers are written into the feeder, which the app
 * reads from {@code socket.getInputStream()}. Set {@link #status} to 34 (cover open) or 35 (no
 * paper) to make the next status query report a printer error.
 */
public class FakePrinter {
    public static final byte START = (byte) 0x1F;

    /** One frame as sent by the app. Raw bytes outside a frame are kept with command 0. */
    public static class Frame {
        public final byte command;
        public final byte[] data;

        public Frame(byte command, byte[] data) {
            this.command = command;
            this.data = data;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(String.format("%02X[", command & 0xFF));
            for (int i = 0; i < data.length && i < 32; i++) sb.append(String.format(i == 0 ? "%02X" : " %02X", data[i] & 0xFF));
            if (data.length > 32) sb.append(" ...");
            return sb.append(']').toString();
        }
    }

    /** A printed page: the frames between page start (0x20) and page end (0x28). */
    public static class Page {
        public final List<Frame> frames = new ArrayList<>();
        public int width;   // bytes per line, from 0x27
        public int height;  // lines, from 0x26
        public final List<byte[]> rows = new ArrayList<>(); // rows sent raw (0x2B) or RLE (0x29)
        public int copies = 1;
    }

    // ---- the printer's own settings (answers come from here) ----
    public int deviceType = 1;
    public String deviceName = "FAKE-P1";
    public String serialNumber = "FAKE0000001";
    public String hardwareMac = "00:11:22:33:44:55";
    public int hardwareVersion = 0x10;          // 0x7A, shown as "1.0"
    public String softwareVersion = "20240101"; // 0x7C
    public String manufacturer = "Fake";       // 0x75
    public int dpi = 203;                       // 0x71
    public int widthDots = 384;                 // 0x72
    public int lengthTenths = 0;
    public int locate = 0x41;
    public int darkness = 8, darknessMax = 15;  // 0x43
    public int speed = 3, speedMax = 5;         // 0x44
    public int gapType = 2;                     // 0x42
    public int gapLength = 24;                  // 0x45
    public int autoPowerOff = 15;               // 0x48
    public int motorMode = 0;                   // 0x47
    public int language = 1;                    // 0x49
    public int batteryLevel = 4;
    public int batteryVoltage = 410;            // hundredths of a volt
    public int hardwareFlags = 0, softwareFlags = 1;
    public int bufferUnits = 100;               // 0x77
    public int[] counters = {0, 0, 0, 0};       // 0x73: work lines, print lines, blank lines, pages
    /** Debug info answered to 0x9F 97: four words shown as hex, then three numbers. */
    public int[] debugInfo = {0, 0, 0, 0, 0, 0, 0};
    /** Printer status answered to 0x70: 0 idle, 1/2 printing, 34 cover open, 35 no paper. */
    public volatile int status = 0;

    // ---- what it was sent ----
    protected final List<Frame> received = Collections.synchronizedList(new ArrayList<Frame>());
    protected final List<Page> pages = Collections.synchronizedList(new ArrayList<Page>());
    protected Page currentPage;
    protected int pendingPrints;
    protected final Map<Integer, Integer> queryCounts = new HashMap<>();

    protected InputStream in;
    protected OutputStream out;
    protected Thread thread;
    protected volatile boolean running;

    /** Starts serving: reads the app's frames from {@code fromApp}, answers on {@code toApp}. */
    public synchronized void attach(InputStream fromApp, OutputStream toApp) {
        in = fromApp;
        out = toApp;
        running = true;
        thread = new Thread(this::serve, "FakePrinter");
        thread.setDaemon(true);
        thread.start();
    }

    public void detach() {
        running = false;
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
    }

    public List<Frame> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public List<Page> getPages() {
        synchronized (pages) {
            return new ArrayList<>(pages);
        }
    }

    /** Commands seen so far, e.g. for checking the connect sequence. */
    public List<Integer> receivedCommands() {
        List<Integer> list = new ArrayList<>();
        for (Frame f : getReceived()) list.add(f.command & 0xFF);
        return list;
    }

    /** The rows of a page as text, one char per dot ('#' black), for showing a printed page. */
    public static String render(Page page) {
        StringBuilder sb = new StringBuilder();
        for (byte[] row : page.rows) {
            for (byte b : row) for (int bit = 7; bit >= 0; bit--) sb.append(((b >> bit) & 1) != 0 ? '#' : '.');
            sb.append('\n');
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------

    protected void serve() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            while (running) {
                int n = in.read(chunk);
                if (n < 0) break;
                buf.write(chunk, 0, n);
                byte[] data = buf.toByteArray();
                int used = parse(data);
                buf.reset();
                buf.write(data, used, data.length - used);
            }
        } catch (IOException e) {
            // the app closed the socket
        }
        running = false;
    }

    /** Parses whole frames from data; returns the bytes used. */
    protected int parse(byte[] d) throws IOException {
        int pos = 0;
        while (pos < d.length) {
            if (d[pos] != START) {
                // raw bytes outside a frame: ESC J n (feed n blank lines), 1A 37 xx, ...
                if (d[pos] == 0x1B && d.length - pos >= 3 && d[pos + 1] == 0x4A) {
                    received.add(new Frame((byte) 0, new byte[]{0x1B, 0x4A, d[pos + 2]}));
                    addBlankRows(d[pos + 2] & 0xFF);
                    pos += 3;
                    continue;
                }
                if (d[pos] == 0x1B && d.length - pos < 3) return pos;
                int end = pos + 1;
                while (end < d.length && d[end] != START && d[end] != 0x1B) end++;
                byte[] raw = new byte[end - pos];
                System.arraycopy(d, pos, raw, 0, raw.length);
                received.add(new Frame((byte) 0, raw));
                pos = end;
                continue;
            }
            if (d.length - pos < 3) return pos;
            int cmd = d[pos + 1] & 0xFF;
            if (cmd == 0x2B || cmd == 0x29 || cmd == 0x2C || cmd == 0x2D || cmd == 0x3C || cmd == 0x3D || cmd == 0x2E) {
                // unframed line commands: 1F cmd EBV... data (no length byte, no checksum)
                int used = parseLine(d, pos, cmd);
                if (used < 0) return pos;
                pos += used;
                continue;
            }
            if (d.length - pos < 4) return pos;
            int lenByte = d[pos + 2] & 0xFF;
            int head, dataLen;
            if (lenByte >= 0xC0) {
                if (d.length - pos < 5) return pos;
                dataLen = ((lenByte & 0x3F) << 8) | (d[pos + 3] & 0xFF);
                head = 4;
            } else {
                dataLen = lenByte;
                head = 3;
            }
            int total = head + dataLen + 1;
            if (d.length - pos < total) return pos;
            int sum = 0;
            for (int i = pos + 1; i < pos + total - 1; i++) sum += d[i] & 0xFF;
            byte check = d[pos + total - 1];
            if (check != (byte) 0x88 && check != (byte) ~sum) {
                // not a frame: keep the start byte as raw and go on
                received.add(new Frame((byte) 0, new byte[]{d[pos]}));
                pos++;
                continue;
            }
            byte[] payload = new byte[dataLen];
            System.arraycopy(d, pos + head, payload, 0, dataLen);
            Frame f = new Frame(d[pos + 1], payload);
            received.add(f);
            handle(f);
            pos += total;
        }
        return pos;
    }

    /** One unframed line command at pos; returns the bytes used, or -1 when incomplete. */
    protected int parseLine(byte[] d, int pos, int cmd) {
        int[] v = new int[1];
        int i = readEbvAt(d, pos + 2, v);
        if (i < 0) return -1;
        int first = v[0];
        byte[] row = null;
        int repeat = 0;
        int end;
        if (cmd == 0x2B) { // '+': EBV blank head bytes, EBV length, data
            int j = readEbvAt(d, i, v);
            if (j < 0 || d.length < j + v[0]) return -1;
            end = j + v[0];
            row = new byte[first + v[0]];
            System.arraycopy(d, j, row, first, v[0]);
        } else if (cmd == 0x29) { // ')': EBV byte count, run-length data
            if (d.length < i + first) return -1;
            end = i + first;
            byte[] rle = new byte[first];
            System.arraycopy(d, i, rle, 0, first);
            row = unRle(rle);
        } else if (cmd == 0x2E) { // '.': repeat the last line count + 1 times
            end = i;
            repeat = first + 1;
        } else { // coded lines: EBV bit count, (bits + 7) / 8 bytes; kept but not decoded
            int bytes = (first + 7) / 8;
            if (d.length < i + bytes) return -1;
            end = i + bytes;
        }
        byte[] raw = new byte[end - pos];
        System.arraycopy(d, pos, raw, 0, raw.length);
        received.add(new Frame((byte) cmd, raw));
        if (currentPage != null) {
            currentPage.frames.add(new Frame((byte) cmd, raw));
            if (row != null) {
                currentPage.rows.add(row);
            } else if (repeat > 0 && !currentPage.rows.isEmpty()) {
                byte[] last = currentPage.rows.get(currentPage.rows.size() - 1);
                for (int k = 0; k < repeat; k++) currentPage.rows.add(last);
            } else if (repeat == 0) {
                currentPage.rows.add(new byte[0]); // a coded line this stand-in does not decode
            }
        }
        return end - pos;
    }

    protected void addBlankRows(int count) {
        if (currentPage == null) return;
        for (int k = 0; k < count; k++) currentPage.rows.add(new byte[currentPage.width]);
    }

    /** Reads an EBV at i into v[0]; returns the index after it, or -1 when incomplete. */
    protected static int readEbvAt(byte[] d, int i, int[] v) {
        if (i >= d.length) return -1;
        int b0 = d[i] & 0xFF;
        if (b0 < 0xC0) {
            v[0] = b0;
            return i + 1;
        }
        if (i + 1 >= d.length) return -1;
        v[0] = ((b0 & 0x3F) << 8) | (d[i + 1] & 0xFF);
        return i + 2;
    }

    protected void handle(Frame f) throws IOException {
        int cmd = f.command & 0xFF;
        byte[] p = f.data;
        synchronized (queryCounts) {
            Integer c = queryCounts.get(cmd);
            queryCounts.put(cmd, c == null ? 1 : c + 1);
        }
        switch (cmd) {
            // ---- page data ----
            case 0x20: // page start: copies in the first two bytes
                currentPage = new Page();
                currentPage.frames.add(f);
                if (p.length >= 2) currentPage.copies = Math.max(1, ((p[0] & 0xFF) << 8) | (p[1] & 0xFF));
                break;
            case 0x26: // height (EBV, or C0 hi lo)
                if (currentPage != null) {
                    currentPage.frames.add(f);
                    currentPage.height = p.length == 3 ? ((p[1] & 0xFF) << 8) | (p[2] & 0xFF) : readEbv(p, 0);
                }
                break;
            case 0x27: // width (bytes per line)
                if (currentPage != null) {
                    currentPage.frames.add(f);
                    currentPage.width = readEbv(p, 0);
                }
                break;
            case 0x2B: // raw line
                if (currentPage != null) {
                    currentPage.frames.add(f);
                    currentPage.rows.add(p.clone());
                }
                break;
            case 0x29: // RLE line
                if (currentPage != null) {
                    currentPage.frames.add(f);
                    currentPage.rows.add(unRle(p));
                }
                break;
            case 0x28: // page end
                if (currentPage != null) {
                    currentPage.frames.add(f);
                    pages.add(currentPage);
                    currentPage = null;
                    counters[3]++;
                    pendingPrints = 1;
                }
                break;
            case 0x21: // line: EBV rows - 1, EBV blank head bytes, data
                if (currentPage != null) {
                    currentPage.frames.add(f);
                    int[] v = new int[1];
                    int i = readEbvAt(p, 0, v);
                    int rows = v[0] + 1;
                    int j = readEbvAt(p, i, v);
                    byte[] row = new byte[v[0] + p.length - j];
                    System.arraycopy(p, j, row, v[0], p.length - j);
                    for (int k = 0; k < rows; k++) currentPage.rows.add(row);
                }
                break;
            case 0x22: // blank lines: EBV rows - 1
                if (currentPage != null) {
                    currentPage.frames.add(f);
                    addBlankRows(readEbv(p, 0) + 1);
                }
                break;
            case 0x23: case 0x25:
                if (currentPage != null) currentPage.frames.add(f);
                break;

            // ---- queries answered from the settings ----
            case 0x78: reply(cmd, (byte) deviceType); break;
            case 0x79:
                if (p.length == 0) reply(cmd, text(deviceName));
                else if (p[0] == 'S') reply(cmd, text(serialNumber));
                else if (p[0] == 'D') reply(cmd, text(hardwareMac));
                else reply(cmd, text(deviceName));
                break;
            case 0x7A: reply(cmd, (byte) hardwareVersion); break;
            case 0x7C: reply(cmd, text(softwareVersion)); break;
            case 0x75: reply(cmd, manufacturer.getBytes(Charset.forName("GBK"))); break;
            case 0x71: reply(cmd, (byte) (dpi >> 8), (byte) dpi); break;
            case 0x72: reply(cmd, (byte) (widthDots >> 8), (byte) widthDots,
                    (byte) (lengthTenths >> 8), (byte) lengthTenths, (byte) locate); break;
            case 0x4D: reply(cmd, (byte) 0, (byte) 0, (byte) 0); break;
            case 0x52: reply(cmd, (byte) 0, (byte) 1, (byte) 2, (byte) 3); break; // gap types
            case 0x57: reply(cmd, (byte) 0, (byte) 1); break;                     // motor modes
            case 0x59: reply(cmd, (byte) 0); break;                               // languages
            case 0x83: reply(cmd, (byte) 0); break;
            case 0x84: reply(cmd, int4(hardwareFlags, softwareFlags)); break;
            case 0x73: reply(cmd, int4(counters)); break;
            case 0x77: reply(cmd, concat(ebv(bufferUnits), new byte[6])); break; // EBV units, 4-byte error, 2-byte token
            case 0x80: reply(cmd, (byte) 0); break; // keeps the old start char
            case 0x40: // notification / handshake: type 1 battery + status
                reply(cmd, (byte) 1, (byte) batteryLevel, (byte) (batteryVoltage >> 8), (byte) batteryVoltage,
                        (byte) 1, (byte) 0, (byte) status);
                break;
            case 0x88:
                if (p.length > 0 && p[0] == 2) reply(cmd, (byte) 2, (byte) 0x01, (byte) 0x2C);
                else {
                    byte[] b = new byte[13];
                    b[0] = 1;
                    b[7] = (byte) (batteryVoltage >> 8);
                    b[8] = (byte) batteryVoltage;
                    reply(cmd, b);
                }
                break;
            case 0x9F:
                if (p.length > 0 && p[0] == 10) reply(cmd, (byte) 10, (byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78);
                else if (p.length > 0 && p[0] == 17) reply(cmd, concat(new byte[]{17}, text(serialNumber)));
                else if (p.length > 0 && p[0] == 41) reply(cmd, concat(new byte[]{41}, int4(counters[1])));
                else if (p.length > 0 && p[0] == 97) reply(cmd, concat(new byte[]{97}, int4(debugInfo)));
                break;
            case 0x70: { // printable / status
                int s = status;
                if (s == 0 && pendingPrints > 0) {
                    pendingPrints--;
                    s = 1; // still printing once, then idle
                }
                reply(cmd, (byte) s);
                break;
            }
            case 0x9E:
                // key handshake: this stand-in knows no key and does not answer
                break;

            // ---- settings: with data = set, without = query ----
            case 0x42: if (p.length > 0) gapType = p[0] & 0xFF; reply(cmd, (byte) gapType); break;
            case 0x43: if (p.length > 0) darkness = p[0] & 0xFF; reply(cmd, (byte) darkness, (byte) darknessMax); break;
            case 0x44: if (p.length > 0) speed = p[0] & 0xFF; reply(cmd, (byte) speed, (byte) speedMax); break;
            case 0x45: if (p.length > 0) gapLength = readEbv(p, 0); reply(cmd, ebv(gapLength)); break;
            case 0x47: if (p.length > 0) motorMode = p[0] & 0xFF; reply(cmd, (byte) motorMode); break;
            case 0x48: if (p.length > 0) autoPowerOff = readEbv(p, 0); reply(cmd, ebv(autoPowerOff)); break;
            case 0x49: if (p.length > 0) language = p[0] & 0xFF; reply(cmd, (byte) language); break;
            default:
                break;
        }
    }

    public int queryCount(int cmd) {
        synchronized (queryCounts) {
            Integer c = queryCounts.get(cmd);
            return c == null ? 0 : c;
        }
    }

    /** Writes one answer frame. */
    public synchronized void reply(int cmd, byte... data) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(START);
        b.write(cmd);
        if (data.length >= 0xC0) {
            b.write(0xC0 | (data.length >> 8));
            b.write(data.length & 0xFF);
        } else {
            b.write(data.length);
        }
        b.write(data, 0, data.length);
        byte[] f = b.toByteArray();
        int sum = 0;
        for (int i = 1; i < f.length; i++) sum += f[i] & 0xFF;
        b.write(~sum & 0xFF);
        if (out != null) {
            out.write(b.toByteArray());
            out.flush();
        }
    }

    /** A value sent as EBV (one byte below 0xC0, else 0xC0|hi, lo) or as two big-endian bytes. */
    protected static int readEbv(byte[] p, int off) {
        if (p.length <= off) return 0;
        int b0 = p[off] & 0xFF;
        if (b0 >= 0xC0 && p.length > off + 1) return ((b0 & 0x3F) << 8) | (p[off + 1] & 0xFF);
        if (p.length == off + 2) return (b0 << 8) | (p[off + 1] & 0xFF);
        return b0;
    }

    protected static byte[] ebv(int v) {
        return v < 0xC0 ? new byte[]{(byte) v} : new byte[]{(byte) (0xC0 | (v >> 8)), (byte) v};
    }

    /** RLE: 0xC0|n then value = n copies; 0xFF then value = 63 copies; 0xC1 escapes a value above 0xC0. */
    protected static byte[] unRle(byte[] p) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < p.length; i++) {
            int b = p[i] & 0xFF;
            if (b == 0xC1 && i + 1 < p.length && (p[i + 1] & 0xFF) > 0xC0) {
                o.write(p[++i]);
            } else if (b > 0xC0 && i + 1 < p.length) {
                int n = b == 0xFF ? 63 : b & 0x3F;
                int v = p[++i] & 0xFF;
                for (int k = 0; k < n; k++) o.write(v);
            } else {
                o.write(b);
            }
        }
        return o.toByteArray();
    }

    protected static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    protected static byte[] int4(int... values) {
        byte[] b = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            b[i * 4] = (byte) (values[i] >>> 24);
            b[i * 4 + 1] = (byte) (values[i] >>> 16);
            b[i * 4 + 2] = (byte) (values[i] >>> 8);
            b[i * 4 + 3] = (byte) values[i];
        }
        return b;
    }

    protected static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
