/*
 * Parses one notification from a JSON string into title, description, send time and a read flag.
 * Only keys present in the string overwrite fields, so absent keys leave earlier values.
 */
package me.onehome.app.bean;

import java.util.Date;

import me.onehome.app.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	@说明：
 *
 *	"title":"", //	通知标题	单行文本
 *	"description":"", //	通知内容	多行文本
 *	"sendTime":"2013-11-04 18:30:00",	//通知发送时间	文本
 *	"hasReadFlag":1	//是否是已读通知	是：1    否：0
 */
public class BeanNotification extends BeanBase 
{
	public static final String COL_NOTIFI_TITLE = "title";
	public static final String COL_NOTIFI_DESCRIPTION = "description";
	public static final String COL_NOTIFI_SENDTIME = "sendTime";
	public static final String COL_NOTIFI_HAS_READ_FLAG = "hasReadFlag";
	
	public String title;
	public String description;
	public Date sendTime;
	public boolean hasReadFlag = false;
	
	//@功能说明：通过通知文本，解析通知信息
    public boolean getNotificationInfoFromStr(String notification)
    {
    	// Stays false for a null string or text that is not a JSON object; any parsed object, even
    	// an empty one, gives true.
    	boolean ret = false;
    	if(notification != null)
    	{
    		try
    		{
    			JSONObject jsonObject = new JSONObject(notification);
    			if(jsonObject.has(COL_NOTIFI_TITLE))
    			{
    				title = jsonObject.optString(COL_NOTIFI_TITLE);
    			}
    			if(jsonObject.has(COL_NOTIFI_DESCRIPTION))
    			{
    				description = jsonObject.optString(COL_NOTIFI_DESCRIPTION);
    			}
    			if(jsonObject.has(COL_NOTIFI_SENDTIME))
    			{
    				// Send time is parsed with DateUtil.strToDate1 from the text value.
    				sendTime = DateUtil.strToDate1(jsonObject.optString(COL_NOTIFI_SENDTIME));
    			}
    			if(jsonObject.has(COL_NOTIFI_HAS_READ_FLAG))
    			{
    				// Only 1 means read; 0, any other number or a non-numeric value gives false.
    				hasReadFlag = jsonObject.optInt(COL_NOTIFI_HAS_READ_FLAG) == 1;
    			}
    			ret = true;
    		} catch (JSONException e)
    		{
    			e.printStackTrace();
    		}
    		
    	}
    	return ret;
    }
	
	//-----------------------------------------------------
	public BeanNotification()
	{
		hasReadFlag = false;
	}
}
