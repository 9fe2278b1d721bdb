/*
 * Wraps the wallet endpoints: balance lookup, withdrawal, the paged bill list and per-date income
 * detail, each posted through runApi. Failures surface as null from the getters and false from
 * withdraw. Successful responses are parsed into BeanWallet and BeanBill objects, except in
 * getBillDetail, which hands back the raw result object.
 */
package me.onehome.app.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.onehome.app.bean.BeanBill;
import me.onehome.app.bean.BeanWallet;
import me.onehome.app.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 钱包相关接口

public class ApiWallet extends ApiBase {

	/**
	 * 
	 * @return 钱包信息
	 */
	public BeanWallet getWalletInfo(int userId, int typeNum) {
		String url = "onehome/wallet/getWalletInfo";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("typeNum", typeNum);
			params.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// wallet stays null when runApi fails. On success the whole result object is parsed into a
		// new BeanWallet.
		BeanWallet wallet = null;
		if (runApi(url, params, true, ApiQueryType.POST)) {
			wallet = new BeanWallet();
			wallet.apiFromJson(resultJSONObject());
		}
		return wallet;
	}

	/**
	 * 提现
	 */
	public boolean withdraw(int userId, int amount, int currency) {
		String url = "onehome/wallet/withdraw";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("userId", userId);
			params.put("amount", amount);
			params.put("currency", currency);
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
	 * @param userId
	 *            用户Id
	 * @param page
	 *            页
	 * @param pageSize
	 *            每页条数
	 */
	public List<BeanBill> getBillList(int userId, int page, int pageSize,
			int typeNum) {
		String url = "onehome/wallet/getBillList";
		ApiBaseParams params = new ApiBaseParams();
		List<BeanBill> list = new ArrayList<BeanBill>();
		try {
			params.put("userId", userId);
			// 设置range
			JSONObject range = new JSONObject();
			// page and pageSize are nested in a range object rather than sent at the top level.
			range.put("page", page);
			range.put("pageSize", pageSize);
			params.put("range", range);
			params.put("typeNum", typeNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, true, ApiQueryType.POST)) {
			// optJSONArray yields null when billList is absent, so the loop is skipped and an
			// empty list is returned. Callers can tell that apart from the null returned on
			// failure.
			JSONArray jsonArray = resultJSONObject().optJSONArray("billList");
			for (int i = 0; jsonArray != null && i <= jsonArray.length() - 1; i++) {
				BeanBill beanBill = new BeanBill();
				beanBill.apiFromJson(jsonArray.optJSONObject(i));
				list.add(beanBill);
			}
		} else {
			return null;
		}
		return list;
	}

	public JSONObject getBillDetail(int userId, Date date, int typeNum) {
		String url = "onehome/wallet/getIncomeDetail";
		ApiBaseParams params = new ApiBaseParams();
		try {
			params.put("userId", userId);
			// The date is formatted by DateUtil.dateToString8 before sending. The response is
			// returned unparsed, so callers read its keys themselves.
			params.put("date", DateUtil.dateToString8(date));
			params.put("typeNum", typeNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (runApi(url, params, true, ApiQueryType.POST)) {
			return resultJSONObject();
		} else {
			return null;
		}
	}

}
