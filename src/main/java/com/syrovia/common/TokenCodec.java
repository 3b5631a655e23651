package com.syrovia.common;

/**
 * Turns the tokens of the cloud's hello answer (helloToken, loginToken) into the printer's
 * handshake keys. The vendor's token scheme is not part of this code base and is not reproduced:
 * no key is made from a token (null), so BluetoothPrinter keeps the keys it starts with.
 */
public class TokenCodec {
    /**
     * This always returns null, whatever the token, so every caller must treat null as "no key".
     */
    public static byte[] decode(String token) {
        return null;
    }
}
