/*
 * Binds a list of BeanBill records to list rows, one inflated lv_item_wallet_bill view per bill,
 * showing the order number, title, check-in and check-out dates, two money amounts with the
 * current currency symbol, and a picture. The adapter keeps the caller's list object itself, so
 * add and clear change that same list and then call notifyDataSetChanged to redraw. Row views are
 * reused through a Holder stored as each view's tag.
 */
package me.onehome.app.activity.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.bean.BeanBill;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ImageLoaderUtil;
import me.onehome.app.util.Utils;

public class WalletBillAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;

    /**
     * The caller's list, held by reference. It may be null, which getCount treats as zero rows,
     * but add and clear need it non-null.
     */
    List<BeanBill> mBillDetailList;

    public WalletBillAdapter(Context context, List<BeanBill> BillDetailList) {
        mContext = context;
        mBillDetailList = BillDetailList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mBillDetailList == null ? 0 : mBillDetailList.size();
    }

    @Override
    public BeanBill getItem(int position) {
        return mBillDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled. A new row is inflated and its Holder looks up the child views once,
        // while a reused convertView brings its Holder back from the tag, so findViewById runs
        // only for new rows.
        Holder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.lv_item_wallet_bill, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        BeanBill item = getItem(position);

        holder.tv_order_no.setText(item.orderNo);
        holder.tv_house_name.setText(item.title);
        holder.tv_house_checkInTime.setText("入住时间 " + DateUtil.dateToString1(item.startDate));
        holder.tv_house_checkOutTime.setText("退房时间 " + DateUtil.dateToString1(item.endDate));

        // The symbol comes from the currency matching Utils.getCurrentCurrencyType and is put in
        // front of the raw allIncome value with no number formatting. The next line does the same
        // for unfreezeAmount in the frozen-money view.
        holder.tv_total_money.setText(Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol + item.allIncome);
        holder.tv_frozen_money.setText(Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol + item.unfreezeAmount);

        ImageLoaderUtil.displayImage(item.loadImage(item.picPn), holder.iv_house_image);

        return convertView;
    }

    public void add(List<BeanBill> newlist) {
        mBillDetailList.addAll(newlist);
        notifyDataSetChanged();
    }

    public void clear() {
        mBillDetailList.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the seven child views of one row so getView can fill them without repeated lookups.
     */
    class Holder {

        TextView tv_order_no;
        TextView tv_house_name;
        TextView tv_house_checkInTime;
        TextView tv_house_checkOutTime;
        TextView tv_total_money;
        TextView tv_frozen_money;
        ImageView iv_house_image;

        Holder(View view) {
            tv_order_no = (TextView) view.findViewById(R.id.tv_order_no);
            tv_house_name = (TextView) view.findViewById(R.id.tv_house_name);
            tv_house_checkInTime = (TextView) view.findViewById(R.id.tv_house_checkInTime);
            tv_house_checkOutTime = (TextView) view.findViewById(R.id.tv_house_checkOutTime);
            tv_total_money = (TextView) view.findViewById(R.id.tv_total_money);
            tv_frozen_money = (TextView) view.findViewById(R.id.tv_frozen_money);
            iv_house_image = (ImageView) view.findViewById(R.id.iv_house_image);
        }
    }
}
