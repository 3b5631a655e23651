/*
 * Computes Reed-Solomon check symbols in place: the data is shifted up by the number of check
 * symbols, the remainder after dividing by a generator polynomial fills the tail. Generators are
 * built by successive multiplication and cached by degree, so later calls reuse every degree
 * already computed.
 */
package coding.reedsolomon;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder
{
	private final GaloisField field;
	private final List cachedGenerators;

	public ReedSolomonEncoder(GaloisField field)
	{
		this.field = field;
		cachedGenerators = new ArrayList();
		cachedGenerators.add(new GaloisPoly(field, new int[] {1}));
	}

	private GaloisPoly buildGenerator(int degree)
	{
		if(degree >= cachedGenerators.size())
		{
			GaloisPoly lastGenerator = (GaloisPoly) cachedGenerators.get(cachedGenerators.size() - 1);

			for(int d = cachedGenerators.size(); d <= degree; ++d)
			{
				// Builds the factor x + exp(d - 1 + base); because exp indexes its table directly,
				// d - 1 + base must stay below the field size.
				int[] f = new int[] {1, field.exp(d - 1 + field.getGeneratorBase())};
				GaloisPoly nextGenerator = lastGenerator.multiply(new GaloisPoly(field, f));
				cachedGenerators.add(nextGenerator);
				lastGenerator = nextGenerator;
			}
		}

		return (GaloisPoly) cachedGenerators.get(degree);
	}

	public void encode(int[] toEncode, int ecBytes)
	{
		if(ecBytes == 0)
		{
			throw new IllegalArgumentException("No error correction bytes");
		} else
		{
			// The array holds data first and ecBytes slots last, and the tail is overwritten; data
			// values must be below the field size because they index the tables.
			int dataBytes = toEncode.length - ecBytes;
			if(dataBytes <= 0)
			{
				throw new IllegalArgumentException("No data bytes provided");
			} else
			{
				GaloisPoly generator = buildGenerator(ecBytes);
				int[] infoCoefficients = new int[dataBytes];
				System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
				GaloisPoly info = new GaloisPoly(field, infoCoefficients);
				info = info.multiplyByMonomial(ecBytes, 1);
				GaloisPoly remainder = info.divide(generator)[1];
				int[] coefficients = remainder.getCoefficients();
				// Normalization can drop leading zeros from the remainder, so its missing high
				// positions are written as 0: with ecBytes 4 and remainder {7, 9}, the tail
				// becomes 0, 0, 7, 9.
				int numZeroCoefficients = ecBytes - coefficients.length;

				for(int i = 0; i < numZeroCoefficients; ++i)
					toEncode[dataBytes + i] = 0;

				System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
			}
		}
	}
}
