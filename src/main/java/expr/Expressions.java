package expr;

import app.label.formula.FormulaUtils;

/**
 * Tells whether a bound text is a formula: a text holding one of the operator tokens ([+], [-],
 * [*], [/], [(], [)]) that FormulaUtils evaluates.
 */
public final class Expressions {
    private Expressions() {
    }

    public static boolean isExpression(String text) {
        if (text == null) {
            return false;
        }
        int start = text.indexOf('[');
        while (start >= 0) {
            int end = text.indexOf(']', start);
            // A '[' with no closing ']' ends the scan with false, since no later token can close.
            if (end < 0) {
                return false;
            }
            if (FormulaUtils.isOperator(text.substring(start, end + 1))) {
                return true;
            }
            // Resumes at the closing bracket: "[a][+]" tests "[a]", then "[+]".
            start = text.indexOf('[', end);
        }
        return false;
    }
}
