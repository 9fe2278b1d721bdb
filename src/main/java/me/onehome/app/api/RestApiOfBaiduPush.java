/*
 * Fetches pending messages for one push user from the Baidu channel REST API and turns each
 * returned message into a BeanChatMsg appended to beanChatMsgList. fetchMsg builds a sorted
 * parameter map, signs it through BaiduPushUtil, posts it with HttpUtils_2, then hands the reply
 * to parseResultStr and getIsSuccess, which share the resultJsonObject field. The constructor
 * decides whether beanChatMsgList exists, so an instance used for fetching must be built with
 * DATATYPECHATMSGLIST. getResultJsonObject exposes the stored result after a fetch.
 */
package me.onehome.app.api;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.bean.BeanChatMsg;
import me.onehome.app.util.BaiduPushUtil;
import me.onehome.app.util.HttpUtils_2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 百度推送RestApI
 */
public class RestApiOfBaiduPush {

	/**
	 * Base address of the channel API; fetchMsg appends BAIDUPUSHRESTAPICHANNEL to it to form the
	 * request URL.
	 */
	public static final String BAIDUPUSHRESTAPIBASEURL  = "http://channel.api.duapp.com/rest/2.0/channel/";
	
	public static final String BAIDUPUSHRESTAPICHANNEL  = "channel";
	
    public static final String BAIDUPUSHPARAMMETHOD     = "method";
    
    public static final String BAIDUPUSHPARAMAPIKEY     = "apikey";
    
    public static final String BAIDUPUSHPARAMUSERID     = "user_id";
    
    public static final String BAIDUPUSHPARAMTIMESTAMP  = "timestamp";
    
    public static final String BAIDUPUSHPARAMSIGN       = "sign";

	public static final String BAIDUPUSHMETHODGET       = "GET";

	public static final String BAIDUPUSHMETHODPOST      = "POST";
	
	public static final String BAIDUPUSHRESULTERRORCODE   = "error_code";
	
	public static final String BAIDUPUSHRESULTERRORMSG    = "error_msg";
	
	public static final String BAIDUPUSHRESULTREQUSTID    = "request_id";

	public static final String BAIDUPUSHRESULTRESPONSEPARAMS   = "response_params";
	
	public static final String BAIDUPUSHRESULTTOTALNUM    = "total_num";

	public static final String BAIDUPUSHRESULTMESSAGES   = "messages";

	public static final String BAIDUPUSHRESULTMESSAGE   = "message";

	/**
	 * Datatype codes for the constructor; only DATATYPECHATMSGLIST causes a result list to be
	 * allocated.
	 */
	public static final int DATATYPEUNKNOW      = 0;

	public static final int DATATYPECHATMSGLIST = 1;
	
	  
    /**
     * Set by parseResultStr during fetchMsg and read by getIsSuccess; null until a fetch reaches
     * that step.
     */
    private JSONObject resultJsonObject = null;
    
    /**
     * Stays null unless the constructor got DATATYPECHATMSGLIST; fetchMsg only appends, so
     * repeated fetches accumulate messages.
     */
    public  List<BeanChatMsg> beanChatMsgList = null;

	
	/**
	 * 构造函数
	 * @param datatype
	 */
	public RestApiOfBaiduPush(int datatype)
	{
		// Any other datatype, DATATYPEUNKNOW included, falls through and leaves beanChatMsgList
		// null.
		switch(datatype)
		{
		case DATATYPECHATMSGLIST:
			beanChatMsgList = new ArrayList<BeanChatMsg>();

			break;
		}
		
		
	}

	/**
	 * 推送消息
	 */
	public boolean pushMsg(String chatContent, int chatUserId, String chatUserFaceUrl, String chatUserNickname, Date chatMsgSendTime)
    {
    	
		return false;
    }

	
	/**
	 * 获取百度服务器端消息
	 */
    public boolean fetchMsg(String baiduPushUserId)
    {
    	// Becomes false only when the reply reports an error; exceptions return false directly.
    	boolean retFlag   = true;
	    String  urlStr    = BAIDUPUSHRESTAPIBASEURL + BAIDUPUSHRESTAPICHANNEL;
		// 构造参数
		TreeMap<String, String> paramTm = new TreeMap<String, String>();
		// The TreeMap keeps keys sorted (apikey, method, timestamp, user_id), so signing and
		// joining both see one fixed order whatever the insertion order.
		paramTm.put(BAIDUPUSHPARAMMETHOD,    "fetch_msg");
		paramTm.put(BAIDUPUSHPARAMAPIKEY,    "YOUR_BAIDU_PUSH_API_KEY");
		paramTm.put(BAIDUPUSHPARAMUSERID,    OneHomeGlobals.BaiduPushClientUserId);
		// Seconds, not milliseconds: 5999 ms gives "5".
		paramTm.put(BAIDUPUSHPARAMTIMESTAMP, Long.toString(System.currentTimeMillis() / 1000));
        try 
        {
    		// The signature is computed over the four parameters already present, so it must stay
    		// after them and before joinParam; a sign added earlier would be signed over itself.
    		paramTm.put(BAIDUPUSHPARAMSIGN,      BaiduPushUtil.getSignStr(BAIDUPUSHMETHODPOST, urlStr, paramTm));

		} catch (UnsupportedEncodingException e1)
        {
			                       e1.printStackTrace();
                                   return false;
		}


        String paramStr = null;
		try 
		{
			// Serializes all five entries, sign included, into the request body.
			paramStr = BaiduPushUtil.joinParam(paramTm);
		} catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		    return false;
		}
		
		// 发送POST请求
		String resultStr = null;
		try 
		{
			// An IOException from the post or from the steps below skips to the catch and returns
			// false.
			resultStr = HttpUtils_2.post(urlStr, paramStr);
			
			parseResultStr(resultStr);
			
			if(getIsSuccess())
			{
				JSONObject responseJsonObject = resultJsonObject.optJSONObject(BAIDUPUSHRESULTRESPONSEPARAMS);
				// A missing total_num reads as 0 through optInt, so the loop below runs zero
				// times.
				int chatMsgNum                = responseJsonObject.optInt(BAIDUPUSHRESULTTOTALNUM);
                JSONArray chatMsgJsonArray    = responseJsonObject.optJSONArray(BAIDUPUSHRESULTMESSAGES);
                
                // Loops up to total_num, but no further than the array holds. Messages whose text
                // fails to parse are skipped, so the list can end up shorter than total_num.
                for(int i = 0; i < Math.min(chatMsgNum, chatMsgJsonArray.length()); i++)
                {
                	JSONObject chatMsgJsonObject = chatMsgJsonArray.optJSONObject(i);
                	BeanChatMsg beanChatMsg      = new BeanChatMsg();
                	// A missing "message" key yields "", which fails to parse and is skipped like
                	// any other bad message.
                	if(beanChatMsg.getChatMsgInfoFromStr(chatMsgJsonObject.optString(BAIDUPUSHRESULTMESSAGE)))
                	{
                		beanChatMsgList.add(beanChatMsg);
                	}
                }
			}
			else
			{
				retFlag = false;
			}
		} catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}

		return retFlag;
    }
    
    
    /**
     * 初始化结果对象，返回字符串不做解析
     * @param resultStr
     */
    private void parseResultStr(String resultStr)
    {
    	resultJsonObject = new JSONObject();
    }
    

    /**
     * 判断返回值是否成功
     * @return
     */
    private boolean getIsSuccess()
    {
    	// Success when error_code is absent or reads as 0; an error_code of 1 gives false, and a
    	// non-numeric one reads as 0 and counts as success.
    	if((!resultJsonObject.has(BAIDUPUSHRESULTERRORCODE)) || (resultJsonObject.optInt(BAIDUPUSHRESULTERRORCODE) == 0))
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    	
    }
    
    
    /**
     * Null if no fetch has reached parseResultStr yet.
     */
    public JSONObject getResultJsonObject()
    {
    	return resultJsonObject;
    }
    
    
}
