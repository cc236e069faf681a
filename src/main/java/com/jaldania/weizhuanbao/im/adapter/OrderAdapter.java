/*
 * Order list showing title, formatted amount, paid state and time. It edits the caller's own list:
 * a refresh clears it and then appends, and loading more appends.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.bean.OrderBean;

import java.util.ArrayList;

/**
 * 订单列表：标题、金额、支付状态、时间。列表即调用方的 orderBeans，刷新和加载更多都改它本身
 */
public class OrderAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<OrderBean> mData;

    public OrderAdapter(Activity context, ArrayList<OrderBean> data, ListView listView) {
        this.context = context;
        this.mData = data;
    }

    public void refreshState(ArrayList<OrderBean> list) {
        // Clears the caller's list in place and appends the new rows through addMoreData, which
        // also redraws.
        mData.clear();
        addMoreData(list);
    }

    public void addMoreData(ArrayList<OrderBean> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        }
        // Status 1 shows the paid string and any other value the unpaid one. The amount is
        // formatted through the order_amount resource.
        OrderBean order = mData.get(position);
        ((TextView) convertView.findViewById(R.id.order_title)).setText(order.getTitle());
        ((TextView) convertView.findViewById(R.id.order_amount)).setText(
                context.getString(R.string.order_amount, order.getAmount()));
        ((TextView) convertView.findViewById(R.id.order_state)).setText(
                order.getStatus() == 1 ? R.string.order_paid : R.string.order_unpaid);
        ((TextView) convertView.findViewById(R.id.order_time)).setText(order.getTime());
        return convertView;
    }
}
