/*
 * Lets the user pick one shop, either from their collected shops or from a keyword search, and
 * hands it back to the calling screen. Two pull-to-refresh lists share a single
 * ClerkNoteCollectTask field and a single onGetCountListener. Each load cancels the running task
 * before it starts a new one. The total and size counts the listener receives go to matchOffset,
 * which sets the limit and offset for the next page request. updateListView takes each result list
 * with its type ("TYPE_COLLECT" or "TYPE_SEARCH"), and the isRefresh, isAdd and isFirstUpdate
 * flags decide whether an adapter is created, refilled or appended to. Tapping an item finishes
 * the activity with result code 544.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.adapter.ClerkNoteCollectAdapter;
import com.jaldania.weizhuanbao.im.adapter.ClerkNoteSearchAdapter;
import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshBase;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.task.ClerkNoteCollectTask;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CommonUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择商铺类
 */
public class SelectMallActivity extends BaseActivity implements  View.OnClickListener,AdapterView.OnItemClickListener {

    private PullToRefreshListView mPullViewSelect;
    private PullToRefreshListView mPullViewSearch;
    private ClerkNoteSearchAdapter searchAdapter;
    private ClerkNoteCollectAdapter collectadapter;
    /**
     * Set by a pull from the top of either list. It tells updateListView to replace the adapter's
     * rows instead of appending them, and updateListView clears it once it has been used.
     */
    private boolean isRefresh;
    private boolean isAdd;
    /**
     * Running count of rows received so far. matchOffset adds each batch size to it, and a pull
     * from the top of the collect list resets it to 0.
     */
    private int readSize = 0;
    private EditText metSearch;
    private ImageView ivDeleteText;
    private Button mBtnSearch;
    private boolean isSearch = false;
    /**
     * Each of these stays true until the first non-empty result of its type arrives. That result
     * creates the adapter, and later results refresh it or append to it.
     */
    private boolean isFirstUpdateMAll = true;
    private boolean isFirstUpdateSearch = true;
    /**
     * Starts at 88 and becomes 77 once the search list is shown.
     */
    private int listMode = 88;
    private String searchText;
    private boolean isEmptyCollect = false;
    /**
     * Values passed to setSearchBarStatus for the idle bar and the active bar.
     */
    private static final int SEARCH_FALSE = 1;
    private static final int SEARCH_OK = 2;
    private static final int GET_LOCAL_SHOP_INFO = 3;
    private ListView listView;
    private ListView lv_collect;
    private ListView lv_search;
    private RelativeLayout mEmptyLayout;
    private ClerkNoteCollectTask collectTask;
    /**
     * Page size and start index, sent to the task as decimal strings. matchOffset rewrites both
     * after each count callback, and a pull from the top resets them to 20 and 0.
     */
    private int limit = 20;
    private int offset, total, size;
    /**
     * Reused by onItemClick to carry the chosen CollectInfo under the key "collect".
     */
    private Bundle bundle;
    private ArrayList<CollectInfo> shop;
    private ArrayList<CollectInfo> collect;
    String searchKeyword = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mall);
	
		mPullViewSelect = (PullToRefreshListView) findViewById(R.id.notes_collect);
		mPullViewSearch = (PullToRefreshListView) findViewById(R.id.notes_search);
        mEmptyLayout = (RelativeLayout) findViewById(R.id.notes_empty_layout);
        // Binds the search box, the button and the clear icon, and leaves the bar idle
        // (SEARCH_FALSE) with empty text.
        InitialSearchBar();
		
		findViewById(R.id.back_layout).setOnClickListener(this);
        mPullViewSelect.setPullToRefreshEnabled(true);
        // 3: 上下均可刷新
        mPullViewSelect.setMode(PullToRefreshBase.MODE_BOTH);
        mPullViewSelect.setLastRefrshTime(TimeUtils.getTimeDisplay(System.currentTimeMillis()));
        mPullViewSelect.setOnRefreshListener(refreshlistener);
        // onItemClick tells the two lists apart by comparing its parent against lv_search, so both
        // inner ListViews must be kept in these fields.
        lv_collect = mPullViewSelect.getRefreshableView();
        lv_collect.setSelector(R.drawable.transparent);
        lv_collect.setOnItemClickListener(this);
        mPullViewSearch.setPullToRefreshEnabled(true);
        // 1: 仅下拉刷新
        mPullViewSearch.setMode(PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH);
        mPullViewSearch.setLastRefrshTime(TimeUtils.getTimeDisplay(System.currentTimeMillis()));
        mPullViewSearch.setOnRefreshListener(refreshlistenerS);
        // The search list starts hidden; searchMallShop and ShowSearchHideCollectPullListView make
        // it visible.
        mPullViewSearch.setVisibility(View.GONE);
        lv_search = mPullViewSearch.getRefreshableView();
        lv_search.setSelector(R.drawable.transparent);
        lv_search.setVisibility(View.GONE);
        lv_search.setOnItemClickListener(this);
        // First load of the user's collected shops, with limit 20 and offset 0. Counts arrive
        // through onGetCountListener and rows through updateListView.
        loadFromLocal(Config.getUserPhone());
        bundle = new Bundle();
        limit = 20;
        offset = 0;
        isFirstUpdateSearch = true;
        // Second load with the same limit 20 and offset 0. loadFromLocal first cancels the task
        // started a few lines above.
        loadFromLocal(Config.getUserPhone());
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
           
           case R.id.back_layout:
                onBackPressed();
                break;
            // Clears earlier search rows so the new search starts from an empty adapter.
            case R.id.notes_btnSearch:
                if (searchAdapter != null) {
                    searchAdapter.clearEarlyData();
                }
                searchMallShop();

                break;
            // Emptying the text fires afterTextChanged, which hides this icon and, once a search
            // has run, clears the search rows.
            case R.id.notes_ivDeleteText:
                metSearch.setText("");
            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted down by one before lookup, so tapped position 1 reads index 0. The
        // search list reads through the adapter's getItem; the collect list reads its data list
        // directly.
        CollectInfo collectInfo = (CollectInfo) (parent == lv_search ? searchAdapter.getItem(position - 1) : collectadapter.getData().get(position - 1));

        bundle.putSerializable("collect", collectInfo);

        Intent sendIntent = new Intent();
        sendIntent.putExtra("shop", bundle);
        // The caller receives code 544 and finds the bundle under "shop", with the shop inside it
        // under "collect".
        setResult(544, sendIntent);
        finish();

    }
    private void searchMallShop() {

        searchKeyword = metSearch.getText().toString();
        // Only an exactly empty box is refused. It shows a prompt and disables the button until a
        // touch sets SEARCH_OK again. A box of spaces passes this check and is sent as an empty
        // keyword after trim().
        if ("".equals(metSearch.getText().toString())) {
            CommonIntentUtils.displayMsg("请输入商铺号！");
            mBtnSearch.setEnabled(false);
        } else {
            isSearch = true;
            mPullViewSearch.setVisibility(View.VISIBLE);
            ShowSearchHideCollectPullListView();
            searchText = metSearch.getText().toString();
            // Cancels any running load so the old request is dropped before the new one starts.
            if (collectTask != null) {
                collectTask.cancel(true);
            }
            CommonUtils.hideKeyBoard(this);
            collectTask = new ClerkNoteCollectTask(this);
            collectTask.setOnGetCountListener(onGetCountListener);
            // Arguments go in this order: phone, type, limit, offset, keyword. Limit and offset
            // are the shared paging fields, so the search uses whatever values the last count
            // callback left.
            collectTask.execute(Config.getUserPhone(), "TYPE_SEARCH", "" + limit, "" + offset, searchKeyword.trim());
        }
    }

    private PullToRefreshBase.OnRefreshListener refreshlistener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {

            // A pull from the top restarts paging at offset 0 with a page of 20 and resets
            // readSize. It sets isRefresh, so updateListView clears the adapter and refills it.
            if (mPullViewSelect.hasPullFromTop()) {
                limit = 20;
                offset = 0;
                isRefresh = true;
                readSize = 0;
                LoadMsgFromLocal();
            } else {
                // A limit of 0 means matchOffset found nothing left to read. For example, total 45
                // after 45 rows have been read gives limit 0. The spinner is then stopped with an
                // "all loaded" message.
                if (limit == 0 || offset < 0) {
                    CommonIntentUtils.displayMsg("数据加载完毕！");
                    mPullViewSelect.onRefreshComplete();
                } else {
                    isAdd = true;
                    isRefresh = false;
                    LoadMsgFromLocal();
                }
            }
        }

    };
    private PullToRefreshBase.OnRefreshListener refreshlistenerS = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh() {

            // A pull from the top of the search list reruns the search from offset 0, with
            // isRefresh set so the results replace the old rows.
            if (mPullViewSearch.hasPullFromTop()) {
                offset = 0;
                limit = 20;
                isRefresh = true;
                isAdd = false;
                searchMallShop();
            } else {
                if (limit == 0 || offset < 0) {
                    CommonIntentUtils.displayMsg("数据加载完毕！");
                    mPullViewSearch.onRefreshComplete();
                } else {
                    isRefresh = false;
                    isAdd = true;
                    LoadMsgFromLocal();
                }
            }
        }

    };

    /**
     * Loads one page of collected shops for the stored user phone, using the current limit and
     * offset.
     */
    public void LoadMsgFromLocal() {

        if (collectTask != null) {
            collectTask.cancel(true);
        }
        collectTask = new ClerkNoteCollectTask(this);
        collectTask.setOnGetCountListener(onGetCountListener);
        collectTask.execute(Config.getUserPhone(), "TYPE_COLLECT", "" + limit, "" + offset);
    }

    ClerkNoteCollectTask.OnGetCountListener onGetCountListener = new ClerkNoteCollectTask.OnGetCountListener() {
        @Override
        public void onTotalCount(Map<String, Integer> row) {
            // Both keys must be present. A missing one unboxes null and throws
            // NullPointerException.
            total = row.get("total");
            size = row.get("size");
            matchOffset(row.get("total"), row.get("size"));
        }
    };

    // 调整偏移量
    private void matchOffset(int totalSize, int offsetSize) {
        // readSize accumulates batch sizes. With total 45 and pages of 20: after the first batch,
        // offset is 20 and limit is 20; after the second, offset is 40 and limit is 5; after the
        // third (5 rows), limit is 0. With total 12 and one batch of 12, limit becomes 0 and
        // offset becomes 12.
        readSize = readSize + offsetSize;
        if (totalSize <= 20) {
            limit = totalSize - readSize;
            offset = offsetSize;// 总数不超过一页
        } else {
            offset = readSize;
            int getNum = totalSize - readSize;
            if (getNum < 20) {
                limit = getNum;
            } else {
                limit = 20;
            }
        }
    }

    /**
     * Swaps which list is visible: the search list and its inner view are shown, and the collect
     * list and the empty layout are hidden.
     */
    public void ShowSearchHideCollectPullListView() {
        listMode = 77;
        mEmptyLayout.setVisibility(View.GONE);
        mPullViewSearch.setVisibility(View.VISIBLE);
        lv_collect.setVisibility(View.GONE);
        mPullViewSelect.setVisibility(View.GONE);
        lv_search.setVisibility(View.VISIBLE);

    }

    public void updateListView(ArrayList<CollectInfo> collectInfos, String type) {
        // A null list is treated as a network failure. The message is shown and no flags or
        // adapters change.
        if (collectInfos == null) {
            CommonIntentUtils.displayMsg(getString(R.string.internet_message));
        } else {
            // 搜索未收藏的信息
            if (type.equals("TYPE_SEARCH")) {
                // An empty search result hides the search list but leaves the adapter's earlier
                // rows in place.
                if (collectInfos.size() <= 0) {
                    mPullViewSearch.setVisibility(View.GONE);
                    isEmptyCollect = true;
                } else {
                    // The first non-empty search result creates the adapter; later results either
                    // replace the rows (refresh) or append to them.
                    if (isFirstUpdateSearch) {
                        collect = collectInfos;
                        mPullViewSearch.setVisibility(View.VISIBLE);
                        isFirstUpdateSearch = false;
                        searchAdapter = new ClerkNoteSearchAdapter(this, collectInfos, lv_search);
                        lv_search.setAdapter(searchAdapter);
                    } else {

                        if (isRefresh) {

                            mPullViewSearch.onRefreshComplete();
                            mPullViewSearch.setVisibility(View.VISIBLE);
                            searchAdapter.refreshState(collectInfos);
                            isRefresh = false;
                        } else {
                            mPullViewSearch.onRefreshComplete();
                            searchAdapter.addMoreData(collectInfos);
                        }

                    }

                }

                // 收藏商铺.
            } else if (type.equals("TYPE_COLLECT")) {
                // The collect result is stored before the emptiness check, so an empty list also
                // replaces the previous one.
                this.collect = collectInfos;
                // No collected shops: the empty layout is shown in place of the list.
                if (collectInfos.size() <= 0) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mPullViewSelect.setVisibility(View.GONE);
                    isEmptyCollect = true;
                } else {

                    isEmptyCollect = false;

                    mEmptyLayout.setVisibility(View.GONE);
                    mPullViewSelect.setVisibility(View.VISIBLE);
                    mPullViewSelect.onRefreshComplete();
                    // The first non-empty result creates the adapter bound to lv_collect.
                    if (isFirstUpdateMAll) {
                        collectadapter = new ClerkNoteCollectAdapter(this, collectInfos, lv_collect);

                        lv_collect.setAdapter(collectadapter);
                        isFirstUpdateMAll = false;
                    } else {

                        // On refresh, the old rows are cleared and then replaced with this page.
                        if (isRefresh) {
                            lv_collect.setVisibility(View.VISIBLE);
                            mPullViewSelect.onRefreshComplete();
                            isRefresh = false;
                            collectadapter.clearAllData();
                            if (collectInfos.size() != 0) {
                                collectadapter.refreshState(collectInfos);
                            }
                        } else if (isAdd) {
                            mPullViewSelect.onRefreshComplete();
                            isFirstUpdateMAll = false;
                            isAdd = false;
                            collectadapter.addMoreData(collectInfos);
                        }

                    }
                }

            }

        }

    }

    /**
     * Same request as LoadMsgFromLocal, but with the phone passed in by the caller.
     */
    private void loadFromLocal(String userPhone) {
        if (collectTask != null) {
            collectTask.cancel(true);
        }
        collectTask = new ClerkNoteCollectTask(this);
        collectTask.setOnGetCountListener(onGetCountListener);
        collectTask.execute(userPhone, "TYPE_COLLECT", "" + limit, "" + offset);
    }

    /**
     * 初始化搜索栏头
     */
    public void InitialSearchBar() {

        metSearch = (EditText) findViewById(R.id.notes_etSearch);
        // Any touch switches the bar to SEARCH_OK. Returning false lets the EditText still handle
        // the touch itself.
        metSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setSearchBarStatus(SEARCH_OK);
                return false;
            }
        });
        metSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Empty text hides the clear icon. Search rows are cleared only after a search has
                // set isSearch, which nothing here resets.
                if (editable.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                    if (searchAdapter != null && isSearch) {
                        searchAdapter.clearEarlyData();
                    }
                } else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                }
            }
        });
        mBtnSearch = (Button) findViewById(R.id.notes_btnSearch);
        mBtnSearch.setOnClickListener(this);
        ivDeleteText = (ImageView) findViewById(R.id.notes_ivDeleteText);
        ivDeleteText.setOnClickListener(this);
        // Must run after ivDeleteText and mBtnSearch are assigned. SEARCH_FALSE uses both, and its
        // setText("") fires afterTextChanged, which touches ivDeleteText.
        setSearchBarStatus(SEARCH_FALSE);
    }

    /**
     * 设置搜索框的状态 {@link #SEARCH_OK}:搜索栏正在搜索 {@link #SEARCH_FALSE}:搜索栏未在搜索
     * 这里单独设置它只是为了标识当前搜索的状态
     *
     * @param status 搜索状态
     */
    public void setSearchBarStatus(int status) {
        // 搜索未开始
        switch (status) {
            case SEARCH_FALSE:
                // Idle state: clears the text, drops focus, disables the button and hides the
                // clear icon.
                metSearch.setFocusable(false);
                metSearch.setText("");
                metSearch.clearFocus();
                mBtnSearch.setEnabled(false);
                ivDeleteText.setVisibility(View.GONE);
                if (searchAdapter != null) {
                    searchAdapter.clearEarlyData();
                }
                break;
            // 搜索开始
            case SEARCH_OK:
                // Active state: hides the collect list and the empty layout but does not show the
                // search list; searchMallShop does that.
                mEmptyLayout.setVisibility(View.GONE);
                mPullViewSelect.setVisibility(View.GONE);
                metSearch.setFocusableInTouchMode(true);
                metSearch.setFocusable(true);
                metSearch.requestFocus();
                mBtnSearch.setEnabled(true);
                break;
            default:
                break;
        }
    }

    
    @Override
	protected void onDestroy() {
        super.onDestroy();
        
        // The adapter exists only after a first non-empty collect result, hence the null check
        // before stopping its worker thread.
        if(collectadapter!=null)
        	collectadapter.stopWorkThread();
	}
}
