/*
 * Holds a user profile, filled from server JSON by apiFromJSON and written back as a request body
 * by apiToJSONAttrValue, while apiToJSONAttr lists the attribute names. Location ids travel as
 * levelId1 to levelId4 (country, province, city, district) in both directions; the level names are
 * only read. apiFromJSON also forces a non-zero currency and resolves it into beanExchangeRate
 * through Utils. getCollectionMode picks one payout method from the three isSet flags, and the
 * head URL helpers build image query strings from faceUrl.
 */
package me.onehome.app.bean;

import android.util.Log;

import java.util.Date;
import java.util.List;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanUser extends BeanBase {

	/**
	 * Values of certStatus; a new bean starts at CERTIFICATE_STATUS_UN_UPLOAD, and apiFromJSON
	 * sets 0 when the key is absent.
	 */
	public static final int CERTIFICATE_STATUS_UN_UPLOAD=0;
	public static final int CERTIFICATE_STATUS_WAITING_VERY=1;
	public static final int CERTIFICATE_STATUS_VERY_THROUGH=2;
	public static final int CERTIFICATE_STATUS_VERY_UN_THROUGH=3;

	public String sid; // 用户缓存sid
	public String phone; // 手机号
	public String email; // 邮箱
	public String nickName; // 昵称
	public String trueName; //真实名字

	public int sex; // 性别
	public Date birthday; // 出生年月日

	/**
	 * Sent and received under the keys levelId1 to levelId4, not under these names.
	 */
	public int countryId; // 国家
	public int cityId; // 城市
	public int provinceId; // 省
	public int districtId; // 区
	
	public String countryName; // 国家
	public String provinceName; // 省
	public String cityName; // 城市
	public String districtName; // 区
	
	public String zipcode; // 邮编
	public String facebookId; // facebook号
	public String wechatId; // 微信号
	
	public String idenCardId; // 身份证号
	public String passportId; // 护照号
	
	public String faceUrl; // 头像缩略图pn
	public String resume; // 签名
	public String photosUrl;

	public int setLanguage; // 语言
	public int currency; // 货币

	public int receiveRate; //接单率
	public int recoveryRate; //回头率

	/**
	 * Starts as a fresh bean and is replaced whenever apiFromJSON runs.
	 */
	public BeanExchangeRate beanExchangeRate=new BeanExchangeRate();
	public List<BeanHouseItem> houseList;

	public Date createdAt; // 创建日期

	/**
	 * Flags compared against 1 by getCollectionMode; apiFromJSON sets them to 0 when absent.
	 */
	public int isSetBankCard;
	public int isSetZhiFuBao;
	public int isSetPayPal;
	
	public int certStatus=CERTIFICATE_STATUS_UN_UPLOAD;
	public String certPhotoPn;

	/**
	 * Builds a new array each call, using the wire keys, e.g. levelId1 rather than countryId.
	 */
	public static JSONArray apiToJSONAttr() {
		JSONArray attrList = new JSONArray();

		attrList.put("id");
		attrList.put("phone");
		attrList.put("email"); // 邮箱
		attrList.put("nickName"); // 用户名

		attrList.put("faceUrl");
		attrList.put("trueName"); //真实名字
	
		attrList.put("sex"); // 性别
		attrList.put("birthday"); // 生日
		attrList.put("resume"); // 签名
		
		attrList.put("levelId1"); //国家id 
		attrList.put("levelId2"); //省id 
		attrList.put("levelId3"); //城市id 
		attrList.put("levelId4"); //区id 

		attrList.put("photosUrl"); // 照片
		attrList.put("faceUrl"); // 头像
		attrList.put("createdAt");
		attrList.put("idenCardId"); // 身份证号
		attrList.put("passportId"); // 护照号
		attrList.put("setLanguage"); // 语言
		attrList.put("currency"); // 货币
		attrList.put("zipcode"); // 邮编
		attrList.put("facebookId");// facebook号
		attrList.put("wechatId");// 微信号

		attrList.put("certStatus");
		attrList.put("certPhotoPn");
		return attrList;
	}

	/**
	 * Writes the editable profile fields under the wire keys, without id or sid. Returns null
	 * instead of a partial object if any put throws.
	 */
	public JSONObject apiToJSONAttrValue() {
		JSONObject attrValue = new JSONObject();

		try {

			attrValue.put("phone", this.phone);
			attrValue.put("email", this.email);
			attrValue.put("nickName", this.nickName);
			attrValue.put("faceUrl", this.faceUrl);
			attrValue.put("trueName", this.trueName);

			attrValue.put("sex", this.sex);
			// dateToStr2 is the writing counterpart of strToDate2, which apiFromJSON uses for
			// birthday.
			attrValue.put("birthday", this.dateToStr2(this.birthday));
			attrValue.put("resume", this.resume);
			
			attrValue.put("photosUrl", this.photosUrl);
			attrValue.put("faceUrl", this.faceUrl);

			attrValue.put("levelId1", this.countryId); //国家id 
			attrValue.put("levelId2", this.provinceId); //省id 
			attrValue.put("levelId3", this.cityId); //城市id 
			attrValue.put("levelId4", this.districtId); //区id 

			attrValue.put("idenCardId",  this.idenCardId );
			attrValue.put("passportId", this.passportId);
			attrValue.put("setLanguage", this.setLanguage);
			attrValue.put("currency", this.currency);
			attrValue.put("zipcode", this.zipcode);
			
			attrValue.put("resume", this.resume);
			attrValue.put("facebookId", this.facebookId);
			attrValue.put("wechatId", this.wechatId);
			attrValue.put("certStatus", this.certStatus);
			attrValue.put("certPhotoPn",this.certPhotoPn);
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers get null rather than a half-built object.
			attrValue = null;
		}

		return attrValue;
	}

	/**
	 * Resets nearly every field from json, so absent text becomes "" and absent numbers 0; only id
	 * and sid are guarded by has(). A JSONException from getInt on id or getString on sid stops
	 * the copy there and leaves the remaining fields as they were, yet true is still returned.
	 */
	public boolean apiFromJSON(JSONObject json) {
		// the payload may carry the session id, so it is not logged then
		Log.e("BeanUser", "json=" + (json.has("sid") ? "{sid hidden}" : json.toString()));
		try {
			Log.e("BeanUser", "There are some exceptin");
			if (json.has("id")) {
				this._id = json.getInt("id");
			}
			if (json.has("sid"))
				this.sid = json.getString("sid");

			this.phone = json.optString("phone");
			this.email = json.optString("email");
			this.nickName = json.optString("nickName");
			this.faceUrl = json.optString("faceUrl");
			
			this.trueName  = json.optString("trueName");
			
			this.photosUrl  = json.optString("photosUrl");

			this.sex = json.optInt("sex");
			// birthday uses strToDate2 while createdAt uses strToDate1, so the two dates are
			// parsed with different base-class formats.
			this.birthday = this.strToDate2(json.optString("birthday"));
			this.resume = json.optString("resume");

			this.countryId  = json.optInt("levelId1"); //国家id 
			this.provinceId = json.optInt("levelId2"); //省id 
			this.cityId = json.optInt("levelId3");  //城市id 
			this.districtId = json.optInt("levelId4"); //区id 
			
			this.countryName  = json.optString("levelName1"); //国家名 
			this.provinceName = json.optString("levelName2"); //省名 
			this.cityName = json.optString("levelName3");  //城市名 
			this.districtName = json.optString("levelName4"); //区名 

			this.zipcode = json.optString("zipcode");
			this.facebookId =  json.optString("facebookId");
			this.wechatId  = json.optString("wechatId");
			
			this.idenCardId  = json.optString("idenCardId");
			this.passportId = json.optString("passportId");
			this.setLanguage = json.optInt("setLanguage");
			// A missing or non-numeric currency keeps the one the bean holds.
			this.currency = json.optInt("currency", this.currency);

			// 0 counts as unset and becomes 1, so a new bean (field default 0) whose JSON has no
			// currency ends with currency 1.
			if(this.currency==0)
			{
				this.currency=1;
			}
			this.beanExchangeRate = Utils
					.getCurrencyByTypeNum(this.currency);

			Log.v("BeanUser::apiFromJSON", "createAt = " + json.optString("createdAt"));
			// Passed to strToDate1 even when empty; what that yields is decided by the base class.
			this.createdAt = this.strToDate1(json.optString("createdAt"));
			Log.v("BeanUser::apiFromJSON", "createAt = " + this.createdAt);
			
			// Set to 0 and "" when the keys are absent, unlike the constructor-free default that
			// certStatus otherwise keeps.
			this.certStatus=json.optInt("certStatus");
			this.certPhotoPn=json.optString("certPhotoPn");
			
			this.isSetBankCard=json.optInt("isSetBankCard");
			this.isSetZhiFuBao=json.optInt("isSetZhiFuBao");
			this.isSetPayPal=json.optInt("isSetPayPal");
			
		} catch (JSONException e) {
			Log.e("BeanUser", "There are some exceptin");
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Builds the head image path from faceUrl with the user-header file type from OneHomeGlobals.
	 */
	public String composeUserHeadUrl(String strType) {
		Log.e("BeanUser", "faceUrl" + this.faceUrl);
		return composeUserHeadUrl_v2(this.faceUrl, OneHomeGlobals.imgUserHeader,
				strType);
	}

	/**
	 * Unlike BeanOrder's method of the same name, this returns only a relative path and query with
	 * no scheme or host.
	 */
	public static String composeUserHeadUrl_v2(String imageId, int fileType,
			String strType) {
		return "get.php?pn=" + imageId + "&pt=" + fileType
				+ "&st=" + strType;
	}
	
	/**
	 * Returns 1 for isSetBankCard, 2 for isSetZhiFuBao, 3 for isSetPayPal and 0 when none is 1;
	 * the first flag equal to 1 wins, e.g. card and PayPal both set gives 1.
	 */
	public int getCollectionMode()
	{
		int collectionMode=0;
		
		if(this.isSetBankCard==1){
			collectionMode=1;
		}else if(this.isSetZhiFuBao==1){
			collectionMode=2;
		}else if(this.isSetPayPal==1){
			collectionMode=3;
		}
		
		return collectionMode;
		
	}
}
