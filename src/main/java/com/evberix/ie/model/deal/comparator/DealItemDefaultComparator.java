package com.evberix.ie.model.deal.comparator;

import com.evberix.ie.model.deal.DealItem;

import java.util.Comparator;

/**
 * Custom comparator used to sort Deals by their position on the site page
 */
public class DealItemDefaultComparator implements Comparator<DealItem> {

	@Override
	public int compare(DealItem di1, DealItem di2) {
		// Ascending page position; Long.compareTo avoids the overflow that subtracting two
		// positions could cause.
		return new Long(di1.getSite_PagePosition()).compareTo(new Long(di2.getSite_PagePosition()));
	}
}
