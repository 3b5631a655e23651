/*
 * Represents polynomials over a GaloisField as coefficient arrays with the highest degree first,
 * kept normalized so that only the zero polynomial starts with 0. Addition, scaling,
 * multiplication and long division build new instances through the normalizing constructor. The
 * encoder uses multiply to grow generators, then multiplyByMonomial and divide to get check
 * symbols. Operations that take two polynomials reject operands from different fields.
 */
package coding.reedsolomon;

final class GaloisPoly
{
	private final GaloisField field;
	private final int[] coefficients;

	GaloisPoly(GaloisField field, int[] coefficients)
	{
		if(coefficients.length == 0)
			throw new IllegalArgumentException();
		else
		{
			this.field = field;
			int coefficientsLength = coefficients.length;
			// Strips leading zeros: {0, 0, 5, 1} becomes {5, 1} and {0, 0} becomes {0}. The scan
			// starts at 1 because index 0 is already known to be zero. When no stripping is
			// needed, the caller's array is kept as is, without a copy.
			int firstNonZero = 1;
			if(coefficientsLength > 1 && coefficients[0] == 0)
			{
				while(firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0)
					++firstNonZero;

				if(firstNonZero == coefficientsLength)
					this.coefficients = new int[] {0};
				else
				{
					this.coefficients = new int[coefficientsLength - firstNonZero];
					System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
				}
			}
			else
				this.coefficients = coefficients;

		}
	}

	GaloisPoly addPoly(GaloisPoly other)
	{
		if(!field.equals(other.field))
			throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
		else if(isZero())
			return other;
		else if(other.isZero())
			return this;
		else
		{
			int[] smallerCoefficients = coefficients;
			int[] largerCoefficients = other.coefficients;
			if(smallerCoefficients.length > largerCoefficients.length)
			{
				int[] temp = smallerCoefficients;
				smallerCoefficients = largerCoefficients;
				largerCoefficients = temp;
			}

			int[] sumDiff = new int[largerCoefficients.length];
			// Aligns the low-degree ends: the top lengthDiff entries of the longer array are
			// copied and the rest are XORed pairwise, so {1, 2, 3} + {4, 5} gives {1, 6, 6}. The
			// result is renormalized because the top terms can cancel.
			int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
			System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

			for(int i = lengthDiff; i < largerCoefficients.length; ++i)
				sumDiff[i] = GaloisField.addOrSubtract(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);

			return new GaloisPoly(field, sumDiff);
		}
	}

	GaloisPoly[] divide(GaloisPoly other)
	{
		if(!field.equals(other.field))
		{
			throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
		} else if(other.isZero())
		{
			throw new IllegalArgumentException("Divide by 0");
		} else
		{
			GaloisPoly quotient = field.getZeroPoly();
			GaloisPoly remainder = this;
			int denominatorLeadingTerm = other.getCoefficient(other.getDegree());
			int inverseDenominatorLeadingTerm = field.inverse(denominatorLeadingTerm);

			// Each pass cancels the remainder's leading term, since adding is also subtracting
			// here, so the degree drops. The isZero test matters when the divisor has degree 0:
			// the zero remainder also has degree 0 and would loop forever.
			while(remainder.getDegree() >= other.getDegree() && !remainder.isZero())
			{
				int degreeDifference = remainder.getDegree() - other.getDegree();
				int scale = field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseDenominatorLeadingTerm);
				GaloisPoly term = other.multiplyByMonomial(degreeDifference, scale);
				GaloisPoly iterationQuotient = field.buildMonomial(degreeDifference, scale);
				quotient = quotient.addPoly(iterationQuotient);
				remainder = remainder.addPoly(term);
			}

			return new GaloisPoly[] {quotient, remainder};
		}
	}

	int evaluateAt(int a)
	{
		if(a == 0)
			return getCoefficient(0);
		else
		{
			// Every power of 1 is 1, so the value is just the XOR of all coefficients. Other
			// points use Horner's rule below: {1, 2, 3} at 2 in the 16-entry field gives 1, then
			// 2*1 XOR 2 = 0, then 2*0 XOR 3 = 3.
			if(a == 1)
			{
				int result = 0;
				int[] allCoefficients = coefficients;
				int count = allCoefficients.length;

				for(int i = 0; i < count; ++i)
				{
					int coefficient = allCoefficients[i];
					result = GaloisField.addOrSubtract(result, coefficient);
				}

				return result;
			} else

			{
				int result = coefficients[0];
				int size = coefficients.length;

				for(int i = 1; i < size; ++i)
					result = GaloisField.addOrSubtract(field.multiply(a, result), coefficients[i]);

				return result;
			}
		}
	}

	int getCoefficient(int degree)
	{
		return coefficients[coefficients.length - 1 - degree];
	}

	int[] getCoefficients()
	{
		return coefficients;
	}

	int getDegree()
	{
		return coefficients.length - 1;
	}

	boolean isZero()
	{
		// Valid only because the constructor strips leading zeros, so a zero first entry can occur
		// only in the {0} polynomial.
		return coefficients[0] == 0;
	}

	GaloisPoly scale(int scalar)
	{
		if(scalar == 0)
			return field.getZeroPoly();
		else if(scalar == 1)
			return this;
		else
		{
			int size = coefficients.length;
			int[] product = new int[size];

			for(int i = 0; i < size; ++i)
				product[i] = field.multiply(coefficients[i], scalar);

			return new GaloisPoly(field, product);
		}
	}

	GaloisPoly multiply(GaloisPoly other)
	{
		if(!field.equals(other.field))
			throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
		else if(!isZero() && !other.isZero())
		{
			int[] aCoefficients = coefficients;
			int aLength = aCoefficients.length;
			int[] bCoefficients = other.coefficients;
			int bLength = bCoefficients.length;
			// Accumulates each product a[i]*b[j] into slot i + j with XOR; for example {1, 2}
			// times {1, 3} in the 16-entry field gives {1, 1, 6}.
			int[] product = new int[aLength + bLength - 1];

			for(int i = 0; i < aLength; ++i)
			{
				int aCoeff = aCoefficients[i];

				for(int j = 0; j < bLength; ++j)
					product[i + j] = GaloisField.addOrSubtract(product[i + j], field.multiply(aCoeff, bCoefficients[j]));
			}

			return new GaloisPoly(field, product);
		} else
			return field.getZeroPoly();
	}

	GaloisPoly multiplyByMonomial(int degree, int coefficient)
	{
		if(degree < 0)
			throw new IllegalArgumentException();
		else if(coefficient == 0)
			return field.getZeroPoly();
		else
		{
			int size = coefficients.length;
			// Appending degree zero entries at the low end multiplies by x^degree; the new array's
			// trailing slots are left at their default 0.
			int[] product = new int[degree + size];

			for(int i = 0; i < size; ++i)
				product[i] = field.multiply(coefficients[i], coefficient);

			return new GaloisPoly(field, product);
		}
	}

	public String toString()
	{
		if(isZero())
			return "0";
		else
		{
			StringBuilder result = new StringBuilder(8 * getDegree());

			for(int degree = getDegree(); degree >= 0; --degree)
			{
				int coefficient = getCoefficient(degree);
				if(coefficient != 0)
				{
					if(coefficient < 0)
					{
						if(degree == getDegree())
							result.append("-");
						else
							result.append(" - ");

						coefficient = -coefficient;
					} else if(result.length() > 0)
						result.append(" + ");

					// A coefficient of 1 is written only on the constant term, and other
					// coefficients are written as powers of a through log, so {1, 0, 2} prints as
					// "x^2 + a".
					if(degree == 0 || coefficient != 1)
					{
						int alphaPower = field.log(coefficient);
						if(alphaPower == 0)
							result.append('1');
						else if(alphaPower == 1)
							result.append('a');
						else
						{
							result.append("a^");
							result.append(alphaPower);
						}
					}

					if(degree != 0)
						if(degree == 1)
							result.append('x');
						else
						{
							result.append("x^");
							result.append(degree);
						}
				}
			}

			return result.toString();
		}
	}
}
