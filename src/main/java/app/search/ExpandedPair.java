package app.search;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

/**
 * A pair of RSS Expanded data characters with its finder pattern. Any field may be null, and
 * equals and hashCode treat null the same way.
 */
public final class ExpandedPair
{
	public final DataCharacter leftChar;
	public final DataCharacter rightChar;
	public final FinderPattern finderPattern;

	public ExpandedPair(final DataCharacter leftChar, final DataCharacter rightChar, final FinderPattern finderPattern)
	{
		this.leftChar = leftChar;
		this.rightChar = rightChar;
		this.finderPattern = finderPattern;
	}

	@Override
	public final boolean equals(final Object obj)
	{
		if (!(obj instanceof ExpandedPair))
			return false;

		final ExpandedPair obj2 = (ExpandedPair)obj;

		return equalOrNull(leftChar, obj2.leftChar) && equalOrNull(rightChar, obj2.rightChar) && equalOrNull(finderPattern, obj2.finderPattern);
	}

	@Override
	public final String toString()
	{
		return "[ " + leftChar + " , " + rightChar + " : " + (finderPattern == null ? "null" : finderPattern.getValue()) + " ]";
	}

	public static boolean equalOrNull(final Object obj1, final Object obj2)
	{
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}

	public static int hashOrZero(final Object obj)
	{
		return obj == null ? 0 : obj.hashCode();
	}

	@Override
	public final int hashCode()
	{
		// XOR ignores field order, so swapping leftChar and rightChar keeps the hash even though
		// equals then fails.
		return hashOrZero(leftChar) ^ hashOrZero(rightChar) ^ hashOrZero(finderPattern);
	}
}
