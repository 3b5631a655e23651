/*
 * Provides arithmetic over binary finite fields through exponent and log tables that the
 * constructor fills once. Multiply, inverse and log are table lookups, and addition is plain XOR.
 * The polynomial class takes its shared zero and one polynomials from here, and the encoder reads
 * the generator base when it builds generator polynomials.
 */
package coding.reedsolomon;

public final class GaloisField {
    public static final GaloisField FIELD_4096;
    public static final GaloisField FIELD_1024;
    public static final GaloisField FIELD_64;
    public static final GaloisField FIELD_16;
    public static final GaloisField FIELD_256_B0;
    public static final GaloisField FIELD_256_B1;
    public static final GaloisField FIELD_256_DEFAULT;
    public static final GaloisField FIELD_64_DEFAULT;
    private final int size;
    private final int primitive;
    private final int generatorBase;
    private final int[] expTable;
    private final int[] logTable;
    private final GaloisPoly zeroPoly;
    private final GaloisPoly onePoly;

    static {
        FIELD_4096 = new GaloisField('\u1069', 4096, 1);
        FIELD_1024 = new GaloisField(1033, 1024, 1);
        FIELD_64 = new GaloisField(67, 64, 1);
        FIELD_16 = new GaloisField(19, 16, 1);
        FIELD_256_B0 = new GaloisField(285, 256, 0);
        FIELD_256_B1 = new GaloisField(301, 256, 1);
        FIELD_256_DEFAULT = FIELD_256_B1;
        FIELD_64_DEFAULT = FIELD_64;
    }

    public GaloisField(int primitive, int size, int b) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = b;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int x = 1;

        int i;
        // Fills expTable by repeated doubling; once the value reaches size, the first constructor
        // argument is XORed in and the result is masked below size. For the 16-entry field built
        // from 19 the sequence runs 1, 2, 4, 8, then 16 XOR 19 = 3.
        for (i = 0; i < size; ++i) {
            this.expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }

        // Stops one short because in that field exp[15] is 1 again and would overwrite log(1) = 0;
        // logTable[0] goes unused because zero has no logarithm.
        for (i = 0; i < size - 1; ++i) {
            this.logTable[this.expTable[i]] = i;
        }

        this.zeroPoly = new GaloisPoly(this, new int[]{0});
        this.onePoly = new GaloisPoly(this, new int[]{1});
    }

    static int addOrSubtract(int a, int b) {
        return a ^ b;
    }

    GaloisPoly buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coefficient == 0) {
            return this.zeroPoly;
        } else {
            int[] coefficients = new int[degree + 1];
            coefficients[0] = coefficient;
            return new GaloisPoly(this, coefficients);
        }
    }

    int exp(int a) {
        return this.expTable[a];
    }

    public int getGeneratorBase() {
        return this.generatorBase;
    }

    GaloisPoly getOnePoly() {
        return this.onePoly;
    }

    public int getSize() {
        return this.size;
    }

    GaloisPoly getZeroPoly() {
        return this.zeroPoly;
    }

    int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        } else {
            // Uses the inverse of a = exp[(size - 1) - log a]: in the 16-entry field 2 has log 1,
            // so its inverse is exp[14] = 9, and 2 times 9 gives exp[15 mod 15] = 1.
            return this.expTable[this.size - this.logTable[a] - 1];
        }
    }

    int log(int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        } else {
            return this.logTable[a];
        }
    }

    int multiply(int a, int b) {
        if (a != 0 && b != 0) {
            // Adds logs modulo size - 1, the length of the exponent cycle; for example 8 times 3
            // in the 16-entry field adds logs 3 and 4 to give exp[7] = 11.
            return this.expTable[(this.logTable[a] + this.logTable[b]) % (this.size - 1)];
        } else {
            return 0;
        }
    }

    public String toString() {
        String primitiveHex = Integer.toHexString(this.primitive);
        return "GF(0x" + primitiveHex + "," + this.size + ")";
    }
}
