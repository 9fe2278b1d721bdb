/*
 * Static helpers for the app's screens: URL-encoding, money formatting, parsing per-day price
 * strings, reading and clearing stored login data, launching a chat screen, sizing a layout to
 * 3:2, and caching the country and currency lists as JSON strings in shared preferences. The
 * currency helpers chain together: getCurrentCurrencyType picks a type from the global user,
 * getCurrencyByTypeNum and getRateByType scan getCurrencyList, and getCurrencyList re-parses the
 * stored JSON on every call. Until saveCurrencyList has stored data, those lookups fall back to a
 * default bean or a rate of 1.
 */
package me.onehome.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.activity.chat.ActivityChatSingle_;
import me.onehome.app.bean.BeanExchangeRate;
import me.onehome.app.bean.BeanUser;
import me.onehome.app.common.select_country.CountryItem;
import me.onehome.app.common.select_country.widget.ContactItemInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Shared static slot; nothing in this class reads or writes it.
	 */
	public static File cameraLocalFile;
	

	/**
	 * Price bounds in RMB; conversionCurrencyForMin and conversionCurrencyForMax divide them by a
	 * currency rate.
	 */
	public static final int LEAST_PRICE = 50;
	public static final int MOST_PRICE = 9999;
	
	/**
	 * One default-locale formatter shared by every formatMoneyNumber call; it groups digits and
	 * keeps up to three decimals, so 12345.6789 becomes "12,345.679" in an English locale.
	 */
	static NumberFormat numberFormat = DecimalFormat.getInstance();
	
	/**
	 * On any exception the input is returned unchanged, so a null argument comes back as null.
	 */
	public static String encode(String data){
		try {
			data=URLEncoder.encode(data, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	public static String formatMoneyNumber(double pNum){
		return numberFormat.format(pNum);
	}
	
	/**
	 * Turns "k1,300;k2,350" into {k1=300, k2=350}, keeping input order. Returns null for null or
	 * empty input. Pieces with fewer than two comma parts or an empty key or value are skipped,
	 * parts after the second are ignored, and a repeated key keeps its first position but takes
	 * the later value.
	 */
	public static Map<String, String> parseOrderPrice(String pOrderPrice) {
		Map<String, String> orderPriceMap = null;
		if (!TextUtils.isEmpty(pOrderPrice)) {
			String[] oneDayPriceArray = pOrderPrice.split(";");
			if (oneDayPriceArray != null || oneDayPriceArray.length > 0) {
				orderPriceMap = new LinkedHashMap<String, String>();
				for (String oneDayPrice : oneDayPriceArray) {
					if (!TextUtils.isEmpty(oneDayPrice)) {
						String[] itemArray = oneDayPrice.split(",");
						if (itemArray != null && itemArray.length >= 2) {
							if (!TextUtils.isEmpty(itemArray[0])
									&& !TextUtils.isEmpty(itemArray[1])) {
								orderPriceMap.put(itemArray[0], itemArray[1]);
							}
						}
					}
				}
			}
		}
		return orderPriceMap;
	}
	
	public static String getUserPhone(Context context){
		return SharedPreferencesUtils.getString(context, "phone", null);
	}
	
	public static String getUserPassword(Context context){
		return SharedPreferencesUtils.getString(context, "password", null);
	}
	
	public static String getUserInfoJson(Context context){
		return SharedPreferencesUtils.getString(context,"userBean", null);
	}
	
	/**
	 * Removes only the stored values; OneHomeGlobals.userBean is left as is, so getUserInfo keeps
	 * returning it until it is cleared elsewhere.
	 */
	public static void clearUserInfo(Context context){
		SharedPreferencesUtils.remove(context, "phone");
		SharedPreferencesUtils.remove(context, "password");
		SharedPreferencesUtils.remove(context, "prefixPhoneNum");
		SharedPreferencesUtils.remove(context, "userBean");
	}
	
	
	/**
	 * Prefers the in-memory global user; otherwise builds a new bean from the stored JSON without
	 * assigning it to the global. Returns null when nothing is stored; if the JSON cannot be
	 * parsed, the new bean is still returned with whatever apiFromJSON left in it.
	 */
	public static BeanUser getUserInfo(Context context){
		BeanUser userBean = new BeanUser();
		if(OneHomeGlobals.userBean==null){
			String userBeanJsonStr = getUserInfoJson(context);
			if(!TextUtils.isEmpty(userBeanJsonStr)){
				try {
					userBean.apiFromJSON(new JSONObject(userBeanJsonStr));
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}else{
				return null;
			}
		}else{
			userBean=OneHomeGlobals.userBean;
		}
		return userBean;
	}
	
	public static boolean messageIsMine(int sendId){
		// Requires OneHomeGlobals.userBean to be set, otherwise this throws a
		// NullPointerException.
		return OneHomeGlobals.userBean._id==sendId;
	}
	
	public static void startChatDetail(Context context ,int friendId,int houseId,String friendNickName,String friendFaceUrl){
		Intent intent=new Intent(context, ActivityChatSingle_.class);  
		// The house id goes under the key "chatRelHouseId", not "houseId"; the chat screen must
		// read these exact keys.
		intent.putExtra("chatRelHouseId", houseId);
		intent.putExtra("friendId", friendId);
		intent.putExtra("friendNickName", friendNickName);
		intent.putExtra("friendFaceUrl", friendFaceUrl);
		context.startActivity(intent);
	}
	
	public static void setLayoutParams3to2(Context context,LinearLayout linearLayout){
		DisplayMetrics dm = new DisplayMetrics();   
	    // The context must be an Activity, or the cast throws.
	    Activity activity = (Activity) context;   
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);    
	    int screenWidth = dm.widthPixels;  
	    ViewGroup.LayoutParams para=linearLayout.getLayoutParams();
	    // Divides before multiplying, so a width of 1080 gives 720 and 1081 also gives 720
	    // (360*2). The view must already have layout params, or para is null.
	    para.height=(screenWidth/3)*2;
	    para.width=screenWidth;
	    linearLayout.setLayoutParams(para);
	}
	/**保存国家列表*/
	public static void saveCountryList(List<ContactItemInterface> data){
		JSONArray jsonArray=new JSONArray();
	    for (ContactItemInterface contactItemInterface : data) {
	    	// Every item must be a CountryItem; the cast sits outside the try, so any other
	    	// implementation throws and nothing is saved.
	    	CountryItem countryItem=(CountryItem)contactItemInterface;
	    	try {
				// Items whose toJson output fails to parse are skipped and the rest are still
				// saved.
				JSONObject jsonObject=new JSONObject(countryItem.toJson());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	    SharedPreferencesUtils.saveString("countryList", jsonArray.toString());
	}
	/**返回国家列表*/
	public static List<ContactItemInterface> getCountryList(){
		List<ContactItemInterface> dataLists=new ArrayList<ContactItemInterface>();
		String countriesJsonStr=SharedPreferencesUtils.getString("countryList");
		JSONArray data;
		// Malformed stored JSON is caught and the list built so far is returned, which is empty if
		// parsing fails at the start.
		try {
			data = new JSONArray(countriesJsonStr);
			for (int i = 0; data!=null&&i < data.length(); i++) {
				CountryItem item=new CountryItem();
				item.fromJson(data.optJSONObject(i));
				dataLists.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataLists;
	}
	
	/**保存货币列表*/
	public static void saveCurrencyList(String jsonData){
		SharedPreferencesUtils.saveString("currencyList", jsonData);
	}
	
	/**获取货币列表*/
	public static List<BeanExchangeRate> getCurrencyList(){
		List<BeanExchangeRate> list=new ArrayList<BeanExchangeRate>();
		String currencyListJson=SharedPreferencesUtils.getString("currencyList");
		try {
			JSONArray data=new JSONArray(currencyListJson);
			for (int i = 0; data!=null&&i < data.length(); i++) {
				BeanExchangeRate beanExchangeRate=new BeanExchangeRate();
				// Only entries that fromJSONObject accepts are kept; rejected ones are dropped
				// silently.
				if(beanExchangeRate.fromJSONObject(data.optJSONObject(i))){
					list.add(beanExchangeRate);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**根据货币类型 globals 返回货币对象*/
	public static BeanExchangeRate getCurrencyByTypeNum(int typeNum) {
		BeanExchangeRate currency = new BeanExchangeRate();
		List<BeanExchangeRate> list = getCurrencyList();
			for (BeanExchangeRate beanExchangeRate : list) {
				if (beanExchangeRate.typeNum==typeNum) {
					currency=beanExchangeRate;
				}
			}
		return currency;
	}
	
	/**获取当前用户选择的币种*/ 
	public static int getCurrentCurrencyType(){
		// Falls back to type 1 when no user is logged in.
		int type=1;
		if(OneHomeGlobals.userBean!=null){
			type=OneHomeGlobals.userBean.currency;
		}
		return type;
	}
	
	/**将最少价格直接传参 RMB*/
	public static double conversionCurrencyForMin(BeanExchangeRate beanExchangeRate){
		// With a rate of 5 this gives 50/5 = 10 in the selected currency.
		return LEAST_PRICE/beanExchangeRate.rate;
	}
	
	/**将最大价格直接参 RMB*/
	public static double conversionCurrencyForMax(BeanExchangeRate beanExchangeRate){
		// With a rate of 3 this gives 9999/3 = 3333.
		return MOST_PRICE/beanExchangeRate.rate;
	}
	
	/**
	 * Returns 1 when no entry matches; as in getCurrencyByTypeNum, the last match wins.
	 */
	public static double getRateByType(int typeNum){
		double rate=1;
		List<BeanExchangeRate> list = getCurrencyList();
			for (BeanExchangeRate beanExchangeRate : list) {
				if (beanExchangeRate.typeNum==typeNum) {
					rate=beanExchangeRate.rate;
				}
		}
		return rate;
	}
	
	/**
	 * 四舍五入去整
	 * @param value 传过来的金额
	 */
	public static long round(double value){
		// Rounds half up: 2.5 gives 3 and -2.5 gives -2.
		return Math.round(value);
	}
	
	public static int getRangMinValue(){
		// The int cast truncates toward zero, so a rate of 6 gives 50/6 ≈ 8.33, which becomes 8.
		return (int) conversionCurrencyForMin(getCurrencyByTypeNum(getCurrentCurrencyType()));
	}
	
	public static int getRangMaxValue(){
		// Divides 5000 rather than MOST_PRICE by the current rate, so a rate of 4 gives 1250.
		return (int) (5000/(getCurrencyByTypeNum(getCurrentCurrencyType()).rate));
	}

}
