/*
 * Holds one site entry: a display name, a page position used for ordering, and a filter name, each
 * with a getter and setter.
 */
package com.evberix.ie.model.site;

import android.text.Html;

public class Site {

	private String Site_Naam;
	private int    Site_PagePosition;
	private String Site_FilterName;

	/**
	 * The constructor stores the name as given, so only names set through setSite_Naam get their
	 * HTML decoded.
	 */
	public Site(String Site_Naam, int Site_PagePosition, String Site_FilterName)
	{
		this.Site_Naam         = Site_Naam;
		this.Site_PagePosition = Site_PagePosition;
		this.Site_FilterName   = Site_FilterName;
	}

	public String getSite_Naam() {
		return Site_Naam;
	}
	public void setSite_Naam(String site_Naam) {
		if(site_Naam != null)
		{
			// Decode HTML entities and markup into plain text
			this.Site_Naam = Html.fromHtml(site_Naam).toString();
		} else
		{
			// A null name is stored as null.
			this.Site_Naam = site_Naam;
		}

	}
	public int getSite_PagePosition() {
		return Site_PagePosition;
	}
	public void setSite_PagePosition(int site_PagePosition) {
		Site_PagePosition = site_PagePosition;
	}
	public String getSite_FilterName() {
		return Site_FilterName;
	}
	public void setSite_FilterName(String site_FilterName) {
		Site_FilterName = site_FilterName;
	}
}
