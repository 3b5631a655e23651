/*
 * Recursive-descent parser that turns formula text into a lazily evaluated tree. parse resets the
 * cursor and calls parseSum, which handles + and - over parseProduct, which handles * and / over
 * parseFactor, which handles signs, parentheses and numbers. All of them share the cursor pos,
 * which skipSpaces and eat advance. Each loop wraps the tree built so far as the left operand, so
 * equal-precedence operators group to the left. Nothing is computed until evaluate is called on
 * the returned tree.
 */
package expression;

/**
 * Parses an arithmetic formula built by FormulaUtils from numbers, + - * / and parentheses (for
 * example "12.5+3*(4-1)"), giving a tree whose evaluate() computes the value. A leading + or - is a
 * sign. Text that is not such a formula throws IllegalArgumentException.
 */
public class ExpressionParser {
    public interface Expression {
        double evaluate();
    }

    private final String text;
    private int pos;

    public ExpressionParser(String text) {
        // Null becomes empty text, so parse then fails in parseFactor with "Number expected at 0".
        this.text = text == null ? "" : text;
    }

    public Expression parse() {
        // Resetting the cursor lets parse be called more than once on the same parser.
        pos = 0;
        Expression result = parseSum();
        skipSpaces();
        // The top-level sum stops at the first character it cannot use; for "2)" the ')' is left
        // over and rejected here.
        if (pos < text.length()) {
            throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "' at " + pos + " in " + text);
        }
        return result;
    }

    private Expression parseSum() {
        Expression left = parseProduct();
        while (true) {
            skipSpaces();
            if (eat('+')) {
                // a holds the tree built so far, so "8-3-2" becomes (8-3)-2 = 3, not 8-(3-2).
                final Expression a = left, b = parseProduct();
                left = () -> a.evaluate() + b.evaluate();
            } else if (eat('-')) {
                final Expression a = left, b = parseProduct();
                left = () -> a.evaluate() - b.evaluate();
            } else {
                return left;
            }
        }
    }

    private Expression parseProduct() {
        Expression left = parseFactor();
        while (true) {
            skipSpaces();
            if (eat('*')) {
                final Expression a = left, b = parseFactor();
                left = () -> a.evaluate() * b.evaluate();
            } else if (eat('/')) {
                final Expression a = left, b = parseFactor();
                // The divisor is not checked; a zero divisor gives Infinity or NaN under double
                // arithmetic rather than an exception.
                left = () -> a.evaluate() / b.evaluate();
            } else {
                return left;
            }
        }
    }

    private Expression parseFactor() {
        skipSpaces();
        if (eat('+')) {
            // A plus sign is dropped and the factor after it is parsed again, so "+-3" evaluates
            // to -3.
            return parseFactor();
        }
        if (eat('-')) {
            // A sign applies only to the following factor, so "-2*3" is (-2)*3.
            final Expression a = parseFactor();
            return () -> -a.evaluate();
        }
        if (eat('(')) {
            Expression inner = parseSum();
            skipSpaces();
            if (!eat(')')) {
                throw new IllegalArgumentException("Missing ')' in " + text);
            }
            return inner;
        }
        int start = pos;
        // Digits and dots are collected without checking their order; "1.2.3" reaches
        // Double.parseDouble, whose NumberFormatException is also an IllegalArgumentException.
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        if (start == pos) {
            throw new IllegalArgumentException("Number expected at " + pos + " in " + text);
        }
        final double value = Double.parseDouble(text.substring(start, pos));
        return () -> value;
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean eat(char c) {
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }
}
