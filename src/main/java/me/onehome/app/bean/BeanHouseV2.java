/*
 * Holds one listing as editable fields, fills them from the server's house, picture and host JSON,
 * and writes them back as JSON bodies. apiFromJSON is the inbound path, while apiToJSONAttrValue,
 * the attrList-filtered getAttrValueList and apiToPhotoJsonArray build outbound bodies, and
 * apiToJSONAttr lists key names. photoList is state shared by the picture helpers, getHouseItem
 * and the publish checks, each of which treats the first photo whose isMain is 1 as the main
 * picture. getStepToPublish and getWetherPublish judge readiness to publish, and getStatusDesc
 * turns status plus that step count into a label.
 */
package me.onehome.app.bean;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanHouseV2 extends BeanBase
{

	/**
	 * Values of status as read from the server's status key; getStatusDesc maps each of these to a
	 * label, and any other value keeps the unknown label.
	 */
	public static final int StatusUnknow = 0;
	//未发布
	public static final int StatusUnReleased = 1;
	//已发布-审核中
	public static final int StatusHasReleased = 2;
	//已发布-已审核
	public static final int StatusHasVeried = 3;
	//未通过
	public static final int StatusUnThroughVery = 4;

	/**
	 * Names of fields to send from getAttrValueList; entries use this class's field names, so
	 * countryId here is written out under the key levelId1, and a name not checked there is
	 * ignored.
	 */
	public HashSet<String> attrList = new HashSet<String>();

	//-----------------------------------------------------
	public int id;
	public int status;
	public int userId;
	public String title;
	public String city;
	public String district;
	public String province;
	public int houseType;
	public int roomType;
	public double latitude;
	public double longitude;
	public int bedNum = 1;
	public int bedroomNum = 1;
	public int accommodateNum = 1;
	public int bathroomNum = 1;
	public String userNickName;
	public String userFaceUrl;
	public String userPhone;
	public BeanUser userInfo;
	/**
	 * Kept when the server omits the key, because apiFromJSON passes the current value as the
	 * optDouble fallback.
	 */
	public double discount7day = 1;
	public double discount30day = 1;
	public String invalidChooseDate;
	public String invalidDateByOrder;
	public String invalidDateByUser;
	/**
	 * Whole currency units, rounded from the server's double in apiFromJSON; must be above 0 for
	 * getWetherPublish and to count as a step in getStepToPublish.
	 */
	public int pricePerNight;
	public int currency = 0;
	public int extraAfter = 1;
	public double extraPerGuest = 0;
	public double priceDeposit = 0;
	public int dayFullDrawback = 1;
	public int dayFined = 1;
	/**
	 * -1 marks an unset region level; getWetherPublish refuses while any of the four ids is -1.
	 */
	public int countryId = -1;
	public int provinceId = -1;
	public int cityId = -1;
	public int districtId = -1;
	public String cityName = "";
	public String provinceName = "";
	public String districtName = "";
	public String countryName;
	public String commentCount;
	public String invalidDate;
	public String street = "";
	public String suite = "";
	public String mainPictureUrl = "";
	/**
	 * Order matters: the first entry with isMain equal to 1 is taken as the main picture by every
	 * lookup below.
	 */
	public ArrayList<BeanHousePhoto> photoList = new ArrayList<BeanHouseV2.BeanHousePhoto>();
	public String summary = "";
	/**
	 * Defaults come from the constructor; the parsed values carry only a time of day.
	 */
	public Date timeCheckin;//入住时间
	public Date timeCheckout;//退房时间
	public Date timeReceptionBegin;//可接待时间（开始）
	public Date timeReceptionEnd;//可接待时间（结束）
	public BeanHouseAmenities amenities = new BeanHouseAmenities();
	public int minNights = 1;//最少入住天数
	public String customedPolicy;
	public int isCustomedPolicy;
	/**
	 * Not read from JSON; apiFromJSON derives it from currency right after reading currency.
	 */
	public BeanExchangeRate beanExchangeRate;
	/**
	 * Fixed label list with the unknown label first; built through an anonymous ArrayList
	 * subclass's initializer block, so it stays mutable despite being final.
	 */
	public static final List<String> HouseTypeStrList = new ArrayList<String>()
	{
		{
			add("未知");
			add("公寓");
			add("别墅");
			add("住宿加早餐");
			add("Loft");
			add("排屋");
			add("独立屋");
			add("小木屋");
			add("乡村别墅");
			add("城堡");
			add("宿舍");
			add("树屋");
			add("船");
			add("飞机");
			add("露营车/房车");
			add("圆顶小屋");
			add("灯塔");
			add("蒙古包");
			add("圆锥形帐篷");
			add("洞穴");
			add("岛屿");
			add("牧人小屋");
			add("土房");
			add("小屋");
			add("火车");
			add("帐篷");
			add("其他");
		}
	};
	/**
	 * Room type labels, again with the unknown label first.
	 */
	public static final List<String> RoomTypeStrList = new ArrayList<String>()
	{
		{
			add("未知");
			add("整套");
			add("单间");
			add("合住");
			add("其他");
		}
	};

	//--------------------
	public BeanHouseV2()
	{
		// Repeats the field initializers, so a new bean starts at one bed, bedroom, bathroom and
		// guest, no discount (factor 1) and unset region ids.
		currency = 0;
		bedNum = 1;
		bedroomNum = 1;
		accommodateNum = 1;
		bathroomNum = 1;
		discount7day = 1;
		discount30day = 1;
		extraAfter = 1;
		extraPerGuest = 0;
		priceDeposit = 0;
		dayFullDrawback = 1;
		dayFined = 1;
		countryId = -1;
		provinceId = -1;
		cityId = -1;
		districtId = -1;
		cityName = "";
		provinceName = "";
		districtName = "";
		street = "";
		suite = "";
		mainPictureUrl = "";
		photoList = new ArrayList<BeanHouseV2.BeanHousePhoto>();
		summary = "";

		//可接待时间默认值
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try
		{
			timeCheckin = sdf.parse("14:00");
			timeCheckout = sdf.parse("12:00");
			timeReceptionBegin = sdf.parse("08:00");
			timeReceptionEnd = sdf.parse("22:00");
		} catch (ParseException e)
		{
			// A parse failure leaves the remaining time fields null.
			e.printStackTrace();
		}

		title = "";
		amenities = new BeanHouseAmenities();
		minNights = 1;
	}

	/**
	 * Copies the list-view subset into a new BeanHouseItem; note it copies _id rather than id, and
	 * the main picture URL is "" when no photo is flagged main.
	 */
	public BeanHouseItem getHouseItem()
	{
		BeanHouseItem item = new BeanHouseItem();
		item._id = _id;
		item.status = status;
		item.userId = userId;
		item.title = title;
		item.roomType = roomType;
		item.houseType = houseType;
		item.countryId = countryId;
		item.provinceId = provinceId;
		item.cityId = cityId;
		item.districtId = districtId;
		item.countryName = countryName;
		item.provinceName = provinceName;
		item.cityName = cityName;
		item.districtName = districtName;
		item.commentCount = commentCount;
		item.currency = currency;
		item.pricePerNight = pricePerNight;
		item.latitude = latitude;
		item.longitude = longitude;
		item.mainPictureUrl = getMainPictureUrl();
		item.summary = summary;
		item.beanExchangeRate = beanExchangeRate;
		return item;
	}

	/**
	 * Each argument is applied only when non-null, so a null section leaves earlier values in
	 * place. The method always returns true. Missing keys give 0 for optInt and "" for optString; a
	 * missing double keeps the value the bean holds.
	 */
	public boolean apiFromJSON(JSONObject houseInfo, JSONArray pictureList, JSONObject userInfo)
	{
		Log.e("BeanHouseV2", "houseInfo=" + (houseInfo != null ? houseInfo.toString() : "null"));
		Log.e("BeanHouseV2", "pictureList=" + (pictureList != null ? pictureList.toString() : "null"));
		Log.e("BeanHouseV2", "userInfo=" + (userInfo != null ? userInfo.toString() : "null"));

		if (houseInfo != null)
		{
			// Both _id and id take the same server id.
			_id = houseInfo.optInt("id");
			id = houseInfo.optInt("id");
			userId = houseInfo.optInt("userId");
			status = houseInfo.optInt("status");
			title = houseInfo.optString("title");
			summary = houseInfo.optString("summary");
			roomType = houseInfo.optInt("roomType");
			houseType = houseInfo.optInt("houseType");
			countryId = houseInfo.optInt("levelId1");
			countryName = houseInfo.optString("levelName1");
			provinceId = houseInfo.optInt("levelId2");
			provinceName = houseInfo.optString("levelName2");
			cityId = houseInfo.optInt("levelId3");
			cityName = houseInfo.optString("levelName3");
			districtId = houseInfo.optInt("levelId4");
			districtName = houseInfo.optString("levelName4");
			street = houseInfo.optString("street");
			suite = houseInfo.optString("suite");
			// Coordinates fall back to the values already held, so a response without them leaves
			// the bean's position unchanged.
			latitude = houseInfo.optDouble("latitude", latitude);
			longitude = houseInfo.optDouble("longitude", longitude);
			bedroomNum = houseInfo.optInt("bedroomNum");
			bedNum = houseInfo.optInt("bedNum");
			bathroomNum = houseInfo.optInt("bathroomNum");
			accommodateNum = houseInfo.optInt("accommodateNum");

			currency = houseInfo.optInt("currency");
			// Must follow the currency read above, since the rate is looked up from the freshly
			// set currency number.
			beanExchangeRate = Utils.getCurrencyByTypeNum(currency);
			//四舍五入取整
			pricePerNight = (int) Math.round(houseInfo.optDouble("pricePerNight"));

			discount7day = houseInfo.optDouble("discount7day", discount7day);
			discount30day = houseInfo.optDouble("discount30day", discount30day);
			extraAfter = houseInfo.optInt("extraAfter");
			extraPerGuest = houseInfo.optDouble("extraPerGuest", extraPerGuest);
			// Rounded like pricePerNight, then stored in the double field as a whole number, so
			// 150.6 becomes 150.0 plus rounding to 151.0.
			priceDeposit = (int) Math.round(houseInfo.optDouble("priceDeposit"));

			//最少入住天数
			minNights = houseInfo.optInt("minNights");

			dayFullDrawback = houseInfo.optInt("dayFullDrawback");
			dayFined = houseInfo.optInt("dayFined");
			isCustomedPolicy = houseInfo.optInt("isCustomedPolicy");
			customedPolicy = houseInfo.optString("customedPolicy");
			timeCheckin = strToDate3(houseInfo.optString("timeCheckin"));
			timeCheckout = strToDate3(houseInfo.optString("timeCheckout"));
			timeReceptionBegin = strToDate3(houseInfo.optString("timeReceptionBegin"));
			timeReceptionEnd = strToDate3(houseInfo.optString("timeReceptionEnd"));
			userFaceUrl = houseInfo.optString("faceUrl");
			userNickName = houseInfo.optString("nickName");

			// A fresh amenities object is made each time so no flags from an earlier load survive.
			amenities = new BeanHouseAmenities();
			amenities.setString(houseInfo.optString("amenities"));

			invalidDate = houseInfo.optString("invalidDate");
			invalidChooseDate = houseInfo.optString("invalidChooseDate");
			commentCount = houseInfo.optString("commentCount");
		}

		if (pictureList != null)
		{
			// The photo list is replaced wholesale, so a non-null but empty array clears all
			// photos.
			photoList = new ArrayList<BeanHouseV2.BeanHousePhoto>();
			for (int i = 0; i < pictureList.length(); ++i)
			{
				BeanHousePhoto beanHousePhoto = new BeanHousePhoto();
				JSONObject picJsonObj = pictureList.optJSONObject(i);
				beanHousePhoto.id = picJsonObj.optInt("id");
				beanHousePhoto.url = picJsonObj.optString("url");
				beanHousePhoto.description = picJsonObj.optString("description");
				beanHousePhoto.isMain = picJsonObj.optInt("isMain");
				beanHousePhoto.rank = picJsonObj.optInt("rank");
				photoList.add(beanHousePhoto);
			}
		}
		
		if(userInfo != null)
		{
			// An existing host object is reused and only its four fields below are overwritten;
			// other BeanUser fields keep their old values.
			if(this.userInfo == null)
			{
				this.userInfo = new BeanUser();
			}
			
			this.userInfo.nickName = userInfo.optString("nickName");
			this.userInfo.resume = userInfo.optString("resume");
			
			Log.e("BeanHouseV2", "createdAt:" + userInfo.optString("createdAt"));
			this.userInfo.createdAt = strToDate1(userInfo.optString("createdAt"));
			this.userInfo.faceUrl = userInfo.optString("faceUrl");
		}
		return true;
	}

	/**
	 * Key names of the house record in the server's naming, with region ids as levelId1 to
	 * levelId4; it covers more keys than apiToJSONAttrValue writes, such as id, userId and status.
	 */
	public static JSONArray apiToJSONAttr()
	{
		JSONArray nameList = new JSONArray();
		nameList.put("id");
		nameList.put("userId");
		nameList.put("status");
		nameList.put("title");
		nameList.put("summary");
		nameList.put("roomType");
		nameList.put("houseType");
		nameList.put("levelId1");
		nameList.put("levelId2");
		nameList.put("levelId3");
		nameList.put("levelId4");
		nameList.put("street");
		nameList.put("suite");
		nameList.put("latitude");
		nameList.put("longitude");
		nameList.put("bedroomNum");
		nameList.put("bedNum");
		nameList.put("bathroomNum");
		nameList.put("accommodateNum");
		nameList.put("currency");
		nameList.put("pricePerNight");
		nameList.put("discount7day");
		nameList.put("discount30day");
		nameList.put("extraAfter");
		nameList.put("extraPerGuest");
		nameList.put("priceDeposit");
		nameList.put("minNights");
		nameList.put("dayFullDrawback");
		nameList.put("dayFined");
		nameList.put("customedPolicy");
		nameList.put("isCustomedPolicy");
		nameList.put("timeCheckin");
		nameList.put("timeCheckout");
		nameList.put("timeReceptionBegin");
		nameList.put("timeReceptionEnd");
		nameList.put("amenities");
		nameList.put("invalidDate");
		nameList.put("invalidChooseDate");
		return nameList;
	}

	/**
	 * Writes every editable field except id, userId and status; org.json put throws only for NaN
	 * or infinite doubles, and then the whole result is null.
	 */
	public JSONObject apiToJSONAttrValue()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("title", title);
			jsonObject.put("summary", summary);
			jsonObject.put("roomType", roomType);
			jsonObject.put("houseType", houseType);
			// amenities is sent as the string form produced by getString, mirroring setString in
			// apiFromJSON.
			jsonObject.put("amenities", amenities.getString());
			jsonObject.put("levelId1", countryId);
			jsonObject.put("levelId2", provinceId);
			jsonObject.put("levelId3", cityId);
			jsonObject.put("levelId4", districtId);
			jsonObject.put("street", street);
			jsonObject.put("suite", suite);
			jsonObject.put("latitude", latitude);
			jsonObject.put("longitude", longitude);
			jsonObject.put("bedroomNum", bedroomNum);
			jsonObject.put("bedNum", bedNum);
			jsonObject.put("bathroomNum", bathroomNum);
			jsonObject.put("accommodateNum", accommodateNum);
			jsonObject.put("currency", currency);
			jsonObject.put("pricePerNight", pricePerNight);
			jsonObject.put("discount7day", discount7day);
			jsonObject.put("discount30day", discount30day);
			jsonObject.put("extraAfter", extraAfter);
			jsonObject.put("extraPerGuest", extraPerGuest);
			jsonObject.put("priceDeposit", priceDeposit);
			jsonObject.put("minNights", minNights);
			jsonObject.put("dayFullDrawback", dayFullDrawback);
			jsonObject.put("dayFined", dayFined);
			jsonObject.put("isCustomedPolicy", isCustomedPolicy);
			jsonObject.put("customedPolicy", customedPolicy);
			// Times go out through DateUtil.dateToString6, a different helper from the
			// dateToString2 used in getAttrValueList.
			jsonObject.put("timeCheckin", DateUtil.dateToString6(timeCheckin));
			jsonObject.put("timeCheckout", DateUtil.dateToString6(timeCheckout));
			jsonObject.put("timeReceptionBegin", DateUtil.dateToString6(timeReceptionBegin));
			jsonObject.put("timeReceptionEnd", DateUtil.dateToString6(timeReceptionEnd));
			jsonObject.put("invalidDate", invalidDate);
			jsonObject.put("invalidChooseDate", invalidChooseDate);
		} catch (JSONException e)
		{
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Sends only url, description and isMain per photo, leaving out id and rank; an empty or null
	 * list gives an empty array.
	 */
	public JSONArray apiToPhotoJsonArray()
	{
		JSONArray jsonArray = new JSONArray();
		if (photoList != null && photoList.size() > 0)
		{
			for (BeanHousePhoto beanHousePhoto : photoList)
			{
				JSONObject jsonObject = new JSONObject();
				try
				{
					jsonObject.put("url", beanHousePhoto.url);
					jsonObject.put("description", beanHousePhoto.description);
					jsonObject.put("isMain", beanHousePhoto.isMain);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The object is added even if a put failed, so the array keeps one entry per
				// photo.
				jsonArray.put(jsonObject);
			}
		}
		return jsonArray;
	}

	/**
	 * Builds a partial update holding only the fields named in attrList; an empty attrList gives
	 * an empty object, and on a JSONException the keys put before the failure are kept.
	 */
	public JSONObject getAttrValueList()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			if (attrList.contains("userId"))
				jsonObject.put("userId", userId);
			if (attrList.contains("title"))
				jsonObject.put("title", title);
			if (attrList.contains("summary"))
				jsonObject.put("summary", summary);
			if (attrList.contains("roomType"))
				jsonObject.put("roomType", roomType);
			if (attrList.contains("houseType"))
				jsonObject.put("houseType", houseType);
			// The name checked is the field name but the key written is the server's levelId name.
			if (attrList.contains("countryId"))
				jsonObject.put("levelId1", countryId);
			if (attrList.contains("provinceId"))
				jsonObject.put("levelId2", provinceId);
			if (attrList.contains("cityId"))
				jsonObject.put("levelId3", cityId);
			if (attrList.contains("districtId"))
				jsonObject.put("levelId4", districtId);
			if (attrList.contains("street"))
				jsonObject.put("street", street);
			if (attrList.contains("suite"))
				jsonObject.put("suite", suite);
			if (attrList.contains("latitude"))
				jsonObject.put("latitude", latitude);
			if (attrList.contains("longitude"))
				jsonObject.put("longitude", longitude);
			if (attrList.contains("bedroomNum"))
				jsonObject.put("bedroomNum", bedroomNum);
			if (attrList.contains("bedNum"))
				jsonObject.put("bedNum", bedNum);
			if (attrList.contains("bathroomNum"))
				jsonObject.put("bathroomNum", bathroomNum);
			if (attrList.contains("accommodateNum"))
				jsonObject.put("accommodateNum", accommodateNum);
			if (attrList.contains("currency"))
				jsonObject.put("currency", currency);
			if (attrList.contains("pricePerNight"))
				jsonObject.put("pricePerNight", pricePerNight);
			if (attrList.contains("discount7day"))
				jsonObject.put("discount7day", discount7day);
			if (attrList.contains("discount30day"))
				jsonObject.put("discount30day", discount30day);
			if (attrList.contains("extraAfter"))
				jsonObject.put("extraAfter", extraAfter);
			if (attrList.contains("extraPerGuest"))
				jsonObject.put("extraPerGuest", extraPerGuest);
			if (attrList.contains("priceDeposit"))
				jsonObject.put("priceDeposit", priceDeposit);
			if (attrList.contains("minNights"))
				jsonObject.put("minNights", minNights);
			if (attrList.contains("dayFullDrawback"))
				jsonObject.put("dayFullDrawback", dayFullDrawback);
			if (attrList.contains("dayFined"))
				jsonObject.put("dayFined", dayFined);
			if (attrList.contains("timeCheckin"))
				jsonObject.put("timeCheckin", DateUtil.dateToString2(timeCheckin));
			if (attrList.contains("timeCheckout"))
				jsonObject.put("timeCheckout", DateUtil.dateToString2(timeCheckout));
			if (attrList.contains("timeReceptionBegin"))
				jsonObject.put("timeReceptionBegin", DateUtil.dateToString2(timeReceptionBegin));
			if (attrList.contains("timeReceptionEnd"))
				jsonObject.put("timeReceptionEnd", DateUtil.dateToString2(timeReceptionEnd));
			if (attrList.contains("amenities"))
				jsonObject.put("amenities", amenities.getString());
			if (attrList.contains("invalidDate"))
				jsonObject.put("invalidDate", invalidDate);
			if (attrList.contains("userFaceUrl"))
				jsonObject.put("userFaceUrl", userFaceUrl);
			if (attrList.contains("userNickName"))
				jsonObject.put("userNickName", userNickName);
			if (attrList.contains("userPhone"))
				jsonObject.put("userPhone", userPhone);
			if (attrList.contains("isCustomedPolicy"))
				jsonObject.put("isCustomedPolicy", isCustomedPolicy);
			if (attrList.contains("customedPolicy"))
				jsonObject.put("customedPolicy", customedPolicy);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Host avatar URL built from the face id stored by apiFromJSON with the user-header picture
	 * type.
	 */
	public String composeUserHeadUrl(String size)
	{
		return composeUserHeadUrl_v2(userFaceUrl, OneHomeGlobals.imgUserHeader, size);
	}

	/**
	 * Returns "" rather than a URL when no photo is flagged main.
	 */
	public String composeHousePictureUrl(String size)
	{
		for (int i = 0; i < photoList.size(); ++i)
		{
			if (photoList.get(i).isMain == 1)
			{
				return composeUserHeadUrl_v2(photoList.get(i).url, OneHomeGlobals.imgHouser, size);
			}
		}
		return "";
	}

	private String getMainPictureUrl()
	{
		for (int i = 0; i < photoList.size(); ++i)
		{
			if (photoList.get(i).isMain == 1)
			{
				return photoList.get(i).url;
			}
		}
		return "";
	}

	/**
	 * position must be a valid index into photoList, else get throws IndexOutOfBoundsException.
	 */
	public String getHousePhotoUrl(int position, String size)
	{
		return composeUserHeadUrl_v2(photoList.get(position).url, OneHomeGlobals.imgHouser, size);
	}

	/**
	 * Joins the values as given into a relative query string; pn "abc", pt 2 and st "s" give
	 * get.php?pn=abc&pt=2&st=s.
	 */
	public static String composeUserHeadUrl_v2(String pn, int pt, String st)
	{
		return "get.php?pn=" + pn + "&pt=" + pt + "&st=" + st;
	}

	public String getHousePhotoUrlToSina(int position, String size)
	{
		return composeUserHeadUrlToSina(photoList.get(position).url, size);
	}

	/**
	 * For example pn "p1" and st "big" give upload/house/big/p1.jpg.
	 */
	public static String composeUserHeadUrlToSina(String pn, String st)
	{
		return ("upload/house/" + st + "/" + pn + ".jpg");
	}

	/**
	 * One picture row as parsed in apiFromJSON; isMain equal to 1 marks the main picture.
	 */
	public static class BeanHousePhoto implements Serializable
	{
		public int id;
		public String url;
		public String description;
		public int isMain;
		public int rank;

		public String getUrl(String size)
		{
			return composeUserHeadUrl_v2(url, OneHomeGlobals.imgHouser, size);
		}
	}

	/**
	 * True when at least one photo has isMain equal to 1.
	 */
	public boolean getHasMainPicture()
	{
		for (int i = 0; i < photoList.size(); ++i)
		{
			if (photoList.get(i).isMain == 1)
			{
				return true;
			}
		}
		return false;
	}

	//判断房源是否有发布条件
	//条件：1.title!="", 2.summary!="", 3.price>0, 4.countryId/provinceId/cityId/districtId不为-1 5. 存在主图
	public boolean getWetherPublish()
	{
		// null and "" both fail the text checks, and all four region ids must be set.
		if (title != null && !title.equals("") && summary != null && !summary.equals("") && pricePerNight > 0 && countryId != -1 && provinceId != -1 && cityId != -1 && districtId != -1)
		{
			for (int i = 0; i < photoList.size(); ++i)
			{
				if (photoList.get(i).isMain == 1)
				{
					return true;
				}
			}
			return false;
		} else
			return false;

	}
	
	/**
	 * Starts from BeanHouseItem.StepToPublishMin and subtracts one for each of five met
	 * conditions, so with only title and price set the result is StepToPublishMin minus 2. Unlike
	 * getWetherPublish, the region step checks countryName, not the ids.
	 */
	public int getStepToPublish()
	{
		int remainStep = BeanHouseItem.StepToPublishMin;
		if(!TextUtils.isEmpty(title))
		{
			--remainStep;
		}
		
		if(!TextUtils.isEmpty(summary))
		{
			--remainStep;
		}
		
		if(pricePerNight > 0)
		{
			--remainStep;
		}
		
		if(!TextUtils.isEmpty(countryName))
		{
			--remainStep;
		}
		
		if(!TextUtils.isEmpty(getMainPictureUrl()))
		{
			--remainStep;
		}
		
		return remainStep;
	}
	
	/**
	 * Status 1 and 4 show a countdown such as "还差3步即可发布" (three steps left), or the ready label
	 * when the count reaches 0; status 2 and 3 share the edit label.
	 */
	public String getStatusDesc()
	{
		String desc = "未知状态";
		switch (status)
		{
			case BeanHouseV2.StatusUnknow: 
				desc = "未知状态";
			break;
			case BeanHouseV2.StatusUnReleased:
			{
				int stepToPublish = getStepToPublish();
				if(stepToPublish == 0)
				{
					desc = "准备发布";
				}
				else
				{
					desc = "还差" + stepToPublish + "步即可发布";
				}
			}
			break;
			case BeanHouseV2.StatusHasReleased:
				desc = "编辑房源";
			break;
			case BeanHouseV2.StatusHasVeried:
				desc = "编辑房源";
			break;
			case BeanHouseV2.StatusUnThroughVery: 
				{
					int stepToPublish = getStepToPublish();
					if(stepToPublish == 0)
					{
						desc = "准备发布";
					}
					else
					{
						desc = "还差" + stepToPublish + "步即可发布";
					}
				}
			break;
			default:
				break;
		}
		return desc;
	}
}
