/*
 * Walks SVG path data one number at a time. The caller moves the public pos field itself, for
 * example with advance past a command letter. nextFloat reads one number and then skips the
 * separators after it, so repeated calls read a list such as "10,20 -5e2".
 */
package com.syrovia.common;

/**
 * Reading cursor over SVG path data: numbers separated by white space or commas.
 */
public class SVGParserHelper {

    private final CharSequence s;
    private final int n;
    public int pos;

    public SVGParserHelper(CharSequence s, int pos) {
        this.s = s;
        this.pos = pos;
        this.n = s.length();
    }

    public void skipWhitespace() {
        while (pos < n && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
            pos++;
        }
    }

    public void advance() {
        pos++;
    }

    // 读取一个数字（可带符号、小数点和指数），并跳过其后的分隔符；没有数字时为 0
    public float nextFloat() {
        int start = pos;
        // The sign is optional and only one dot is taken, so "1.2.3" reads 1.2 and leaves ".3" for
        // the next call.
        if (pos < n && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) pos++;
        boolean dot = false;
        while (pos < n) {
            char c = s.charAt(pos);
            if (c >= '0' && c <= '9') {
                pos++;
            } else if (c == '.' && !dot) {
                dot = true;
                pos++;
            } else {
                break;
            }
        }
        if (pos < n && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
            int mark = pos++;
            if (pos < n && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) pos++;
            int digits = pos;
            while (pos < n && s.charAt(pos) >= '0' && s.charAt(pos) <= '9') pos++;
            // An 'e' with no digits after it is given back, so in "5e" only "5" is read.
            if (pos == digits) pos = mark;
        }
        float value = 0f;
        // If nothing was consumed, 0 is returned and pos moves only past separators. A lone sign
        // such as "-" is consumed, fails to parse and also gives 0.
        if (pos > start) {
            try {
                value = Float.parseFloat(s.subSequence(start, pos).toString());
            } catch (NumberFormatException e) {
                value = 0f;
            }
        }
        skipWhitespace();
        return value;
    }
}
