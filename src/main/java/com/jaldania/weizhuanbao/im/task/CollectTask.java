package com.jaldania.weizhuanbao.im.task;

import android.os.AsyncTask;

import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.fragment.CollectFragment;

import java.util.ArrayList;
import java.util.Map;

public class CollectTask extends AsyncTask<String, Void, ArrayList<CollectInfo>> {
    private CollectFragment context;
    private OnLoadingListener mOnLoadingLister;

    public CollectTask(CollectFragment fragment) {
        context = fragment;
    }

    public void setOnLoadingLister(OnLoadingListener lister) {
        mOnLoadingLister = lister;
    }

    @Override
    protected ArrayList<CollectInfo> doInBackground(String... params) {
        return null;
    }

    public interface OnLoadingListener {
        void onLoginEnd(Map<String, Integer> map);
    }
}
