/*
 * Holds one currency's exchange rate, symbol, type number and phone prefix, with defaults for CNY
 * at rate 1.00. fromJSONObject overwrites id, type, rate, symbol and createdAt only when their
 * keys are present, but always overwrites updatedAt, typeNum and phonePrefixNum.
 */
package me.onehome.app.bean;

import java.util.Date;

import org.json.JSONObject;

/**
 * 汇率信息
 */
public class BeanExchangeRate extends BeanBase {


	public static final String COL_UPDATE_AT = "updatedAt";   // 修改时间

	public static final String COL_CREATE_AT = "createdAt";   // 创建时间
	
	public static final String COL_ID        = "id";
	
	public static final String COL_TYPE      = "type";
	
	public static final String COL_RATE      = "rate";
	
	public static final String COL_SYMBOL    = "symbol";
	
	public static final String COL_TYPE_NUM  = "typeNum";
	
	public static final String COL_PHONE_PREFIX_NUM  = "phonePrefixNum";
	
	
	public int              id;
	
	public String           type          = "CNY";
	
	public double           rate          = 1.00;
	
	public int              typeNum       = 1;
	
	public String           symbol;
	
	public String           phonePrefixNum;
	
	public Date             createdAt;
	
	public Date             updatedAt;
	
	
	/**
	 * Repeats the field defaults and also sets symbol and phonePrefixNum, which have no
	 * initializer.
	 */
	public BeanExchangeRate()
	{
		type          = "CNY";
		rate          = 1.00;
		symbol        = "¥";
		typeNum       = 1;
		phonePrefixNum = "0086";
		
	}
	
	/**
	 * 通过jsonsobject获取汇率数据
	 * @param json
	 */
	public boolean fromJSONObject(JSONObject json) {
		// False only for a null object; any non-null object returns true.
		boolean retFlag = true;
		
		if(json == null)
		{
			retFlag = false;
		}
		else
		{
			if (json.has(COL_ID)) 
			{
				id = json.optInt(COL_ID);
				// Mirrors the id into the inherited _id.
				_id = id;
			}
			
			if (json.has(COL_TYPE)) 
			{
				type = json.optString(COL_TYPE);
			}
			
			if (json.has(COL_RATE)) 
			{
				rate = json.optDouble(COL_RATE);
			}
			
			if (json.has(COL_SYMBOL)) 
			{
				symbol = json.optString(COL_SYMBOL);
			}
			
			if (json.has(COL_CREATE_AT)) {
				String createdAtStr = json.optString(COL_CREATE_AT);
				// An empty string sets createdAt to null instead of being parsed.
				if(!createdAtStr.equals(""))
				{
			    	createdAt = strToDate1(createdAtStr);
				}
				else
				{
					createdAt = null;
				}
			}

			updatedAt = strToDate1(json.optString(COL_UPDATE_AT));
			
			// With the key missing, optInt gives 0, replacing the default 1, and optString below
			// gives "".
			typeNum = json.optInt(COL_TYPE_NUM);
			
			phonePrefixNum = json.optString(COL_PHONE_PREFIX_NUM);

		}
		
		
		return retFlag;
	}
	
}
