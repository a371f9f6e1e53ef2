package com.evberix.ie.model.category;

import java.util.Comparator;

/**
 * To compare categories for sorting, default sorting is by FilterPos value ascendingly
 */
public class CategorySortComparator implements Comparator<Category> {
	
	/**
	 * Ascending by FilterPos, e.g. 1 before 3; equal positions compare as 0.
	 */
	@Override
	public int compare(Category category1, Category category2) {
		return new Integer(category1.getFilterPos()).compareTo(new Integer(category2.getFilterPos()));
	}
}
