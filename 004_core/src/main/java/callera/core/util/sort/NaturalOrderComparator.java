/*
 * Compares two texts in step from the start: where both have a digit, each whole digit run is read
 * without leading zeros and compared as a number; anything else compares one character at a time,
 * lowercased.
 */
package callera.core.util.sort;

import java.util.Comparator;

/**
 * Orders text the way people count: runs of digits compare by their value, so "iPhone 9" comes
 * before "iPhone 10". Other characters compare ignoring case.
 */
public class NaturalOrderComparator<T extends CharSequence> implements Comparator<T>
{
	@Override
	public int compare(T a, T b)
	{
		int i = 0;
		int j = 0;
		while(i < a.length() && j < b.length())
		{
			char ca = a.charAt(i);
			char cb = b.charAt(j);
			if(Character.isDigit(ca) && Character.isDigit(cb))
			{
				int si = i;
				int sj = j;
				while(si < a.length() && a.charAt(si) == '0') si++;
				while(sj < b.length() && b.charAt(sj) == '0') sj++;
				int ei = si;
				int ej = sj;
				while(ei < a.length() && Character.isDigit(a.charAt(ei))) ei++;
				while(ej < b.length() && Character.isDigit(b.charAt(ej))) ej++;
				// A longer run without leading zeros is the bigger number: "9" against "10" gives
				// 1 - 2 = -1.
				if(ei - si != ej - sj)
				{
					return (ei - si) - (ej - sj);
				}
				for(int k = 0; k < ei - si; k++)
				{
					int d = a.charAt(si + k) - b.charAt(sj + k);
					if(d != 0)
					{
						return d;
					}
				}
				i = ei;
				j = ej;
			}
			else
			{
				int d = Character.compare(Character.toLowerCase(ca), Character.toLowerCase(cb));
				if(d != 0)
				{
					return d;
				}
				i++;
				j++;
			}
		}
		// Once either text runs out, the one with more left sorts later, so "file" comes before
		// "file2".
		return (a.length() - i) - (b.length() - j);
	}
}
