/*
 * Shows a JSONArray of wallet transactions as list rows, each with a type label, a signed amount
 * and the updatedAt time. The array can come through the constructor or be swapped whole by
 * setData, which also triggers a redraw; until then getCount reports zero. getView reads each
 * row's object back through getItem and reuses row views with a Holder kept in the view tag.
 */
package me.onehome.app.activity.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletBillDetailAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mLayoutInflater;

    JSONArray mBillDetailList;

   	public WalletBillDetailAdapter(Context context){
        mContext=context;
        mLayoutInflater = LayoutInflater.from(context);
   	}

    public WalletBillDetailAdapter(Context context, JSONArray BillDetailList) {
		mContext = context;
        mBillDetailList = BillDetailList;
		mLayoutInflater = LayoutInflater.from(context);
	}

    /**
     * Replaces the array rather than appending, so the list shows only the new data. Passing null
     * empties the list.
     */
    public void setData(JSONArray newlist){
        mBillDetailList=newlist;
        notifyDataSetChanged();
   	}

	@Override
	public int getCount() {
		return mBillDetailList == null ? 0 : mBillDetailList.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject gives null when the entry at this index is not a JSON object.
		return mBillDetailList.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.lv_item_wallet_bill_detail, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
		} else {
            holder = (Holder) convertView.getTag();
		}

        String handleType=null;
        // optDouble gives NaN when amount is absent, and optInt on the next line gives 0 when type
        // is absent, so such a row takes the case 0 branch.
        double handleMoney=getItem(position).optDouble("amount");

        int type=getItem(position).optInt("type");
        // Types 0 and 2 show the amount with a minus sign and type 1 with a plus. Any other type
        // gets the unknown label and an empty amount.
        switch (type){
            case 0:
                handleType = "提现";
                holder.handleMoneyTv.setText("-" + Utils.formatMoneyNumber(handleMoney));
                break;
            case 1:
                handleType = "收入";
                holder.handleMoneyTv.setText("+" + Utils.formatMoneyNumber(handleMoney));
                break;
            case 2:
                handleType = "退款";
                holder.handleMoneyTv.setText("-" + Utils.formatMoneyNumber(handleMoney));
                break;
            default:
                handleType = "未知";
                holder.handleMoneyTv.setText("");
                break;
        }

        holder.handleTypeTv.setText(handleType);
        // The updatedAt string is parsed with strToDate1 and printed again with dateToString9,
        // converting from one date format to the other.
        holder.handleDateTv.setText(DateUtil.dateToString9(DateUtil.strToDate1(getItem(position).optString("updatedAt"))));

		return convertView;
	}

	class Holder {

		TextView handleTypeTv;
		TextView handleDateTv;
        TextView handleMoneyTv;

		Holder(View view) {
            handleTypeTv = (TextView) view.findViewById(R.id.tv_handle_type);
            handleDateTv = (TextView) view.findViewById(R.id.tv_handle_date);
            handleMoneyTv = (TextView) view.findViewById(R.id.tv_handle_money);
		}
	}
}
