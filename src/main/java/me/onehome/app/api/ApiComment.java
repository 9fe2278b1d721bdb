/*
 * Posts a review and reads house or owner reviews into BeanComment objects. The constructor's
 * dataType decides which container exists: DataTypeCommentList creates beanCommentList for the
 * list calls, DataTypeCommentInfo creates beanComment for the last-comment calls, and the other
 * container stays null. Callers read results from those public fields after a method returns true.
 * A false return leaves the reason in getErrorDesc.
 */
package me.onehome.app.api;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.bean.BeanComment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiComment extends ApiBase {

    public static final int DataTypeUnknow = 0;
    public static final int DataTypeCommentList = 1;
    public static final int DataTypeCommentInfo = 2;

    public List<BeanComment> beanCommentList;
    public BeanComment beanComment;

    /**
     * Any other dataType, such as DataTypeUnknow, leaves both fields null, so only addComment can
     * be used.
     */
    public ApiComment(int dataType) {
        super();

        switch (dataType) {
            case DataTypeCommentList:
                beanCommentList = new ArrayList<BeanComment>();
                break;
            case DataTypeCommentInfo:
                beanComment = new BeanComment();
                break;
        }
    }

    /**
     * Sends the five rating degrees and the text as given, with no range checks. needLogin true
     * adds the sid, and the call fails when no user is logged in.
     */
    public boolean addComment(int houseId, int userId, int ownerId, int orderId, int healthDegree, int safetyDegree, int descMeetDegree, int trafConvDegree, int costPerfDegree, String content) {

        String strUrl = "onehome/comment/addComment";
        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("userId", userId);
            apiParams.put("ownerId", ownerId);
            apiParams.put("houseId", houseId);
            apiParams.put("orderId", orderId);
            apiParams.put("healthDegree", healthDegree);
            apiParams.put("safetyDegree", safetyDegree);
            apiParams.put("descMeetDegree", descMeetDegree);
            apiParams.put("trafConvDegree", trafConvDegree);
            apiParams.put("costPerfDegree", costPerfDegree);
            apiParams.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!this.runApi(strUrl, apiParams,true, ApiQueryType.POST)) {
            return false;
        }

        return true;
    }

    public boolean getCommentListByHouseId(int houseId) {

        String strUrl = "onehome/comment/getCommentListByHouseId";
        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.runApi(strUrl, apiParams,false, ApiQueryType.POST)) {

            JSONObject resultJsonObj = this.resultJSONObject();

            // Reviews are appended and not cleared here, so two calls on one instance put both
            // replies in beanCommentList. A missing commentList still returns true with nothing
            // added.
            JSONArray commentListJson = resultJsonObj.optJSONArray("commentList");

            if (commentListJson != null) {

                int len = commentListJson.length();
                for (int i = 0; i < len; i++) {
                    BeanComment comment = new BeanComment();
                    // optJSONObject gives null for a non-object entry, and that null reaches
                    // getInfoFromJSONObject unchanged.
                    comment.getInfoFromJSONObject(commentListJson.optJSONObject(i));
                    this.beanCommentList.add(comment);
                }
            }

            return true;
        }

        return false;
    }

    public boolean getLastCommentByHouseId(int houseId) {
        String strUrl = "onehome/comment/getLastCommentByHouseId";
        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.runApi(strUrl, apiParams,false, ApiQueryType.POST)) {

            JSONObject resultJsonObj = this.resultJSONObject();
            JSONObject commentJson = resultJsonObj.optJSONObject("comment");

            // commentJson is null when the result has no comment object, and it is passed on as it
            // is.
            this.beanComment.getInfoFromJSONObject(commentJson);

            return true;
        }

        return false;
    }

    public boolean getCommentListByOwnerId(int ownerId) {
        String strUrl = "onehome/comment/getCommentListByOwnerId";
        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("ownerId", ownerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.runApi(strUrl, apiParams,false, ApiQueryType.POST)) {

            JSONObject resultJsonObj = this.resultJSONObject();
            // The owner list is read from the key Comment, capitalised, unlike commentList in the
            // house query. As there, entries are appended to any earlier ones.
            JSONArray commentListJson = resultJsonObj.optJSONArray("Comment");

            if (commentListJson != null) {

                int len = commentListJson.length();
                for (int i = 0; i < len; i++) {
                    BeanComment comment = new BeanComment();
                    comment.getInfoFromJSONObject(commentListJson.optJSONObject(i));
                    this.beanCommentList.add(comment);
                }
            }

            return true;
        }

        return false;
    }

    public boolean getLastCommentByOwnerId(int ownerId) {

        String strUrl = "onehome/comment/getLastCommentByOwnerId";
        ApiBaseParams apiParams = new ApiBaseParams();

        try {
            apiParams.put("ownerId", ownerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.runApi(strUrl, apiParams,false, ApiQueryType.POST)) {

            JSONObject resultJsonObj = this.resultJSONObject();
            JSONObject commentJson = resultJsonObj.optJSONObject("comment");

            // The same beanComment object is filled on each call rather than a new one.
            this.beanComment.getInfoFromJSONObject(commentJson);

            return true;
        }

        return false;
    }
}
