package com.jaldania.weizhuanbao.im.task;

import android.os.AsyncTask;

import com.jaldania.weizhuanbao.im.bean.PushOpt;
import com.jaldania.weizhuanbao.im.ui.OptMsgListActivity;

import java.util.ArrayList;
import java.util.Map;

public class OptMsgTask extends AsyncTask<String, Integer, ArrayList<PushOpt>> {
    private OptMsgListActivity context;
    private OnOptMsgListener onOptMsgListener;

    public OptMsgTask(OptMsgListActivity activity) {
        context = activity;
    }

    public void setOnGetCountListener(OnOptMsgListener listener) {
        onOptMsgListener = listener;
    }

    @Override
    protected ArrayList<PushOpt> doInBackground(String... params) {
        return null;
    }

    public interface OnOptMsgListener {
        void onTotalCount(Map<String, Integer> map);
    }
}
