/*
 * Converts between bytes and Base32 text using the A-Z, 2-7 alphabet with no padding characters.
 * encode packs each 5 bytes into 8 characters of 5 bits each, and writes 2, 4, 5 or 7 characters
 * for a trailing 1 to 4 bytes. decode reverses this and accepts only lengths those rules can
 * produce. Both rely on the per-character helpers, and decoding also accepts lower-case letters.
 * toBase32Int reads a short Base32 string as a big-endian number.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.security.InvalidParameterException;

public abstract class DsBase32 {

    /**
     * Maps A-Z and a-z to 0-25 and 2-7 to 26-31; any other character throws, which the callers
     * turn into -1 or null.
     */
    public static byte toBase32Byte(char base32) throws InvalidParameterException {
        if (base32 >= 'A' && base32 <= 'Z')
            return (byte) (base32 - 'A');

        if (base32 >= 'a' && base32 <= 'z')
            return (byte) (base32 - 'a');

        if (base32 >= '2' && base32 <= '7')
            return (byte) (base32 - '2' + 26);

        throw new InvalidParameterException();
    }

    public static int toBase32Int(String base32) {
        try {
            if (TextUtils.isEmpty(base32))
                return 0;

            // Six characters are 30 bits, the most that fit a positive int.
            if (base32.length() > 6)
                return -1;

            int i, v = 0;
            for (i = 0; i < base32.length(); i++)
                v = v * 32 + toBase32Byte(base32.charAt(i));
            return v;
        } catch (Exception e) {
        }

        // Reached only when a character is not Base32.
        return -1;
    }

    /**
     * Values 26-31 map to 2-7, and 32 or more map to '0'.
     */
    public static char toBase32Char(byte base32) {
        if (base32 < 26)
            return (char) ('A' + base32);

        if (base32 < 32)
            return (char) ('2' + (base32 - 26));

        return '0';
    }

    /**
     * Same mapping for int values, with negatives also giving '0'.
     */
    public static char toBase32Char(int base32) {
        if (base32 < 0)
            return '0';

        if (base32 < 26)
            return (char) ('A' + base32);

        if (base32 < 32)
            return (char) ('2' + (base32 - 26));

        return '0';
    }

    public static String encode(byte[] src) {
        if (src == null)
            return null;

        // Sized for whole 8-character groups rounded up, so the builder never grows.
        StringBuilder sb = new StringBuilder(((src.length + 4) / 5) * 8);

        final int count = src.length;
        int idx = 0;
        for (int i = 0; i + 5 <= count; i += 5) {
            sb.append(toBase32Char((src[idx] & 0xFF) >>> 3));
            sb.append(toBase32Char(((src[idx] & 0x07) << 2) | ((src[idx + 1] & 0xFF) >>> 6)));
            // The mask keeps only bits 1-5, so sign extension of a negative byte never reaches the
            // output.
            sb.append(toBase32Char((src[idx + 1] >>> 1) & 0x1F));
            sb.append(toBase32Char(((src[idx + 1] & 0x01) << 4) | ((src[idx + 2] & 0xFF) >>> 4)));
            sb.append(toBase32Char(((src[idx + 2] & 0x0F) << 1) | ((src[idx + 3] & 0xFF) >>> 7)));
            sb.append(toBase32Char((src[idx + 3] >>> 2) & 0x1F));
            sb.append(toBase32Char(((src[idx + 3] & 0x03) << 3) | ((src[idx + 4] & 0xFF) >>> 5)));
            sb.append(toBase32Char(src[idx + 4] & 0x1F));

            idx += 5;
        }

        // The tail's last character carries the leftover bits shifted left with zero fill; for
        // example, one byte 0xFF gives 31 and 28, written as 74.
        switch (count - idx) {
            case 1:
                sb.append(toBase32Char((src[idx] & 0xFF) >>> 3));
                sb.append(toBase32Char((src[idx] & 0x07) << 2));
                break;
            case 2:
                sb.append(toBase32Char((src[idx] & 0xFF) >>> 3));
                sb.append(toBase32Char(((src[idx] & 0x07) << 2) | ((src[idx + 1] & 0xFF) >>> 6)));
                sb.append(toBase32Char((src[idx + 1] >>> 1) & 0x1F));
                sb.append(toBase32Char((src[idx + 1] & 0x01) << 4));
                break;
            case 3:
                sb.append(toBase32Char((src[idx] & 0xFF) >>> 3));
                sb.append(toBase32Char(((src[idx] & 0x07) << 2) | ((src[idx + 1] & 0xFF) >>> 6)));
                sb.append(toBase32Char((src[idx + 1] >>> 1) & 0x1F));
                sb.append(toBase32Char(((src[idx + 1] & 0x01) << 4) | ((src[idx + 2] & 0xFF) >>> 4)));
                sb.append(toBase32Char((src[idx + 2] & 0x0F) << 1));
                break;
            case 4:
                sb.append(toBase32Char((src[idx] & 0xFF) >>> 3));
                sb.append(toBase32Char(((src[idx] & 0x07) << 2) | ((src[idx + 1] & 0xFF) >>> 6)));
                sb.append(toBase32Char((src[idx + 1] >>> 1) & 0x1F));
                sb.append(toBase32Char(((src[idx + 1] & 0x01) << 4) | ((src[idx + 2] & 0xFF) >>> 4)));
                sb.append(toBase32Char(((src[idx + 2] & 0x0F) << 1) | ((src[idx + 3] & 0xFF) >>> 7)));
                sb.append(toBase32Char((src[idx + 3] >>> 2) & 0x1F));
                sb.append(toBase32Char((src[idx + 3] & 0x03) << 3));
                break;
            default:
                break;
        }
        return sb.toString();
    }

    /**
     * Returns null for null input, for a length whose remainder mod 8 is 1, 3 or 6, or for any
     * non-Base32 character.
     */
    public static byte[] decode(String src) {
        if (src == null)
            return null;

        byte[] ret;

        int length = (src.length() / 8) * 5;
        // Remainders 2, 4, 5 and 7 add 1 to 4 bytes, matching the tail lengths encode writes.
        switch (src.length() % 8) {
            case 0:
                ret = new byte[length];
                break;
            case 2:
                ret = new byte[length + 1];
                break;
            case 4:
                ret = new byte[length + 2];
                break;
            case 5:
                ret = new byte[length + 3];
                break;
            case 7:
                ret = new byte[length + 4];
                break;
            default:
                return null;
        }

        byte[] bs = new byte[8];
        int idx = 0;
        try {
            int i;
            // i lives outside the loop so the tail loop below resumes where the full groups end.
            for (i = 0; i + 8 <= src.length(); i += 8) {
                for (int j = 0; j < 8; j++)
                    bs[j] = toBase32Byte(src.charAt(i + j));
                // Here & binds tighter than |, and every bs entry is 0-31, so each line joins the
                // 5-bit values into one byte. For example, 74 gives 31 << 3 | 28 >>> 2 = 255.
                ret[idx++] = (byte) (bs[0] << 3 | bs[1] >>> 2 & 0x07);
                ret[idx++] = (byte) (bs[1] << 6 | bs[2] << 1 | bs[3] >>> 4 & 0x01);
                ret[idx++] = (byte) (bs[3] << 4 | bs[4] >>> 1 & 0x0F);
                ret[idx++] = (byte) (bs[4] << 7 | bs[5] << 2 | bs[6] >>> 3 & 0x03);
                ret[idx++] = (byte) (bs[6] << 5 | bs[7]);
            }

            // remaining characters of an incomplete 8-char group
            int j = 0;
            // bs is reused; entries left from the last full group are never read, because the
            // switch below reads only as many entries as the tail has.
            while (i < src.length())
                bs[j++] = toBase32Byte(src.charAt(i++));

            // Bits left over after the last whole byte are dropped.
            switch (src.length() % 8) {
                case 2:
                    ret[idx++] = (byte) (bs[0] << 3 | bs[1] >>> 2 & 0x07);
                    break;
                case 4:
                    ret[idx++] = (byte) (bs[0] << 3 | bs[1] >>> 2 & 0x07);
                    ret[idx++] = (byte) (bs[1] << 6 | bs[2] << 1 | bs[3] >>> 4 & 0x01);
                    break;
                case 5:
                    ret[idx++] = (byte) (bs[0] << 3 | bs[1] >>> 2 & 0x07);
                    ret[idx++] = (byte) (bs[1] << 6 | bs[2] << 1 | bs[3] >>> 4 & 0x01);
                    ret[idx++] = (byte) (bs[3] << 4 | bs[4] >>> 1 & 0x0F);
                    break;
                case 7:
                    ret[idx++] = (byte) (bs[0] << 3 | bs[1] >>> 2 & 0x07);
                    ret[idx++] = (byte) (bs[1] << 6 | bs[2] << 1 | bs[3] >>> 4 & 0x01);
                    ret[idx++] = (byte) (bs[3] << 4 | bs[4] >>> 1 & 0x0F);
                    ret[idx++] = (byte) (bs[4] << 7 | bs[5] << 2 | bs[6] >>> 3 & 0x03);
                    break;
                default:
                    break;
            }
        } catch (InvalidParameterException e) {
            return null;
        }

        return ret;
    }
}
