package app.search;

import java.util.ArrayList;
import java.util.List;

public final class ExpandedRow
{
	public final ArrayList pairs;
	public final int rowNumber;
	public final boolean wasReversed;

	public ExpandedRow(final List pairs, final int rowNumber)
	{
		// The list is copied, so later changes to the caller's list don't alter this row.
		this.pairs = new ArrayList(pairs);
		this.rowNumber = rowNumber;

		this.wasReversed = false;
	}

	@Override
	public final boolean equals(final Object obj)
	{
		if (!(obj instanceof ExpandedRow))
			return false;

		final ExpandedRow obj2 = (ExpandedRow)obj;
		// rowNumber is left out, so rows with equal pairs but different row numbers compare equal.
		return pairs.equals(obj2.pairs) && wasReversed == obj2.wasReversed;
	}

	@Override
	public final int hashCode()
	{
		return pairs.hashCode() ^ Boolean.valueOf(wasReversed).hashCode();
	}

	@Override
	public final String toString()
	{
		return "{ " + pairs + " }";
	}
}
