/*
 * Collects calendar days from server JSON into three lists of SimpleMonthAdapter.CalendarDay: days
 * blocked by the user, days taken by orders, and days carrying a price label. fromJSONObject
 * splits two comma-separated date strings, and fromJSONObjectForPrice walks an array of price
 * groups, each with its own date string. Both convert every piece through the inherited strToDate5
 * and only append, so a second call adds to what the lists already hold.
 */
package me.onehome.app.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.onehome.app.common.calendar.SimpleMonthAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历类
 */
public class BeanCalendar extends BeanBase {
	
	/**
	 * Filled from the "invalidDate" string.
	 */
	public List<SimpleMonthAdapter.CalendarDay> calendarOrder  = new ArrayList<SimpleMonthAdapter.CalendarDay>();
	
	/**
	 * Filled from the "invalidChooseDate" string.
	 */
	public List<SimpleMonthAdapter.CalendarDay> calendarInvalid = new ArrayList<SimpleMonthAdapter.CalendarDay>();
	
	/**
	 * Each entry carries a label made from the currency and that group's price.
	 */
	public List<SimpleMonthAdapter.CalendarDay> calendarPrice = new ArrayList<SimpleMonthAdapter.CalendarDay>();

	public BeanCalendar()
	{
		
	}
	
	/**
	 * 通过jsonsobject获取日历数据
	 * @param json
	 */
	public void fromJSONObject(JSONObject json){
		
		String invalidDateListByUserStr  = null;
		String invalidDateListByOrderStr = null;
		
		try{
			// A missing "invalidChooseDate" gives "" and leaves its list unchanged; getString throws
			// when "invalidDate" is missing, which leaves the order list unchanged.
			invalidDateListByUserStr  = json.optString("invalidChooseDate");
			// getString is called after optString, so if it throws, the user list still gets its
			// value.
			invalidDateListByOrderStr = json.getString("invalidDate");
		}catch (JSONException e)
		{
			e.printStackTrace();
		}

		if(!TextUtils.isEmpty(invalidDateListByUserStr))
		{
			// Two dates joined by one comma give two entries and two CalendarDay objects.
			String[] invalidDateListByUserArr = invalidDateListByUserStr.split(",");
			int         invalidDateListByUserNum = invalidDateListByUserArr.length;

			for(int i = 0; i < invalidDateListByUserNum; i++)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(strToDate5(invalidDateListByUserArr[i]));

				calendarInvalid.add(new SimpleMonthAdapter.CalendarDay(calendar));
			}
		}

		if(!TextUtils.isEmpty(invalidDateListByOrderStr))
		{
			String[] invalidDateListByOrderArr = invalidDateListByOrderStr.split(",");
			int         invalidDateListByOrderNum = invalidDateListByOrderArr.length;

			for(int i = 0; i < invalidDateListByOrderNum; i++)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(strToDate5(invalidDateListByOrderArr[i]));

				calendarOrder.add(new SimpleMonthAdapter.CalendarDay(calendar));
			}
		}
				
	}
	
	/**
	 * 通过jsonsobject获取每日价格的日历数据
	 * @param calendarPriceJArray Json array
	 * @param currency, appear in the front of the price
	 * 
	 */
	public void fromJSONObjectForPrice(JSONArray calendarPriceJArray, String currency){
		
		// A null array runs the loop zero times, leaving calendarPrice unchanged.
		for(int i = 0; calendarPriceJArray != null && i < calendarPriceJArray.length(); i++)
		{
			JSONObject calendarPriceJObj = calendarPriceJArray.optJSONObject(i);
			// A missing "price" reads as 0, so its dates get a label such as "¥0".
			int dayPrice = calendarPriceJObj != null ? calendarPriceJObj.optInt("price") : 0;
			
			if(calendarPriceJObj != null)
			{
				String chooseDate = calendarPriceJObj.optString("chooseDate");
				
				if(!TextUtils.isEmpty(chooseDate))
				{
					String[] chooseDateArray = chooseDate.split(",");
					int chooseDateNum        = chooseDateArray.length;
					
					for(int j = 0; j < chooseDateNum; j++)
					{
						// Empty pieces, as from two commas in a row, are skipped here.
						if(!TextUtils.isEmpty(chooseDateArray[j]))
						{
							Calendar calendar = Calendar.getInstance();
							// Dates that strToDate5 cannot turn into a Date are skipped; the
							// string is parsed once for the check and again for setTime.
							if(strToDate5(chooseDateArray[j]) != null)
							{
								calendar.setTime(strToDate5(chooseDateArray[j]));
								// The label is the currency followed by the price: "¥" and 300
								// give "¥300".
								calendarPrice.add(new SimpleMonthAdapter.CalendarDay(calendar, currency+String.valueOf(dayPrice)));
								
							}
						}
					}
				}
			}
		}
				
	}
	
}
