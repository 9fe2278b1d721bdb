/*
 * Holds one order's billing summary read from a JSON object and builds the relative image URL for
 * its picture.
 */
package me.onehome.app.bean;

import java.util.Date;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.util.DateUtil;

import org.json.JSONObject;

public class BeanBill {

	public String orderNo;
	public int houseId;
	public int unfreezeAmount;//可解冻积分
	public int allIncome;// 总收入
	public Date startDate;
	public Date endDate;
	public int totalPrice;	
	public String title;	
	public String picPn;
	public int allTechFee;// 服务费
	public int orderId;
	
	
	public void apiFromJson(JSONObject resultJsonObj) {
		// A null object returns at once and leaves every field as it was.
		if (resultJsonObj==null) {
			return;
		}
		
		orderNo=resultJsonObj.optString("orderNo");
		
		// Amounts arrive as doubles and are rounded to the nearest int: 12.5 becomes 13, and a
		// missing key gives NaN, which Math.round turns into 0.
		unfreezeAmount=(int) Math.round(resultJsonObj.optDouble("unfreezeAmount"));
		allIncome=(int) Math.round(resultJsonObj.optDouble("allIncome"));
		startDate=DateUtil.strToDate2(resultJsonObj.optString("startDate"));
		endDate=DateUtil.strToDate2(resultJsonObj.optString("endDate"));
		totalPrice=(int) Math.round(resultJsonObj.optDouble("totalPrice"));				
		title=resultJsonObj.optString("title");
		// The picture name is read from the "url" key.
		picPn=resultJsonObj.optString("url");		
		houseId=resultJsonObj.optInt("houseId");
		allTechFee=(int) Math.round(resultJsonObj.optDouble("allTechFee"));	
		orderId=resultJsonObj.optInt("orderId");
		
	}
	
	public String loadImage(String pn) {
	// No encoding is applied: pn "abc" gives "get.php?pn=abc&pt=" followed by imgHouser and
	// "&st=small".
	return "get.php?pn=" + pn + "&pt=" + OneHomeGlobals.imgHouser + "&st=small";
	}
	
}
