package com.evberix.ie.model.deal.comparator;

import com.evberix.ie.model.deal.DealItem;

import java.util.Comparator;

/**
 * Custom comparator used to sort Deals by highest price.
 * 
 */
public class DealItemPriceDecendingComparator implements Comparator<DealItem> {

	@Override
	public int compare(DealItem di1, DealItem di2) {

		// Arguments are swapped for highest price first, so NaN prices sort first here.
		return new Double(di2.getDeal_NewPrice()).compareTo(new Double(di1.getDeal_NewPrice()));

	}
}
