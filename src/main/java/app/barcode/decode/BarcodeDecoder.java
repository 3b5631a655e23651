/*
 * Reed-Solomon decodes a 2D symbol read from a BitMatrix over the 64-element field. The first 20
 * codewords are corrected as one block, and the low nibble of the first byte picks the layout. The
 * remaining codewords are then corrected as two interleaved halves (even and odd positions). The
 * data codewords of both parts are packed into one array for BitStreamDecoder.
 */
package app.barcode.decode;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;

public final class BarcodeDecoder {

  private final ReedSolomonDecoder rsDecoder;

  public BarcodeDecoder() {
    rsDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
  }

  /**
   * Type 0 corrects all N+E codewords together, type 1 only the even positions and type 2 only the
   * odd positions, so each half has (N+E)/2 codewords and E/2 check codewords. For example, N=68,
   * E=56, type 1 decodes 62 values with 28 check codewords. Then only the first 68 positions of
   * that parity are written back.
   */
  private void correctBlocks(byte[] bytes, int offset, int N, int E, int type) throws ChecksumException {
    int div = type == 0 ? 1 : 2;
    int[] ecData = new int[(N + E)/div];//纠错码
    for (int i = 0; i < N + E; i++) {
      if (type == 0 || i % 2 == type - 1) {
        ecData[i / div] = bytes[i + offset] & 0xff;
      }
    }
    try {
      rsDecoder.decode(ecData,E/div);
    } catch (ReedSolomonException e) {
      throw ChecksumException.getChecksumInstance();
    }

    for (int i = 0; i < N; i++) {
      if (type == 0 || i % 2 == type - 1) {
        bytes[i + offset] = (byte) ecData[i/div];
      }
    }
  }

  public DecoderResult decode(BitMatrix image,
                             Map hints)
      throws ChecksumException, FormatException {

    BitMatrixReader parser = new BitMatrixReader(image);
    byte[] codewordBytes = parser.readBytes();

    //N=10,E=10
    correctBlocks(codewordBytes,0,10,10,0);
    // Read only after the first block is corrected, so a damaged mode nibble can be repaired
    // first.
    int version = codewordBytes[0] & 0x0f;
    byte[] resultBytes;
    switch (version) {
      case 5:
        //N=68,E=56
        correctBlocks(codewordBytes,20,68,56,1);
        correctBlocks(codewordBytes,20,68,56,2);
        resultBytes = new byte[78];
        break;

      case 2:
      case 3:
      case 4:
        //N=84,E=40
        correctBlocks(codewordBytes,20,84,40,1);
        correctBlocks(codewordBytes,20,84,40,2);
        resultBytes = new byte[94];
        break;

      default:
        throw FormatException.getFormatInstance();
    }
    // Codewords 10..19 are the first block's check codewords and are skipped; 78 = 10 + 68 and 94
    // = 10 + 84 data codewords.
    System.arraycopy(codewordBytes,0,resultBytes,0,10);
    System.arraycopy(codewordBytes,20,resultBytes,10,resultBytes.length-10);


    return BitStreamDecoder.decode(resultBytes,version);
  }

}
