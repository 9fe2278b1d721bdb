/*
 * Holds one chat message and two sets of key names, one used when reading server JSON (COL*) and
 * one prefixed CLIENT_. The constructor sets every string to "" and the send time to now, so keys
 * missing from later JSON leave those defaults in place. getChatMsgInfoFromStr fills the sender,
 * house, content, time, notification flag and key from a pushed JSON string; getPushMsgSuccessRet
 * takes only the send time and message key from the reply to a sent message. getChatUserFaceUrl
 * builds the sender's avatar URL through the inherited getImageUrl.
 */
package me.onehome.app.bean;

import android.util.Log;

import java.util.Date;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天信息
 */
public class BeanChatMsg extends BeanBase 
{
    public static final String TAG                         = BeanChatMsg.class.getSimpleName();
	   
	//与chat表相关的字段
	public static final String COLID                       = "id";
	   
	/**
	 * Server keys: several share their text with the CLIENT_ keys below, while the receiver, time
	 * and key names differ.
	 */
	public static final String COLCHATSENDUSERID           = "chatSendUserId";

	public static final String COLCHATRECEIVEUSERID        = "user_id_to";

	/**
	 * Read as a string and converted with DateUtil.strToDate1 in both parsing methods.
	 */
	public static final String COLCHATMSGSENDTIME          = "date";

	public static final String COLMSGKEY                   = "message_key";

	public static final String COLCHATSENDUSERNICKNAME     = "chatSendUserNickname";

	public static final String COLCHATRECEIVEUSERNICKNAME  = "chatReceiveUserNickname";

	public static final String COLCHATSENDUSERFACEURL      = "chatSendUserFaceUrl";

	public static final String COLCHATRECEIVEUSERFACEURL   = "chatReceiveUserFaceUrl";

	public static final String COLCHATRELHOUSEID           = "houseId";

	public static final String COLCHATMSGCONTENT           = "chatContent";
	
	public static final String COLISNOTIFIFLAG             = "isNotifiFlag";
	
	
	//客户端辅助字段
	public static final String CLIENT_COLID                       = "id";
	   
	public static final String CLIENT_COLCHATSENDUSERID           = "chatSendUserId";

	public static final String CLIENT_COLCHATRECEIVEUSERID        = "chatReceiveUserId";

	public static final String CLIENT_COLCHATMSGSENDTIME          = "chatMsgSendTime";

	public static final String CLIENT_COLMSGKEY                   = "msgKey";

	public static final String CLIENT_COLCHATSENDUSERNICKNAME     = "chatSendUserNickname";

	public static final String CLIENT_COLCHATRECEIVEUSERNICKNAME  = "chatReceiveUserNickname";

	public static final String CLIENT_COLCHATSENDUSERFACEURL      = "chatSendUserFaceUrl";

	public static final String CLIENT_COLCHATRECEIVEUSERFACEURL   = "chatReceiveUserFaceUrl";

	public static final String CLIENT_COLCHATRELHOUSEID           = "chatRelHouseId";

	public static final String CLIENT_COLCHATMSGCONTENT           = "chatContent";
	
	public static final String CLIENT_COLHASREADFLAG              = "hasReadFlag";
	   
	public static final String CLIENT_COLISSENDTOFLAG             = "isSendToFlag";
	
	public static final String CLIENT_COLISNOTIFIFLAG             = "isNotifiFlag";
	   
	public static final String CLIENT_COLISLASTFLAG               = "isLastFlag";
	
	
	
	public int       id;  // 数据库 主键
	
	public int       chatSendUserId;

	public int       chatReceiveUserId;

	public Date      chatMsgSendTime;
	
	public String    msgKey;

	public String    chatSendUserNickname;

	public String    chatSendUserFaceUrl;
	
	public String    chatReceiveUserNickname;

	public String    chatReceiveUserFaceUrl;

	public int       chatRelHouseId;

	public String    chatContent;
	
	public boolean   hasReadFlag  = false;   // 是否已经阅读
	
	/**
	 * Flag defaults set here are repeated in the constructor.
	 */
	public boolean   isSendToFlag = false;   // 是否是自己发送的
	
	public boolean   isNotifiFlag = false;   // 是否是通知消息
	
	public boolean   isLastFlag   = false;   // 是否是这个聊天的最新信息。每次聊天只选取最新的消息进行显示 
	

	public BeanChatMsg()
	{   
		id               = 0;
		
		hasReadFlag      = false;
		isSendToFlag     = false;
		isNotifiFlag     = false;
		isLastFlag       = false;
		    
		chatSendUserNickname     = "";

		chatSendUserFaceUrl      = "";
		
		chatReceiveUserNickname  = "";

		chatReceiveUserFaceUrl   = "";

		chatContent              = "";

		// Kept whenever the parsed JSON has no "date" key.
		chatMsgSendTime          = DateUtil.getCurrentDate();
		
		msgKey                   = "";

	}
	
	
	/**
	 * 获取接收消息设置。
	 */
	public boolean getChatMsgInfoFromStr(String messageStr)
	{
		// Stays false for a null string or one that is not valid JSON.
		boolean retFlag = false;
		JSONObject  jsonObject = null;
		
		try 
		{
			Log.w(TAG, "消息字符串：" +messageStr);
            if(messageStr != null)
            {
    			// Parsing comes before any field is assigned, so a malformed string throws here
    			// and leaves the bean unchanged.
    			jsonObject = new JSONObject(messageStr);
    			
    			// Each field is overwritten only when its key is present; receiver id, nickname
    			// and avatar are never read here.
    			if(jsonObject.has(COLCHATSENDUSERID))
    			{
    				chatSendUserId           = jsonObject.optInt(COLCHATSENDUSERID);
    			}
    			
    			if(jsonObject.has(COLCHATSENDUSERNICKNAME))
    			{
    				chatSendUserNickname     = jsonObject.optString(COLCHATSENDUSERNICKNAME);
    			}
    			
    			if(jsonObject.has(COLCHATSENDUSERFACEURL))
    			{
    				chatSendUserFaceUrl      = jsonObject.optString(COLCHATSENDUSERFACEURL);
    			}
    				
    			if(jsonObject.has(COLCHATRELHOUSEID))
    			{
    				chatRelHouseId           = jsonObject.optInt(COLCHATRELHOUSEID);
    			}
    			
				if(jsonObject.has(COLCHATMSGCONTENT))
				{
					chatContent              =  jsonObject.optString(COLCHATMSGCONTENT);
				}

				if(jsonObject.has(COLCHATMSGSENDTIME))
				{
				    chatMsgSendTime          = DateUtil.strToDate1(jsonObject.optString(COLCHATMSGSENDTIME));
				}
				
				if(jsonObject.has(COLISNOTIFIFLAG))
				{
					// True only for a value equal to 1; 2, 0 or a missing value leave or set it
					// false.
					isNotifiFlag             = (jsonObject.optInt(COLISNOTIFIFLAG) == 1);
				}
				
		    	if(jsonObject.has(COLMSGKEY))
				{
		    		msgKey                 = jsonObject.optString(COLMSGKEY);
				}
    			
    			// Set for any parsed object, so "{}" returns true with every field at its default.
    			retFlag = true;
            }
			

		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return retFlag;
		
	}
	
	
	/**
	 * 获取推送消息返回值
	 */
	public boolean getPushMsgSuccessRet(JSONObject jsonObject)
	{
		boolean retFlag = false;
		
        // Null returns false and changes nothing.
        if(jsonObject == null)
        {
        	retFlag = false;
        }
        else
        {
        	Log.w(TAG, "发送消息返回值：" +jsonObject.toString());
        	
			if(jsonObject.has(BeanChatMsg.COLCHATMSGSENDTIME))
			{
			    chatMsgSendTime    = DateUtil.strToDate1(jsonObject.optString(BeanChatMsg.COLCHATMSGSENDTIME));
			}

			if(jsonObject.has(BeanChatMsg.COLMSGKEY))
			{
				msgKey             = jsonObject.optString(BeanChatMsg.COLMSGKEY);
			}
			
			// True for any non-null object, even one lacking both keys.
			retFlag = true;
        }
		
		return retFlag;
		
	}
	
	
	
	/**
     * Return the sender's avatar url for the given size
     * @param imgSize
     * @return
     */
    public String getChatUserFaceUrl(String imgSize) {
		   // Always uses the sender's avatar, with the header image type from OneHomeGlobals.
		   return  getImageUrl(chatSendUserFaceUrl, OneHomeGlobals.imgUserHeader, imgSize);
	}
	
}
