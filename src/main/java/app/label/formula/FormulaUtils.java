/*
 * Resolves label text templates that mix literal text with bracketed tokens: [name] becomes a cell
 * value from the LabelControl, [+] [-] [*] [/] [(] [)] build an arithmetic formula computed by
 * evaluate, [#n] rounds the preceding number, [a,b] cuts a substring, [AND] concatenates and [OR]
 * keeps the first non-empty value. resolveControlText walks the text one token at a time with a
 * one-token lookahead, collecting output in result and pending arithmetic in formula; the
 * predicates classify tokens, and parseRounding, substringRange and evaluate produce the replaced
 * values.
 */
package app.label.formula;

import android.text.TextUtils;
import android.util.Log;

import com.syrovia.editor.label.manager.Guides;

import com.syrovia.common.IntValue;
import com.syrovia.common.ImageUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DataInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import expression.ExpressionParser;

public abstract class FormulaUtils {

    /**
     * Only a LabelControl gets template resolution; any other Guides returns the text unchanged.
     */
    public static String resolveText(Guides control, int sharedTextType, String text, int row, int col) {
        if (control instanceof LabelControl labelControl) {
            return resolveControlText(labelControl, sharedTextType, text, row, col);
        } else {
            return text;
        }
    }

    /**
     * Example: with cells A=2 and B=3, "[A][+][B]" puts 2 into formula, then "2+", then "2+3" when
     * [B] has nothing after it, and the check after the loop evaluates it to "5".
     */
    public static String resolveControlText(LabelControl control, int sharedTextType, String text, int row, int col) {
        String result = "";
        if (control == null || TextUtils.isEmpty(text)) {
            return text;
        }

        // 获取表格数据
        DataInfo headerData = sharedTextType < 0 ? null : control.getDataInfo();
        // 不含 [、全角［、【 时直接取单元格文本
        if (text.indexOf('[') < 0
                && text.indexOf('\uFF3B') < 0
                && text.indexOf('\u3010') < 0) {
            return control.getCellText(headerData, sharedTextType, text, row, col);
        }

        // lastType records what the previous token left pending: 0 plain output, 1 an unfinished
        // formula, 2 row rounding, 3 range, 4 AND, 5 OR.
        int startIndex = 0;
        int lastType = 0;
        String formula = "";
        // Each pass splits off itemText, the current token, and nextText, the token after it, so a
        // value can decide whether it feeds formula or result before the following operator is
        // reached.
        while (startIndex < text.length()) {
            int leftIndex = text.indexOf("[", startIndex);
            int rightIndex = text.indexOf("]", startIndex);

            String itemText;
            String nextText;
            // Literal text comes before the next "[": the literal is the item, and the bracket
            // token up to its "]" (or to the end if unclosed) is the lookahead.
            if (leftIndex > 0 && leftIndex > startIndex) {
                itemText = text.substring(startIndex, leftIndex);
                int closeIndex = text.indexOf("]", leftIndex);
                nextText = closeIndex < 0 ? text.substring(leftIndex) : text.substring(leftIndex, closeIndex + 1);
            } else {
                // A bracket-free tail is taken as one final literal only when startIndex is past
                // 0.
                if (leftIndex == -1 && rightIndex == -1 && startIndex > 0) {
                    // []以外有字符
                    itemText = text.substring(startIndex);
                    nextText = "";
                } else {
                    // Otherwise the item runs from startIndex through the next "]"; the lookahead
                    // is the rest of the text if no brackets follow, the literal up to the next
                    // "[", or the next bracket token.
                    int itemEnd = rightIndex < 0 ? text.length() : rightIndex + 1;
                    itemText = text.substring(startIndex, itemEnd);
                    int nextLeft = text.indexOf("[", itemEnd);
                    int nextRight = text.indexOf("]", itemEnd);
                    if (nextLeft < 0 && nextRight < 0) {
                        // item后无符号
                        nextText = text.substring(itemEnd);
                    } else if (nextLeft > itemEnd) {
                        nextText = text.substring(itemEnd, nextLeft);
                    } else {
                        nextText = text.substring(nextLeft, nextRight + 1);
                    }
                }
            }
            String itemValue = itemText.replace("[", "").replace("]", "");
            boolean isOperator = isOperator(itemText);
            // An operator followed by AND, OR, a range or a row reference closes the formula: what
            // was built is evaluated into result and cleared, and the operator itself is dropped;
            // otherwise its symbol is appended to formula.
            if (isOperator) {
                if (isAndOperator(nextText)) {
                    result += evaluate(formula);
                    lastType = 4;
                } else if (isOrOperator(nextText)) {
                    result += evaluate(formula);
                    lastType = 5;
                } else if (isRangeToken(nextText)) {
                    result += evaluate(formula);
                    lastType = 3;
                } else if (isRowReference(nextText)) {
                    result += evaluate(formula);
                    lastType = 2;
                } else {
                    formula += itemValue;
                    lastType = 1;
                }
                if (lastType != 1) {
                    formula = "";
                }
                startIndex += itemText.length();
                continue;
            }

            // parseRounding reads the number from result, so the rounded text replaces the whole
            // result, e.g. result "3.14159" with [#2^] becomes "3.15".
            if (isRowReference(itemText)) {
                // 按保留位数取整, 如 [#3]、[#3^]、[#3_]
                String rowRef = parseRounding(result + itemText);
                if (isOperator(nextText)) {
                    formula += itemValue;
                    lastType = 1;
                } else {
                    result = rowRef;
                    lastType = 0;
                }
                startIndex += itemText.length();
                continue;
            }

            if (isRangeToken(itemText)) {
                // 索引范围截取, 如 [1,2]、[-3,3]
                String[] ranges = itemValue.split(",");
                // The bounds are 1-based positions applied by substringRange to result so far,
                // e.g. result "abcdef" with [2,4] becomes "bcd".
                int from = IntValue.parseIntOrDefault(ranges[0], 0);
                int to = IntValue.parseIntOrDefault(ranges[1], 0);
                String rangeText = substringRange(result, from, to);
                if (isOperator(nextText)) {
                    formula += itemValue;
                    lastType = 1;
                } else {
                    result = rangeText;
                    lastType = 0;
                }
                startIndex += itemText.length();
                continue;
            }

            // AND and OR tokens output nothing; they only set the mode for the next value.
            if (isAndOperator(itemText)) {
                startIndex += itemText.length();
                lastType = 4;
                continue;
            }

            if (isOrOperator(itemText)) {
                startIndex += itemText.length();
                lastType = 5;
                continue;
            }

            // An empty pair [] marks the following literal as a custom character; it goes to
            // formula when the bracket token after it is an operator or a formula is under way,
            // else to result.
            if (StringUtils.equalsLoose(itemText, "[]")) {
                if (text.indexOf("[", rightIndex + 1) >= 0 || text.indexOf("]", rightIndex + 1) >= 0) {
                    // 自定义字符为运算符
                    int closeIndex = text.indexOf("]", rightIndex + 1);
                    String nextLayValue = closeIndex < 0 ? text.substring(text.indexOf("[", rightIndex + 1)) : text.substring(text.indexOf("[", rightIndex + 1), closeIndex + 1);
                    if (isOperator(nextLayValue)) {
                        formula += nextText;
                        lastType = 1;
                    } else {
                        result += nextText;
                        lastType = 0;
                    }
                } else {
                    if (lastType == 1 && !StringUtils.isEmpty(formula)) {
                        formula += nextText;
                        lastType = 1;
                    } else {
                        result += nextText;
                        lastType = 0;
                    }
                }
                // Advances past both the [] and the literal after it, since that literal was
                // consumed here.
                startIndex += nextText.length() + 2;  // 2为[]符号的长度
                continue;
            }

            if (itemText.startsWith("[") && itemText.endsWith("]")) {
                // Any other bracketed token is a field name looked up through getCellText; bare
                // literals keep their text.
                itemValue = control.getCellText(headerData, sharedTextType, itemValue, row, col);
            }

            // AND appends the value to result; if an operator follows, the combined text moves
            // into formula and result is emptied so it is not output twice.
            if (lastType == 4) {
                String combined = result + itemValue;
                if (!isOperator(nextText)) {
                    result = combined;
                    lastType = 0;
                } else {
                    formula += combined;
                    result = "";
                    lastType = 1;
                }
            } else if (lastType == 5) {

                // OR returns the first non-empty result at once and ignores the rest of the text;
                // e.g. "[A][OR][B]" yields A's value when it is non-empty, otherwise B's.
                if (!StringUtils.isEmpty(result)) {
                    return result;
                }

                if (!isOperator(nextText)) {
                    result = itemValue;
                    lastType = 0;
                } else {
                    formula += itemValue;
                    lastType = 1;
                }

            } else {
                // At the last token the value joins a pending formula, evaluated after the loop,
                // or goes straight to result.
                if (StringUtils.isEmpty(nextText)) {
                    if (lastType == 1 && !StringUtils.isEmpty(formula)) {
                        formula += itemValue;
                        lastType = 1;
                    } else {
                        result += itemValue;
                        lastType = 0;
                    }
                } else {
                    // A value followed by a non-operator completes any pending formula, so formula
                    // plus this value is evaluated now and the formula cleared.
                    if (!isOperator(nextText)) {
                        if (lastType == 1 && !StringUtils.isEmpty(formula)) {
                            result += evaluate(formula + itemValue);
                            formula = "";
                        } else {
                            result += itemValue;
                        }
                        lastType = 0;
                    } else {
                        formula += itemValue;
                        lastType = 1;
                    }
                }
            }

            startIndex += itemText.length();
        }

        // Evaluates a formula that ran to the end of the text, as in the [A][+][B] example.
        if (lastType == 1 && !StringUtils.isEmpty(formula)) {
            result += evaluate(formula);
        }
        return result;
    }

    /**
     * Expects a numeric prefix followed by "[#", digits and an optional ^ (ceil) or _ (floor); the
     * prefix is read by ImageUtils.parseNumber with 0 as its default.
     */
    public static String parseRounding(String input) {

        // 提取 [ 和 ] 之间的部分
        int startIndex = input.indexOf("[");
        int endIndex = input.indexOf("]");
        double value = ImageUtils.parseNumber(input.substring(0, startIndex), 0.0F);

        // startIndex+2 skips "[#", so "[#2^]" gives content "2^"; the mode symbol is then cut as
        // the last character, leaving 2 decimal places.
        String content = input.substring(startIndex+2, endIndex);

        // 提取模式符号和尾数位数
        String mode = null;
        int decimalPlaces = 0;

        // 提取模式符号
        if (content.contains("^")) {
            mode = "^";
            String tail = content.substring(0, content.length() - 1);  // 截取模式符号之外的新字符串
            decimalPlaces = IntValue.parseIntOrDefault(tail, 0);
        } else if (content.contains("_")) {
            mode = "_";
            String tail = content.substring(0, content.length() - 1);  // 截取模式符号之外的新字符串
            decimalPlaces = IntValue.parseIntOrDefault(tail, 0);
        } else {
            decimalPlaces = IntValue.parseIntOrDefault(content, 0);
        }

        return roundByMode(value, decimalPlaces, mode);
    }
    /**
     * Scales by 10^decimalPlaces, rounds up, down or to nearest, then scales back; e.g. 3.14159
     * with 2 places and "_" gives floor(314.159)/100 = 3.14.
     */
    private static String roundByMode(double input, int decimalPlaces, String roundingMode) {
        double scaleFactor = Math.pow(10, decimalPlaces);
        double result;

        if ("^".equals(roundingMode)) {
            result = Math.ceil(input * scaleFactor) / scaleFactor;
        } else if ("_".equals(roundingMode)) {
            result = Math.floor(input * scaleFactor) / scaleFactor;
        } else {
            // 默认 四舍五入
            result = Math.round(input * scaleFactor) / scaleFactor;
        }

        // With no decimal places the value is already whole, so the cast only drops the ".0"; e.g.
        // 2.5 rounds to 3 and prints "3".
        if (decimalPlaces == 0) {
            return String.valueOf((long) result);  // 不保留有效数字
        }

        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        String formatString = "%." + decimalPlaces + "f";  // 根据 decimalPlaces 动态构造格式字符串
        return String.format(Locale.US, formatString, result);
    }

    /**
     * Matches the token [AND] in any letter case.
     */
    public static boolean isAndOperator(String s) {
        s = StringUtils.toUpperCase(s);
        return s.equalsIgnoreCase("[AND]");
    }

    public static boolean isOrOperator(String s) {
        s = StringUtils.toUpperCase(s);
        return s.equalsIgnoreCase("[OR]");
    }

    public static boolean isRowReference(String s) {
        if(StringUtils.isEmpty(s))
            return false;
        // True when the text contains [#digits], optionally with ^ or _ before the closing
        // bracket, e.g. "[#3^]"; other characters may surround it.
        return s.matches(".*\\[#\\d+].*") || s.matches(".*\\[#\\d+\\^].*") || s.matches(".*\\[#\\d+_].*");
    }

    public static boolean isRangeToken(String s) {
        if(StringUtils.isEmpty(s))
            return false;
        // True when the text ends in a bracketed pair of optionally negative integers, e.g. "[-3,
        // 3]"; anything may come before it.
        return s.matches(".*\\[-?\\d+,\\s*-?\\d+]");
    }

    public static boolean isOperator(String s) {
        // The whole string must be one of these six tokens, so "x[+]" or "[+ ]" do not match.
        return s.equalsIgnoreCase("[+]") || s.equalsIgnoreCase("[-]") || s.equalsIgnoreCase("[*]")
                || s.equalsIgnoreCase("[/]") || s.equalsIgnoreCase("[(]") || s.equalsIgnoreCase("[)]");
    }

    /**
     * The value is scaled to 15 decimals with half-up rounding, trailing zeros removed and no
     * exponent, so 0.30000000000000004 prints as "0.3".
     */
    public static String evaluate(String expression) {
        try {
            ExpressionParser parser = new ExpressionParser(expression);
            BigDecimal value = BigDecimal.valueOf(parser.parse().evaluate());

            // 控制保留15位小数，四舍五入，避免科学计数法和不必要的0
            return value.setScale(15, RoundingMode.HALF_UP)
                    .stripTrailingZeros()  // 去除多余的0
                    .toPlainString();  // 避免科学计数法

        } catch (Throwable e) {
            // Any parse or evaluation failure is logged and yields an empty string, which callers
            // append to result in place of the formula.
            Log.w("AdvancedColumnDataParser", expression + " calculate error : " + e);
        }
        return "";
    }

    /**
     * Positions are 1-based and inclusive, and a negative start or end counts from the end; e.g.
     * "abcdef" with (2,4) gives "bcd" and (-3,-1) gives "def". Empty or null text comes back as it
     * was.
     */
    public static String substringRange(String text, int start, int end) {
        if(StringUtils.isEmpty(text))
            return text;

        int len = text.length();
        if (end < 0) {
            // -1 becomes len, the exclusive index just past the last character.
            end = len + end + 1; // 索引中从“1”开始计算文字个数
        }
        // A start of 0 acts like 1, bounds are clamped to the text, and an empty or inverted span
        // returns "".
        int startIndex = start < 0 ? Math.max(0, len + start) : Math.max(0, start - 1);
        int endIndex = Math.min(len, end);
        if (startIndex >= endIndex || startIndex >= len) {
            return "";
        }
        return text.substring(startIndex, endIndex);
    }
}
