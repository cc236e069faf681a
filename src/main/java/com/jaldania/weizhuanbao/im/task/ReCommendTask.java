package com.jaldania.weizhuanbao.im.task;

import android.os.AsyncTask;

import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.fragment.CollectFragment;

import java.util.ArrayList;
import java.util.Map;

public class ReCommendTask extends AsyncTask<String, Void, ArrayList<CollectInfo>> {
    private CollectFragment context;
    private OnRecommendListener mOnLoadingLister;

    public ReCommendTask(CollectFragment fragment) {
        context = fragment;
    }

    public void setOnLoadingLister(OnRecommendListener lister) {
        mOnLoadingLister = lister;
    }

    @Override
    protected ArrayList<CollectInfo> doInBackground(String... params) {
        return null;
    }

    public interface OnRecommendListener {
        void onLoginEnd(Map<String, Integer> map);
    }
}
