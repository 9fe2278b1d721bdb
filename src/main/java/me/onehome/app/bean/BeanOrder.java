/*
 * Holds one booking order between a guest (user) and a host (owner), filled from a server JSON
 * object by fromJSONObject and then read by display code. Amounts arrive as decimals and are
 * rounded to whole ints, and dates go through the inherited strToDate1. After parsing, the
 * currency code is turned into beanExchangeRate via Utils. getStatusStr and getAfterPayed derive
 * their answers from status, payStatus, refundStatus and otherPayed together, so they give
 * meaningful results only after those fields are parsed. getAttrStrList returns attribute names as
 * a fresh JSONArray, and the URL helpers build image query strings from stored picture ids.
 */
package me.onehome.app.bean;

import android.util.Log;

import java.util.Date;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

//订单详情
/*
 * 补充：
 * 
 * int otherPayed 	是否别人付款 默认为0 1 是 0 否 非必填
 */
public class BeanOrder extends BeanBase {

	/**
	 * Role passed to getStatusStr, where the same order gets different labels for host and guest;
	 * RoleUnknow matches no role-specific branch and falls through to later checks.
	 */
	public static final int RoleUnknow = 0; // 未知状态
	public static final int RoleOwner = 1; // 房东
	public static final int RoleUser = 2; // 房客

	/**
	 * Values of the status field; getStatusStr and getAfterPayed compare against them.
	 */
	public static final int StatusUnknow = 0; // 未知状态
	public static final int StatusOtherPayed = 1; // 别人支付
	public static final int StatusHasPlaced = 2; // 已预定
	public static final int StatusHasAccept = 1; // 已接受
	public static final int StatusHasCanceledBeforeAccept = 4; // 接受前取消
	public static final int StatusHasRefused = 5; // 已拒绝
	public static final int StatusHasPayed = 6; // 已付款
	public static final int StatusHasCanceledAfterPayed = 7; // 付款后取消
	public static final int StatusHasCanceledBeforePayed = 8; // 付款前取消
	public static final int StatusHasCompleted = 9; // 已完成
	public static final int StatusHasCheckIn = 10; // 已入住（住房期间）

	/**
	 * Values of payStatus, which getStatusStr reads together with status: status 2 with payStatus
	 * 3 awaits host confirmation, while status 2 with payStatus 4 is expired.
	 */
	public static final int PayStatusUnknow = 0; // 未知支付
	public static final int PayStatusWaitingPay = 1; // 待付款
	public static final int PayStatusNonPay = 2; // 未付款
	public static final int PayStatusWaitingAudit = 3; // 待审核
	public static final int PayStatusNonAudit = 4; // 审核未通过
	public static final int PayStatusWaitingComment = 5; // 待评价
	public static final int PayStatusHasCommented = 6; // 已评价

	public static final int PayTypeUnknow = 0; // 未知付款
	public static final int PayTypeAlipay = 1; // 支付宝

	/**
	 * refundStatus values; RefundStatusRefunded is the last check in getStatusStr and turns a
	 * checked-in order's getAfterPayed result to false.
	 */
	public static final int RefundStatusUnknow = 0; // 未知
	public static final int RefundStatusRefunding = 1; // 退款中
	public static final int RefundStatusRefunded = 2; // 已退款

	public String orderNo; // 订单编号
	public int userId; // 用户id
	public int ownerId; // 房东id
	public int houseId; // 房源id
	/**
	 * Money fields hold the server's decimal amount rounded to the nearest whole unit, e.g. 199.5
	 * becomes 200.
	 */
	public int totalPrice; // 总价
	public int savePrice;
	public int singlePrice; // 单价
	/**
	 * Raw string as sent; optString leaves it as "" when the key is absent.
	 */
	public String priceList; // 各天价格
	public int dayFined;
	public int dayFullDrawback; // 全款退款日
	/**
	 * Numeric currency code that fromJSONObject resolves into beanExchangeRate.
	 */
	public int currency; // 货币
	public int nowRefund; // 现退款
	public int allTechFee; // 技术费
	public int allIncome; // 抽成收益
	public int userRefund; // 用户退款
	public int ownerReceive; // 房东收款
	public int useDays; // 使用天数
	public int peopleNum; // 总人数
	public int payType; // 支付类型
	public int payStatus; // 支付状态
	public int status; // 订单状态
	/**
	 * Only compared against 1, in getStatusStr, to tell the guest that an unpaid order lost its
	 * dates.
	 */
	public int otherPayed; // 是否别人付款
	public int valid; // 是否有效
	public Date payDate; // 支付日期
	public Date cancelDate; // 取消日期
	public Date startDate; // 开始日期
	public Date endDate; // 结束日期
	public Date createdAt; // 创建日期
	public Date updatedAt;
	public String userPhone;
	public String userNickName;
	public String userUrl;
	public String ownerPhone;
	public String ownerUrl;
	public String ownerNickName;
	public String houseTitle;
	public String userPayAccount; // 用户支付宝号
	public Date refundDate; // 退款日期
	public Date auditDate; // 审核日
	public String houseMainPictureUrl; // 房屋pn
	public int refundStatus; // 订单参照退款状态

	/**
	 * Null until fromJSONObject runs, then replaced on every parse with the lookup for currency.
	 */
	public BeanExchangeRate beanExchangeRate;

	/**
	 * Copies known keys into the fields and always returns true. Most keys are guarded by has(),
	 * so a missing key keeps the field's previous value; priceList, dayFined, dayFullDrawback,
	 * nowRefund, allTechFee, allIncome, otherPayed and currency are read unconditionally and reset
	 * to "" or 0 when absent.
	 */
	public Boolean fromJSONObject(JSONObject json) {
		Log.e("BeanOrder", "json=" + json.toString());
		if (json.has("id"))
			this._id = json.optInt("id");

		if (json.has("userId"))
			this.userId = json.optInt("userId");

		if (json.has("ownerId"))
			this.ownerId = json.optInt("ownerId");

		if (json.has("houseId"))
			this.houseId = json.optInt("houseId");

		// optDouble gives NaN for a missing or non-numeric value and Math.round(NaN) is 0, so a
		// bad amount becomes 0 instead of throwing.
		if (json.has("totalPrice"))
			this.totalPrice = (int) Math
					.round(json.optDouble("totalPrice"));

		if (json.has("savePrice"))
			this.savePrice = (int) Math
					.round(json.optDouble("savePrice"));

		if (json.has("singlePrice"))
			this.singlePrice = (int) Math
					.round(json.optDouble("singlePrice"));

		this.priceList = json.optString("priceList");
		this.dayFined = json.optInt("dayFined");
		this.dayFullDrawback = json.optInt("dayFullDrawback");

		// Unguarded, so these three are reset on every parse: a missing key rounds from NaN to 0.
		this.nowRefund = (int) Math.round(json.optDouble("nowRefund"));
		this.allTechFee = (int) Math.round(json.optDouble("allTechFee"));
		this.allIncome = (int) Math.round(json.optDouble("allIncome"));

		if (json.has("userRefund"))
			this.userRefund = (int) Math.round(json
					.optDouble("userRefund"));

		if (json.has("ownerReceive"))
			this.ownerReceive = (int) Math.round(json
					.optDouble("ownerReceive"));

		if (json.has("useDays"))
			this.useDays = json.optInt("useDays");

		if (json.has("peopleNum"))
			this.peopleNum = json.optInt("peopleNum");

		if (json.has("payType"))
			this.payType = json.optInt("payType");

		if (json.has("payStatus"))
			this.payStatus = json.optInt("payStatus");

		if (json.has("status"))
			this.status = json.optInt("status");

		this.otherPayed = json.optInt("otherPayed");

		Log.e("BeanOrder", "I am in json parse!");

		if (json.has("valid"))
			this.valid = json.optInt("valid");

		// An empty string clears the date to null; any other text is parsed by the base class's
		// strToDate1, which decides the accepted format.
		if (json.has("payDate")) {
			String payDateStr = json.optString("payDate");

			if (!payDateStr.equals(""))
				payDate = strToDate1(payDateStr);
			else
				payDate = null;
		}

		if (json.has("cancelDate")) {
			String cancelDateStr = json.optString("cancelDate");

			if (!cancelDateStr.equals(""))
				cancelDate = strToDate1(cancelDateStr);
			else
				cancelDate = null;
		}
		if (json.has("startDate")) {
			String startDateStr = json.optString("startDate");

			if (!startDateStr.equals(""))
				startDate = strToDate1(startDateStr);
			else
				startDate = null;
		}

		if (json.has("endDate")) {
			String endDateStr = json.optString("endDate");

			if (!endDateStr.equals(""))
				endDate = strToDate1(endDateStr);
			else
				endDate = null;
		}

		if (json.has("createdAt")) {
			String createdAtStr = json.optString("createdAt");

			if (!createdAtStr.equals(""))
				createdAt = strToDate1(createdAtStr);
			else
				createdAt = null;
		}

		if (json.has("updatedAt")) {
			String updatedAtStr = json.optString("updatedAt");

			if (!updatedAtStr.equals(""))
				updatedAt = strToDate1(updatedAtStr);
			else
				updatedAt = null;
		}

		// Text fields are only overwritten when the key exists, so an absent key keeps the old
		// value rather than blanking it.
		if (json.has("userPhone")) {
			this.userPhone = json.optString("userPhone");
		}

		if (json.has("userNickName")) {
			this.userNickName = json.optString("userNickName");
		}

		if (json.has("userUrl")) {
			this.userUrl = json.optString("userUrl");
		}

		if (json.has("ownerPhone")) {
			this.ownerPhone = json.optString("ownerPhone");
		}

		if (json.has("ownerUrl")) {
			this.ownerUrl = json.optString("ownerUrl");
		}

		if (json.has("ownerNickName")) {
			this.ownerNickName = json.optString("ownerNickName");
		}

		if (json.has("houseTitle")) {
			this.houseTitle = json.optString("houseTitle");
		}

		if (json.has("userPayAccount")) {
			this.userPayAccount = json.optString("userPayAccount");
		}

		if (json.has("refundDate")) {
			String refundDateStr = json.optString("refundDate");

			if (!refundDateStr.equals(""))
				refundDate = strToDate1(refundDateStr);
			else
				refundDate = null;
		}

		if (json.has("auditDate")) {
			String auditDateStr = json.optString("auditDate");

			if (!auditDateStr.equals(""))
				auditDate = strToDate1(auditDateStr);
			else
				auditDate = null;
		}

		if (json.has("houseMainPictureUrl")) {
			this.houseMainPictureUrl = json.optString("houseMainPictureUrl");
		}

		if (json.has("refundStatus")) {
			this.refundStatus = json.optInt("refundStatus");
		}

		if (json.has("orderNo")) {
			this.orderNo = json.optString("orderNo");
		}

		// Always overwritten (0 when absent) and then resolved, so beanExchangeRate follows the
		// latest parse.
		this.currency=json.optInt("currency");
		this.beanExchangeRate = Utils
				.getCurrencyByTypeNum(currency);

		return true;
	}

	/**
	 * Maps the order's state to a display label for the given role. Checks run in order and the
	 * first match wins; a role that matches no role-specific branch falls through, ending at the
	 * unknown label if nothing else matches. Example: status 2, payStatus 3 and RoleUser return
	 * the awaiting-host-confirmation label.
	 */
	public String getStatusStr(int role) {

		if (status == StatusHasPlaced && payStatus == PayStatusWaitingAudit) // 已预定
		{
			if (role == RoleOwner) {
				return "待确认";

			} else if (role == RoleUser) {
				return "待房东确认";

			}

		} else if (status == StatusHasPlaced && payStatus == PayStatusNonAudit) // 已预定
		{
			// Placed with payStatus 4 gives the expired label for any role.
			return "已失效";
		}

		if (status == StatusHasCanceledBeforeAccept) {
			if (role == RoleOwner) {
				return "房客取消";

			} else if (role == RoleUser) {
				return "已取消";
			}
		}

		// Without braces the nested if/else binds to this check: payStatus 1 means awaiting
		// payment, payStatus 2 means expired unless otherPayed is 1 and the viewer is the guest,
		// and any other payStatus continues below.
		if (status == StatusOtherPayed)
			if (payStatus == PayStatusWaitingPay)
				return "待付款";
			else if (payStatus == PayStatusNonPay) {
				if (this.otherPayed == 1 && role == RoleUser)
					return "日期被抢占";
				else
					return "已失效";
			}

		if (status == StatusHasRefused) {
			if (role == RoleOwner) {
				return "已拒绝";

			} else if (role == RoleUser) {
				return "房东拒绝";

			}
		}

		if (status == StatusHasPayed)
			return "待入住";

		if (status == StatusHasCanceledBeforePayed) {
			if (role == RoleOwner) {

				return "房客取消";

			} else if (role == RoleUser) {
				return "已取消";
			}
		}
		
		// A canceled-after-payment order gets a label here only while refunding; once refunded it
		// falls through to the refund-complete check at the end.
		if((status == StatusHasCanceledAfterPayed)&&(refundStatus==RefundStatusRefunding)){
			if (role == RoleOwner) {

				return "房客已取消，退款中";

			} else if (role == RoleUser) {
				return "已取消，退款中";
			}
		}
		
		if(status==StatusHasCheckIn){
			return "已入住";
			
		}

		// A completed order whose payStatus is neither 5 nor 6 falls through.
		if (status == StatusHasCompleted) {
			if (payStatus == PayStatusWaitingComment)
				return "待评价";
			else if (payStatus == PayStatusHasCommented)
				return "已完成";

		}

		// Reached only when no status branch returned, so a refunded order with status 6 still
		// shows awaiting check-in.
		if (refundStatus == RefundStatusRefunded)
			return "退款完成";

		return "未知状态";

	}

	/**
	 * True for paid, canceled-after-payment and completed orders, and for checked-in orders not
	 * yet refunded. Example: status 10 with refundStatus 2 gives false, while status 7 is true
	 * whatever refundStatus holds.
	 */
	public boolean getAfterPayed() {
		return status == StatusHasPayed
				|| status == StatusHasCanceledAfterPayed
				|| status == StatusHasCompleted
				|| (status == StatusHasCheckIn
						&& refundStatus != RefundStatusRefunded ? true : false);
	}

	/**
	 * Builds a new array on each call, so callers may modify the result freely.
	 */
	public static JSONArray getAttrStrList() {
		JSONArray attrList = new JSONArray();
		attrList.put("id");
		attrList.put("userId");
		attrList.put("ownerId");
		attrList.put("houseId");
		attrList.put("totalPrice");
		attrList.put("savePrice");
		attrList.put("singlePrice");
		attrList.put("priceList");

		attrList.put("userRefund");
		attrList.put("ownerReceive");
		attrList.put("useDays");
		attrList.put("peopleNum");
		attrList.put("payType");
		attrList.put("payStatus");
		attrList.put("status");
		attrList.put("valid");
		attrList.put("payDate");
		attrList.put("cancelDate");
		attrList.put("startDate");
		attrList.put("endDate");
		attrList.put("createdAt");
		attrList.put("updatedAt");
		attrList.put("userPhone");
		attrList.put("userNickName");
		attrList.put("userUrl");
		attrList.put("ownerPhone");
		attrList.put("ownerUrl");
		attrList.put("ownerNickName");
		attrList.put("houseTitle");
		attrList.put("userPayAccount");
		attrList.put("refundDate");
		attrList.put("auditDate");
		attrList.put("houseMainPictureUrl");
		attrList.put("refundStatus");
		attrList.put("orderNo");
		
		attrList.put("currency");

		return attrList;
	}

	/**
	 * Each picture getter pairs a stored picture id with a file-type code from OneHomeGlobals and
	 * the caller's strType.
	 */
	public String getHouseMainPictureUrl(String strType) {
		return composeUserHeadUrl_v2(this.houseMainPictureUrl,
				OneHomeGlobals.imgHouser, strType);
	}

	public String getOwnerUrl(String strType) {
		return composeUserHeadUrl_v2(this.ownerUrl,
				OneHomeGlobals.imgUserHeader, strType);
	}

	public String getUserUrl(String strType) {
		return composeUserHeadUrl_v2(this.userUrl,
				OneHomeGlobals.imgUserHeader, strType);
	}

	/**
	 * Plain concatenation without encoding, so a null imageId appears as the text null in the
	 * query.
	 */
	public static String composeUserHeadUrl_v2(String imageId, int fileType,
			String strType) {
		return "http://image.lodging.example/get.php?pn=" + imageId
				+ "&pt=" + fileType + "&st=" + strType;
	}
}
