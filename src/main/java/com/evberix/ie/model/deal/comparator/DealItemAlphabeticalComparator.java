/*
 * Orders deal items by site name in natural String order, with a null name sorting before any
 * non-null name.
 */
package com.evberix.ie.model.deal.comparator;

import com.evberix.ie.model.deal.DealItem;

import java.util.Comparator;

/**
 * Custom comparator used to sort Deals alphabetically by site name
 */
public class DealItemAlphabeticalComparator implements Comparator<DealItem> {

	@Override
	public int compare(DealItem di1, DealItem di2) {

		// Two nulls give 0 and null against "Abc" gives -1; otherwise String.compareTo is used,
		// which is case-sensitive, so "Zeta" precedes "alpha".
		return di1.getSite_Naam() == null && di2.getSite_Naam() == null ? 0
				: di1.getSite_Naam() == null && di2.getSite_Naam() != null ? -1
						: di1.getSite_Naam() != null && di2.getSite_Naam() == null ? 1 : di1.getSite_Naam()
								.compareTo(di2.getSite_Naam());

	}
}
