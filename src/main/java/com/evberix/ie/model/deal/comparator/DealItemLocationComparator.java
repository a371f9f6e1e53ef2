package com.evberix.ie.model.deal.comparator;

import com.evberix.ie.model.deal.DealItem;

import java.util.Comparator;

/**
 * Custom comparator used to sort Deals by location.
 * 
 * National deals are sorted after all other locations.
 */
public class DealItemLocationComparator implements Comparator<DealItem> {

	@Override
	public int compare(DealItem di1, DealItem di2) {

		// A missing location becomes the empty string, which sorts before every named location.
		String location1 = di1.getCloseCName() != null ? di1.getCloseCName().toUpperCase() : "";
		String location2 = di2.getCloseCName() != null ? di2.getCloseCName().toUpperCase() : "";

		// NATIONAL in any case is replaced by a run of Z's so it sorts after ordinary uppercase
		// place names.
		location1 = location1.equals("NATIONAL") ? "ZZZZZZZZZZZZZZZZZZZZZZZZZZ" : location1;
		location2 = location2.equals("NATIONAL") ? "ZZZZZZZZZZZZZZZZZZZZZZZZZZ" : location2;

		// Site locations first
		return location1.compareTo(location2);

	}
}
