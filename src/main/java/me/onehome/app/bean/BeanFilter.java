/*
 * Holds filter values: two date strings, an amenities string, keywords, a price range and five
 * integer counts, plus a key-name constant for each.
 */
package me.onehome.app.bean;

public class BeanFilter extends BeanBase {

	public String startDateStr = null;
	
	public String endDateStr = null;
	
	/**
	 * Its key constant is "amenities", not the field's own name.
	 */
	public String amenitiesStr = null;
	
	public String keywords = null;
	
	/**
	 * Unset ints stay 0.
	 */
	public int minPrice;	
	public int maxPrice;	
	public int houseType;	
	public int bedroomNum;	
	public int bedNum;	
	public int guestNum;	
	public int toiletNum;
	
	public static final String COL_START_DATE_STR = "startDateStr";
	
	public static final String COL_END_DATE_STR = "endDateStr";
	
	public static final String COL_AMENITIES = "amenities";
	
	public static final String COL_KEYWORDS = "keywords";
	
	public static final String COL_MIN_PRICE = "minPrice";
	
	public static final String COL_MAX_PRICE = "maxPrice";
	
	public static final String COL_HOUSE_TYPE = "houseType";
	
	public static final String COL_BEDROOM_NUM = "bedroomNum";
	
	public static final String COL_BED_NUM = "bedNum";
	
	public static final String COL_GUEST_NUM = "guestNum";
	
	public static final String COL_TOILET_NUM = "toiletNum";
	
}
