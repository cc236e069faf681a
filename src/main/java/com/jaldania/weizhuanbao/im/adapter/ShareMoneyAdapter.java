/*
 * Lists share items, each with a title, a second line (the time here, overridable through subText)
 * and a share button. Tapping the button fetches share details on a new BgThread, then posts the
 * result to mHandler. mHandler either shows the network message or broadcasts SHARE_MONEY carrying
 * the ShareInfo. The list is the caller's own until refreshState replaces it, and stopWorkThread
 * drops results not yet handled.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.bean.ShareInfo;
import com.jaldania.weizhuanbao.im.bean.ShareMoney;
import com.jaldania.weizhuanbao.im.service.ContactsService;
import com.jaldania.weizhuanbao.im.ui.BaseMainHandler;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 今日分享赚钱列表：标题、时间、分享按钮（取笔记的分享信息，广播 SHARE_MONEY 打开分享面板）。
 * 列表即调用方的 shareMoneys：加载更多加在它本身，刷新换成调用方的新列表
 */
public class ShareMoneyAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<ShareMoney> mData;

    private BaseMainHandler<Activity> mHandler;

    public ShareMoneyAdapter(Activity context, ArrayList<ShareMoney> data, ListView listView) {
        this.context = context;
        this.mData = data;
        // Receives the message posted from a tap's thread; msg.obj is the ShareInfo, or null when
        // the fetch failed or returned nothing.
        mHandler = new BaseMainHandler<Activity>(context) {
            @Override
            public void doMainTask(Activity activity, Message msg) {
                if (msg.obj == null) {
                    CommonIntentUtils.displayMsg(activity.getString(R.string.internet_message));
                    return;
                }
                Bundle bundle = new Bundle();
                // Stored under the key shareNote for whoever receives SHARE_MONEY.
                bundle.putSerializable("shareNote", (ShareInfo) msg.obj);
                activity.sendBroadcast(new Intent("com.jaldania.weizhuanbao.SHARE_MONEY").putExtras(bundle));
            }
        };
    }

    public void clearAllData() {
        // Clears the caller's list itself, since mData is that same object.
        mData.clear();
        notifyDataSetChanged();
    }

    public void refreshState(ArrayList<ShareMoney> list) {
        mData = list;
        notifyDataSetChanged();
    }

    public void addMoreData(ArrayList<ShareMoney> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /** 页面关闭后不再打开分享面板 */
    public void stopWorkThread() {
        // Removes results already posted but not yet handled, so no broadcast follows from them.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Second-line text; ShareMoney2Adapter overrides it to show the issue.
     */
    protected String subText(ShareMoney note) {
        return note.getTime();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_money, parent, false);
        }
        // final so the click listener, set anew on every bind, captures this row's note even when
        // the view is recycled.
        final ShareMoney note = mData.get(position);
        ((TextView) convertView.findViewById(R.id.share_money_title)).setText(note.getTitle());
        ((TextView) convertView.findViewById(R.id.share_money_time)).setText(subText(note));
        convertView.findViewById(R.id.share_money_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BgThread() {
                    @Override
                    public void doTask() {
                        ShareInfo info = null;
                        try {
                            // The note url is URL-encoded before the request; a null url or any
                            // failure lands in the catch and leaves info null.
                            info = ContactsService.getShareLinKInfo(URLEncoder.encode(note.getUrl(), "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each tap runs its own thread and posts one message, so repeated taps
                        // give repeated broadcasts.
                        mHandler.obtainMessage(0, info).sendToTarget();
                    }
                }.start();
            }
        });
        return convertView;
    }
}
