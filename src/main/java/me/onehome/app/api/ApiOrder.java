/*
 * Wraps the backend's order endpoints. Each method packs its arguments into an ApiBaseParams and
 * posts them through the inherited runApi. Every method reports success as a boolean except
 * calculatePayPrice, which returns an amount. The constructor's dataType decides which result
 * holder exists: DataTypeBeanOrder creates beanOrder, which createOrder and getOrderInfoById fill
 * from the response's orderInfo object, while DataTypeBeanOrderList creates beanOrderList, which
 * getOrderList appends to. A caller therefore builds one instance per kind of result and reads the
 * matching public field after a true return.
 */
package me.onehome.app.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.bean.BeanOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 订单相关接口

public class ApiOrder extends ApiBase {

	/**
	 * Any value other than the two below, including DataTypeUnknow, leaves both result fields
	 * null, which suits only calls that parse no data.
	 */
	public static final int DataTypeUnknow = 0;
	public static final int DataTypeBeanOrder = 1;
	public static final int DataTypeBeanOrderList = 2;

	public List<BeanOrder> beanOrderList; // 当dataType为DataTypeBeanOrderList时使用
	public BeanOrder beanOrder; // 当dataType为DataTypeBeanOrder时使用

	public ApiOrder(int dataType) {
		switch (dataType) {
		case DataTypeBeanOrder:
			this.beanOrder = new BeanOrder();
			break;
		case DataTypeBeanOrderList:
			this.beanOrderList = new ArrayList<BeanOrder>();
			break;
		default:
			break;
		}
	}

	/**
	 * 创建订单
	 * 
	 * [orderInfo]: 订单详情
	 */
	public boolean createOrder(int houseId, String houseMainPictureUrl,
			double totalPrice, double savePrice, double singlePrice,
			int useDays, int peopleNum, String startDate, String endDate,
			String priceList, int typeNum) {
		String url = "onehome/order/createOrder";
		ApiBaseParams params = new ApiBaseParams();
		// A JSONException from any put is only printed, so the request still goes out with just
		// the keys added before it.
		try {
			params.put("houseId", houseId);
			params.put("houseMainPictureUrl", houseMainPictureUrl);
			params.put("totalPrice", totalPrice);
			params.put("savePrice", savePrice);
			params.put("singlePrice", singlePrice);
			params.put("useDays", useDays);
			params.put("peopleNum", peopleNum);
			params.put("startDate", startDate);
			params.put("endDate", endDate);
			params.put("priceList", priceList);
			params.put("typeNum", typeNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("ApiOrder", "url=" + url);
		Log.e("ApiOrder", "param=" + params.toString());
		// Every booking figure is sent as given; prices, dates and priceList are not checked or
		// derived here.
		if (runApi(url, params, true, ApiQueryType.POST)) {
			try {
				JSONObject orderInfo = resultJSONObject().getJSONObject(
						"orderInfo");
				if (orderInfo == null) {
					Log.e("ApiOrder", "orderInfo is null");
				} else {
					Log.e("ApiOrder", "orderInfo:" + orderInfo.toString());
				}
				if (beanOrder == null) {
					Log.e("ApiOrder", "beanOrder is null");
				} else {
					Log.e("ApiOrder", "beanOrder is not null");
				}
				// This writes into beanOrder, so the instance must have been built with
				// DataTypeBeanOrder. getJSONObject throws JSONException when orderInfo is missing
				// or not an object, and the catch only prints it, so the method still returns true
				// with beanOrder unchanged.
				beanOrder.fromJSONObject(resultJSONObject().getJSONObject(
						"orderInfo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 确定之前取消订单
	 */
	public boolean cancelBeforeAccept(String sid, int orderId) {
		String url = "onehome/order/cancelWithoutRefund";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("sid", sid);
			params.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, false, ApiQueryType.POST)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * These are values for payOrderCallback's payType; the number itself is what gets posted.
	 */
	public static final int PayTypeUnknow = 0;
	public static final int PayTypeAlipay = 1;

	/**
	 * 支付订单完成通知
	 */
	public boolean payOrderCallback(int orderId, int payType) {
		String url = "onehome/order/payOrderCallback";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("orderId", orderId);
			params.put("payType", payType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("ApiOrder", "param=" + params.toString());
		if (runApi(url, params, true, ApiQueryType.POST)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 房东审核订单
	 */
	public boolean auditOrder(String sid, int orderId, int isAdopt) {
		String url = "onehome/order/auditOrder";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("sid", sid);
			params.put("orderId", orderId);
			// isAdopt is posted unchanged; this method does not check its range.
			params.put("isAdopt", isAdopt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, true, ApiQueryType.POST)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 审核之前取消订单
	 */
	public boolean cancelBeforeAudit(String sid, int orderId) {
		String url = "onehome/order/cancelBeforeAudit";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("sid", sid);
			params.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, false, ApiQueryType.POST)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 房客取消订单
	 */
	public boolean cancelAfterPay(String sid, int orderId) {
		String url = "onehome/order/cancelAfterPay";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("sid", sid);
			params.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, false, ApiQueryType.POST)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取订单列表
	 * 
	 * [beanOrderList]: 订单列表
	 */
	public boolean getOrderList(int role, JSONObject range) {
		String url = "onehome/order/getOrderList";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("role", role);
			params.put("range", range);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, true, ApiQueryType.POST)) {
			try {
				// getJSONArray throws when orderList is absent, and the catch then leaves the list
				// as it was while still returning true. Each element becomes a new BeanOrder
				// appended to beanOrderList, which is never cleared here, so two calls on one
				// instance keep the first call's orders ahead of the second's. The list exists
				// only with DataTypeBeanOrderList construction.
				JSONArray orderListJson = resultJSONObject().getJSONArray(
						"orderList");
				int orderNum = orderListJson.length();
				Log.e("ApiOrder", "orderNum=" + orderNum);
				for (int i = 0; i < orderNum; i++) {
					BeanOrder beanOrder = new BeanOrder();
					beanOrder.fromJSONObject(orderListJson.optJSONObject(i));
					beanOrderList.add(beanOrder);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取订单详情
	 * 
	 * [beanOrder]: 订单详情
	 */
	public boolean getOrderInfoById(int orderId, int typeNum) {
		String url = "onehome/order/getOrderInfoById";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("orderId", orderId);
			params.put("isCurrency", 1);
			params.put("typeNum", typeNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, true, ApiQueryType.POST)) {
			try {
				// This fills the constructor-created beanOrder in place. A missing orderInfo ends
				// in the catch, and true is still returned.
				beanOrder.fromJSONObject(resultJSONObject().getJSONObject(
						"orderInfo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 计算支付金额，失败时返回-1
	 */
	public double calculatePayPrice(int orderId) {
		String url = "onehome/order/calculatePayPrice";
		// -1 remains the result when runApi returns false. After a successful call, optDouble
		// gives NaN rather than -1 if totalPrice is absent from the response.
		double totalPrice = -1;
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("orderId", orderId);
			if (runApi(url, params, true, ApiQueryType.POST)) {
				totalPrice = resultJSONObject().optDouble("totalPrice");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totalPrice;
	}

}
