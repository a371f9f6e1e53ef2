/*
 * Fetches deal data from a web service, keeps it in the shared static state of AppContext, and
 * filters and sorts it for display. Two requests make up a load: loadRemoteDeals first gets a JSON
 * object of parameters, hashes one of them into a key, then posts everything back to get the deal
 * array. That array fills AppContext.allDeals, AppContext.sites and AppContext.runningDeals, and
 * it is also cached raw in a private file so loadDealStorage can rebuild allDeals offline.
 * applyFilterToRunningDeals and sortRunningDeals then derive runningDeals from allDeals using
 * AppContext.filter and the settings. Those settings are saved to and restored from
 * SharedPreferences.
 */
package com.evberix.ie;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.FloatMath;
import android.util.Log;

import com.evberix.ie.AppContext.NearMeType;
import com.evberix.ie.AppContext.SortType;
import com.evberix.ie.model.category.Category;
import com.evberix.ie.model.deal.DealItem;
import com.evberix.ie.model.deal.comparator.DealItemAlphabeticalComparator;
import com.evberix.ie.model.deal.comparator.DealItemDefaultComparator;
import com.evberix.ie.model.deal.comparator.DealItemLatestComparator;
import com.evberix.ie.model.deal.comparator.DealItemLocationComparator;
import com.evberix.ie.model.deal.comparator.DealItemPriceAscendingComparator;
import com.evberix.ie.model.deal.comparator.DealItemPriceDiscountComparator;
import com.evberix.ie.model.deal.comparator.DealItemTimeRemainingComparator;
import com.evberix.ie.model.filter.Filter;
import com.evberix.ie.model.filter.Location;
import com.evberix.ie.model.perferences.PreferencesConstants;
import com.evberix.ie.model.site.Site;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * Name of the app-private file that saveDealStorage writes and loadDealStorage reads back,
	 * holding the raw deal JSON array text.
	 */
	static String OFFLINE_DEAL_DATA_FILENAME = "offline_deal_data";


	/* 	Perform an HTTP post and get a JSON string response. 
	 * 	Return JSONString
	 */
	public static String getJSONStringfromURL(String url) {

		// Asks for a gzip body and unwraps it when the server marks it so; on any failure it
		// returns the empty string rather than null.
		InputStream is = null;
		String result = "";

		// http post
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpUriRequest httppost = new HttpPost(url);
			// The body comes back compressed only when this header is sent, which is why the
			// Content-Encoding check below is needed.
			httppost.addHeader("Accept-Encoding", "gzip");
			HttpResponse response = httpclient.execute(httppost);
			is = response.getEntity().getContent();

			// Wrapping happens only when the response says gzip, because a plain body fed to
			// GZIPInputStream would fail the read below.
			Header contentEncoding = response.getFirstHeader("Content-Encoding");  
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {  
			    is = new GZIPInputStream(is); 
			}  

		} catch(Exception e) {
			Log.e("MDP ", "Error in http connection "+e.toString());
		}

		// convert response to string
		try{
			// If the request failed, is is still null, so this line throws, the catch logs it, and
			// result stays "". The body is decoded as ISO-8859-1.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

			result = IOUtils.toString(reader);
			// Strips the "ok:" prefix that the server may put in front of the payload, e.g.
			// "ok:[1,2]" becomes "[1,2]".
			if(result.startsWith("ok:")) {
				result = result.substring("ok:".length());
			}
		} catch(Exception e) {
			Log.e("MDP ", "Error converting result "+e.toString());
		}

		return result;
	}

	/* 	Perform an HTTP post and get a JSONObject. 
	 * 	Return JSONObject.
	 */
	public static JSONObject getJSONObjectfromURL(String url) {

		// Same request and decoding as getJSONStringfromURL, but it sends no gzip header and
		// parses the text into a JSONObject. It returns null when the request, the read or the
		// parse fails.
		InputStream is = null;
		String result = "";
		JSONObject jObject = null;

		// http post
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch(Exception e) {
			Log.e("MDP ", "Error in http connection "+e.toString());
		}

		// convert response to string
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

			result	= IOUtils.toString(reader);
			if(result.startsWith("ok:")) {
				result = result.substring("ok:".length());
			}

		} catch(Exception e) {
			Log.e("MDP ", "Error converting result "+e.toString());
		}

		// try parse the string to a JSON object
		try{
			// An empty result from a failed request is not a valid JSON object, so this throws and
			// jObject stays null for the caller to test.
			jObject = new JSONObject(result);
		} catch(JSONException e) {
			Log.e("MDP ", "Error parsing data "+e.toString());
		}

		return jObject;
	}


	/** 
	 * Get the deals from the web with a web service call.
	 * 
	 * resultA: server time data. extra messages. security string.
	 * 
	 * resultB: array containing the current server time string, and an array of all the deals. 
	 * 			convert to deal item objects, and store reference in allDeals.
	 * 
	 */
	public static boolean loadRemoteDeals(Activity a) {

		String resultDealsJsonString = null;
		List<DealItem> dealItems = new ArrayList<DealItem>();
		String dealUrlStr = null;

		try 
		{
			// The first request carries only device and version. The object it returns supplies
			// the parameters for the second, real request.
			dealUrlStr = "http://www.dealportal." + AppContext.currentCountry.getTld() + ".example/default/get_DealData_mobile.php?mydev=A&appVnr=" + AppContext.VERSION;

			JSONObject resultA = Util.getJSONObjectfromURL(dealUrlStr);

			if(resultA == null) {
				return false;
			}

			// getString and getLong throw JSONException when a key is missing, so a reply without
			// any of these fields makes the load return false. A literal "null" text counts as no
			// message.
			String ExtraMessage = resultA.getString("ExtraMessage");
			if(ExtraMessage != null && !ExtraMessage.equalsIgnoreCase("null")) {
				AppContext.extraResponseMessage = ExtraMessage.trim();
			} else {
				AppContext.extraResponseMessage = "";
			}
			

			String md5 = resultA.getString("md5");
			String mrs = resultA.getString("mrs");
			String mwa1 = resultA.getString("mwa1");
			long myt = resultA.getLong("myt");
			long tam = resultA.getLong("tam");
			long tim = resultA.getLong("tim");

			// A key string is built from the numeric myt and hashed with SHA256. The server
			// receives the hash as msk, alongside the values echoed back from the first reply.
			String mss = "##+(" + (4*myt) + "NoTokknow" + (5*myt) + "-isok" + myt + "#kk"; 			
			String msk = Util.SHA256(mss);

			// Echoes every value from the first reply back unchanged as query parameters.
			String extraReponse = "&mrs=" + mrs + "&mwa1=" + mwa1 + "&tim=" + tim + "&tam=" + tam + "&myt=" + myt + "&md5=" + md5 + "&msk=" + msk;

			dealUrlStr = "http://www.dealportal." + AppContext.currentCountry.getTld() + ".example/default/get_DealData_mobile.php?mydev=A&appVnr=" + AppContext.VERSION + extraReponse;

			Log.d("MDP ", "Before getJSONfromURL "+dealUrlStr);
			resultDealsJsonString = Util.getJSONStringfromURL(dealUrlStr);
			// A failed request gives "" or the server's error text, which is no deal array: this
			// throws, the load fails and the saved deals stay.
			new JSONArray(resultDealsJsonString);

			// By this point the text is known to be a JSON array, so parsing is not expected to
			// hit the empty-string case.
			dealItems = parseJSONArrayToDealList(resultDealsJsonString);
			
			// build sites list for menu
			AppContext.allDeals = dealItems;
			// One Site is built per distinct filter name. The first deal seen with a name supplies
			// its display name and page position.
			List<String> siteFilterNames = new ArrayList<String>();
			List<Site> sites = new ArrayList<Site>();											
			for (DealItem dealItem : dealItems) {
				String siteFilterName = dealItem.getSite_FilterName();
				if(!siteFilterNames.contains(siteFilterName)) {
					sites.add(new Site(dealItem.getSite_Naam(), dealItem.getSite_PagePosition(), dealItem.getSite_FilterName()));
					siteFilterNames.add(siteFilterName);
				}
			}						
			// Sites are ordered by filter name with String.compareTo, which is case-sensitive.
			Collections.sort(sites, new Comparator<Site>(){
				public int compare(Site o1, Site o2) {
					return o1.getSite_FilterName().compareTo(o2.getSite_FilterName());
		        }
			});				
			AppContext.sites = sites;

		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("MDP ", "JSONException "+e);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("MDP ", "Exception "+e);
			return false;
		} 

		// Reached only on success, so a failed load leaves the cached file and runningDeals as
		// they were. Note that extraResponseMessage is set by the first request even if a later
		// step fails.
		AppContext.allDeals = dealItems;

		// The raw array text is cached, not the parsed objects, so loadDealStorage can run the
		// same parser offline.
		saveDealStorage(a, resultDealsJsonString);

		// A separate copy, so that filtering or sorting runningDeals does not reorder allDeals
		// until applyFilterToRunningDeals aliases them again.
		AppContext.runningDeals = new ArrayList<DealItem>(AppContext.allDeals);
		return true;
	}
	
	
	/**
	 * Expects a two-element array: element 0 is an object with ServerTime, and element 1 is the
	 * array of deal rows. Null or empty input gives an empty list.
	 */
	private static List<DealItem> parseJSONArrayToDealList(String resultJsonString) {
		List<DealItem> dealItems = new ArrayList<DealItem>();

		if(resultJsonString != null && !resultJsonString.equals("")) {
			try {
				JSONArray resultB = new JSONArray(resultJsonString);
	
				Log.d("MDP ", "parseJSONArrayToDealList ");
				JSONObject jsonTime = (JSONObject) resultB.get(0);
				long serverTime = jsonTime.getLong("ServerTime");
					
				JSONArray dealData = (JSONArray)resultB.get(1);
				for(int i=0; i<dealData.length(); i++) {
					JSONObject dealRow = dealData.getJSONObject(i);
					// Each deal gets the local clock minus the server time. For example, a local
					// time of 1000500 ms and a ServerTime of 1000000 pass an offset of 500.
					DealItem deal = new DealItem(dealRow, (new Date().getTime()) - serverTime);
					dealItems.add(deal);
				}
				
				// Only a complete parse reaches the sort. If a row throws partway, the deals read
				// so far are returned unsorted.
				Collections.sort(dealItems, new DealItemDefaultComparator());
				
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("MDP ", "JSONException "+e);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("MDP ", "Exception "+e);
			} 
		}
		return dealItems;
	}

	
	/**
	 * Returns null on any failure. A null reply from getJSONObjectfromURL makes result.getString
	 * throw, and the generic catch turns that into null.
	 */
	public static Location doLocationSearch(String locationString) {

		try 
		{
			Log.d("MDP ", "doLocationSearch Before getJSONfromURL ");
			
			// The user's text is URL-encoded as UTF-8 and appended to the country's search base
			// URL.
			String jsonUrl = AppContext.currentCountry.getLocationSearchUrlBase() + URLEncoder.encode(locationString, "UTF-8");
			JSONObject result = Util.getJSONObjectfromURL(jsonUrl);
			
			Log.d("MDP ", "doLocationSearch After getJSONfromURL ");

			String precision = result.getString("Precision");
			String lat_Y = result.getString("Lat_Y");
			String long_X = result.getString("Long_X");
			String address = result.getString("Address");
			String address_Unique = result.getString("Address_Unique");

			return new Location(precision, lat_Y, long_X, address, address_Unique);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("MDP ", "JSONException "+e);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("MDP ", "Exception "+e);
		} 

		return null;
	}





	/**
	 * Returns longUrl itself whenever the request, encoding or response parsing fails, so callers
	 * always get a usable URL.
	 */
	public static String getShortUrl(String longUrl) {
		String shortUrl = longUrl;

		try {
			System.out.println("getShortUrl "+longUrl);
			String bitlyUrl = "http://api.bit.ly/shorten?version=2.0.1&login=YOUR_BITLY_LOGIN&apiKey=YOUR_BITLY_API_KEY&longUrl="+URLEncoder.encode(longUrl, "UTF-8");
	        JSONObject result = Util.getJSONObjectfromURL(bitlyUrl);
	        if(result == null) {
	        	return shortUrl;
	        }
	        System.out.println("result"+result.length()+"   "+result);
	        		
	        JSONObject results = result.getJSONObject("results");
	        
	        // The reply's results object is keyed by the exact long URL that was sent, so the
	        // lookup uses the unencoded original.
	        JSONObject r = results.getJSONObject(longUrl);
	        shortUrl = r.getString("shortCNAMEUrl");
            System.out.println("shortUrl"+shortUrl);
            
	    } catch (JSONException e) { 
	    	Log.e("MDP Util", "Error parsing bitly response for "+longUrl+"\n"+e);
	    	
	    } catch (UnsupportedEncodingException e) {
	    	Log.e("MDP Util", "Error encoding url "+longUrl+"\n"+e);
	    }

		return shortUrl;
	}

	
	
	
	/*
	 * Update the runningDeals List with the filtered deals using any of the current filters enabled.
	 * Inside the for loop allDeals are confirmed to apply to filter and are added to the local list filteredDeals.
	 * If no filter is applied the local list filteredDeals remains empty and is skipped with actual allDeals copied to runningDeals.
	 */
	static public void applyFilterToRunningDeals() {
		Log.d("MDP Util", "applyFilterToRunningDeals");

		// With no filter, no near-me and empty search, allDeals is used as is. Otherwise every
		// deal must pass each active check in order, and any failed check skips it.
		if(AppContext.filter.isFilterOn() || AppContext.nearMeOn || AppContext.searchInput.length() > 0) {
			List<DealItem> filteredDeals = new ArrayList<DealItem>();
			
			for (DealItem deal : AppContext.allDeals) {

				boolean dealIsNational = false;
				String dealLatString = deal.getDeal_Location_GPS_Lat_Y();
				String dealLongString = deal.getDeal_Location_GPS_long_X();
				
				// Deals with no usable coordinates (null, empty or the text "null") count as
				// national. The location and near-me checks treat them by a separate flag instead
				// of by distance.
				if(dealLatString == null || dealLongString == null || dealLatString.equals("") || dealLongString.equals("") || dealLatString.equals("null") || dealLongString.equals("null")) {
					dealIsNational = true;
				}
								
				// Categories listed as off exclude their deals.
				if(AppContext.filter.isCategoryFilterOn() && !AppContext.filter.isCategoryFilterOnForCategoryId(deal.getDeal_Category_Ours())) {
					continue; // ignore deal
				}

				if(AppContext.filter.isSitesFilterOn() && !AppContext.filter.isSitesFilterOnForSite(deal.getSite_FilterName())) {
					continue; // ignore deal
				}

				// The price range is inclusive. With min 10 and max 50, a price of 50 stays and 51
				// is dropped.
				if(AppContext.filter.isPriceFilterOn() && (deal.getDeal_NewPrice() < AppContext.filter.getPriceMin() || deal.getDeal_NewPrice() > AppContext.filter.getPriceMax())) {
					continue; // ignore deal
				} 

				// A deal stays only if its age in days is below timeDays. With timeDays 3, ages 0
				// to 2 stay and age 3 is dropped.
				if(AppContext.filter.isTimeFilterOn() && (AppContext.filter.getTimeDays() <= deal.getDealAgeInDays())) {
					continue; // ignore deal
				}

				
				if(AppContext.filter.isLocationFilterOn()) {
					if(!dealIsNational) {
						String filterLatString = AppContext.filter.getLocation().getLat_Y();
						String filterLongString = AppContext.filter.getLocation().getLong_X();
	
						try {
						    double dealLat = Double.parseDouble(dealLatString);
						    double dealLong = Double.parseDouble(dealLongString);
		
						    double filterLat = Double.parseDouble(filterLatString);
						    double filterLong = Double.parseDouble(filterLongString);
		
						    if(!isDistanceLessThanLocationRangeFilter(getGPSCompareInKilometers((float)filterLat, (float)filterLong, (float)dealLat, (float)dealLong))) {
								continue; // ignore deal
							}
						} catch (NumberFormatException nfe) {
							// unparseable coordinates: keep the deal
							filteredDeals.add(deal);
							// This continue also skips the near-me and search checks, so a deal
							// whose coordinates fail to parse is kept even if it would fail those.
							continue;
						}
					} else {
						// When the location filter is on, national deals are kept only if the
						// filter's show-national flag is set.
						if(!AppContext.filter.getLocationShowNationalDeals()) {
							continue; // ignore deal
						}
					}
				}			
				
				// The near-me check works like the location check, but measures from the device's
				// current position with the range of the current NearMeType.
				if(AppContext.nearMeOn) {
					if(!dealIsNational) {
						// With no current location known, no distance test is made and
						// non-national deals pass this check.
						if(AppContext.currentLocation != null) {
							double currentLat = AppContext.currentLocation.getLatitude();
							double currentLong = AppContext.currentLocation.getLongitude();
							
							try {
								double dealLat = Double.parseDouble(dealLatString);
							    double dealLong = Double.parseDouble(dealLongString);
				   
							    double distance = getGPSCompareInKilometers((float)currentLat, (float)currentLong, (float)dealLat, (float)dealLong);
				   
							    if(!isDistanceLessThanNearMeRangeFilter(distance)) {
									continue; // ignore deal
								}
							} catch (NumberFormatException nfe) {
								// unparseable coordinates: keep the deal
								filteredDeals.add(deal);
								// As with the location filter, this add and continue bypass the
								// search check below.
								continue;
							}
			   
						} // null check
					} else {
						// National deals survive near-me only when the settings flag for national
						// deals is on.
						if(!AppContext.settingsNationalDeals) {
							continue; // ignore deal
						}
					}
				} 
				
				// Input is split on runs of whitespace, and every term must appear in the deal's
				// searchable text, ignoring case. "Pizza  dublin" needs both "pizza" and "dublin".
				if(AppContext.searchInput != null && AppContext.searchInput.trim().length() > 0) {
					String searchTerms[] = AppContext.searchInput.split("\\s+");
					boolean notFound = false;
					for(int i=0; i<searchTerms.length; i++) {
						if(deal.getSearchableText() == null || !deal.getSearchableText().toLowerCase().contains(searchTerms[i].toLowerCase())) {
							notFound = true;
							break;
						}
					}
					if(notFound) {
						continue; // ignore deal
					} else {
						System.out.println("FOUND "+deal.getSearchableText());
					}
				}
				
				// Apply deal.
				filteredDeals.add(deal);
			}

			// runningDeals gets its own list here, so sorting it leaves allDeals untouched.
			AppContext.runningDeals = new ArrayList<DealItem>(filteredDeals);
		} else {
			// Here runningDeals becomes the same list object as allDeals, so a later
			// sortRunningDeals also reorders allDeals.
			AppContext.runningDeals = AppContext.allDeals;
		} 
		
		Log.d("MDP Util", "applyFilterToRunningDeals end: runningDeals size "+AppContext.runningDeals.size());
	}
	
	/**
	 * The limit is inclusive: a distance exactly equal to the NearMeType's kilometre value passes.
	 */
	private static boolean isDistanceLessThanNearMeRangeFilter(double distanceKmg) {
		return distanceKmg <= AppContext.settingsCurrentNearMeType.getDistanceKm();
	}
	
	/**
	 * Inclusive like the near-me test, compared against the filter's location range in kilometres.
	 */
	private static boolean isDistanceLessThanLocationRangeFilter(double distanceKmg) {
		return distanceKmg <= AppContext.filter.getLocationRange();
	}
	
	/**
	 * Great-circle distance between two latitude/longitude pairs given in degrees, using the
	 * spherical law of cosines with float trigonometry.
	 */
	public static double getGPSCompareInKilometers(float lat_a, float lng_a, float lat_b, float lng_b) {
	    // Dividing degrees by 180/pi converts them to radians.
	    float pk = (float) (180.f/Math.PI);

	    float a1 = lat_a / pk;
	    float a2 = lng_a / pk;
	    float b1 = lat_b / pk;
	    float b2 = lng_b / pk;

	    // t1 plus t2 equals cos(lat_a)·cos(lat_b)·cos(lng_a − lng_b), so with t3 the sum is the
	    // cosine of the central angle between the points.
	    float t1 = FloatMath.cos(a1)*FloatMath.cos(a2)*FloatMath.cos(b1)*FloatMath.cos(b2);
	    float t2 = FloatMath.cos(a1)*FloatMath.sin(a2)*FloatMath.cos(b1)*FloatMath.sin(b2);
	    float t3 = FloatMath.sin(a1)*FloatMath.sin(b1);
	    // Float rounding can take the sum just past 1 for (nearly) the same point, where acos
	    // has no value
	    double tt = Math.acos(Math.min(1, t1 + t2 + t3));
	    
	    // The radius is in metres, and the division by 1000 gives kilometres. Two points on the
	    // equator one degree apart give an angle of about 0.017453 radians, so 6366000 × 0.017453
	    // / 1000 ≈ 111.1 km.
	    double EARTH_RADIUS = 6366000;
	    return EARTH_RADIUS * tt / 1000;
	}

	// *** STORAGE *** //

	/*
	 * Load the serialized list of allDeals.
	 */	
	static public void loadDealStorage(Activity a) {
		// Replaces allDeals from the cached file. If the file is missing or unreadable the text
		// stays "" and allDeals becomes an empty list. runningDeals and sites are not touched
		// here.
		Log.d("MDP Util", "loadDealStorage: start");
		String resultDealsJsonString = "";
		try {
			FileInputStream fis = a.openFileInput(OFFLINE_DEAL_DATA_FILENAME);

		    // The whole file is read in one call, sized by available(). The bytes are decoded with
		    // the platform default charset, matching the plain getBytes() used when saving.
		    int size = fis.available();
		    byte[] buffer = new byte[size];
		    fis.read(buffer);
		    fis.close();
		    resultDealsJsonString = new String(buffer);
		     			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("MDP Util", "loadDealStorage: loaded");
		Log.d("MDP Util", "loadDealStorage: resultDealsJsonString: "+resultDealsJsonString.length());
		
		AppContext.allDeals = parseJSONArrayToDealList(resultDealsJsonString);
		
		Log.d("MDP Util", "loadDealStorage: end deals: "+AppContext.allDeals.size());
	}

	
	/*
	 * Save the serialized list of allDeals.
	 */	
	static public void saveDealStorage(Activity a, String resultDealsJsonString) {
		// Writes the raw array text, replacing any earlier copy. I/O errors are only printed, so a
		// failed save leaves the caller unaware.
		System.err.println(" ************** length :"+resultDealsJsonString.length());
		
		// Save
		try {
			// MODE_PRIVATE opening truncates the file, so only the latest successful load is kept.
			FileOutputStream fos = a.openFileOutput(OFFLINE_DEAL_DATA_FILENAME, Context.MODE_PRIVATE);
		    fos.write(resultDealsJsonString.getBytes());
		    fos.close();
		    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}	
	
	/*
	 * Get the saved deal ID, load as String.
	 */	
	static public String loadDealIdStorage(Activity a) {
		// Returns null when no deal id has been saved yet.
		SharedPreferences prefs = a.getSharedPreferences(AppContext.PREFERENCES_FILE, Context.MODE_PRIVATE);
		String dealId = prefs.getString(PreferencesConstants.STORAGE_CURRENT_DEAL_ID, null);
		
		Log.d("MDP Util", "loadDealIdStorage: "+dealId);
		return dealId;
	}
	
	/*
	 * Save the deal ID, store as String.
	 */	
	static public void saveDealIdStorage(Activity a, String dealId) {
		SharedPreferences settings = a.getSharedPreferences(AppContext.PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PreferencesConstants.STORAGE_CURRENT_DEAL_ID, dealId);
		// Commit the edits!
		editor.commit();

		Log.d("MDP Util", "saveDealIdStorage: "+dealId);
	}
	
	/*
	 * Get the saved preferences for country, load from string name to country object.
	 * Check for error if the country does not exist.
	 */	
	static public void loadCountryPreferences(Activity a) {
		// Sets currentCountry from the stored name, matched ignoring case. A missing or unknown
		// name leaves currentCountry null.
		SharedPreferences prefs = a.getSharedPreferences(AppContext.PREFERENCES_FILE, Context.MODE_PRIVATE); 

		String countryName = prefs.getString(PreferencesConstants.COUNTRY, null);
		
		AppContext.currentCountry = Util.getCountryForName(countryName);
		
		// Error check
		if(countryName == null || countryName.equals("")) {
			// A missing or empty country name wipes the whole preferences file, including filters
			// and settings, not just the country key.
			prefs.edit().clear().commit();
		} 
		
		Log.d("MDP ", "loadCountryPreferences: "+AppContext.currentCountry);
	}
	
	/*
	 * Save the country preferences, store as the string name.
	 */
	static public void saveCountryPreferences(Activity a) {
		Log.d("MDP ", "saveCountryPreferences: "+AppContext.currentCountry);
		SharedPreferences settings = a.getSharedPreferences(AppContext.PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		String countryName;
		// With no current country, nothing is written and any previously stored name stays.
		if(AppContext.currentCountry != null) {
			countryName = AppContext.currentCountry.getCountryName();
			editor.putString(PreferencesConstants.COUNTRY, countryName);
		} 
		// Commit the edits!
		editor.commit();
	}	

	
	/*
	 * Load the saved preferences:
	 * 
	 * Filter Categories Off:	 string
	 * Filter Sites Off:	 	 string
	 * Filter Price:			 int, int
	 * Filter Time:				 int
	 * Filter Location:			 string
	 * Filter Location Range:	 int
	 *
	 */
	static public void loadPreferences(Activity a) {
		// AppContext.categories and AppContext.sites must already be filled before this runs.
		// Saved category ids and site names are resolved against them, and unmatched entries are
		// silently dropped.
		SharedPreferences prefs = a.getSharedPreferences(AppContext.PREFERENCES_FILE, Context.MODE_PRIVATE); 

        
		// Filter Categories Off
		String filterCategories = prefs.getString(PreferencesConstants.FILTER_CATEGORIES_OFF, "");
		if(!filterCategories.equals("")) {
			// The stored value is a comma-joined list of category ids, as written by
			// savePreferences, e.g. "3,7".
			String cats[] = filterCategories.split(",");
			List<Category> categoryList = new ArrayList<Category>();
			for(String id : cats) {
				Category foundCat = Util.getCategoryForId(id);
				if(foundCat != null) {
					categoryList.add(foundCat);
				}
			}
			AppContext.filter.setCategoriesOff(categoryList);
		} else {
			AppContext.filter.setCategoriesOff(new ArrayList<Category>());
		}
		Log.d("MDP Util", "loadPreferences filterCategories: "+filterCategories);
		Log.d("MDP Util", "loadPreferences getCategoriesOff().size(): "+AppContext.filter.getCategoriesOff().size());

		// Filter Sites Off
		String filterSites = prefs.getString(PreferencesConstants.FILTER_SITES_OFF, "");
		if(!filterSites.equals("")) {
			String sites[] = filterSites.split(",");
			List<Site> siteList = new ArrayList<Site>();
			for(String siteName : sites) {
				// The lookup goes through AppContext.sites, which loadRemoteDeals builds, so sites
				// switched off are restored only after a deal load.
				Site foundSite = Util.getSiteForName(siteName);
				if(foundSite != null) {
					siteList.add(foundSite);
				}
			}
			
			AppContext.filter.setSitesOff(siteList);
		} else {
			AppContext.filter.setSitesOff(new ArrayList<Site>());
		}
		
		// Filter Price
		AppContext.filter.setPriceMin(prefs.getInt(PreferencesConstants.FILTER_PRICE_MIN, Filter.MIN_PRICE));
		AppContext.filter.setPriceMax(prefs.getInt(PreferencesConstants.FILTER_PRICE_MAX, Filter.MAX_PRICE));

		// Filter Time
		AppContext.filter.setTimeDays(prefs.getInt(PreferencesConstants.FILTER_TIME, Filter.MAX_DAYS));

		// Filter Location
		String filterLocation = prefs.getString(PreferencesConstants.FILTER_LOCATION, "");
		if(filterLocation.equals("")) {
			AppContext.filter.setLocation(null);
		} else {
			// The stored form is precision::lat::long::address::unique, followed by a trailing
			// "::". split drops the trailing empty string, leaving the five parts used here.
			String data[] = filterLocation.split("::");
			Location location = new Location(data[0], data[1], data[2], data[3], data[4]);
			AppContext.filter.setLocation(location);
			
			// Range and the national flag are restored only when a location was saved. Otherwise
			// the filter keeps its current values for both.
			AppContext.filter.setLocationRange(prefs.getInt(PreferencesConstants.FILTER_LOCATION_RANGE, Filter.MAX_LOCATION_RANGE));
			AppContext.filter.setLocationShowNationalDeals(prefs.getBoolean(PreferencesConstants.FILTER_LOCATION_NATIONAL, true));
		}
		
		// Settings
		int index = prefs.getInt(PreferencesConstants.SETTINGS_NEAR_ME, 0);
		// An index that matches no NearMeType falls back to the type with index 0. Sort type below
		// does the same.
		NearMeType nearMeType = Util.getNearMeTypeForIndex(index);
		if(nearMeType != null) {
			AppContext.settingsCurrentNearMeType = nearMeType;
		} else {
			AppContext.settingsCurrentNearMeType = Util.getNearMeTypeForIndex(0); // default
		}

		SortType sortType = Util.getSortTypeForIndex(prefs.getInt(PreferencesConstants.SETTINGS_SORT, 0));
		if(sortType != null) {
			AppContext.settingsCurrentSortType = sortType;
		} else {
			AppContext.settingsCurrentSortType = Util.getSortTypeForIndex(0); // default
		}
		
		AppContext.settingsNationalDeals = prefs.getBoolean(PreferencesConstants.SETTINGS_NEARME_NATIONAL, true); // default on
		
		Log.d("MDP Util", "loadPreferences end isFilterOn: "+AppContext.filter.isFilterOn());
	}
	
	/*
	 * Save the filter preferences. 
	 * 
	 * Filter Categories Off	Store as string
	 * Filter Sites				Store as string
	 * Filter Price				Store as int, int
	 * Filter Time				Store as int
	 * Filter Location			Store as string
	 * Filter Location Range	Store as int
	 *
	 */	
	static public void savePreferences(Context a) {
		SharedPreferences settings = a.getSharedPreferences(AppContext.PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Filter Categories Off
		List<Category> categoriesOff = AppContext.filter.getCategoriesOff();

		// Ids are joined with commas and no trailing separator. Categories with ids 3 and 7 are
		// stored as "3,7", and an empty or null list as "".
		StringBuffer sb = new StringBuffer(); 
		if(categoriesOff != null) {
			String cat; 
			for(int i=0; i<categoriesOff.size(); i++) {
				cat = ""+categoriesOff.get(i).getCate_ID();
				sb.append(cat);
				if(i != categoriesOff.size()-1) {
					sb.append(",");
				}
			}
		}
		editor.putString(PreferencesConstants.FILTER_CATEGORIES_OFF, sb.toString());

		
		// Filter Sites Off
		List<Site> sitesOff = AppContext.filter.getSitesOff();
		
		sb = new StringBuffer();
		if(sitesOff != null) {
			String site; 
			for(int i=0; i<sitesOff.size(); i++) {
				site = sitesOff.get(i).getSite_FilterName();
				sb.append(site);
				if(i != sitesOff.size()-1) {
					sb.append(",");
				}
			}
		}
		editor.putString(PreferencesConstants.FILTER_SITES_OFF, sb.toString());
		
		
		// Filter Price
		editor.putInt(PreferencesConstants.FILTER_PRICE_MIN, AppContext.filter.getPriceMin());
		editor.putInt(PreferencesConstants.FILTER_PRICE_MAX, AppContext.filter.getPriceMax());
		
		
		// Filter Time
		editor.putInt(PreferencesConstants.FILTER_TIME, AppContext.filter.getTimeDays());
		
		
		// Filter Location
		sb = new StringBuffer();
		if(AppContext.filter.getLocation() != null) {
			String precision = AppContext.filter.getLocation().getPrecision();
			String lat_Y = AppContext.filter.getLocation().getLat_Y();
			String long_X = AppContext.filter.getLocation().getLong_X();
			String address = AppContext.filter.getLocation().getAddress();
			String address_Unique = AppContext.filter.getLocation().getAddress_Unique();
			// Each field, even the last, is followed by "::". Null fields are written as the text
			// "null" by string concatenation. No location is stored as "", which loadPreferences
			// reads as no location.
			sb.append(precision+"::"+lat_Y+"::"+long_X+"::"+address+"::"+address_Unique+"::");
		}
		editor.putString(PreferencesConstants.FILTER_LOCATION, sb.toString());
		
		editor.putInt(PreferencesConstants.FILTER_LOCATION_RANGE, AppContext.filter.getLocationRange());
		editor.putBoolean(PreferencesConstants.FILTER_LOCATION_NATIONAL, AppContext.filter.getLocationShowNationalDeals());
		
		// Settings
		editor.putInt(PreferencesConstants.SETTINGS_NEAR_ME, AppContext.settingsCurrentNearMeType.getIndex());
		editor.putInt(PreferencesConstants.SETTINGS_SORT, AppContext.settingsCurrentSortType.getIndex());
		editor.putBoolean(PreferencesConstants.SETTINGS_NEARME_NATIONAL, AppContext.settingsNationalDeals);
		
		// Commit the edits!
		editor.commit();
	}	

	
	

	// *** HELPER *** //

	
	/*
	 * Finds the Country for the country name string, ignoring case. Returns the Country if found.
	 * Returns null if not found.
	 */
	static private AppContext.Country getCountryForName(String countryName) {
		
		// Null or empty names return null without scanning. Otherwise the first Country whose name
		// matches, ignoring case, is returned.
		if(countryName != null && countryName.length() > 0) {
			for (AppContext.Country country : AppContext.Country.values()) {
				if(country.getCountryName().equalsIgnoreCase(countryName)) return country;
			}
		}
		return null;
	}
	
	/*
	 * Finds the Category for the Category ID string. Returns the Category if found.
	 * Returns null if not found.
	 */
	static public Category getCategoryForId(String id) {
		Category category = null;
		for (Category cat : AppContext.categories) {
			// IDs are compared as decimal strings, so "07" does not match an id of 7.
			String catId = ""+cat.getCate_ID();
			if(id.equals(catId)) {
				category = cat;
				break;
			}
		}
		return category;
	}
	
	/*
	 * Finds the Category with a matching name Category name string. Returns the Category if found.
	 * Returns null if not found.
	 */
	static public Category getCategoryForName(String name) {
		Category category = null;
		for (Category cat : AppContext.categories) {
			if(name.equals(cat.getName())) {
				category = cat;
				break;
			}
		}
		return category;
	}
	
	/*
	 * Finds the Site using the name string. Returns the Site if found.
	 * Returns null if not found.
	 */
	static public Site getSiteForName(String name) {
		Site site = null;
		// Only sites built by the last deal load are searched, and matching is exact and
		// case-sensitive on the filter name.
		for (Site s : AppContext.sites) {
			if(name.equals(s.getSite_FilterName())) {
				site = s;
				break;
			}
		}
		return site;
	}

	/*
	 * Finds the Enum for the Sort type using the index. Returns the Sort type if found.
	 * Returns null if not found.
	 */
	static public SortType getSortTypeForIndex(int idx) {
		SortType sortType = null;
		// Linear scan over the enum values. Callers such as loadPreferences handle the null result
		// for an unknown index.
		for (SortType type : SortType.values()) {
			int ind = type.getIndex();
			if(ind == idx) {
				sortType = type;
				break;
			}
		}
		return sortType;
	}

	/*
	 * Finds the Enum for the Near me type using the index. Returns the Near me type if found.
	 * Returns null if not found.
	 */
	static public NearMeType getNearMeTypeForIndex(int idx) {
		NearMeType nearMeType = null;
		for (NearMeType type : NearMeType.values()) {
			int ind = type.getIndex();
			if(ind == idx) {
				nearMeType = type;
				break;
			}			
		}
		return nearMeType;
	}

	static public DealItem getDealById(long id) {
		// Searches allDeals, not runningDeals, so a deal hidden by the current filter is still
		// found. Returns null when no deal has the id.
		for (DealItem deal : AppContext.allDeals) {
			if(deal.getDeal_ID() == id) {
				return deal;
			}
		}
		return null;
	}

	/*
	 * Returns single deal/deals found with the size of the running deals list.
	 */
	static public String getDealsFoundText() {
 		String txt = "No deals found";
		// A null or empty running list gives the "none" text. One deal uses the singular form, and
		// any other count the plural.
		if(AppContext.runningDeals == null || AppContext.runningDeals.size() ==0) {
			return "No deals found";
		}
		
		if(AppContext.runningDeals.size() == 1) {
			txt = "1 Deal Found";
		} else {
			txt = ""+AppContext.runningDeals.size()+" Deals Found";
		}
		return txt;
	}	

	
	/**
	 * Writes each byte as two lowercase hex digits, high half first. A byte of 0xA3 becomes "a3",
	 * so a 32-byte SHA-256 digest becomes 64 characters.
	 */
	static private String convertToHex(byte[] data) { 
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) { 
            // The byte is promoted to int with its sign before >>>. The & 0x0F keeps only the high
            // nibble: for −93 (0xA3), (−93 >>> 4) & 0x0F is 0xA.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            // The do-while runs exactly twice: first for the high nibble, then for the low nibble
            // set at the end of the body.
            int two_halfs = 0;
            do { 
                if ((0 <= halfbyte) && (halfbyte <= 9)) 
                    buf.append((char) ('0' + halfbyte));
                else 
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        } 
        return buf.toString();
    } 

	/**
	 * Returns the SHA-256 digest of text as 64 lowercase hex characters, via convertToHex.
	 */
	static public String SHA256(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  { 
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-256"); 
        byte[] sha256hash;
        // ISO-8859-1 maps each character to one byte, so text.length() matches the byte count for
        // text within that character set.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha256hash = md.digest();
        return convertToHex(sha256hash);
    } 
	

	/**
	 * Sort the runningDeals using the current sort type.
	 */
	static public void sortRunningDeals() {
		// Sorts runningDeals in place by the current sort type. When runningDeals aliases allDeals
		// (no filter active), allDeals is reordered as well. Any unlisted type uses the default
		// comparator.
		switch (AppContext.settingsCurrentSortType) { 
		  case LATEST: 
			  Collections.sort(AppContext.runningDeals, new DealItemLatestComparator());
		    break; 
		  case TIME_LEFT:
			  Collections.sort(AppContext.runningDeals, new DealItemTimeRemainingComparator());
		    break;
		  case PRICE:
			  Collections.sort(AppContext.runningDeals, new DealItemPriceAscendingComparator());
		    break; 
		  case DISCOUNT:
			  Collections.sort(AppContext.runningDeals, new DealItemPriceDiscountComparator());
		    break;
		  case ALPHABETICAL:
			  Collections.sort(AppContext.runningDeals, new DealItemAlphabeticalComparator());
		    break; 
		  case LOCATION:
			  Collections.sort(AppContext.runningDeals, new DealItemLocationComparator());
		    break;
		  default:
			  Collections.sort(AppContext.runningDeals, new DealItemDefaultComparator());
		    break;
		} 
	}


	/**
	 * True only for the LARGE screen-size class. Every other class, larger ones included, gives
	 * false.
	 */
	public static boolean isScreenLarge(Activity a) {
		return (a.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
