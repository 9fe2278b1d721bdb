package me.onehome.app.bean;

import org.json.JSONObject;

public class BeanWallet extends BeanBase {

	public int sumAsset;
	public int frozenAsset;

	/**
	 * Null input leaves both amounts unchanged, and a missing amount rounds from NaN to 0.
	 */
	public void apiFromJson(JSONObject resultJsonObj) {

		if (resultJsonObj != null) {
			JSONObject walletInfoJsonObj = resultJsonObj
					.optJSONObject("walletInfo");

			sumAsset = (int) Math.round(walletInfoJsonObj
					.optDouble("sumAsset"));
			frozenAsset = (int) Math.round(walletInfoJsonObj
					.optDouble("frozenAsset"));
		}
	}
}
