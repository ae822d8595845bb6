/*
 * Holds an integer numerator and denominator and turns them into a double, a float, the reciprocal
 * or text. Equality compares the double values, so 1/2 equals 2/4.
 */
package unnamed;

public final class Fraction
{
    final int numerator;
    private final int denominator;

    private int maxDenominator = 1000;

    public Fraction(int numerator, int denominator)
    {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public final double toDouble()
    {
        return (double)numerator / (double)denominator;
    }

    public final float toFloat() {
      return (float)numerator / (float)denominator;
    }

    public final Fraction reciprocal()
    {
        return new Fraction(denominator, numerator);
    }

    public final boolean isWhole()
    {
        // True for denominator 1, for exact division, or for 0/0.
        return denominator == 1 || denominator != 0 && numerator % denominator == 0 || denominator == 0 && numerator == 0;
    }

    public final String toString()
    {
        return (new StringBuffer()).append(numerator).append("/").append(denominator).toString();
    }

    public final String toReducedString(boolean tryDecimal)
    {
        Fraction simpleFraction = this;
        if(denominator == 0 && numerator != 0)
            return toString();
        if(isWhole())
            return Integer.toString((int)toDouble());
        // E.g. 3/12 becomes 1/4, which gives "1/4", or "0.25" when tryDecimal is set, since that
        // string is shorter than 5 characters.
        if(numerator != 1 && denominator % numerator == 0)
            return (new Fraction(1, denominator / numerator)).toReducedString(tryDecimal);
        // The common-factor search only runs when the smaller term is at most 4991: (4991-1)/5 + 2
        // = 1000.
        if((Math.min(denominator, numerator)  - 1) / 5.0 + 2D <= (double)maxDenominator)
        {
            // The loop divides out common factors 2, 5 and odd numbers, skipping even numbers
            // above 2 and multiples of 5 above 5. E.g. 6/9 divides by 3 to give 2/3; its decimal
            // form is too long, so "2/3" is returned.
            for(int i = 2; i <= Math.min(denominator, numerator); i++)
                while((i % 2 != 0 || i <= 2) && (i % 5 != 0 || i <= 5) && simpleFraction.denominator % i == 0 && simpleFraction.numerator % i == 0)
                {
                    simpleFraction = new Fraction(simpleFraction.numerator / i, simpleFraction.denominator / i);
                }

        }
        if(tryDecimal)
        {
            String decFraction = Double.toString(simpleFraction.toDouble());
            if(decFraction.length() < 5)
                return decFraction;
        }
        return simpleFraction.toString();
    }

    public final boolean equals(Object o)
    {
        if(!(o instanceof Fraction))
            return false;
        Fraction fraction = (Fraction)o;
        return toDouble() == fraction.toDouble();
    }
}
