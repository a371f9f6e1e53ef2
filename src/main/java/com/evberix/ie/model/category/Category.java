/*
 * Holds one category: an id, a display name with HTML entities decoded, a position and an optional
 * icon. It is built from a JSON row or directly, and CategorySortComparator orders categories by
 * FilterPos ascending.
 */
package com.evberix.ie.model.category;

import android.graphics.drawable.Drawable;
import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
	
	private long Cate_ID;
	private String Name;
	private int FilterPos; //can be used for sorting purpose
	
	private Drawable image; //is used when category has an icon
	
	public Category(JSONObject categoryRow) {
		
		// A missing or mistyped key stops at that field: earlier fields stay set, later ones keep
		// their defaults, and the object is still created.
		try {
			setCate_ID(categoryRow.getLong("Cate_ID"));
			setName(categoryRow.getString("Name"));
			setFilterPos(categoryRow.getInt("FilterPos"));
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Only this constructor sets image; JSON-built categories have none until setImage is called.
	 */
	public Category(long cate_ID, String name, int filterPos, Drawable image) {
		setCate_ID(cate_ID);
		setName(name);
		setFilterPos(filterPos);
		setImage(image);
	}

	public long getCate_ID() {
		return Cate_ID;
	}

	public void setCate_ID(long cate_ID) {
		Cate_ID = cate_ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		//category names may contain html characters
		if (name != null) {
			// Entities are decoded, e.g. "&amp;" becomes "&". Null stays null.
			this.Name = Html.fromHtml(name).toString();
			
		} else {
			this.Name = name;
		}
	}

	public int getFilterPos() {
		return FilterPos;
	}

	public void setFilterPos(int filterPos) {
		FilterPos = filterPos;
	}

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "Category [Cate_ID=" + Cate_ID + ", Name=" + Name
				+ ", FilterPos=" + FilterPos + ", image=" + image + "]";
	}
}
