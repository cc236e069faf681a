/*
 * Shows a banner with the number of unread likes and comments for the current user. The count is
 * refreshed on resume, when the fragment is shown again, and when either of two broadcasts
 * arrives. Each refresh queries the database on a BgThread, and the result reaches the main thread
 * through MainHandler, which updates optCount, the text and the banner visibility. The receiver is
 * registered in onViewCreated and unregistered in onDestroyView, so these two must stay paired.
 */
package com.jaldania.weizhuanbao.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.manager.OptMsgManager;
import com.jaldania.weizhuanbao.im.ui.BaseMainHandler;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;

/**
 * 动态：未读的赞和评论提醒，点击进入消息列表
 */
public class PublicStateFragment extends BaseFragment implements View.OnClickListener {

    private View remindFrame;
    private TextView remindText;
    /**
     * Last count delivered by the handler. onClick passes it on, so it can lag behind a query that
     * is still running.
     */
    private int optCount;
    private BroadcastReceiver remindReceiver;
    private BaseMainHandler<PublicStateFragment> mHandler = new MainHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_public_state, container, false);
        remindFrame = view.findViewById(R.id.public_state_remind_frame);
        remindFrame.setOnClickListener(this);
        remindText = (TextView) view.findViewById(R.id.public_state_remind_text);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        remindReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recount();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldania.weizhuanbao.UPDATE_PUBLIC_STATE_REMIND_FRAME");
        // 消息列表打开后置为已读
        filter.addAction("com.jaldania.weizhuanbao.UPTATE_BOTTOM_MENU_MSG_SHOW_COUNT_2");
        // Registered on the activity, so the same instance must be unregistered in onDestroyView,
        // once per view lifetime.
        getActivity().registerReceiver(remindReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        recount();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a change to shown triggers a recount. Hiding the fragment keeps the last count on
        // screen.
        if (!hidden) {
            recount();
        }
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(remindReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        IntentUtils.intoOptMsgListActivity(getActivity(), optCount);
    }

    /** 从数据库统计未读的赞和评论 */
    private void recount() {
        new BgThread() {
            @Override
            public void doTask() {
                Message msg = mHandler.obtainMessage();
                // The count travels in arg1, so the message needs no object. Passing true limits
                // the count to rows with opt_read = 0.
                msg.arg1 = OptMsgManager.queryOptMsgCount(Config.getUserPhone(), true);
                msg.sendToTarget();
            }
        }.start();
    }

    static class MainHandler extends BaseMainHandler<PublicStateFragment> {

        MainHandler(PublicStateFragment fragment) {
            super(fragment);
        }

        @Override
        public void doMainTask(PublicStateFragment fragment, Message msg) {
            // Saves the count for onClick, then shows the banner only when the count is above
            // zero. For example, 3 shows the frame with opt_new_msg formatted with 3, and 0 hides
            // it.
            fragment.optCount = msg.arg1;
            fragment.remindText.setText(fragment.remindText.getContext().getString(R.string.opt_new_msg, msg.arg1));
            fragment.remindFrame.setVisibility(msg.arg1 > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
