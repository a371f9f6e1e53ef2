package com.evberix.ie.model.deal.comparator;

import com.evberix.ie.model.deal.DealItem;

import java.util.Comparator;

/**
 * Custom comparator used to sort Deals by latest.
 * 
 * Deals found most recently come first.
 */
public class DealItemLatestComparator implements Comparator<DealItem> {

	@Override
	public int compare(DealItem di1, DealItem di2) {
		// Arguments are swapped so larger first-found times, the newest deals, sort first.
		return new Long(di2.getDeal_FirstFound_DateTime()).compareTo(new Long(di1.getDeal_FirstFound_DateTime()));
	}

}
