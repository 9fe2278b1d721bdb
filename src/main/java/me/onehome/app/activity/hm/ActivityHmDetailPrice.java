/*
 * Shows a house's currency, nightly price, 7- and 30-day discounts and deposit, and, when the
 * editable extra is true, lets the owner change them. Edits go only into the in-memory houseExtra;
 * the nightly price is checked against currency-based limits both when it is entered and again on
 * tv_ok. On tv_ok only the currency is sent to the server, and the whole edited houseExtra is
 * returned to the caller under "houseExtra". In read-only mode the currency and price rows and the
 * edit arrows are hidden, and amounts are shown with the currency symbol instead of as bare
 * numbers.
 */
package me.onehome.app.activity.hm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.ActivityShareEditPrice;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.bean.BeanExchangeRate;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.LogUtil;
import me.onehome.app.util.ToastUtil;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hm_detail_price)
public class ActivityHmDetailPrice extends ActivityBase {//房东-房源-编辑-其它费用页面

	@ViewById TextView tv_bar_title;
	@ViewById TextView tv_ok;
	
	@ViewById TextView tv_currency_unit;
	@ViewById TextView tv_price_day_rent;
	@ViewById TextView tv_discount_7day;
	@ViewById TextView tv_discount_30day;
	@ViewById TextView tv_fee_deposit;
	
	@ViewById LinearLayout ll_currency_unit;
	@ViewById LinearLayout ll_price_day_rent;
	
	@ViewById ImageView iv_currency_unit_arrow;
	@ViewById ImageView iv_price_day_rent_arrow;
	@ViewById ImageView iv_discount_30day_arrow;
	@ViewById ImageView iv_discount_7day_arrow;
	@ViewById ImageView iv_fee_deposit_arrow;
	
	@ViewById ImageView iv_divider_line1;
	@ViewById ImageView iv_divider_line2;
	
	
	@Extra	boolean editable;//是否可改变
	@Extra BeanHouseV2 houseExtra;
	Dialog mLoadingDialog;
	public static final double rate = 6.0;
	List<BeanExchangeRate> currencyList;
	Dialog currencyDialog;
	/**
	 * Currency used for the price limits, the symbol prefix and the type passed to the price
	 * editor; the currency dialog replaces it.
	 */
	BeanExchangeRate beanExchangeRate;
	@Click void backtrack() {
		finish();
	}
	
	@AfterViews void init() {
		mLoadingDialog = DialogFactory.createLoadingDialog(this, false, false);
		if(!editable) {
			tv_bar_title.setText("额外费用");
			tv_ok.setVisibility(View.GONE);
			iv_currency_unit_arrow.setVisibility(View.GONE);
			iv_price_day_rent_arrow.setVisibility(View.GONE);
			iv_discount_30day_arrow.setVisibility(View.GONE);
			iv_discount_7day_arrow.setVisibility(View.GONE);
			iv_fee_deposit_arrow.setVisibility(View.GONE);
			ll_currency_unit.setVisibility(View.GONE);
			ll_price_day_rent.setVisibility(View.GONE);
			
			iv_divider_line1.setVisibility(View.GONE);
			iv_divider_line2.setVisibility(View.GONE);
		}
		// Resolved from the stored currency number, while the unit label below reads houseExtra's
		// own rate object; the dialog keeps both in step.
		beanExchangeRate=Utils.getCurrencyByTypeNum(houseExtra.currency);
		tv_currency_unit.setText(houseExtra.beanExchangeRate.type);//货币单位
		if(editable) {
			tv_price_day_rent.setText(houseExtra.pricePerNight + "");
		}else{
			tv_price_day_rent.setText(beanExchangeRate.symbol + houseExtra.pricePerNight);
		}
		
		// A discount is stored as a fraction strictly between 0 and 1. The display index is that
		// fraction times 100, rounded, so 0.85 gives entry 85. The values 0, 1 and above show no
		// discount.
		if(houseExtra.discount7day>0&&houseExtra.discount7day<1) tv_discount_7day.setText(getResources().getStringArray(R.array.std_array_percent_dt)[(int)Math.round(houseExtra.discount7day * 100)]);
		else tv_discount_7day.setText("无折扣");
		if(houseExtra.discount30day>0&&houseExtra.discount30day<1) tv_discount_30day.setText(getResources().getStringArray(R.array.std_array_percent_dt)[(int)Math.round(houseExtra.discount30day * 100)]);
		else tv_discount_30day.setText("无折扣");
		if(editable) {
			// The deposit is shown truncated to a whole number, so 299.9 displays as 299.
			tv_fee_deposit.setText("" + (int)houseExtra.priceDeposit);
		}else{
			tv_fee_deposit.setText(beanExchangeRate.symbol + (int)houseExtra.priceDeposit);
		}
	}
	
	
	@Click void tv_ok() {//完成修改租金

		// Limits are converted for the selected currency and truncated to int; the price is
		// checked again here because the currency may have changed after the price was accepted.
		int mostPrice = (int) Utils.conversionCurrencyForMax(beanExchangeRate);
		int leastPrice = (int) Utils.conversionCurrencyForMin(beanExchangeRate);
			if (houseExtra.pricePerNight < leastPrice) {
				ToastUtil.showShort(this, "最低不能小于" + leastPrice);
				return;
			}
			if (houseExtra.pricePerNight > mostPrice) {
				ToastUtil.showShort(this, "最高不能大于" + mostPrice);
				return;
			}		
		
		mLoadingDialog.show();
		setHouseCurrency(houseExtra.currency);
	}
	@Background void setHouseCurrency(int currency){		
		ApiHouse apiHouse=new ApiHouse(ApiHouse.DataTypeUnknow);
		// setCurrencyRet runs after the call whatever it returns, so the screen always closes with
		// RESULT_OK.
		apiHouse.setHouseCurrency(houseExtra._id, currency);
		setCurrencyRet();
	}
	@UiThread void setCurrencyRet(){
		mLoadingDialog.dismiss();
		Intent intent=new Intent();
		// The caller receives the whole edited object, including price, discounts and deposit,
		// which this screen does not send itself.
		intent.putExtra("houseExtra", houseExtra);
		setResult(RESULT_OK,intent);
		finish();
		
	}
	

	@Click void ll_currency_unit() {// 多种货币点击//修改货币
		if(!editable) {
			return;
		}
		mLoadingDialog.show();
		updateCurrencyList();
	}
	
	@Click void ll_price_day_rent() {//租金点击
		if(!editable) {
			return;
		}
		LogUtil.v("ActivityHmDetailPrice", "ll_price_day_rent", "houseExtra.pricePerNight = " + houseExtra.pricePerNight);
		// Request code 101 routes the edited value to onPricePerNightResult.
		ActivityShareEditPrice.startShareEditPrice(this, 101, beanExchangeRate.type, houseExtra.pricePerNight, "每晚价格");
	}
	@OnActivityResult(101) protected void onPricePerNightResult(int resultCode, @OnActivityResult.Extra double price) {
		if(resultCode == RESULT_OK) {
			int min = (int) Utils.conversionCurrencyForMin(beanExchangeRate);
			int max = (int) Utils.conversionCurrencyForMax(beanExchangeRate);
			// A value outside the limits only raises a toast; the previous price stays in
			// houseExtra and on screen.
			if(price < min) {
				ToastUtil.showShort(this, "最低不能小于"+min);
			} else if(price > max) {
				ToastUtil.showShort(this, "最高不能大于"+max);
			} else {
				// The price is stored truncated, so 120.7 becomes 120.
				houseExtra.pricePerNight = (int) price;
				tv_price_day_rent.setText("" + houseExtra.pricePerNight);
			}
		}
	}
	
	
	@Click void ll_discount_7day() {//7日折扣点击
		if(!editable) {
			return;
		}
		DialogFactory.createDialog(this, R.array.std_array_percent_dt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog lists std_array_percent_dt, and the same index in std_array_percent
				// is parsed as an integer and divided by 100.0, so an entry of 85 is stored as
				// 0.85. Both arrays must stay in the same order and length, and a non-integer
				// entry makes Integer.valueOf throw.
				houseExtra.discount7day = Integer.valueOf(getResources().getStringArray(R.array.std_array_percent)[which]) / 100.0;
				tv_discount_7day.setText(getResources().getStringArray(R.array.std_array_percent_dt)[which]);
			}
		}).show();
	}
	
	@Click void ll_discount_30day() {//30日折扣点击
		if(!editable) {
			return;
		}
		DialogFactory.createDialog(this, R.array.std_array_percent_dt, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				houseExtra.discount30day = Integer.valueOf(getResources().getStringArray(R.array.std_array_percent)[which]) / 100.0;
				tv_discount_30day.setText(getResources().getStringArray(R.array.std_array_percent_dt)[which]);
			}
		}).show();
	}
	
	@Click void ll_fee_deposit() {//押金点击
		if(!editable) {
			return;
		}
		// Request code 103 routes the edited value to onPriceDepositResult.
		ActivityShareEditPrice.startShareEditPrice(this, 103, beanExchangeRate.type, houseExtra.priceDeposit, "押金");//房源的 押金
	}
	@OnActivityResult(103) protected void onPriceDepositResult(int resultCode, @OnActivityResult.Extra double price) {
		if(resultCode == RESULT_OK) {
			// Unlike the nightly price, the deposit has no range check and keeps its fractional
			// part; only the display is truncated.
			houseExtra.priceDeposit = price;
			tv_fee_deposit.setText("" + (int)houseExtra.priceDeposit);
		}
	}
	
	
	@Background void updateCurrencyList() {//更新货币列表
		ApiHouse apiHouse=new ApiHouse(ApiHouse.DataTypeBeanExchangeRateList);
		String currencyListJsonStr=apiHouse.getAllCurrencyJsonStr();
		// An empty response leaves the saved list untouched, so showCurrencyList falls back to the
		// list stored earlier.
		if(!TextUtils.isEmpty(currencyListJsonStr))
			Utils.saveCurrencyList(currencyListJsonStr);
		showCurrencyList();
	}
	@UiThread void showCurrencyList() {
		mLoadingDialog.dismiss();
		currencyList = Utils.getCurrencyList();
		// The dialog is built only once, from the list at that moment; later opens reuse it while
		// currencyList is refreshed, and the click handler indexes that refreshed list.
		if(currencyDialog == null) {
			currencyDialog = DialogFactory.createCurrencyDialog(this, currencyList, getCurrencyDialogOnClickListener());
		}
		currencyDialog.show();
	}
	protected DialogInterface.OnClickListener getCurrencyDialogOnClickListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Updates the local rate, used for limits and symbols, houseExtra.beanExchangeRate
				// and houseExtra.currency, which tv_ok and the caller's save send.
				if(currencyList != null && currencyList.size() > 0) {
					beanExchangeRate = currencyList.get(which);
					tv_currency_unit.setText(beanExchangeRate.type);
					houseExtra.beanExchangeRate=beanExchangeRate;
					houseExtra.currency=beanExchangeRate.typeNum;
				}
			}
		};
	}
}
