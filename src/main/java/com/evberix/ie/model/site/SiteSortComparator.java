/*
 * Orders sites by ascending page position; with positions 3 and 1, the second site sorts first.
 */
package com.evberix.ie.model.site;

import java.util.Comparator;

public class SiteSortComparator implements Comparator<Site>
{
    @Override
    public int compare(Site s1, Site s2) {
        return new Integer(s1.getSite_PagePosition()).compareTo(new Integer(s2.getSite_PagePosition()));
    }
}
