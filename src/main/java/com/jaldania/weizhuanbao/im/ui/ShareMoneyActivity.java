/*
 * Shows two paged lists of share items, one per radio tab, each inside its own pull-to-refresh
 * list, and opens a bottom share dialog for an item. Every load path (initData, reFreshData,
 * loadData, onRestart) cancels the task held in shareMoneyTask and starts a new one against the
 * query for whichever list is visible. The task passes its paging counters back through
 * mOnLoadingListener, and updateListView takes each result list. updateListView then reads the
 * first-load, refresh and add flags to decide whether to build an adapter, replace the rows or
 * append to them. The visibility of refreshListView is the one switch every method uses to tell
 * the tabs apart. A broadcast carrying a ShareInfo, or a call to showShareInfo, opens the share
 * dialog, whose grid hands the item to ShareSocialManager.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.adapter.ShareMoney2Adapter;
import com.jaldania.weizhuanbao.im.adapter.ShareMoneyAdapter;
import com.jaldania.weizhuanbao.im.adapter.SharemenuAdapter;
import com.jaldania.weizhuanbao.im.bean.ClerkInfo;
import com.jaldania.weizhuanbao.im.bean.ShareBean;
import com.jaldania.weizhuanbao.im.bean.ShareInfo;
import com.jaldania.weizhuanbao.im.bean.ShareMoney;
import com.jaldania.weizhuanbao.im.manager.ShareSocialManager;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshBase;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.task.ShareMoneyTask;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CommonUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;
import com.jaldania.weizhuanbao.im.utils.ShareUtils;
import com.jaldania.weizhuanbao.im.utils.StringUtils;
import com.jaldania.weizhuanbao.im.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own back-button, list-item and tab listener; both lists share this item listener and
 * the same refresh listener, so each handler must check which pull list is visible.
 */
public class ShareMoneyActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {


    /**
     * Pull container for the first tab; whether it is VISIBLE is what every method checks to
     * decide which tab a request or result belongs to.
     */
    private PullToRefreshListView refreshListView;
    private ListView listView;

    /**
     * Rows of the first tab, indexed by onItemClick with the tapped position minus one.
     */
    private ArrayList<ShareMoney> shareMoneys;
    private ShareMoneyAdapter adapter;

    /**
     * Permits one final short request once the adapter count plus 20 reaches total; it is reset to
     * true on each pull from the top.
     */
    private boolean hasOtherData;//还有新的数据
    /**
     * Set before a page-1 request after the first load, so updateListView clears and refills the
     * adapter instead of appending.
     */
    private boolean isRefresh;
    /**
     * Set by loadData so the next result is appended; cleared by updateListView once it has been
     * used.
     */
    private boolean isAdd;
    /**
     * Stays true until a non-empty first result creates the adapter, so an empty first result
     * makes the next result take the first-load path again.
     */
    private boolean isFirstUpdateMAll;//第一次加载列表数据

    /**
     * Page number for the first tab's load-more requests: reset to 1 on a pull from the top and
     * incremented before each request.
     */
    private int mCurrentPage = 1; //当前页
    /**
     * Shared by both tabs; it is overwritten by the task's reported page size and by loadData's
     * final-page branch.
     */
    private int pageSize = 20; //一页数量

    private ShareInfo shareInfo;//分享的信息

    private int recommendCurrentNum;

    /**
     * Receives the task's "currentpage" value.
     */
    private int collectCurrentNum;

    /**
     * True from the moment the share dialog is shown until dismissWindow runs.
     */
    private boolean isShared;

    /**
     * Rebuilt in showSharePanel for the item's pid before the dialog is shown; the grid click
     * handlers use it.
     */
    private ShareSocialManager shareSocialManager;//分享管理类

    /**
     * Receives the task's "collectNUM" value.
     */
    private int tmpCollectNum;

    /**
     * Second-tab counterparts of the flags above; isFirstButton_2 also tells onCheckedChanged
     * whether the tab still needs its first fetch.
     */
    private boolean isFirstButton_2;
    private boolean isRefresh_2;
    private boolean isAdd_2;
    private boolean hasOtherData_2;//还有新的数据
    private RadioGroup mGroup;
    private RadioButton mBtn_1, mBtn_2;

    /**
     * Filled from each task result; total decides in loadData whether a full page or a final
     * request is made, for whichever tab is visible.
     */
    private int start, total;
    private BaseMainHandler mHandler = new MainHandler(this);
    /**
     * The share dialog currently created, or null after dismissWindow.
     */
    private Dialog dialog;

    /**
     * Page number for the second tab's load-more requests, kept in step with mCurrentPage's rules.
     */
    private int mCurrentPage_2 = 1; //当前页
    private ShareMoney2Adapter adapter_2;
    private ListView listView_2;
    private ArrayList<ShareMoney> shareMoneys_2;
    private PullToRefreshListView refreshListView_2;
    /**
     * Registered in initView and unregistered in onDestroy; these two calls must stay paired.
     */
    private ShareMoneyBroad shareMoneyBroad;

    /**
     * A single slot for both tabs: each new request cancels the one stored here before replacing
     * it, so only the latest request is kept.
     */
    private ShareMoneyTask shareMoneyTask;

    /**
     * Copies the task's paging values into fields; every key must be present, because unboxing a
     * null Integer into an int field throws NullPointerException.
     */
    ShareMoneyTask.OnLoadingListener mOnLoadingListener = new ShareMoneyTask.OnLoadingListener() {
        @Override
        public void onLoadingEnd(Map<String, Integer> mapParam) {
            start = mapParam.get("start");
            total = mapParam.get("total");
            // The next full-page load-more request uses this reported size.
            pageSize = mapParam.get("pageSize");
            collectCurrentNum = mapParam.get("currentpage");
            tmpCollectNum = mapParam.get("collectNUM");

        }
    };

    /**
     * Switching tabs only swaps which pull list is visible, and the second tab is fetched lazily
     * on its first display.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {


        switch (checkedId) {
            case R.id.sharemoney_radiobutton_1:
                refreshListView.setVisibility(View.VISIBLE);
                refreshListView_2.setVisibility(View.GONE);
                break;
            case R.id.sharemoney_radiobutton_2:
                refreshListView.setVisibility(View.GONE);
                refreshListView_2.setVisibility(View.VISIBLE);
                // initData picks its query by refreshListView's visibility, so the two visibility
                // changes above must run before it. isFirstButton_2 stays true after an empty
                // first result, so each return to this tab fetches again.
                if (isFirstButton_2) {
                    initData();
                }
                break;
        }
    }

    /**
     * initView must run before initData, which reads refreshListView's visibility; the first tab
     * is visible, so its page 1 is fetched at launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_money);
        initView();
        initData();
    }

    /**
     * Both pull lists are set up the same way with MODE_BOTH: a pull from the top refreshes and a
     * pull from the bottom loads more, both routed through refreshlistener.
     */
    private void initView() {
        isFirstButton_2 = true;//第一次加载
        hasOtherData_2 = true;//还有新数据
        refreshListView_2 = (PullToRefreshListView) findViewById(R.id.note_list_pull_money_2);
        refreshListView_2.setPullToRefreshEnabled(true);
        refreshListView_2.setMode(PullToRefreshBase.MODE_BOTH);
        // The last-refresh label starts at the time the screen opens.
        refreshListView_2.setLastRefrshTime(TimeUtils.getTimeDisplay(System.currentTimeMillis()));
        refreshListView_2.setOnRefreshListener(refreshlistener);
        listView_2 = refreshListView_2.getRefreshableView();
        // A transparent selector hides the default highlight when a row is pressed.
        listView_2.setSelector(R.drawable.transparent);
        listView_2.setOnItemClickListener(this);

        mGroup = (RadioGroup) findViewById(R.id.sharemoney_radiogroup);
        mGroup.setOnCheckedChangeListener(this);

        isFirstUpdateMAll = true;//第一次加载
        hasOtherData = true;//还有新数据
        refreshListView = (PullToRefreshListView) findViewById(R.id.note_list_pull_money);
        findViewById(R.id.back_layout).setOnClickListener(this);
        refreshListView.setPullToRefreshEnabled(true);
        refreshListView.setMode(PullToRefreshBase.MODE_BOTH);
        refreshListView.setLastRefrshTime(TimeUtils.getTimeDisplay(System.currentTimeMillis()));
        refreshListView.setOnRefreshListener(refreshlistener);
        listView = refreshListView.getRefreshableView();
        listView.setSelector(R.drawable.transparent);
        listView.setOnItemClickListener(this);

        // The receiver listens only for the share action and opens the share panel for the
        // ShareInfo it carries.
        shareMoneyBroad = new ShareMoneyBroad();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaldania.weizhuanbao.SHARE_MONEY");
        // Context.RECEIVER_NOT_EXPORTED exists only from API 33, so older releases use the
        // four-argument overload, which requires senders to hold the named permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shareMoneyBroad, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {//只收本应用（同签名）发出的广播
            registerReceiver(shareMoneyBroad, intentFilter, "com.jaldania.weizhuanbao.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Requests page 1, size 20, of the visible tab without setting a refresh or add flag, so
     * updateListView handles the result as a first load while that tab's first-load flag is true.
     */
    private void initData() {
        if (CommonUtils.isNetworkConnected()) {
            if (null != shareMoneyTask) {
                shareMoneyTask.cancel(true);
            }
            shareMoneyTask = new ShareMoneyTask(ShareMoneyActivity.this);
            shareMoneyTask.setOnLoadingLister(mOnLoadingListener);
            // The first tab uses the today query and the second uses the issue query.
            if (refreshListView.getVisibility() == View.VISIBLE) {
                shareMoneyTask.execute("http://203.0.113.10:8085/itver/note/today/query?userId="
                        + Config.getUserPhone() + "&current=1&size=20");
            } else {
                shareMoneyTask.execute("http://203.0.113.10:8085/itver/note/issue/query?userId="
                        + Config.getUserPhone() + "&current=1&size=20");
            }
        } else {
            // Offline, only the first list's pull is completed before the message is shown.
            refreshListView.onRefreshComplete();
            IntentUtils.displayMsg(getString(R.string.internet_message));
        }
    }

    /**
     * Handles the back layout and the cancel button of the share dialog, whose listener is set in
     * showSharePanel.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.popwindowCancel:
                dismissWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Positions are one ahead of the data, so a tap at position 3 opens index 2 of the visible
     * tab's list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!CommonUtils.isNetworkConnected()) {
            IntentUtils.displayMsg(getString(R.string.internet_message));
        } else {
            if (refreshListView.getVisibility() == View.VISIBLE) {
                ShareMoney shareMoney = shareMoneys.get(position - 1);
                ClerkInfo clerkInfo = new ClerkInfo();
                clerkInfo.setThumb("分享赚钱");
                clerkInfo.setUrl(shareMoney.getUrl());
                clerkInfo.setPid(shareMoney.getPid());
                // The same user id that goes into every query is passed to the detail screen.
                clerkInfo.setUserid(Config.getUserPhone());
                clerkInfo.setAuditstatus(shareMoney.getAuditstatus());
                clerkInfo.setIssue(shareMoney.getIssue());
                IntentUtils.intoShareInfoWebViewActivity(this, clerkInfo);
            } else {
                ShareMoney shareMoney = shareMoneys_2.get(position - 1);
                ClerkInfo clerkInfo = new ClerkInfo();
                clerkInfo.setThumb("分享赚钱");
                clerkInfo.setUrl(shareMoney.getUrl());
                clerkInfo.setPid(shareMoney.getPid());
                clerkInfo.setUserid(Config.getUserPhone());
                clerkInfo.setAuditstatus(shareMoney.getAuditstatus());
                clerkInfo.setIssue(shareMoney.getIssue());
                IntentUtils.intoShareInfoWebViewActivity(this, clerkInfo);
            }

        }
    }

    /**
     * A null list means the load failed: both pulls are released and no flag is changed, so the
     * next result is handled in the same mode. Otherwise the visible tab takes the first-load,
     * refresh or add branch in that order; a result with none of these set after the first load
     * changes nothing.
     */
    public void updateListView(ArrayList<ShareMoney> shareMoneys) {
        if (null == shareMoneys) {//加载失败
            refreshListView.onRefreshComplete();
            refreshListView_2.onRefreshComplete();
            return;
        }
        if (refreshListView.getVisibility() == View.VISIBLE) {
            if (isFirstUpdateMAll) {
                if (null != shareMoneys) {
                    this.shareMoneys = shareMoneys;
                    // An empty first result hides the inner list and keeps the first-load flag
                    // set.
                    if (shareMoneys.size() <= 0) {
                        listView.setVisibility(View.GONE);
                    } else {
                        isFirstUpdateMAll = false;
                        refreshListView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        refreshListView.onRefreshComplete();
                        // The adapter is created only here, and the refresh and add branches below
                        // rely on it already existing.
                        adapter = new ShareMoneyAdapter(this, shareMoneys, listView);
                        listView.setAdapter(adapter);
                    }
                }
            } else if (isRefresh) {
                listView.setVisibility(View.VISIBLE);
                refreshListView.onRefreshComplete();
                isRefresh = false;
                // Old rows are cleared first; an empty refresh result leaves the list blank.
                adapter.clearAllData();
                this.shareMoneys = shareMoneys;
                if (shareMoneys.size() != 0) {
                    adapter.refreshState(shareMoneys);
                }
            } else if (isAdd) {
                refreshListView.onRefreshComplete();
                // The first-load flag is cleared again, and isAdd is reset so that the next result
                // is not appended by mistake.
                isFirstUpdateMAll = false;
                isAdd = false;
                adapter.addMoreData(shareMoneys);
            }
        } else {
            // Mirrors the first tab, except that an empty first result hides the whole second pull
            // list.
            if (isFirstButton_2) {
                if (null != shareMoneys) {
                    shareMoneys_2 = shareMoneys;
                    if (shareMoneys.size() <= 0) {
                        refreshListView_2.setVisibility(View.GONE);
                    } else {
                        isFirstButton_2 = false;
                        refreshListView_2.setVisibility(View.VISIBLE);
                        refreshListView_2.onRefreshComplete();
                        adapter_2 = new ShareMoney2Adapter(this, shareMoneys, listView_2);
                        listView_2.setAdapter(adapter_2);
                        listView_2.setVisibility(View.VISIBLE);
                    }
                }
            } else if (isRefresh_2) {
                listView_2.setVisibility(View.VISIBLE);
                refreshListView_2.onRefreshComplete();
                isRefresh_2 = false;
                // The second tab's adapter is cleared and refilled the same way, and shareMoneys_2
                // is replaced so that taps index the new rows.
                adapter_2.clearAllData();
                shareMoneys_2 = shareMoneys;
                if (shareMoneys.size() != 0) {
                    adapter_2.refreshState(shareMoneys);
                }
            } else if (isAdd_2) {
                refreshListView_2.onRefreshComplete();
                isFirstButton_2 = false;
                isAdd_2 = false;
                adapter_2.addMoreData(shareMoneys);
            }
        }
    }

    /**
     * When the activity comes back to the foreground, the visible tab's page 1 is fetched in
     * refresh mode, so its rows are replaced; the page counters are not reset here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (CommonUtils.isNetworkConnected()) {
            if (refreshListView.getVisibility() == View.VISIBLE) {
                if (null != shareMoneyTask) {
                    shareMoneyTask.cancel(true);
                }
                // If the first load has not finished yet, updateListView still takes the
                // first-load branch before it looks at this flag.
                isRefresh = true;
                shareMoneyTask = new ShareMoneyTask(ShareMoneyActivity.this);
                shareMoneyTask.setOnLoadingLister(mOnLoadingListener);
                shareMoneyTask.execute("http://203.0.113.10:8085/itver/note/today/query?userId=" + Config
                        .getUserPhone() + "&current=1&size=20");
            } else {
                if (null != shareMoneyTask) {
                    shareMoneyTask.cancel(true);
                }
                isRefresh_2 = true;
                shareMoneyTask = new ShareMoneyTask(ShareMoneyActivity.this);
                shareMoneyTask.setOnLoadingLister(mOnLoadingListener);
                shareMoneyTask.execute("http://203.0.113.10:8085/itver/note/issue/query?userId=" + Config
                        .getUserPhone() + "&current=1&size=20");
            }
        } else {
            refreshListView.onRefreshComplete();
            IntentUtils.displayMsg(getString(R.string.internet_message));
        }
    }

    /**
     * Handles a pull from the bottom. It requires an earlier task and a non-empty adapter; with no
     * adapter the pull is just completed, and with an empty adapter no request is sent.
     */
    private void loadData() {
        if (refreshListView.getVisibility() == View.VISIBLE) {
            isAdd = true;
            if (null != shareMoneyTask) {
                if (null == adapter) {
                    refreshListView.onRefreshComplete();
                } else if (adapter.getCount() > 0) {
                    int currentCunt = adapter.getCount();
                    // Example with total 50: at 20 rows, 40 < 50, so page 2 is requested with
                    // pageSize. At 40 rows, 60 is not below 50, so the final branch requests page
                    // 3 and clears hasOtherData; the next pull only shows the finished message.
                    if (currentCunt + 20 < total) {
                        mCurrentPage++;
                        String Lurl = "http://203.0.113.10:8085/itver/note/today/query?userId=" + Config.getUserPhone()
                                + "&current=" + mCurrentPage + "&size=" + pageSize;

                        if (null != shareMoneyTask) {
                            shareMoneyTask.cancel(true);
                        }
                        shareMoneyTask = new ShareMoneyTask(ShareMoneyActivity.this);
                        shareMoneyTask.setOnLoadingLister(mOnLoadingListener);
                        shareMoneyTask.execute(Lurl);
                        // Clearing isRefresh makes updateListView take the add branch for this
                        // result.
                        isRefresh = false;
                    } else {
                        if (hasOtherData) {
                            mCurrentPage++;
                            // With 40 of 50 rows loaded, pageSize becomes 10, while the request
                            // itself still asks for size 20.
                            pageSize = total - currentCunt;
                            String Lurl = "http://203.0.113.10:8085/itver/note/today/query?userId=" + Config.getUserPhone()
                                    + "&current=" + mCurrentPage + "&size=" + 20;
                            if (null != shareMoneyTask) {
                                shareMoneyTask.cancel(true);
                            }
                            shareMoneyTask = new ShareMoneyTask(ShareMoneyActivity.this);
                            shareMoneyTask.setOnLoadingLister(mOnLoadingListener);
                            shareMoneyTask.execute(Lurl);
                            isRefresh = false;
                            // Only one final request is allowed until a pull from the top sets
                            // hasOtherData back to true.
                            hasOtherData = false;
                        } else {
                            // Reports that all data has been loaded and releases the pull.
                            CommonIntentUtils.displayMsg("数据加载完毕！");
                            refreshListView.onRefreshComplete();
                        }
                    }
                }
            }
        } else {
            // The second tab reads the same total and pageSize fields, which hold whatever the
            // last task reported for either tab.
            isAdd_2 = true;
            if (null != shareMoneyTask) {
                if (null == adapter_2) {
                    refreshListView_2.onRefreshComplete();
                } else if (adapter_2.getCount() > 0) {
                    int currentCunt = adapter_2.getCount();
                    // Same threshold as the first tab: a full page is requested while count plus
                    // 20 is still below total.
                    if (currentCunt + 20 < total) {
                        mCurrentPage_2++;
                        String Lurl = "http://203.0.113.10:8085/itver/note/issue/query?userId=" + Config.getUserPhone()
                                + "&current=" + mCurrentPage_2 + "&size=" + pageSize;

                        if (null != shareMoneyTask) {
                            shareMoneyTask.cancel(true);
                        }
                        shareMoneyTask = new ShareMoneyTask(ShareMoneyActivity.this);
                        shareMoneyTask.setOnLoadingLister(mOnLoadingListener);
                        shareMoneyTask.execute(Lurl);
                        isRefresh_2 = false;
                    } else {
                        if (hasOtherData_2) {
                            mCurrentPage_2++;
                            pageSize = total - currentCunt;
                            String Lurl = "http://203.0.113.10:8085/itver/note/issue/query?userId=" + Config.getUserPhone()
                                    + "&current=" + mCurrentPage_2 + "&size=" + 20;
                            if (null != shareMoneyTask) {
                                shareMoneyTask.cancel(true);
                            }
                            shareMoneyTask = new ShareMoneyTask(ShareMoneyActivity.this);
                            shareMoneyTask.setOnLoadingLister(mOnLoadingListener);
                            shareMoneyTask.execute(Lurl);
                            isRefresh_2 = false;
                            hasOtherData_2 = false;
                        } else {
                            CommonIntentUtils.displayMsg("数据加载完毕！");
                            refreshListView_2.onRefreshComplete();
                        }
                    }
                }
            }
        }

    }

    /**
     * Re-fetches page 1 of the visible tab, cancelling any request still running, whether it is a
     * load-more or a refresh.
     */
    private void reFreshData() {
        if (refreshListView.getVisibility() == View.VISIBLE) {
            String url = "http://203.0.113.10:8085/itver/note/today/query?userId=" + Config.getUserPhone() + "&current=1&size=20";
            if (null != shareMoneyTask) {
                shareMoneyTask.cancel(true);
            }
            shareMoneyTask = new ShareMoneyTask(ShareMoneyActivity.this);
            shareMoneyTask.setOnLoadingLister(mOnLoadingListener);
            shareMoneyTask.execute(url);
            // Before the first load has produced rows, the refresh flag is left unset, so the
            // result is treated as a first load.
            if (!isFirstUpdateMAll) {//必须是非第一次加载才有刷新
                isRefresh = true;
            }
        } else {
            String url = "http://203.0.113.10:8085/itver/note/issue/query?userId=" + Config.getUserPhone() + "&current=1&size=20";
            if (null != shareMoneyTask) {
                shareMoneyTask.cancel(true);
            }
            shareMoneyTask = new ShareMoneyTask(ShareMoneyActivity.this);
            shareMoneyTask.setOnLoadingLister(mOnLoadingListener);
            shareMoneyTask.execute(url);
            if (!isFirstButton_2) {//必须是非第一次加载才有刷新
                isRefresh_2 = true;
            }
        }
    }


    /**
     * Ties this activity to BaseMainHandler; doMainTask handles no messages.
     */
    class MainHandler extends BaseMainHandler<ShareMoneyActivity> {
        public MainHandler(ShareMoneyActivity activity) {
            super(activity);
        }

        @Override
        public void doMainTask(ShareMoneyActivity activity, Message msg) {
        }
    }

    /**
     * 下拉刷新与上拉加载
     */
    private PullToRefreshBase.OnRefreshListener refreshlistener = new PullToRefreshBase.OnRefreshListener() {
        // The visible pull list reports which end was pulled: from the top resets the page number
        // and the last-page permit before refreshing; from the bottom loads more.
        @Override
        public void onRefresh() {
            if (CommonUtils.isNetworkConnected()) {
                if (refreshListView.getVisibility() == View.VISIBLE) {
                    if (refreshListView.hasPullFromTop()) {
                        mCurrentPage = 1;
                        hasOtherData = true;
                        reFreshData();
                    } else {
                        loadData();
                    }
                } else {
                    if (refreshListView_2.hasPullFromTop()) {
                        mCurrentPage_2 = 1;
                        hasOtherData_2 = true;
                        reFreshData();
                    } else {
                        loadData();
                    }
                }
            } else {
                // Offline, both pulls are released because the handler does not check which list
                // was pulled.
                refreshListView.onRefreshComplete();
                refreshListView_2.onRefreshComplete();
                IntentUtils.displayMsg(getString(R.string.internet_message));
            }
        }
    };


    /**
     * Clearing dialog after dismissal makes repeated calls do nothing beyond resetting isShared.
     */
    public void dismissWindow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        isShared = false;

    }

    /**
     * Public entry point that stores the item for showSharePanel and for the grid's click
     * handlers, which read shareInfo when a target is tapped.
     */
    public void showShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        showSharePanel();
    }

    /**
     * 分享面板
     */
    public void showSharePanel() {
        // Closing any earlier dialog first means a repeated broadcast never stacks two panels.
        dismissWindow();
        // The list of share targets depends on the item's audit status; the grid below shows them
        // and the click handler reads their names.
        List<ShareBean> data = ShareUtils.GetData(shareInfo.getAuditstatus(), false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.share_menu_2, null);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The screen width in pixels becomes the content width, so the panel spans the display.
        int width = metric.widthPixels;

        dialog = new Dialog(this, R.style.popup_dialog);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The window sits at the bottom of the screen, matches the parent's width and wraps its
        // content's height.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature has to be called before setContentView, which is why it comes right
        // before that call.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        // The cancel button goes to this activity's onClick, which calls dismissWindow.
        if (contentView != null) {
            contentView.findViewById(R.id.popwindowCancel).setOnClickListener(this);
            GridView share_grid = (GridView) contentView.findViewById(R.id.share_menu_grid);
            final SharemenuAdapter adapter = new SharemenuAdapter(data, ShareMoneyActivity.this);
            share_grid.setAdapter(adapter);
            share_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dispatches on the display name of the tapped target; a name that matches no
                    // case does nothing, and each matching branch closes the panel after handing
                    // the item off.
                    switch (data.get(position).getName()) {
                        case "微信":
                            // The title, description, link and thumbnail are read from shareInfo
                            // at tap time.
                            shareSocialManager.shareWX(shareInfo.getTitle(), shareInfo.getDecription(),
                                    shareInfo.getUrl(), shareInfo.getThumb());
                            dismissWindow();
                            break;

                        case "朋友圈":
                            shareSocialManager.shareCircle(shareInfo.getTitle(), shareInfo.getDecription(),
                                    shareInfo.getUrl(), shareInfo.getThumb());
                            dismissWindow();
                            break;

                        case "新浪微博":
                            shareSocialManager.shareSinaWeibo(shareInfo.getTitle(), shareInfo.getDecription(),
                                    shareInfo.getUrl(), shareInfo.getThumb());
                            dismissWindow();
                            break;

                        case "QQ":
                            shareSocialManager.shareQQ(shareInfo.getTitle(), shareInfo.getDecription(),
                                    shareInfo.getUrl(), shareInfo.getThumb());
                            dismissWindow();
                            break;

                        case "腾讯微博":
                            shareSocialManager.shareTencentWeibo(shareInfo.getTitle(), shareInfo.getDecription(),
                                    shareInfo.getUrl(), shareInfo.getThumb());
                            dismissWindow();
                            break;
                        case "短信":
                            // Text messages carry only the link, and mail carries the link and the
                            // title.
                            shareSocialManager.shareSMS(shareInfo.getUrl());
                            dismissWindow();
                            break;

                        case "邮箱":
                            shareSocialManager.shareMail(shareInfo.getUrl(), shareInfo.getTitle());
                            dismissWindow();
                            break;

                        case "复制链接":
                            // Copies the link to the clipboard and confirms with a toast.
                            StringUtils.copy(shareInfo.getUrl(), ShareMoneyActivity.this);
                            IntentUtils.displayMsg(ShareMoneyActivity.this.getString(R.string.copy_message));
                            dismissWindow();
                            break;

                        default:
                            break;
                    }
                }
            });
        }
        // Built before show(), so the manager exists before any grid tap can reach the handlers
        // above.
        shareSocialManager = new ShareSocialManager(ShareMoneyActivity.this, shareInfo.getPid());
        dialog.show();
        isShared = true;
    }

    /**
     * The receiver must be unregistered exactly once, to match its single registration in
     * initView; the first tab's adapter has its worker thread stopped if the adapter was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(shareMoneyBroad);
        if (null != adapter) {
            adapter.stopWorkThread();
        }
    }

    /**
     * Runs on the main thread, which showSharePanel needs because it builds and shows a dialog.
     */
    class ShareMoneyBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this one action was added to the filter, so this case handles every delivery.
            switch (intent.getAction()) {
                case "com.jaldania.weizhuanbao.SHARE_MONEY":
                    Bundle bundle = intent.getExtras();
                    // The item comes from the "shareNote" extra; without one, no panel is opened.
                    shareInfo = (ShareInfo) bundle.getSerializable("shareNote");
                    if (shareInfo != null) {
                        showSharePanel();
                    }
                    break;
            }
        }
    }
}
