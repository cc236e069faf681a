/*
 * Fetches one page of share-money history over HTTP in the background, parses its JSON into
 * ShareMoney items and gives the list to ShareMoneyActivity. The paging fields from the response
 * are kept on the task. After a successful parse they are sent to OnLoadingListener in a map.
 */
package com.jaldania.weizhuanbao.im.task;

import android.os.AsyncTask;

import com.jaldania.weizhuanbao.im.bean.JSONParser;
import com.jaldania.weizhuanbao.im.bean.ShareMoney;
import com.jaldania.weizhuanbao.im.ui.ShareMoneyActivity;
import com.jaldania.weizhuanbao.im.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShareMoneyTask extends AsyncTask<String, Void, ArrayList<ShareMoney>> {
    private ShareMoneyActivity context;
    int pageSize;
    int start;
    int total;
    int collectNumber;
    int currentpage;

    private OnLoadingListener mOnLoadingLister;

    public ShareMoneyTask(ShareMoneyActivity context) {
        this.context = context;
    }

    public void setOnLoadingLister(OnLoadingListener lister) {
        mOnLoadingLister = lister;
    }

    @Override
    protected ArrayList<ShareMoney> doInBackground(String... params) {
        ArrayList<ShareMoney> list = null;
        try {
            // 获取分享金历史数据
            HttpEntity httpEntity = HttpUtils.getEntity(0, params[0], null);
            String jsonData = EntityUtils.toString(httpEntity);
            JSONObject jsonObject = new JSONObject(jsonData);
            // optInt yields 0 for a missing paging key, whereas a missing data array throws and
            // leaves list null.
            pageSize = jsonObject.optInt("pageSize");
            start = jsonObject.optInt("start");
            total = jsonObject.optInt("total");
            currentpage = jsonObject.optInt("currentPageNum");
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            list = JSONParser.parseShareMoney(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<ShareMoney> list) {
        // The activity is updated before the null check, so it also receives null on failure.
        context.updateListView(list);
        if (null == list) {//加载失败，分页数据不变
            return;
        }
        // collectNUM is the count on this page; for example, 10 items with total 25 give
        // collectNUM 10 and total 25.
        collectNumber = list.size();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("collectNUM", collectNumber);
        map.put("start", start);
        map.put("total", total);
        map.put("pageSize", pageSize);
        map.put("currentpage", currentpage);


        // The listener must be set before a successful load reaches this point.
        mOnLoadingLister.onLoadingEnd(map);
    }

    public interface OnLoadingListener {
        void onLoadingEnd(Map<String, Integer> map);
    }
}
