/*
 * Orders strings by String.CASE_INSENSITIVE_ORDER, exposed as a raw Comparator for untyped
 * collections.
 */
package PelvaRia;

import java.util.Comparator;

public class CaseInsensitiveComparator implements Comparator
{

	public int compareIgnoreCase(String o1, String o2) {
		return String.CASE_INSENSITIVE_ORDER.compare(o1, o2);
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		// Both arguments are cast to String, so a non-string element throws ClassCastException.
		return compareIgnoreCase((String)o1,(String)o2);
	}

}
