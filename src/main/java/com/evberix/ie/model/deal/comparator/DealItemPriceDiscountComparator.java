/*
 * Orders deal items by fractional discount off the old price, with the largest discount first.
 */
package com.evberix.ie.model.deal.comparator;

import com.evberix.ie.model.deal.DealItem;

import java.util.Comparator;

/**
 * Custom comparator used to sort Deals by discount.
 * 
 */
public class DealItemPriceDiscountComparator implements Comparator<DealItem> {

	@Override
	public int compare(DealItem di1, DealItem di2) {

		// Discount as a fraction of the old price: old 20, new 15 gives 5 / 20 = 0.25.
		double di1Discount = (di1.getDeal_OldPrice() - di1.getDeal_NewPrice()) / di1.getDeal_OldPrice();
		double di2Discount = (di2.getDeal_OldPrice() - di2.getDeal_NewPrice()) / di2.getDeal_OldPrice();

		// The arguments are swapped, so a 0.25 discount sorts before 0.10.
		return new Double(di2Discount).compareTo(new Double(di1Discount));

	}
}
