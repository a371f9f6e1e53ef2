package com.evberix.ie.model.deal.comparator;

import com.evberix.ie.model.deal.DealItem;

import java.util.Comparator;

/**
 * Custom comparator used to sort Deals by time remaining.
 * 
 */
public class DealItemTimeRemainingComparator implements Comparator<DealItem> {

	@Override
	public int compare(DealItem di1, DealItem di2) {

		// Earliest end time first, so deals about to expire lead the list.
		return new Long(di1.getDeal_EndTime()).compareTo(new Long(di2.getDeal_EndTime()));

	}
}
