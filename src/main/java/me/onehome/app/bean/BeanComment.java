/*
 * Holds a review of a stay: author, house owner, house, order, five satisfaction ratings, text,
 * timestamps and the author's avatar name and nickname. getInfoFromJSONObject copies each key that
 * is present into its field, getAttrJSONArray returns a fixed list of key names, and
 * composeUserFaceUrl builds the avatar URL through composeUserHeadUrl_v2. The class is
 * Serializable, so its fields travel with the object when serialized.
 */
package me.onehome.app.bean;

import java.io.Serializable;
import java.util.Date;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanComment extends BeanBase implements Serializable {

	public static final String COLID                = "id";

	public static final String COLUSERID            = "userId";

	public static final String COLOWNERID           = "ownerId";
	
	public static final String COLHOUSEID           = "houseId";

	public static final String COLORDERID           = "orderId";

	public static final String COLHEALTHDEGREE      = "healthDegree";

	public static final String COLSAFETYDEGREE      = "safetyDegree";

	public static final String COLDESCMEETDEGREE    = "descMeetDegree";

	public static final String COLTRAFCONVDEGREE    = "trafConvDegree";

	public static final String COLCOSTPERFDEGREE    = "costPerfDegree";
	
	public static final String COLCONTENT           = "content";

	public static final String COLCREATEDAT         = "createdAt";

	public static final String COLUPDATEDAT         = "updatedAt";

	/**
	 * Server keys for the author's avatar and nickname, read into userFaceUrl and userNickName.
	 */
	public static final String COLUSERFACEURL     = "faceUrl";
	public static final String COLUSERNICKNAME    = "nickName";
	
	
	public int  userId;       // 评论作者
	
	public int  ownerId;      // 房主ID

	public int  houseId;      // 评论房屋

	public int  orderId;      // 评论订单

	public int  healthDegree; // 卫生程度满意度

	public int  safetyDegree; // 安全程度满意度

	public int  descMeetDegree; // 描述相符程度满意度

	public int  trafConvDegree; // 交通便利程度满意度

	public int  costPerfDegree; // 性价比满意度
	
	public String  content;     // 点评

	public Date    createdAt;   // 创建时间
	
	public Date    updatedAt;   // 更新时间
	

	public String  userFaceUrl;  // 评论作者头像
	public String  userNickName; // 评论作者昵称
	
	
	
	/**
	 * jsonObject must not be null, since has() is called on it directly; absent keys leave fields
	 * as they were, 0 or null on a fresh bean.
	 */
	public void getInfoFromJSONObject(JSONObject jsonObject)
	{
		if (jsonObject.has(BeanComment.COLID)) 
        {
			// The review id goes into the inherited _id; the class has no id field of its own.
			_id       = jsonObject.optInt(BeanComment.COLID);
        }

        if (jsonObject.has(BeanComment.COLUSERID)) 
        {
        	userId       = jsonObject.optInt(BeanComment.COLUSERID);
        }

        if (jsonObject.has(BeanComment.COLOWNERID)) 
        {
        	ownerId      = jsonObject.optInt(BeanComment.COLOWNERID);
        }

        if (jsonObject.has(BeanComment.COLHOUSEID)) 
        {
        	houseId      = jsonObject.optInt(BeanComment.COLHOUSEID);
        }

        if (jsonObject.has(BeanComment.COLORDERID)) 
        {
        	orderId      = jsonObject.optInt(BeanComment.COLORDERID);
        }

        if (jsonObject.has(BeanComment.COLHEALTHDEGREE)) 
        {
        	healthDegree = jsonObject.optInt(BeanComment.COLHEALTHDEGREE);
        }

        if (jsonObject.has(BeanComment.COLSAFETYDEGREE)) 
        {
        	safetyDegree = jsonObject.optInt(BeanComment.COLSAFETYDEGREE);
        }

        if (jsonObject.has(BeanComment.COLDESCMEETDEGREE)) 
        {
        	descMeetDegree = jsonObject.optInt(BeanComment.COLDESCMEETDEGREE);
        }

        if (jsonObject.has(BeanComment.COLTRAFCONVDEGREE)) 
        {
        	trafConvDegree = jsonObject.optInt(BeanComment.COLTRAFCONVDEGREE);
        }

        if (jsonObject.has(BeanComment.COLCOSTPERFDEGREE)) 
        {
        	costPerfDegree = jsonObject.optInt(BeanComment.COLCOSTPERFDEGREE);
        }
        
        if (jsonObject.has(BeanComment.COLCONTENT)) 
        {
        	content  = jsonObject.optString(BeanComment.COLCONTENT);
        }
        
        if (jsonObject.has(BeanComment.COLCREATEDAT)) {
            // Timestamps are converted from strings with DateUtil.strToDate1.
            createdAt = DateUtil.strToDate1(jsonObject.optString(BeanComment.COLCREATEDAT));
        }
        
        if (jsonObject.has(BeanComment.COLUPDATEDAT)) {
            updatedAt = DateUtil.strToDate1(jsonObject.optString(BeanComment.COLUPDATEDAT));
        }
        
        if (jsonObject.has(BeanComment.COLUSERFACEURL)) 
        {
        	userFaceUrl  = jsonObject.optString(BeanComment.COLUSERFACEURL);
        }
        
        if (jsonObject.has(BeanComment.COLUSERNICKNAME)) 
        {
        	userNickName  = jsonObject.optString(BeanComment.COLUSERNICKNAME);
        }
        
      
	}
	
	
	/**
	 * Holds key names, not values, in the fixed order below.
	 */
	public JSONArray getAttrJSONArray() {
		JSONArray array = new JSONArray();

		array.put(COLID);
		array.put(COLUSERID);
		array.put(COLOWNERID);
		array.put(COLHOUSEID);
		array.put(COLORDERID);
		array.put(COLHEALTHDEGREE);
		array.put(COLSAFETYDEGREE);
		array.put(COLDESCMEETDEGREE);
		array.put(COLTRAFCONVDEGREE);
		array.put(COLCONTENT);
		array.put(COLCREATEDAT);
		array.put(COLUPDATEDAT);
		array.put(COLUSERFACEURL);
		array.put(COLUSERNICKNAME);

		return array;
	}
	
	
	/**
     * Return the comment author's avatar url for the given size
     * @param imgSize
     * @return
     */
    public String composeUserFaceUrl(String imgSize) 
    {
		   // Uses the author's stored avatar name and the header image type from OneHomeGlobals.
		   return  composeUserHeadUrl_v2(userFaceUrl, OneHomeGlobals.imgUserHeader, imgSize);
	}
    
    
	/**
	 * Nothing is encoded: pn "p1", pt 3, st "small" give "get.php?pn=p1&pt=3&st=small", and a null
	 * pn is appended as "null".
	 */
	public static String composeUserHeadUrl_v2(String pn, int pt, String st)
	{
		StringBuffer stPicHeadUri = new StringBuffer();
		
		stPicHeadUri.append("get.php");
		stPicHeadUri.append("?pn=");
		stPicHeadUri.append(pn);
		stPicHeadUri.append("&pt=");
		stPicHeadUri.append(pt);
		stPicHeadUri.append("&st=");
		stPicHeadUri.append(st);
		

		return stPicHeadUri.toString();

	}
    
	
}
