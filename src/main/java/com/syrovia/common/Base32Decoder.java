package com.syrovia.common;

import android.text.TextUtils;

import java.security.InvalidParameterException;

/**
 * Base32 decoder for short strings of at most 6 symbols.
 */
public abstract class Base32Decoder {

    /**
     * decode base32 char
     *
     * @param c the char to decode
     * @return the decoded byte
     * @throws InvalidParameterException if the char is not a base32 symbol
     */
    public static byte decodeBase32Char(char c) {
        // | ASCII	| base 32 char| 5bit Base32Symbol| Base32Symbol covert to byte|
        // | 65-90	|A-Z		  | 0-25             | c - 65    |
        // | 97-122	|a-z		  | 0-25             | c - 97    |
        // | 50-55	|2-7		  | 26-31            | c - 24    |
        int r;
        // Letters are case-insensitive: 'A' and 'a' both give 0; digits '2'..'7' give 26..31, e.g.
        // '2' is 50, minus 24 gives 26.
        if (c >= 65 && c <= 90) {
            r = (byte) (c - 65);
        } else if (c >= 97 && c <= 122) {
            r = (byte) (c - 97);
        } else if (c >= 50 && c <= 55) {
            r = (byte) (c - 24);
        } else {
            throw new InvalidParameterException();
        }
        return (byte) r;
    }

    public static int decodeBase32(String base32) {
        try {
            // Null or empty returns 0, the same as "A".
            if (TextUtils.isEmpty(base32))
                return 0;
            int result = 0;
            // Six symbols of 5 bits fill 30 bits, so the result stays a positive int; "777777"
            // gives 1073741823.
            if (base32.length() > 6)
                return -1;
            for (int i = 0; i < base32.length(); i++) {
                // Shifting left by 5 bits and appending the next symbol
                result = result * 32 + (int) decodeBase32Char(base32.charAt(i));
            }
            return result;
        } catch (Exception e) {
            // An invalid character gives -1, the same as a string that is too long.
            return -1;
        }
    }
}
