/*
 * Shows one tab of the user's orders in a pull-to-refresh list that loads in pages; the title
 * argument decides which tab. Each fetch is an OrderListTask that sends the user id, order status,
 * page and page size by GET, keeps the paging numbers from the reply and parses its data array
 * into OrderBeans for updateListView. The first non-empty result builds the adapter. A pull from
 * the top resets to page one and replaces the rows, while a pull from the bottom requests the next
 * page and appends it. The isFirstUpdateMAll, isRefresh and isAdd flags are shared by the
 * listener, the task and updateListView, and they decide which kind of update a result receives.
 */
package com.jaldania.weizhuanbao.im.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.adapter.OrderAdapter;
import com.jaldania.weizhuanbao.im.bean.JSONParser;
import com.jaldania.weizhuanbao.im.bean.OrderBean;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshBase;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CommonUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.HttpClient;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;
import com.jaldania.weizhuanbao.im.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String BUNDLE_TITLE = "title";
    private String mTitle;
    private OrderListTask orderTask;
    private ListView listView;
    private PullToRefreshListView pullListView;
    private OrderAdapter orderAdapter;
    /**
     * isAdd marks a pending next-page request; isRefresh marks a pending reload from the top.
     */
    private boolean isAdd = false, isRefresh = false;
    /**
     * Stays true until a non-empty result builds the adapter, so every earlier result is treated
     * as the first load.
     */
    private boolean isFirstUpdateMAll = false;
    private String title;
    private String urTx;
    /**
     * Both values are overwritten by the server's reply after each fetch.
     */
    private int pageSize = 20, mCurrentPage = 1;
    /**
     * Allows one more page request once the local count test says the data is nearly all loaded.
     */
    private boolean hasOtherData = true;
    /**
     * The list from the first load; onItemClick reads each row's address from it.
     */
    private ArrayList<OrderBean> orderBeans;
    private int total;
    /**
     * Status codes sent in the request: 0 for incomplete orders, 1 for completed orders, 2 for all
     * orders.
     */
    private final int ALL_ORDER = 2, ORDER_IMCOMPLETE = 0, ORDER_COMPLETE = 1;
    /**
     * The adapter's row count at the most recent next-page request.
     */
    private int currentCunt = 0;
    private int orderStatus = ORDER_IMCOMPLETE;

    public OrderListFragment() {
    }

    /**
     * The title is stored in the arguments so that onActivityCreated can read it back.
     */
    public static OrderListFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);

        OrderListFragment simpleFragment = new OrderListFragment();
        simpleFragment.setArguments(bundle);
        return simpleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        pullListView = (PullToRefreshListView) view.findViewById(R.id.list_order_refresh);
        pullListView.setPullToRefreshEnabled(true);
        pullListView.setMode(PullToRefreshBase.MODE_BOTH);
        pullListView.setLastRefrshTime(TimeUtils.getTimeDisplay(System.currentTimeMillis()));
        pullListView.setOnRefreshListener(refreshlistener);
        listView = pullListView.getRefreshableView();
        listView.setSelector(R.drawable.transparent);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString(BUNDLE_TITLE);
        }
        // "全部" maps to 2, "已支付" maps to 1, and any other title maps to 0.
        if (mTitle.equals("全部")) {
            orderStatus = ALL_ORDER;
        } else if (mTitle.equals("已支付")) {
            orderStatus = ORDER_COMPLETE;
        } else {
            orderStatus = ORDER_IMCOMPLETE;
        }

        orderTask = new OrderListTask();
        String url = "http://203.0.113.10:8085/itver/order/query";
        orderTask.execute(url);

        // This is set after execute, yet it still comes before the result, because onPostExecute
        // runs on the main thread only after this method returns.
        isFirstUpdateMAll = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        title = "订单列表";
        // List positions run one ahead of the list's indexes, so position 1 opens the first order.
        urTx = orderBeans.get(position - 1).getUrl();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("title", title);
        hashMap.put("urTx", urTx);
        IntentUtils.intoOrderDetailWebViewActivity(getActivity(), hashMap);
    }

    private PullToRefreshBase.OnRefreshListener refreshlistener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (CommonUtils.isNetworkConnected()) {
                if (pullListView.hasPullFromTop()) {
                    // A pull from the top goes back to page one with 20 rows and allows paging
                    // again.
                    mCurrentPage = 1;
                    pageSize = 20;
                    hasOtherData = true;
                    reFreshData();
                } else {
                    // A pull from the bottom requests the next page.
                    isRefresh = false;
                    loadData();
                }
            } else {
                pullListView.onRefreshComplete();
                // When offline, the spinner is stopped and no request is sent.
                IntentUtils.displayMsg(getString(R.string.internet_message));
            }
        }
    };

    private void reFreshData() {
        String url = "http://203.0.113.10:8085/itver/order/query";
        if (orderTask != null) {
            orderTask.cancel(true);
        }
        orderTask = new OrderListTask();
        orderTask.execute(url);
        // Before any list exists, a pull from the top stays a first load instead of a refresh.
        if (!isFirstUpdateMAll) {
            isRefresh = true;
        }
    }

    private void loadData() {
        isAdd = true;
        // With no adapter there is nothing to page, so the spinner is simply stopped.
        if (orderAdapter == null) {//第一次加载失败，还没有列表
            pullListView.onRefreshComplete();
        } else if (orderTask != null && orderAdapter.getCount() > 0) {
            currentCunt = orderAdapter.getCount();
            // For example, with 20 rows and a total of 55, 40 is less than 55, so the next page is
            // fetched; with 40 rows, 60 is not less than 55, so one last page is fetched if
            // hasOtherData allows, and after that a further pull shows the done message.
            if (currentCunt + 20 < total) {
                mCurrentPage++;
                String Lurl = "http://203.0.113.10:8085/itver/order/query";
                if (orderTask != null) {
                    orderTask.cancel(true);
                }
                orderTask = new OrderListTask();
                orderTask.execute(Lurl);
                isRefresh = false;
            } else if (hasOtherData) {
                mCurrentPage++;
                String Lurl = "http://203.0.113.10:8085/itver/order/query";
                if (orderTask != null) {
                    orderTask.cancel(true);
                }
                orderTask = new OrderListTask();
                orderTask.execute(Lurl);
                isRefresh = false;
                hasOtherData = false;
            } else {
                CommonIntentUtils.displayMsg("数据加载完毕！");
                pullListView.onRefreshComplete();
            }
        }
    }

    class OrderListTask extends AsyncTask<String, Void, ArrayList<OrderBean>> {

        @Override
        protected ArrayList<OrderBean> doInBackground(String... params) {
            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // The params value is a JSON string built by hand from the phone and the numeric
                // status.
                hashMap.put("params", "{\"userId\":\"" + Config.getUserPhone() + "\",\"status\":" + orderStatus + "}");
                hashMap.put("current", "" + mCurrentPage);
                hashMap.put("size", "" + pageSize);
                String json = HttpClient.callAPIByGet(params[0], hashMap);
                JSONObject obj = new JSONObject(json);
                // optInt gives 0 for any missing key, so a reply without paging fields sets these
                // fields to 0.
                pageSize = obj.optInt("pageSize");
                total = obj.optInt("total");
                mCurrentPage = obj.optInt("currentPageNum");
                // For example, with currentCunt 40 and a total of 55, 60 is greater than 55, so
                // paging is marked finished; on the first load currentCunt is 0, so a total under
                // 20 ends paging.
                if (currentCunt + 20 > total) {
                    hasOtherData = false;
                }

                // A reply without a "data" array throws, lands in the catch block and returns
                // null.
                JSONArray ary = obj.getJSONArray("data");
                return JSONParser.parseOrder(ary);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<OrderBean> orderBeans) {
            // Runs on the main thread, so updateListView can touch the views.
            updateListView(orderBeans);
        }
    }

    public void updateListView(ArrayList<OrderBean> orderBeans) {
        // Null means the request or its parsing failed.
        if (orderBeans == null) {
            pullListView.onRefreshComplete();
            CommonIntentUtils.displayMsg(getString(R.string.internet_message));
        } else {
            if (isFirstUpdateMAll) {
                if (orderBeans != null) {
                    this.orderBeans = orderBeans;
                    // An empty first result hides the list and leaves isFirstUpdateMAll true, so
                    // the next result is again treated as the first load.
                    if (orderBeans.size() <= 0) {
                        pullListView.setVisibility(View.GONE);
                    } else {
                        // If the fragment is detached, no adapter is built and the first-load
                        // state stays as it is.
                        if (getActivity() != null) {
                            isFirstUpdateMAll = false;
                            pullListView.setVisibility(View.VISIBLE);
                            pullListView.onRefreshComplete();
                            orderAdapter = new OrderAdapter(getActivity(), orderBeans, listView);
                            listView.setAdapter(orderAdapter);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                if (isRefresh) {
                    listView.setVisibility(View.VISIBLE);
                    pullListView.onRefreshComplete();
                    isRefresh = false;
                    // An empty refresh leaves the current rows as they are.
                    if (orderBeans.size() != 0) {
                        orderAdapter.refreshState(orderBeans);
                    }
                } else if (isAdd) {
                    pullListView.onRefreshComplete();
                    isFirstUpdateMAll = false;
                    isAdd = false;
                    // A next-page result is appended to the rows already in the adapter.
                    orderAdapter.addMoreData(orderBeans);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any pending fetch when the fragment stops.
        if (orderTask != null) {
            orderTask.cancel(true);
        }
    }

}
