package app.search;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

/**
 * Value key over two Criteria and a SortOrder. Any field may be null, and equals and hashCode
 * treat null the same way.
 */
public final class SearchKey
{
	public final DataCharacter first;
	public final DataCharacter second;
	public final FinderPattern third;

	public SearchKey(final DataCharacter parcelable, final DataCharacter second, final FinderPattern sort)
	{
		this.first = parcelable;
		this.second = second;
		this.third = sort;
	}

	@Override
	public final boolean equals(final Object obj)
	{
		if (!(obj instanceof SearchKey))
			return false;

		final SearchKey obj2 = (SearchKey)obj;

		return equalOrNull(first, obj2.first) && equalOrNull(second, obj2.second) && equalOrNull(third, obj2.third);
	}

	@Override
	public final String toString()
	{
		return "[ " + first + " , " + second + " : " + (third == null ? "null" : third.getValue()) + " ]";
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
		// XOR ignores field order, so swapping first and second keeps the hash even though equals
		// then fails.
		return hashOrZero(first) ^ hashOrZero(second) ^ hashOrZero(third);
	}
}
