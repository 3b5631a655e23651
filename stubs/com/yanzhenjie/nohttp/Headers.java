package com.yanzhenjie.nohttp;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for NoHttp 1.1's Headers: the response headers, looked up without regard to case.
 */
public class Headers {
    private final Map<String, List<String>> mHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Headers() {
    }

    public Headers(Map<String, List<String>> fields) {
        if (fields != null) {
            for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                if (e.getKey() != null) mHeaders.put(e.getKey(), e.getValue());
            }
        }
    }

    public String getValue(String key) {
        List<String> values = mHeaders.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String getContentType() {
        return getValue("Content-Type");
    }
}
