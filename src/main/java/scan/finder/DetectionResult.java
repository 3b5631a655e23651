package scan.finder;

import java.util.List;

import p3.BitImage;

/**
 * 检测结果
 */
public final class DetectionResult
{
    /**
     * This is the matrix the pattern points refer to, already turned by rotation. Each pattern is
     * a ResultPoint[8].
     */
    private final BitImage bitMatrix;
    private final List patterns;
    private final int rotation;

    public DetectionResult(BitImage bitMatrix, List patterns, int rotation)
    {
        this.bitMatrix = bitMatrix;
        this.patterns = patterns;
        this.rotation = rotation;
    }

    public BitImage getBitMatrix()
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
