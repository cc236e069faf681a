/*
 * Reads one page of like and comment messages, plus their total count, from the local database on
 * a background thread. On the main thread it reports the page size and total to the listener, then
 * hands the list to OptMsgListActivity.
 */
package com.jaldania.weizhuanbao.im.task;

import android.database.SQLException;
import android.os.AsyncTask;

import com.jaldania.weizhuanbao.im.bean.PushOpt;
import com.jaldania.weizhuanbao.im.manager.OptMsgManager;
import com.jaldania.weizhuanbao.im.ui.OptMsgListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 从本地数据库读取一页赞和评论消息：execute(userPhone, limit, offset)
 */
public class OptMsgTask extends AsyncTask<String, Integer, ArrayList<PushOpt>> {
    private OptMsgListActivity context;
    private OnOptMsgListener onOptMsgListener;
    /**
     * Written in doInBackground and read in onPostExecute.
     */
    private int total;

    public OptMsgTask(OptMsgListActivity activity) {
        context = activity;
    }

    public void setOnGetCountListener(OnOptMsgListener listener) {
        onOptMsgListener = listener;
    }

    @Override
    protected ArrayList<PushOpt> doInBackground(String... params) {
        try {
            // A SQLException from either query gives null, which skips the listener.
            total = OptMsgManager.queryOptMsgCount(params[0], false);
            return OptMsgManager.queryOptMsg(params[0], params[1], params[2]);
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<PushOpt> list) {
        // 先回调条数：加载更多时 activity 用本页的 size 定位
        if (list != null) {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("size", list.size());
            map.put("total", total);
            // The listener must be set before execute whenever a list comes back. The map carries
            // this page's size and the total count.
            onOptMsgListener.onTotalCount(map);
        }
        context.updateListView(list);
    }

    public interface OnOptMsgListener {
        void onTotalCount(Map<String, Integer> map);
    }
}
