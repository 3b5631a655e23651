/*
 * Static helpers for Euclidean distance, rounding and summing ints.
 */
package app.geometry;

public abstract class GeometryUtils {
    public static float floatDistance(float x1, float y1, float x2, float y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    public static float intDistance(int x1, int y1, int x2, int y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    public static int roundToInt(float value) {
        // Rounds half away from zero, because the cast truncates: 2.5 gives 3, -2.5 gives -3, 2.4
        // gives 2.
        return (int)(value + (value < 0.0F ? -0.5F : 0.5F));
    }

    public static int sum(int[] values) {
        int total = 0;
        int[] array = values;
        int length = values.length;

        // An empty array sums to 0.
        for(int i = 0; i < length; ++i) {
            int value = array[i];
            total += value;
        }

        return total;
    }
}
