/*
 * Loads the user's collected shops from the local database in the background and hands them to
 * SelectMallActivity. params[1] picks the query: either a search by compid, or an ascending page
 * of shops together with the total shop count. The result always goes to the activity's list view.
 * Only the collect type also reports the total and the page size to the listener, which the caller
 * sets beforehand.
 */
package com.jaldania.weizhuanbao.im.task;

import android.os.AsyncTask;

import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.manager.ShopManager;
import com.jaldania.weizhuanbao.im.ui.SelectMallActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述:<br>
 * 店员服务项目--获取收藏夹的店铺，通过异步任务来实现，在不同的请求类型调用不同的数据库查询方法，
 * doInBackground()读取本地数据库 ，then return Collect<br>
 */
public class ClerkNoteCollectTask extends AsyncTask<String, Integer, ArrayList<CollectInfo>> {
    private SelectMallActivity context;
    int current, pageSize, start;
    int total, size;
    private String userPhone, limitStr, offsetStr, compid;
    private String TPYE = null;

    private ArrayList<CollectInfo> collect;

    private String chatFromId;

    private OnGetCountListener mOnGetCountListener;

    public ClerkNoteCollectTask(SelectMallActivity activity) {
        context = activity;

    }

    public void setOnGetCountListener(OnGetCountListener lister) {
        mOnGetCountListener = lister;
    }

    //local database execute
    @Override
    protected ArrayList<CollectInfo> doInBackground(String... params) {

        // Stays null when a query throws, so the activity then receives null.
        ArrayList<CollectInfo> collect = null;
        TPYE = params[1];
        userPhone = params[0];
        limitStr = params[2];
        offsetStr = params[3];
        // params[4] is read only for a search, so other calls may pass just four values.
        if ("TYPE_SEARCH".equals(TPYE)) {
            compid = params[4];
        }
        try {
            if (params[1].equals("TYPE_SEARCH")) {
                this.collect = ShopManager.queryShopByType(userPhone, compid);

                collect = this.collect;
            } else {
                TPYE = params[1];
                // Every type other than search takes this branch, so total is filled only here and
                // stays 0 for a search.
                total = ShopManager.queryShopCount(userPhone);
                this.collect = ShopManager.queryShopByType(userPhone, limitStr, offsetStr, "ASC");
                collect = this.collect;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return collect;
    }

    @Override
    protected void onPostExecute(ArrayList<CollectInfo> list) {
        // A failed query counts as size 0 in the reported map.
        size = null == list ? 0 : list.size();
        context.updateListView(list, TPYE);
        // Only the collect type reports counts; for example, 23 saved shops loaded as a page of 10
        // give total 23 and size 10.
        if ("TYPE_COLLECT".equals(TPYE)) {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("total", total);
            map.put("size", size);
            mOnGetCountListener.onTotalCount(map);
        }

    }

    public interface OnGetCountListener {
        void onTotalCount(Map<String, Integer> map);
    }
}
