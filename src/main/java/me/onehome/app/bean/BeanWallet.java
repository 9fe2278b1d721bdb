package me.onehome.app.bean;

import org.json.JSONObject;

public class BeanWallet extends BeanBase {

	public int sumAsset;
	public int frozenAsset;

	/**
	 * Null input or no walletInfo object leaves both amounts unchanged, and a missing amount rounds
	 * from NaN to 0.
	 */
	public void apiFromJson(JSONObject resultJsonObj) {

		if (resultJsonObj != null && resultJsonObj.optJSONObject("walletInfo") != null) {
			JSONObject walletInfoJsonObj = resultJsonObj
					.optJSONObject("walletInfo");

			sumAsset = (int) Math.round(walletInfoJsonObj
					.optDouble("sumAsset"));
			frozenAsset = (int) Math.round(walletInfoJsonObj
					.optDouble("frozenAsset"));
		}
	}
}
