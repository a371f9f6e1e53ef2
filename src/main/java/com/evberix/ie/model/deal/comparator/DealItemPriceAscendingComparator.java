package com.evberix.ie.model.deal.comparator;

import com.evberix.ie.model.deal.DealItem;

import java.util.Comparator;

/**
 * Custom comparator used to sort Deals by lowest price.
 * 
 */
public class DealItemPriceAscendingComparator implements Comparator<DealItem> {

	@Override
	public int compare(DealItem di1, DealItem di2) {

		// Double.compareTo gives a total order: NaN sorts last and -0.0 before 0.0.
		return new Double(di1.getDeal_NewPrice()).compareTo(new Double(di2.getDeal_NewPrice()));

	}
}
