/*
 * Holds one deal offered by a site, built either from a server JSON row or from a line of local
 * storage, and written back to that storage format. Times are kept in milliseconds: JSON gives
 * seconds and the constructor multiplies by 1000, while storage strings already hold milliseconds.
 * timeOffset shifts the device clock to the supplier's clock in the remaining-time and age
 * calculations. Several setters decode HTML entities, and some getters reshape values on read,
 * such as uppercasing the site name.
 */
package com.evberix.ie.model.deal;

import android.text.Html;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DealItem {
	
	private int		Site_PagePosition;
    private String 	Site_Naam;
    private String 	Site_FilterName;
    private String 	MoneySign;
    private long 	Deal_ID;
    private long 	Deal_FirstFound_DateTime;
    private String 	Deal_Title_Large;
    private String 	Deal_Image;
    private double 	Deal_OldPrice;
    private double 	Deal_NewPrice;
    private long 	Deal_EndTime;
    private String 	Deal_Category_Ours;
    private String 	Deal_Location_GPS_long_X;
    private String 	Deal_Location_GPS_Lat_Y;
    private String 	CloseCName;
    private String 	Deal_Link_Url;
    
    private long	timeOffset; //time in milliseconds of difference of local time with deal supplier time
    
    /**
     * DEAL_ITEM_FIELD_SEPARATOR is also passed to String.split as a regular expression, which
     * matches it literally because it contains no regex metacharacters.
     */
    public static final String DEAL_ITEM_FIELD_SEPARATOR = ":c@¬";// A non occurring String
	public static final String DEAL_ITEM_STORAGE_SEPARATOR = "#¬/:xa";// A non occurring String
    
    public DealItem() {
    }
    
    /**
     * timeOffset comes from the caller, not the row; a JSONException leaves the fields after the
     * failing key at their defaults.
     */
    public DealItem(JSONObject dealRow, long timeOffset) {
    	
    	try {
    		setSite_PagePosition(dealRow.getInt("Site_PagePosition"));
			setSite_Naam(dealRow.getString("Site_Naam"));
			setSite_FilterName(dealRow.getString("Site_FilterName"));
			setMoneySign(dealRow.getString("MoneySign"));
			
			setDeal_ID(dealRow.getLong("Deal_ID"));
			setDeal_FirstFound_DateTime(dealRow.getLong("Deal_FirstFound_DateTime")*1000); // convert from seconds to milliseconds
			setDeal_Title_Large(dealRow.getString("Deal_Title_Large"));
			setDeal_Image(dealRow.getString("Deal_Image"));
			setDeal_OldPrice(dealRow.getDouble("Deal_OldPrice"));
			setDeal_NewPrice(dealRow.getDouble("Deal_NewPrice"));
			setDeal_EndTime(dealRow.getLong("Deal_EndTime")*1000);  // convert from seconds to milliseconds
			
			setDeal_Category_Ours(dealRow.getString("Deal_Category_Ours"));
			setDeal_Location_GPS_long_X(dealRow.getString("Deal_Location_GPS_long_X"));
			
			setDeal_Location_GPS_Lat_Y(dealRow.getString("Deal_Location_GPS_Lat_Y"));
			setCloseCName(dealRow.getString("CloseCName"));
			setDeal_Link_Url(dealRow.getString("Deal_Link_Url"));
			
			setTimeOffset(timeOffset);
		} catch (JSONException e) {		
			e.printStackTrace();
		}
    }
    
    /**
     * To get an Deal item from String obtained from file storage, which is in the appropriate format of our storage
     */
    public static DealItem getDealItemFromStorageString(String storageString) {
    	DealItem deal = null;
    	
    	try {
	    	deal = new DealItem();
	    	
	    	String delims = DEAL_ITEM_FIELD_SEPARATOR; 
	    	// Fields must appear in exactly the order getDealStorageString writes them, 17 in all,
	    	// and the index i walks them in that order.
	    	String[] fields = storageString.split(delims);
		
	        int i = 0;
	        
		    deal.setSite_PagePosition(new Integer(fields[i++]));
		    deal.setSite_Naam(fields[i++]);
		    deal.setSite_FilterName(fields[i++]);
		    deal.setMoneySign(fields[i++]);
		    deal.setDeal_ID(new Long(fields[i++]));
		    deal.setDeal_FirstFound_DateTime(new Long(fields[i++]));
		    deal.setDeal_Title_Large(fields[i++]);
		    deal.setDeal_Image(fields[i++]);
		    deal.setDeal_OldPrice(new Double(fields[i++]));
		    deal.setDeal_NewPrice(new Double(fields[i++]));
		    deal.setDeal_EndTime(new Long(fields[i++]));
		    deal.setDeal_Category_Ours(fields[i++]);
		    deal.setDeal_Location_GPS_long_X(fields[i++]);
		    deal.setDeal_Location_GPS_Lat_Y(fields[i++]);
		    deal.setCloseCName(fields[i++]);
		    deal.setDeal_Link_Url(fields[i++]);
		    deal.setTimeOffset(new Long(fields[i++]));
    	}
    	catch(Exception e) {
    		Log.e("MDP getDealItemFromStorageString","Error parsing storage string " + e + "  " + storageString);
    		deal = null;
    	}
    	
    	return deal;
    }
    
    
	 /**
	  * Writes the 17 fields joined by DEAL_ITEM_FIELD_SEPARATOR, with none after the last one,
	  * timeOffset. A null String field is written as the text "null" and reads back as that text,
	  * not as null. Times are written in milliseconds, which is why the parser does not rescale
	  * them.
	  */
	 public String getDealStorageString() {
		 StringBuffer itemFile = new StringBuffer();
		 
		 itemFile.append(Site_PagePosition + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Site_Naam + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Site_FilterName + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(MoneySign + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Deal_ID + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Deal_FirstFound_DateTime + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Deal_Title_Large + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Deal_Image + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Deal_OldPrice + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Deal_NewPrice + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Deal_EndTime + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Deal_Category_Ours + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Deal_Location_GPS_long_X + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Deal_Location_GPS_Lat_Y + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(CloseCName + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(Deal_Link_Url + DEAL_ITEM_FIELD_SEPARATOR);
		 itemFile.append(timeOffset);
		 
		return itemFile.toString();
	}
    
    public int getSite_PagePosition() {
		return Site_PagePosition;
	}
    
	public void setSite_PagePosition(int site_PagePosition) {
		Site_PagePosition = site_PagePosition;
	}
	
	public String getSite_Naam() {
		// Stored as received; only this getter uppercases, so storage and getSearchableText keep
		// the original case.
		return Site_Naam!=null?Site_Naam.toUpperCase():Site_Naam;
	}
	
	public void setSite_Naam(String site_Naam) {
		this.Site_Naam = site_Naam;
	}
	
	public String getSite_FilterName() {
		return Site_FilterName;
	}
	
	public void setSite_FilterName(String site_FilterName) {
		this.Site_FilterName = site_FilterName;
	}
	
	public String getMoneySign() {
		return MoneySign;
	}
	
	public void setMoneySign(String moneySign) {
		//money signs may contain html characters
		if (moneySign != null) {
			this.MoneySign = Html.fromHtml(moneySign).toString();
			
		} else {
			this.MoneySign = moneySign;
		}
	}
	
	public long getDeal_ID() {
		return Deal_ID;
	}
	
	public void setDeal_ID(long deal_ID) {
		this.Deal_ID = deal_ID;
	}
	
	public long getDeal_FirstFound_DateTime() {
		return Deal_FirstFound_DateTime;
	}
	
	public void setDeal_FirstFound_DateTime(long deal_FirstFound_DateTime) {
		this.Deal_FirstFound_DateTime = deal_FirstFound_DateTime;
	}
	
	public String getDeal_Title_Large() {
		return Deal_Title_Large;
	}
	
	public void setDeal_Title_Large(String deal_Title_Large) {
		// There may be cases that deal contains some html text inside, that should be removed by converting to text only:
		if (deal_Title_Large != null) {
			this.Deal_Title_Large = Html.fromHtml(deal_Title_Large).toString();
			
		} else {
			this.Deal_Title_Large = deal_Title_Large;
		}
	}
	
	public String getDeal_Image() {
		return Deal_Image;
	}
	
	/**
	 * get small image of deal, which is more keen to use in our mobile app
	 * @return small image url for mobile app
	 */
	public String getMobileImage() {
		String mobileImage;
		// Inserts _mobile before the last dot, e.g. "img/deal.jpg" becomes "img/deal_mobile.jpg";
		// a null name or one without a dot is returned unchanged.
		if ((Deal_Image != null) && (Deal_Image.contains("."))) {
			// we need to add _mobile before file extension
			String prefixPart = Deal_Image.substring(0, Deal_Image.lastIndexOf("."));
			String suffixPart = Deal_Image.substring(Deal_Image.lastIndexOf("."), Deal_Image.length());
			mobileImage = prefixPart + "_mobile" + suffixPart;
			
		} else {
			mobileImage = Deal_Image;
		}
		
		return mobileImage;
	}
	
	public void setDeal_Image(String deal_Image) {
		this.Deal_Image = deal_Image;
	}
	
	public double getDeal_OldPrice() {
		return Deal_OldPrice;
	}
	
	public void setDeal_OldPrice(double deal_OldPrice) {
		this.Deal_OldPrice = deal_OldPrice;
	}
	
	public double getDeal_NewPrice() {
		return Deal_NewPrice;
	}
	
	public void setDeal_NewPrice(double deal_NewPrice) {
		this.Deal_NewPrice = deal_NewPrice;
	}
	
	public long getDeal_EndTime() {
		return Deal_EndTime;
	}
	
	public void setDeal_EndTime(long deal_EndTime) {
		this.Deal_EndTime = deal_EndTime;
	}
	
	public String getDeal_Category_Ours() {
		return Deal_Category_Ours;
	}
	
	public void setDeal_Category_Ours(String deal_Category_Ours) {
		this.Deal_Category_Ours = deal_Category_Ours;
	}
	
	public String getDeal_Location_GPS_long_X() {
		return Deal_Location_GPS_long_X;
	}
	
	public void setDeal_Location_GPS_long_X(String deal_Location_GPS_long_X) {
		this.Deal_Location_GPS_long_X = deal_Location_GPS_long_X;
	}
	
	public String getDeal_Location_GPS_Lat_Y() {
		return Deal_Location_GPS_Lat_Y;
	}
	
	public void setDeal_Location_GPS_Lat_Y(String deal_Location_GPS_Lat_Y) {
		this.Deal_Location_GPS_Lat_Y = deal_Location_GPS_Lat_Y;
	}
	
	public String getCloseCName() {
		// Returns "" for null or the text "null" in any case, otherwise the name uppercased.
		return (CloseCName!=null&&!CloseCName.equalsIgnoreCase("null"))?CloseCName.toUpperCase():"";
	}
	
	public void setCloseCName(String closeCName) {
		//close category names may contain html characters
		if (closeCName != null) {
			this.CloseCName = Html.fromHtml(closeCName).toString();
			
		} else {
			this.CloseCName = closeCName;
		}
	}
	
	public String getDeal_Link_Url() {
		return Deal_Link_Url;
	}
	
	public void setDeal_Link_Url(String deal_Link_Url) {
		this.Deal_Link_Url = deal_Link_Url;
	}
	
	public long getTimeOffset() {
		return timeOffset;
	}
	
	public void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}
	
	/**
	 * Returns deal time left in string representation
	 */
	public String getTimeLeftString() {
		
		// Milliseconds left on the supplier's clock: end time minus the device time shifted by the
		// offset.
		long diff = getDeal_EndTime() - (new Date().getTime()) - getTimeOffset();
		
		// Each unit is peeled off in turn and shown once it or any larger unit is positive, e.g.
		// 90,061,000 ms gives 1 day, 1 h, 1 m and 1 s, so "1d:1h:1m:1s", while exactly 7,200,000
		// ms gives "2h:0m:0s".
		long diffDays = diff / (24 * 60 * 60 * 1000);
		String daysString = "";
		if (diffDays>0){
			daysString = Long.toString(diffDays) + "d:";
		}
		diff = diff - diffDays * 24 * 60 * 60 * 1000; 
		
		long diffHours = diff / (60 * 60 * 1000);
		
		String hoursString = "";
		if ((diffHours>0) || (diffDays>0)){
			hoursString = Long.toString(diffHours) + "h:";
		}
		diff = diff - diffHours * 60 * 60 * 1000; 
		
		long diffMinutes = diff / (60 * 1000);
		String minutesString = "";
		if ((diffMinutes>0) || (diffHours>0) || (diffDays>0)){
			minutesString = Long.toString(diffMinutes) + "m:";
		}
		diff = diff - diffMinutes * 60 * 1000;
		
		long diffSeconds = diff / 1000;
		// For an expired deal every unit is zero or negative, since Java division truncates toward
		// zero, so no check passes and the result is just "0s".
		String secondsString = "0s";
		if ((diffSeconds>0) || (diffMinutes>0) || (diffHours>0) || (diffDays>0)){
			secondsString = Long.toString(diffSeconds) + "s";
		}
		
		return daysString + hoursString + minutesString + secondsString; 
	}
	
	/**
	 * get remaining time of deal in days
	 * @return remaining time in days of deal
	 */
	public int getRemainingTimeInDays(){
		
		int remainingDays = 0;
		
		long diff = getDeal_EndTime() - (new Date().getTime()) - getTimeOffset();
		
		// Truncates toward zero: 1.9 days left gives 1, and less than a day past the end still
		// gives 0.
		long diffDays = diff / (24 * 60 * 60 * 1000);
		remainingDays = (int)diffDays;
	
		return remainingDays;
	}
	
	/**
	 * get deal time since creation
	 * @return time in days deal was created
	 */
	public int getDealAgeInDays(){
		
		int dealAgeDays = 0;
		
		// Device time minus the offset gives the supplier's current time, the same shift the
		// remaining-time methods use; whole days are truncated, e.g. 36 hours gives 1.
		long diff = (new Date().getTime()) - getTimeOffset() - getDeal_FirstFound_DateTime();
		
		long diffDays = diff / (24 * 60 * 60 * 1000); 
		
		dealAgeDays = (int)diffDays;
		
		return dealAgeDays;
	}
	
	public String getSearchableText() {
		// Joins the raw fields with ";", so the site name keeps its stored case and a null
		// CloseCName appears as "null".
		return this.Deal_Title_Large+";"+this.Site_Naam+";"+this.CloseCName;
	}
}
