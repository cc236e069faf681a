/*
 * Loads a page of recommended shops through CollectTask.load, then marks every item as
 * recommended. Like CollectTask, it reports paging data to its listener and then passes the list
 * to the fragment, in that order.
 */
package com.jaldania.weizhuanbao.im.task;

import android.os.AsyncTask;

import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.fragment.CollectFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 推荐店铺的一页（接在关注列表之后）：监听器先置 isAdd，再由 updateListView 追加
 */
public class ReCommendTask extends AsyncTask<String, Void, ArrayList<CollectInfo>> {
    private CollectFragment context;
    private OnRecommendListener mOnLoadingLister;
    private String type;
    private final Map<String, Integer> map = new HashMap<String, Integer>();

    public ReCommendTask(CollectFragment fragment) {
        context = fragment;
    }

    public void setOnLoadingLister(OnRecommendListener lister) {
        mOnLoadingLister = lister;
    }

    @Override
    protected ArrayList<CollectInfo> doInBackground(String... params) {
        type = params[1];
        // Reuses CollectTask's parser and paging map, then flags each returned item as
        // recommended.
        ArrayList<CollectInfo> list = CollectTask.load(params[0], map);
        if (list != null) {
            for (CollectInfo info : list) {
                info.setRecommend(true);
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<CollectInfo> list) {
        if (list != null && mOnLoadingLister != null) {
            mOnLoadingLister.onLoadingEnd(map);
        }
        // Also called with null when loading fails.
        context.updateListView(list, type);
    }

    public interface OnRecommendListener {
        void onLoadingEnd(Map<String, Integer> map);
    }
}
