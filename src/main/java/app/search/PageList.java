package app.search;

import java.util.ArrayList;
import java.util.List;

public final class PageList
{
	public final ArrayList items;
	public final int limit;
	public final boolean flag;

	public PageList(final List list, final int limit)
	{
		// The list is copied, so later changes to the caller's list don't alter this page.
		this.items = new ArrayList(list);
		this.limit = limit;

		this.flag = false;
	}

	@Override
	public final boolean equals(final Object obj)
	{
		if (!(obj instanceof PageList))
			return false;

		final PageList obj2 = (PageList)obj;
		// limit is left out, so pages with equal items but different limits compare equal.
		return items.equals(obj2.items) && flag == obj2.flag;
	}

	@Override
	public final int hashCode()
	{
		return items.hashCode() ^ Boolean.valueOf(flag).hashCode();
	}

	@Override
	public final String toString()
	{
		return "{ " + items + " }";
	}
}
