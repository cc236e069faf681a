/*
 * Adapts a list of ShareBean entries into cells, each a TextView showing the entry's name with its
 * icon drawn above the text.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.bean.ShareBean;

import java.util.List;

public class SharemenuAdapter extends BaseAdapter {

    private List<ShareBean> mData;
    private Activity context;

    public SharemenuAdapter(List<ShareBean> data, Activity context) {
        this.mData = data;
        this.context = context;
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
            convertView = context.getLayoutInflater().inflate(R.layout.item_share_menu, parent, false);
        }
        // The item_share_menu layout's root must be a TextView, since the inflated or recycled
        // view is cast directly.
        TextView cell = (TextView) convertView;
        cell.setText(mData.get(position).getName());
        // getIcon is used as a drawable resource id in the top slot; 0 in the other three slots
        // leaves them empty.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, mData.get(position).getIcon(), 0, 0);
        return convertView;
    }
}
