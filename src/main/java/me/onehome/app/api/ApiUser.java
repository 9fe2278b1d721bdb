/*
 * Wraps the login, registration, profile and payout-account endpoints. Each method packs its
 * arguments into ApiBaseParams, posts them with runApi and reads the inherited result object on
 * success. Session state lives in OneHomeGlobals. login_v2 sets userBean and persists the
 * credentials and raw user JSON through SharedPreferencesUtils, and the certificate and
 * payout-account calls read userBean._id. sendVerifyCode_v2 stores the code id in
 * OneHomeGlobals.vsid, which register_v2 and resetPassword_v2 send back, so the code must be
 * requested first. The bank, Alipay and PayPal getters return a new bean or null.
 */
package me.onehome.app.api;

import me.onehome.app.OneHomeGlobals;
import me.onehome.app.bean.BeanAliPay;
import me.onehome.app.bean.BeanBankCardInfo;
import me.onehome.app.bean.BeanPayPal;
import me.onehome.app.bean.BeanUser;
import me.onehome.app.util.SharedPreferencesUtils;
import me.onehome.app.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

// 用户相关接口

public class ApiUser extends ApiBase {

	/**
	 * 根据手机号和密码登录，失败时清除本地用户信息
	 */
	public boolean login_v2(String mobile, String password,
			String prefixPhoneNum) {
		String url = "onehome/login/login";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("phone", mobile);
			params.put("password", password);
			params.put("prefixPhoneNum", prefixPhoneNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, false, ApiQueryType.POST)) {
			BeanUser user = new BeanUser();
			String userInfo;
			try {
				// The User value is read twice: once as text, saved under userBean, and once as an
				// object parsed into a fresh BeanUser that replaces OneHomeGlobals.userBean.
				userInfo = resultJSONObject().getString("User");
				user.apiFromJSON(resultJSONObject().getJSONObject("User"));
				OneHomeGlobals.userBean = user;

				// Preferences are written only after parsing succeeded. A malformed response skips
				// these writes and falls through to clearUserInfo.
				SharedPreferencesUtils.saveString("phone", mobile);
				SharedPreferencesUtils.saveString("password", password);
				SharedPreferencesUtils.saveString("prefixPhoneNum",
						prefixPhoneNum);
				SharedPreferencesUtils.saveString("userBean", userInfo);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// This is reached both when runApi fails and when the User field cannot be read.
		Utils.clearUserInfo(OneHomeGlobals.context);
		return false;
	}

	/**
	 * 注销
	 */
	public boolean logout_v2() {
		String url = "onehome/login/logout";
		// No parameters are sent; null goes straight to runApi.
		if (runApi(url, null, true, ApiQueryType.POST)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 修改密码
	 */
	public boolean modifyPassword_v2(String oldpwd, String newpwd) {
		String url = "onehome/userInfo/modiPwd";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("oldpwd", oldpwd);
			params.put("newpwd", newpwd);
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
	 * 发送短信验证码
	 * 
	 * type 作为 isNewUser 参数发送
	 *
	 * [vsid]: 验证码id
	 */
	public boolean sendVerifyCode_v2(String mobile, int type,
			String prefixPhoneNum) {
		String url = "onehome/veriCode/sendVeriCode";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("phone", mobile);
			params.put("isNewUser", type);
			params.put("prefixPhoneNum", prefixPhoneNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, false, ApiQueryType.POST)) {
			try {
				// This overwrites any earlier vsid, so register_v2 and resetPassword_v2 send the
				// id of the latest requested code. A missing vsid ends in the catch, and true is
				// still returned.
				OneHomeGlobals.vsid = resultJSONObject().getString("vsid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 注册，输入验证码
	 */
	public boolean register_v2(String mobile, String password,
			String verifyCode, String prefixPhoneNum, String nickName) {
		String url = "onehome/register/register";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("phone", mobile);
			params.put("password", password);
			// This uses the vsid saved by sendVerifyCode_v2; if no code was requested, whatever
			// OneHomeGlobals.vsid holds is sent.
			params.put("vsid", OneHomeGlobals.vsid);
			params.put("veriCode", verifyCode);
			params.put("prefixPhoneNum", prefixPhoneNum);
			params.put("nickName", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return runApi(url, params, false, ApiQueryType.POST);
	}

	/**
	 * 修改个人信息
	 */
	public boolean editUserInfo_v2(BeanUser user) {
		String url = "onehome/userInfo/editUserInfo";
		ApiBaseParams params = new ApiBaseParams();
		try {
			// Only what apiToJSONAttrValue builds from the given bean is sent; the global userBean
			// is not touched here.
			params.put("attrValueList", user.apiToJSONAttrValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return runApi(url, params, true, ApiQueryType.POST);
	}

	/**
	 * 获取他人个人信息
	 */
	public boolean getUserInfo_v2(int id, BeanUser user) {
		String url = "onehome/userInfo/getUserInfo";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("userId", id);
			params.put("attrList", BeanUser.apiToJSONAttr());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, false, ApiQueryType.POST)) {
			// This overload parses the whole result object into the caller's bean. The no-argument
			// overload instead reads the nested user object into OneHomeGlobals.userBean.
			user.apiFromJSON(resultJSONObject());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取个人信息
	 */
	public boolean getUserInfo_v2() {
		String url = "onehome/userInfo/getUserInfo";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("attrList", BeanUser.apiToJSONAttr());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, true, ApiQueryType.POST)) {
			try {
				// This updates the shared userBean in place, so it must be non-null, as it is
				// after login_v2. The key here is lowercase user, unlike User in the login
				// response.
				OneHomeGlobals.userBean.apiFromJSON(resultJSONObject()
						.getJSONObject("user"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 密码重置
	 */
	public boolean resetPassword_v2(String phone, String newPwd,
			String verifyCode, String prefixPhoneNum) {
		String url = "onehome/userInfo/resetPwd";
		ApiBaseParams params = new ApiBaseParams();
		try {
			// Like register_v2, this depends on the vsid from a preceding sendVerifyCode_v2.
			params.put("vsid", OneHomeGlobals.vsid);
			params.put("phone", phone);
			params.put("newpwd", newPwd);
			params.put("veriCode", verifyCode);
			params.put("prefixPhoneNum", prefixPhoneNum);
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
	 * 上传实名认证图片
	 * 
	 * [certPhotoPn]: 认证图片资源名
	 */
	public boolean uploadCertificatePicture(String picturePnStr) {
		String url = "onehome/userInfo/uploadCertPhoto";
		ApiBaseParams params = new ApiBaseParams();
		try {
			// The user is identified from OneHomeGlobals.userBean, as in the bank, Alipay and
			// PayPal calls below, so each of them needs a logged-in user.
			params.put("userId", OneHomeGlobals.userBean._id);
			params.put("certPhotoPn", picturePnStr);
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
	 * 编辑银行卡信息
	 */
	public boolean editBankCardInfo(String bankName, String bankAddress,
			String switfCode, String cardNum, String userName) {
		String url = "onehome/bank/editBankCardInfo";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("userId", OneHomeGlobals.userBean._id);
			params.put("bankName", bankName);
			params.put("bankAddress", bankAddress);
			params.put("switfCode", switfCode);
			params.put("cardNum", cardNum);
			params.put("userName", userName);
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
	 * 获取银行卡账户信息
	 */
	public BeanBankCardInfo getBankCardInfo() {
		String url = "onehome/bank/getBankCardInfo";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("userId", OneHomeGlobals.userBean._id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, true, ApiQueryType.POST)) {
			JSONObject bankCardInfoJson;
			try {
				// getJSONObject throws rather than returning null when BankInfo is missing or not
				// an object. That case ends in the catch and the method returns null. Absent
				// fields inside the object become empty strings through optString.
				bankCardInfoJson = resultJSONObject().getJSONObject("BankInfo");
				if (bankCardInfoJson != null) {
					BeanBankCardInfo beanBankCardinfo = new BeanBankCardInfo();
					beanBankCardinfo.bankName = bankCardInfoJson
							.optString("bankName");
					beanBankCardinfo.bankAddress = bankCardInfoJson
							.optString("bankAddress");
					beanBankCardinfo.switfCode = bankCardInfoJson
							.optString("switfCode");
					beanBankCardinfo.cardNum = bankCardInfoJson
							.optString("cardNum");
					beanBankCardinfo.userName = bankCardInfoJson
							.optString("userName");
					return beanBankCardinfo;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 编辑zhifubao账户信息
	 */
	public boolean editZhiFuBaoInfo(String cardNum, String userName) {
		String url = "onehome/bank/editZhiFuBaoInfo";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("userId", OneHomeGlobals.userBean._id);
			params.put("cardNum", cardNum);
			params.put("userName", userName);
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
	 * 获取zhifubao账户信息
	 */
	public BeanAliPay getZhiFuBaoInfo() {
		String url = "onehome/bank/getZhiFuBaoInfo";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("userId", OneHomeGlobals.userBean._id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, true, ApiQueryType.POST)) {
			JSONObject aliPayInfoJson;
			try {
				// This has the same shape as getBankCardInfo. It returns null on request failure
				// or a missing ZhiFuBaoInfo object; otherwise it returns a bean whose cardNum and
				// userName are empty when absent.
				aliPayInfoJson = resultJSONObject().getJSONObject(
						"ZhiFuBaoInfo");
				if (aliPayInfoJson != null) {
					BeanAliPay beanAliPayInfo = new BeanAliPay();
					beanAliPayInfo.cardNum = aliPayInfoJson
							.optString("cardNum");
					beanAliPayInfo.userName = aliPayInfoJson
							.optString("userName");
					return beanAliPayInfo;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 编辑paypal账户信息
	 */
	public boolean editPayPalInfo(String cardNum, String userName) {
		String url = "onehome/bank/editPayPalInfo";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("userId", OneHomeGlobals.userBean._id);
			params.put("cardNum", cardNum);
			params.put("userName", userName);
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
	 * 获取paypal账户信息
	 */
	public BeanPayPal getPayPalInfo() {
		String url = "onehome/bank/getPayPalInfo";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("userId", OneHomeGlobals.userBean._id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, true, ApiQueryType.POST)) {
			JSONObject payPalInfoJson;
			try {
				// A missing PayPalInfo object is caught and yields null, just as in the two
				// getters above.
				payPalInfoJson = resultJSONObject().getJSONObject(
						"PayPalInfo");
				if (payPalInfoJson != null) {
					BeanPayPal beanPayPalInfo = new BeanPayPal();
					beanPayPalInfo.cardNum = payPalInfoJson
							.optString("cardNum");
					beanPayPalInfo.userName = payPalInfoJson
							.optString("userName");
					return beanPayPalInfo;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 修改当前货币类型
	 */
	public boolean updateCurrencyType(int userId, int typeNum) {
		// This reuses the editUserInfo endpoint with an attrValueList holding only currency.
		// Unlike editUserInfo_v2, it names the user explicitly through userId.
		String url = "onehome/userInfo/editUserInfo";
		ApiBaseParams params = new ApiBaseParams();

		try {
			JSONObject json = new JSONObject();
			json.put("currency", typeNum);

			params.put("userId", userId);
			params.put("attrValueList", json);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, true, ApiQueryType.POST)) {
			return true;
		} else {
			return false;
		}
	}
}
