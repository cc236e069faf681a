/*
 * Loads one page of followed or searched shops off the main thread. doInBackground reads the url
 * and type, and the shared load method fills a paging map while it parses the list. onPostExecute
 * then gives the map to the optional listener and passes the list and type to the fragment. load
 * is package-visible and static so ReCommendTask can reuse it.
 */
package com.jaldania.weizhuanbao.im.task;

import android.os.AsyncTask;

import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.bean.JSONParser;
import com.jaldania.weizhuanbao.im.fragment.CollectFragment;
import com.jaldania.weizhuanbao.im.utils.HttpClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 关注列表/搜索结果的一页：params 为 url 和类型（TYPE_COLLECT 或 TYPE_SEARCH），
 * 结果交给 CollectFragment.updateListView，分页信息交给监听器
 */
public class CollectTask extends AsyncTask<String, Void, ArrayList<CollectInfo>> {
    private CollectFragment context;
    private OnLoadingListener mOnLoadingLister;
    private String type;
    /**
     * Filled by load on the background thread and read in onPostExecute. Its keys are start,
     * total, pageSize, currentpage and collectNUM.
     */
    private final Map<String, Integer> map = new HashMap<String, Integer>();

    public CollectTask(CollectFragment fragment) {
        context = fragment;
    }

    public void setOnLoadingLister(OnLoadingListener lister) {
        mOnLoadingLister = lister;
    }

    @Override
    protected ArrayList<CollectInfo> doInBackground(String... params) {
        type = params[1];
        return load(params[0], map);
    }

    @Override
    protected void onPostExecute(ArrayList<CollectInfo> list) {
        // The listener gets paging data only on success, while updateListView is called even when
        // list is null.
        if (list != null && mOnLoadingLister != null) {
            mOnLoadingLister.onLoadingEnd(map);
        }
        context.updateListView(list, type);
    }

    /** GET 分页结果 {pageSize,start,total,currentPageNum,data}，分页信息写入 map；失败返回 null */
    static ArrayList<CollectInfo> load(String url, Map<String, Integer> map) {
        try {
            // All getInt calls run after the list is parsed, so a missing paging field drops the
            // whole page and returns null. collectNUM is this page's item count, for example 7 on
            // a short last page.
            JSONObject obj = new JSONObject(HttpClient.callAPIByGet(url, null));
            ArrayList<CollectInfo> list = JSONParser.parseCollectInfo(obj.getJSONArray("data"));
            map.put("start", obj.getInt("start"));
            map.put("total", obj.getInt("total"));
            map.put("pageSize", obj.getInt("pageSize"));
            map.put("currentpage", obj.getInt("currentPageNum"));
            map.put("collectNUM", list.size());
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface OnLoadingListener {
        void onLoadingEnd(Map<String, Integer> map);
    }
}
