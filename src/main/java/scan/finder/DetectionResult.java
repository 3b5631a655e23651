/*
 * Immutable result of one detection: the matrix that was searched, the pattern point arrays found
 * in it, and its rotation.
 */
package scan.finder;

import java.util.List;

import com.google.zxing.common.BitMatrix;

/**
 * 检测结果
 */
public final class DetectionResult
{
    private final BitMatrix bitMatrix;
    private final List patterns;
    /**
     * Degrees the black matrix was rotated before the search; bitMatrix and the pattern points are
     * already in that rotated frame.
     */
    private final int rotation;

    public DetectionResult(BitMatrix bitMatrix, List patterns, int rotation)
    {
        this.bitMatrix = bitMatrix;
        this.patterns = patterns;
        this.rotation = rotation;
    }

    public BitMatrix getBitMatrix()
    {
        return bitMatrix;
    }

    public List getPatterns()
    {
        return patterns;
    }

    public int getRotation()
    {
        return rotation;
    }
}
