package utils;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the decode hints a scan intent carries: each extra named after a DecodeHintType (as
 * DBCameraScanner sends them) becomes that hint.
 */
public final class IntentParser {
    private IntentParser() {
    }

    /** The hints found in the intent's extras, or null when there are none. */
    public static Map<DecodeHintType, Object> parseHints(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        for (DecodeHintType type : DecodeHintType.values()) {
            // Keys must match the enum name exactly, e.g. "TRY_HARDER". Values are stored as
            // found, without type checks.
            if (extras.containsKey(type.name())) {
                hints.put(type, extras.get(type.name()));
            }
        }
        // Returns null rather than an empty map, both for no extras and for no matching key.
        return hints.isEmpty() ? null : hints;
    }
}
