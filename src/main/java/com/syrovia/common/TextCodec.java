package com.syrovia.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;

/**
 * One-way codes of a text: encode hashes passwords, keys and the device fingerprint, digest is the
 * MD5 of file content carried as text, checksum is the CRC sent with label serial numbers.
 */
public class TextCodec {
    /** MD5 of the UTF-8 text as 32 upper-case hex digits. */
    public static String encode(String text) {
        // This is the same digest as digest(), upper-cased. Anything comparing against it must use
        // the same letter case.
        return hex(md5(text)).toUpperCase();
    }

    /** MD5 of the UTF-8 text as 32 lower-case hex digits. */
    public static String digest(String text) {
        return hex(md5(text));
    }

    /** CRC-32 of the UTF-8 text as 8 upper-case hex digits. */
    public static String checksum(String text) {
        CRC32 crc = new CRC32();
        // Null is hashed as "", so checksum(null) equals checksum("").
        crc.update((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        // %08X keeps leading zeros; for example, a CRC of 0x1A2B gives "00001A2B".
        return String.format("%08X", crc.getValue());
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // The mask makes the byte unsigned, so -1 prints as "ff" and every byte takes exactly two
        // digits.
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
