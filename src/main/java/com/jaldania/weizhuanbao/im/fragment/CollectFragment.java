/*
 * Shows the user's followed shops in a pull-to-refresh list, swaps to a second list for shop
 * searches, and adds recommended shops once the followed pages run out. CollectTask fetches pages
 * and hands them to updateListView as "TYPE_COLLECT" or "TYPE_SEARCH". Its loading listener then
 * stores paging counts and may start a ReCommendTask, whose listener computes the size of the next
 * recommendation page. Background BgThread work (local shop rows, QR scan lookup) posts results to
 * MainHandler. The shared flags listMode, isFirstUpdateMAll, isRefresh and isAdd must be set
 * before a result arrives, because updateListView uses them to decide between building an adapter,
 * replacing rows and appending rows.
 */
package com.jaldania.weizhuanbao.im.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.adapter.CollectAdapter;
import com.jaldania.weizhuanbao.im.adapter.SearchAdapter;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.bean.CodeBean;
import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.manager.MallManger;
import com.jaldania.weizhuanbao.im.manager.ShopManager;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshBase;
import com.jaldania.weizhuanbao.im.pulltorefresh.PullToRefreshListView;
import com.jaldania.weizhuanbao.im.service.ContactsService;
import com.jaldania.weizhuanbao.im.task.CollectTask;
import com.jaldania.weizhuanbao.im.task.ReCommendTask;
import com.jaldania.weizhuanbao.im.ui.BaseMainHandler;
import com.jaldania.weizhuanbao.im.ui.MipcaActivityCapture;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CommonUtils;
import com.jaldania.weizhuanbao.im.utils.CompatUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;
import com.jaldania.weizhuanbao.im.utils.StringUtils;
import com.jaldania.weizhuanbao.im.utils.TimeUtils;
import com.jaldania.weizhuanbao.im.utils.ToastUtil;
import com.jaldania.weizhuanbao.im.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Map;

public class CollectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	/**
	 * Message codes for mHandler's msg.what; together with GET_LOCAL_SHOP_INFO (9, declared
	 * further down) every value is distinct, so each case in MainHandler is reached by one code
	 * only.
	 */
	private static final int Fail_GET_INFO = 2;
	private static final int GET_RQCOLLECT_RESULT = 1;
	private static final int GET_REQUEST_COLLECT_FROM_SEARCH_LIST_RESULT = 6;
	private static final int GET_REQUEST_COLLECT_FROM_SEARCH_LIST_RESULT_EXIST = 7;
	private static final int GET_RECOMMEND_REQUEST_SUCCESS = 8;
	private static final int GET_COLLECT_RESULT = 3;
	private static final int SEARCH_FALSE = 4;
	private static final int SEARCH_OK = 5;
	private static final int GET_RECOMMEND_REQUEST_SUCCESS_ASSID = 10;

	private ImageView scan_qr_code;
	private TextView title;

	private Activity activity;


	private PullToRefreshListView mPullToRefreshListView;
	private PullToRefreshListView mPullToRefreshListViewS;

	private ListView lv_collect;
	private ListView lv_search;

	private CollectAdapter collectadapter;
	private SearchAdapter searchAdapter;

	private RelativeLayout mEmptyLayout;
	private RelativeLayout mEmptyLayout_search;

	private Button mBtnSearch;
	private EditText metSearch;
	private TextView mCancelSearch;

	private ImageView ivDeleteText;

	/**
	 * Static, so the scanned URL kept in WebUrl is shared by every instance of this fragment.
	 */
	private static WebView contentWebView;
	private static String WebUrl = null;

	private UpdateUIBroadCastReceiver mUpdateUIbroadcastreceiver;

	/**
	 * Row count used in refresh URLs and as the step in loadData's "more than one page left" test:
	 * the next full page is requested only while adapter count + 20 < total.
	 */
	private static final int mLoadDataCount = 20;
	/**
	 * 88 means the followed list is active and 77 means the search list is; refresh listeners and
	 * the update broadcast pass it to reFreshData and loadData. Being static, it is shared across
	 * instances.
	 */
	private static int listMode = 88;

	private Dialog dialog;

	private String searchText;

	/**
	 * While true, a non-empty followed result builds a new CollectAdapter instead of refreshing or
	 * appending; it is cleared once that adapter exists, and stays true after an empty first page
	 * so a later result still creates it.
	 */
	private boolean isFirstUpdateMAll = true;
	private boolean isFirstUpdateSearch = true;
	/**
	 * Set before a refresh request so the next result replaces the adapter's rows; updateListView
	 * clears it after use.
	 */
	private boolean isRefresh = false;
	/**
	 * Allows one final partial-page request once fewer than a full page remain; a pull from the
	 * top or an update broadcast resets it to true.
	 */
	private boolean hasOtherData = true;
	private boolean isEmptyCollect = false;
	/**
	 * After the followed pages run out this is set, and from then on a bottom pull fetches
	 * recommendation pages instead of followed ones.
	 */
	private boolean startRecommend = false;
	/**
	 * Blocks further recommendation requests; loadRecommendDate sets it when it sends the last,
	 * short page or when nothing is left.
	 */
	private boolean stopRecommendRequest = false;
	/**
	 * Set once the recommendation listener has worked out that the next recommendation page is the
	 * last one.
	 */
	private boolean finishLoadRecommend = false;
	private boolean waitRecommend = false;
	private int pageSize = 20;
	private int currentCollectpageSize = 20;

	/**
	 * Paging values copied from the last CollectTask result map; loadData compares the adapter
	 * count with total.
	 */
	private int start;
	private int total;

	private int collectNum;
	private int collectCurrentNum;
	private int startRecommendPage;
	private int totalRecommendSize;
	private int recommendPageSize;
	private int recommendCurrentNum;
	private int tmpCollectNum;
	private int tmpRecommendNum;

	private boolean isSearch = false;


	private PopupWindow mPopupWindow;

	CollectTask collectTask;
	ReCommendTask reCommendTask;
	/**
	 * Rows behind the followed list; after an append it can also hold recommended entries, which
	 * the de-duplication in updateListView removes when a new page repeats them.
	 */
	private ArrayList<CollectInfo> collect = new ArrayList<CollectInfo>();
	private ArrayList<CollectInfo> collect_search = new ArrayList<CollectInfo>();
	/**
	 * Rows read from the local shop table by loadFromLocal, shown before the first server page
	 * arrives.
	 */
	private ArrayList<CollectInfo> shop =  new ArrayList<CollectInfo>();
	/**
	 * Holds at most the one shop just followed from the search list; it is cleared before each
	 * add.
	 */
	private ArrayList<CollectInfo> mCache = new ArrayList<CollectInfo>();

	private boolean mIsStart = true;
	/**
	 * Server page number used in query URLs; set to 1 on a pull from the top and on update
	 * broadcasts, and incremented by loadData.
	 */
	private int mCurrentPage = 1;
	/**
	 * Marks the next result as a page to append; the search bottom pull, loadData(88) and the
	 * recommendation listener set it, and updateListView clears it.
	 */
	private boolean isAdd=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The local-cache read is started here, before the server request in onActivityCreated, so
		// cached rows can fill the list while the network page is still loading.
		View view = inflater.inflate(R.layout.fragment_collect, container,
				false);
		scan_qr_code = (ImageView) view.findViewById(R.id.scan_qr_code);
		scan_qr_code.setOnClickListener(this);
		title = (TextView)view.findViewById(R.id.class_name);

		mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.collect_state);
		mPullToRefreshListViewS = (PullToRefreshListView)view.findViewById(R.id.search_state);

		mEmptyLayout = (RelativeLayout)view.findViewById(R.id.empty_layout);
		mEmptyLayout.setVisibility(View.GONE);
		mEmptyLayout_search = (RelativeLayout)view.findViewById(R.id.empty_search_layout);
		mEmptyLayout_search.setVisibility(View.GONE);


		InitialSearchBar(view);

		loadFromLocal(Config.getUserPhone());
		dialog = new LoadingDialog(getActivity());
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		///关注的Listview
		mPullToRefreshListView.setPullToRefreshEnabled(true);
		mPullToRefreshListView.setMode(PullToRefreshBase.MODE_BOTH);
		mPullToRefreshListView.setLastRefrshTime(TimeUtils.getTimeDisplay(System.currentTimeMillis()));
		mPullToRefreshListView.setOnRefreshListener(refreshlistener);
		lv_collect = mPullToRefreshListView.getRefreshableView();
		lv_collect.setSelector(R.drawable.transparent);
		lv_collect.setOnItemClickListener(this);
		lv_collect.setOnItemLongClickListener(this);

		///搜索的Listview
		mPullToRefreshListViewS.setPullToRefreshEnabled(true);
		mPullToRefreshListViewS.setMode(PullToRefreshBase.MODE_BOTH);
		mPullToRefreshListViewS.setLastRefrshTime(TimeUtils.getTimeDisplay(System.currentTimeMillis()));
		mPullToRefreshListViewS.setOnRefreshListener(refreshlistenerS);
		// The search list stays hidden until a search is run from the search button.
		mPullToRefreshListViewS.setVisibility(View.GONE);
		lv_search  = mPullToRefreshListViewS.getRefreshableView();
		lv_search.setSelector(R.drawable.transparent);
		lv_search.setOnItemClickListener(this);
		lv_search.setVisibility(View.GONE);

		// The receiver is registered on the host activity, so onDestroyView has to unregister it,
		// which it does unconditionally.
		mUpdateUIbroadcastreceiver = new UpdateUIBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jaldania.weizhuanbao.UPDATE_COLLECT");
		intentFilter.addAction("com.jaldania.weizhuanbao.UPDATE_COLLECT_DATA");
		intentFilter.addAction("com.jaldania.weizhuanbao.UPDATE_COLLECT_DATA_REFRESH");
		getActivity().registerReceiver(mUpdateUIbroadcastreceiver, intentFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no network nothing is requested and activity stays unset; otherwise page 1 of the
		// followed list is fetched, and isFirstUpdateMAll is true so its result builds the
		// adapter.
		if(!CommonUtils.isNetworkConnected()){
			CommonIntentUtils.displayMsg(getString(R.string.internet_message));
		}else {
			activity = getActivity();
			collectTask =   new CollectTask(this);
			collectTask.setOnLoadingLister(mOnLoadingListener);
			collectTask.execute("http://203.0.113.10:8085/itver/user/favorite/query?userId=" +Config.getUserPhone()+ "&current="+mCurrentPage+"&size=20","TYPE_COLLECT");
			isFirstUpdateMAll = true;
		}
	}

	@SuppressWarnings("deprecation")
	public void InitialSearchBar(View view)
	{
		metSearch = (EditText)view.findViewById(R.id.etSearch);
		// Touching the field switches the bar to state 5; returning false lets the EditText still
		// handle the touch itself, placing the cursor and opening the keyboard.
		metSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setSearchBarStatus(5);
				return false;
			}
		});

		metSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the field holds text; setSearchBarStatus(4)
				// empties the text, which hides it through this same callback.
				if(s.length()==0)
				{
					ivDeleteText.setVisibility(View.GONE);
				}
				else
				{
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});
		mBtnSearch  =   (Button)view.findViewById(R.id.btnSearch);
		mBtnSearch.setOnClickListener(this);
		ivDeleteText=   (ImageView)view.findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(this);
		mCancelSearch = (TextView)view.findViewById(R.id._search_cancel);
		mCancelSearch.setOnClickListener(this);
		setSearchBarStatus(4);
	}
	/**
	 * Only states 4 (collapsed) and 5 (focused for typing) are handled; any other value changes
	 * nothing. State 5 hides the followed list without showing the search list, which appears only
	 * after a search is run.
	 */
	public void setSearchBarStatus(int nState)
	{
		switch(nState){
			case 4:///完全收起状态
				title.setText(R.string.collect);
				metSearch.setFocusable(false);
				metSearch.setText("");
				metSearch.clearFocus();
				mBtnSearch.setEnabled(false);
				ivDeleteText.setVisibility(View.GONE);
				mCancelSearch.setVisibility(View.GONE);
			    if(searchAdapter != null){
					searchAdapter.refreshState(collect_search);
				}
					break;
			case 5://获得焦点状态

				mEmptyLayout.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.GONE);
				title.setText("搜索店铺");
				metSearch.setFocusableInTouchMode(true);
				metSearch.setFocusable(true);
				metSearch.requestFocus();
				mCancelSearch.setVisibility(View.VISIBLE);
				mBtnSearch.setEnabled(true);
				break;
		}
	}

	/**
	 *获取关注列表
	 */
	public void getCollectInfo()
	{
		// Returns to the followed list and calls pullRefreshViewDown on it; used after a
		// successful QR follow.
		ShowCollectHideSearchPullListView();
		mPullToRefreshListView.pullRefreshViewDown();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The scanner is started with request code 101, and onActivityResult only handles its
			// answer when the result code is 102.
			case R.id.scan_qr_code:
				Intent intent = new Intent();
				intent.setClass(getActivity(),MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 101);
				break;
			case R.id._search_cancel:
				CommonUtils.hideKeyBoard(getActivity());
				ShowCollectHideSearchPullListView();
				setSearchBarStatus(4);
				break;
			case R.id.btnSearch:
				// Old search rows are cleared only when a search adapter already exists; before
				// the first search there is nothing shown to clear.
				if(searchAdapter != null){
					searchAdapter.clearEarlyData();
					collect_search.clear();
				}
				String key = metSearch.getText().toString();
				// Empty input disables the button; touching the field again puts the bar in state
				// 5, which enables it.
				if("".equals(metSearch.getText().toString())){
					CommonIntentUtils.displayMsg("请输入商铺名称或编号！");
					mBtnSearch.setEnabled(false);
					break;
				}else{

					// isSearch set to true keeps both loading listeners from starting
					// recommendations for this search's pages.
					isSearch = true;
					mPullToRefreshListViewS.setVisibility(View.VISIBLE);
					ShowSearchHideCollectPullListView();
					searchText = metSearch.getText().toString();
					// With isRefresh set, an existing search adapter gets its rows replaced; on
					// the first search isFirstUpdateSearch routes the result to a new
					// SearchAdapter instead.
					isRefresh = true;
					String url = "http://203.0.113.10:8085/itver/remote/mall/query?fuzzy=" + StringUtils.encodeURL(metSearch.getText().toString())+"&userId="+Config.getUserPhone();
					// The running task is cancelled so a late followed or search page cannot
					// arrive after the new search starts.
					if(collectTask != null){
						collectTask.cancel(true);
					}
					CommonUtils.hideKeyBoard(getActivity());
					collectTask = new CollectTask(this);
					collectTask.setOnLoadingLister(mOnLoadingListener_search);
					collectTask.execute(url,"TYPE_SEARCH");
					break;
				}
			case R.id.ivDeleteText:
				// Clears the input and hides the search list, but listMode stays 77, so the search
				// list remains the target of its refresh listener.
				metSearch.setText("");
				mPullToRefreshListViewS.setVisibility(View.GONE);
				ivDeleteText.setVisibility(View.GONE);
				break;
		}
	}

	public void ShowCollectHideSearchPullListView()
	{
		// Dismisses whichever dialog the field holds at the time, either the loading dialog or the
		// dialog built by showSearchDialog.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		listMode = 88;
		mEmptyLayout_search.setVisibility(View.GONE);
		lv_search.setVisibility(View.GONE);
		mPullToRefreshListViewS.setVisibility(View.GONE);
		lv_collect.setVisibility(View.VISIBLE);
		mPullToRefreshListView.setVisibility(View.VISIBLE);
	}
	public void ShowSearchHideCollectPullListView()
	{
		// listMode 77 makes reFreshData and loadData work on the search query rather than the
		// followed list.
		listMode = 77;
		mEmptyLayout.setVisibility(View.GONE);
		mEmptyLayout_search.setVisibility(View.GONE);
		mPullToRefreshListViewS.setVisibility(View.VISIBLE);
		lv_collect.setVisibility(View.GONE);
		mPullToRefreshListView.setVisibility(View.GONE);
		lv_search.setVisibility(View.VISIBLE);

	}
	/**
	 *
	 * @param requestCode 请求码
	 * @param resultCode  结果码
	 * @param data        数据
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 *处理扫描结果
		 */

		switch (requestCode) {
			case 101:
				if (resultCode == 102) {
					// The shop lookup for the scanned result runs on a BgThread, and its CodeBean
					// is posted to mHandler as GET_RQCOLLECT_RESULT, where the UI is updated.
					final String url = data.getExtras().getString("result");
					WebUrl = url;
					new BgThread() {
						@Override
						public void doTask() {
							String userId   =    Config.getUserPhone();
							CodeBean result = ContactsService.getRQCollectResultInfo_2(url,userId);
							Message msg = mHandler.obtainMessage(GET_RQCOLLECT_RESULT);
							msg.obj = result;
							msg.sendToTarget();
						}
					}.start();
				}
				break;
			case 291:
				// Request and result code are both 291; the broadcast is picked up by this
				// fragment's own receiver, which refreshes whichever list is active.
				if (resultCode == 291) {//商铺详情页关注了该店铺
					ToastUtil.showToast(getActivity(), "关注成功");
					getActivity().sendBroadcast(new Intent("com.jaldania.weizhuanbao.UPDATE_COLLECT_DATA"));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sink for CollectTask results and for local shop rows. A null list only shows the network
	 * message. For each type, an empty list shows that type's empty view; otherwise the first
	 * result builds an adapter, later ones replace rows when isRefresh is set or append when isAdd
	 * is set, and a result matching neither flag is dropped.
	 */
	public void updateListView(ArrayList<CollectInfo> collect , String type) {
		if (collect == null) {
			CommonIntentUtils.displayMsg(getString(R.string.internet_message));
		} else {
			if(type.equals("TYPE_SEARCH")){
				// An empty search also sets isEmptyCollect, and while that flag is true
				// onDestroyView skips stopping the adapters and unregistering their receivers.
				if(collect.size() <= 0){
					//没有符合搜索条件时显示的状态；
					mEmptyLayout_search.setVisibility(View.VISIBLE);
					mPullToRefreshListViewS.setVisibility(View.GONE);
					isEmptyCollect = true;
				}else{
					// isFirstUpdateSearch is never set back to true, so only the first non-empty
					// search in this fragment's life creates SearchAdapter.
					if (isFirstUpdateSearch) {
						collect_search = collect;;
						mEmptyLayout_search.setVisibility(View.GONE);
						mPullToRefreshListViewS.setVisibility(View.VISIBLE);
						isFirstUpdateSearch = false;
						searchAdapter = new SearchAdapter(getActivity(), collect, lv_search);
						lv_search.setAdapter(searchAdapter);
					} else {
						if(isRefresh){
							collect_search = collect;;
							mPullToRefreshListViewS.onRefreshComplete();
							mEmptyLayout_search.setVisibility(View.GONE);
							mPullToRefreshListViewS.setVisibility(View.VISIBLE);
							searchAdapter.refreshState(collect);
							isRefresh = false;
						}else{
							if(isAdd){
								mPullToRefreshListViewS.onRefreshComplete();
								isAdd=false;
								searchAdapter.addMoreData(collect);
							}
						}
					}
				}
			}else if(type.equals("TYPE_COLLECT")){
				if (isFirstUpdateMAll) {
					if (collect != null) {
						this.collect = collect;
						// An empty first page leaves isFirstUpdateMAll true, so the next non-empty
						// result still creates the adapter.
						if (collect.size() <= 0) {
							mEmptyLayout.setVisibility(View.VISIBLE);
							mPullToRefreshListView.setVisibility(View.GONE);
							isEmptyCollect = true;
							waitRecommend = true;
						} else {
							// Adapter creation needs an attached activity; if the fragment is
							// detached, isFirstUpdateMAll stays true and a later result tries
							// again.
							if(getActivity() != null){
								isFirstUpdateMAll = false;
								isEmptyCollect = false;
								mEmptyLayout.setVisibility(View.GONE);
								mPullToRefreshListView.setVisibility(View.VISIBLE);
								mPullToRefreshListView.onRefreshComplete();
							}
							Activity activity = getActivity();
							if (activity != null) {
								this.collect = collect;
								collectadapter = new CollectAdapter(activity, collect, lv_collect);
								lv_collect.setAdapter(collectadapter);
							}
						}
					}
				} else {
					if (isRefresh) {
						this.collect = collect;
						lv_collect.setVisibility(View.VISIBLE);
						mPullToRefreshListView.onRefreshComplete();
						isRefresh = false;
						// The adapter is cleared first, and new rows are pushed only when there
						// are some, so an empty refresh leaves an empty list without showing
						// mEmptyLayout.
						collectadapter.clearAllData();
						if(collect.size() != 0){
							collectadapter.refreshState(collect);
						}
					} else {
						if (isAdd && collect!=null && this.collect.size()!=0) {
							// drop recommended entries that come again in the new page
							for (int i = 0 ; i < this.collect.size();i++){
								for(int j = 0 ; j < collect.size(); j++){
									if(this.collect.get(i).getMallid() == collect.get(j).getMallid() && this.collect.get(i).isRecommend()){
										this.collect.remove(i);
										i--;
										break;
									}
								}
							}
							this.collect.addAll(collect);
							mPullToRefreshListView.onRefreshComplete();
							isFirstUpdateMAll = false;
							isAdd = false;
							collectadapter.addMoreData(collect);
						}
					}
				}
			}
		}
	}

	private PullToRefreshListView.OnRefreshListener refreshlistener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull from the top resets page, recommendation and last-page state and refreshes
			// the list named by listMode. A pull from the bottom fetches the next recommendation
			// page once startRecommend is set, and otherwise the next followed or search page.
			if(CommonUtils.isNetworkConnected()){
				if (mPullToRefreshListView.hasPullFromTop()) {
					mCurrentPage = 1;
					startRecommend = false;
					stopRecommendRequest = false;
					hasOtherData = true;
					reFreshData(listMode);
				} else {
					if (startRecommend) {
						isRefresh = false;
						loadRecommendDate();
					}else{
						loadData(listMode);
					}
				}
			}else{
				// Without network the refresh animation is ended here, since no task will arrive
				// to end it.
				mPullToRefreshListView.onRefreshComplete();
				IntentUtils.displayMsg(getString(R.string.internet_message));
			}
		}
	};

	private PullToRefreshListView.OnRefreshListener refreshlistenerS = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if(CommonUtils.isNetworkConnected()){
				if (mPullToRefreshListViewS.hasPullFromTop()) {
					mCurrentPage = 1;
					hasOtherData = true;
					reFreshData(listMode);
				}else{
					// isAdd is set before loadData so the coming search page is appended rather
					// than dropped.
					isAdd=true;
					loadData(listMode);
				}
			}else{
				mPullToRefreshListViewS.onRefreshComplete();
				IntentUtils.displayMsg(getString(R.string.internet_message));
			}
		}
	};

	@Override
	public void onStop() {
		Log.i("YY","---stop");
		// Leaving the screen always returns to the followed list with a collapsed, empty search
		// bar and clears isSearch.
		ShowCollectHideSearchPullListView();
		setSearchBarStatus(4);
		isSearch = false;
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Adapter worker threads and receivers are stopped only while isEmptyCollect is false; the
		// fragment's own receiver is unregistered either way, matching its registration in
		// onViewCreated.
		if (!isEmptyCollect) {
			if(collectadapter != null)
			{
				collectadapter.stopWorkThread();
				if(collectadapter.updateCollectBroadCastReceiver !=null){
					getActivity().unregisterReceiver(collectadapter.updateCollectBroadCastReceiver);
				}
			}
			if(searchAdapter != null){
				searchAdapter.stopWorkThread();
				getActivity().unregisterReceiver(searchAdapter.updateCollectBroadCastReceiver);
			}
		}
		getActivity().unregisterReceiver(mUpdateUIbroadcastreceiver);
		super.onDestroyView();	
	}

	/**
	 *关注列表的加载完成之后再推荐列表
	 */
	CollectTask.OnLoadingListener  mOnLoadingListener = new CollectTask.OnLoadingListener() {
		@Override
		public void onLoadingEnd(Map<String, Integer> mapParam) {
			// Each key must be present in the map, because unboxing a missing Integer throws
			// NullPointerException.
			start = mapParam.get("start");
			total = mapParam.get("total");
			pageSize = mapParam.get("pageSize");
			collectCurrentNum = mapParam.get("currentpage");
			tmpCollectNum = mapParam.get("collectNUM");
			if(reCommendTask != null){reCommendTask.cancel(true);}
				// && binds tighter than ||, so this reads tmpCollectNum < 20 || (start +
				// tmpCollectNum == total && !isSearch). Example: a page of 12 rows starts
				// recommendations even during a search, while a full page with start 40 and total
				// 60 starts them only when not searching.
				if(tmpCollectNum < 20 || start + tmpCollectNum == total && !isSearch){
					startRecommend = true;
					reCommendTask = new ReCommendTask(CollectFragment.this);
					reCommendTask.setOnLoadingLister(onRecommendListener);
					reCommendTask.execute("http://203.0.113.10:8085/itver/remote/mall/recommend?userId=" +Config.getUserPhone()+ "&current=1&size=20","TYPE_COLLECT");
				}
		}
	};

	CollectTask.OnLoadingListener  mOnLoadingListener_search = new CollectTask.OnLoadingListener() {
		@Override
		public void onLoadingEnd(Map<String, Integer> mapParam) {
			start = mapParam.get("start");
			total = mapParam.get("total");
			pageSize = mapParam.get("pageSize");
			collectCurrentNum = mapParam.get("currentpage");
			tmpCollectNum = mapParam.get("collectNUM");
			if(reCommendTask != null){reCommendTask.cancel(true);}
				// Recommendations start here only for a page shorter than 20 rows and only while
				// isSearch is false; the search button sets it to true, while onStop and a follow
				// from the search list clear it.
				if(tmpCollectNum < 20 && !isSearch){
					startRecommend = true;
					reCommendTask = new ReCommendTask(CollectFragment.this);
					reCommendTask.setOnLoadingLister(onRecommendListener);
					reCommendTask.execute("http://203.0.113.10:8085/itver/remote/mall/recommend?userId=" +Config.getUserPhone()+ "&current=1&size=20","TYPE_COLLECT");
				}
		}
	};

	/**
	 * 每次refresh或者上拉加载更多的操作
	 */
	ReCommendTask.OnRecommendListener onRecommendListener = new ReCommendTask.OnRecommendListener(){
		@Override
		public void onLoadingEnd(Map<String, Integer> mapParam) {
			startRecommendPage = mapParam.get("start");
			totalRecommendSize = mapParam.get("total");
			recommendPageSize = mapParam.get("pageSize");
			recommendCurrentNum = mapParam.get("currentpage");
			tmpRecommendNum = mapParam.get("collectNUM");
			// isAdd is set so the next followed-list result goes down the append branch of
			// updateListView.
			isAdd = true;
			int previousPage = recommendCurrentNum -1;
				// A first recommendation page shorter than 20 rows means there is nothing more, so
				// both stop flags are set.
				if(tmpRecommendNum < 20 && recommendCurrentNum==1){
					finishLoadRecommend = true;
					stopRecommendRequest = true;
				}else{
					if(finishLoadRecommend == false){
						// Works out the rows left after this page. Example: total 45 on page 1
						// gives 45 - 20 = 25, capped to 20; on page 2 it gives 45 - 40 = 5, and
						// finishLoadRecommend is set.
						recommendPageSize = totalRecommendSize - recommendCurrentNum * 20;
						if(recommendPageSize > 20){
							recommendPageSize = 20;
						}else{
							finishLoadRecommend = true;
						}
					}
				}
		}
	};

	/**
	 * Mode 88 rebuilds the local shop table and re-requests followed page 1. isRefresh is set only
	 * once an adapter exists, so a first result still creates the adapter. Mode 77 re-runs the
	 * stored search text without a page number.
	 */
	private void reFreshData(int mode) {
		switch(mode){
			case 88:
				// 关注列表刷新
				updateShop();///更新数据库
				String url = "http://203.0.113.10:8085/itver/user/favorite/query?userId="+Config.getUserPhone()+"&current=1&size="+mLoadDataCount;
				if(collectTask != null){collectTask.cancel(true);}
				collectTask =   new CollectTask(this);
				collectTask.setOnLoadingLister(mOnLoadingListener);
				collectTask.execute(url, "TYPE_COLLECT");
				if(!isFirstUpdateMAll) {
					isRefresh = true;
				}
				break;
			case 77:
				// 搜索列表刷新
				String  urlS = "http://203.0.113.10:8085/itver/remote/mall/query?fuzzy="+StringUtils.encodeURL(searchText)+"&userId="+Config.getUserPhone();
				if(collectTask != null){collectTask.cancel(true);}
				collectTask = new CollectTask(this);
				collectTask.setOnLoadingLister(mOnLoadingListener_search);
				collectTask.execute(urlS, "TYPE_SEARCH");
				isRefresh = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on a BgThread: it deletes this user's local shop rows, then calls
	 * ContactsService.getAllMallInfo.
	 */
	private void updateShop(){
		new BgThread(){
			@Override
			public void doTask() {
				ShopManager.DeleteAllShopByuserPhone(Config.getUserPhone());
				ContactsService.getAllMallInfo(20, 0, 0, 1);
			}
		}.start();
	}
	private void loadData(int mode)
	{
		switch(mode)
		{
			case 77:
		//搜索列表加载事件
				if(collectTask != null)
				if(searchAdapter.getCount() > 0) {
					int currentCunt = searchAdapter.getCount();
					// Example with total 45: a count of 20 gives 40 < 45, so page 2 is requested;
					// a count of 40 gives 60 >= 45, so the hasOtherData branch sends one last
					// request and the next pull only shows the done message.
					if(currentCunt + mLoadDataCount <total){
						mCurrentPage++;
						String Lurl = "http://203.0.113.10:8085/itver/remote/mall/query?fuzzy=" + StringUtils.encodeURL(searchText) + "&current=" + mCurrentPage+"&userId="+Config.getUserPhone();
						if (collectTask != null) {
							collectTask.cancel(true);
						}
						collectTask = new CollectTask(this);
						collectTask.setOnLoadingLister(mOnLoadingListener_search);
						collectTask.execute(Lurl, "TYPE_SEARCH");
						isRefresh = false;
					}else{
						if(hasOtherData) {
							mCurrentPage++;
							// A remainder of zero means every row is already shown, so the request
							// is skipped and the refresh ended.
							pageSize = total - currentCunt;
							if(pageSize == 0){
								CommonIntentUtils.displayMsg("数据加载完毕！");
								mPullToRefreshListViewS.onRefreshComplete();
							}else{
								String Lurl = "http://203.0.113.10:8085/itver/remote/mall/query?fuzzy=" + StringUtils.encodeURL(searchText) + "&current=" + mCurrentPage+"&userId="+Config.getUserPhone();
								if (collectTask != null) {
									collectTask.cancel(true);
								}
								collectTask = new CollectTask(this);
								collectTask.setOnLoadingLister(mOnLoadingListener_search);
								collectTask.execute(Lurl, "TYPE_SEARCH");
								isRefresh = false;
								hasOtherData = false;
							}
						}else{
							CommonIntentUtils.displayMsg("数据加载完毕！");
							mPullToRefreshListViewS.onRefreshComplete();
						}
					}
				}
				break;
			case 88:
		//关注列表加载事件
				isAdd = true;
				if(collectTask != null)

				if(collectadapter.getCount() > 0) {
					int currentCunt = collectadapter.getCount();
					if (currentCunt + mLoadDataCount < total) {
						mCurrentPage++;
						// This size comes from the pageSize last reported by the loading listener,
						// while the final request below always asks for 20.
						String Lurl = "http://203.0.113.10:8085/itver/user/favorite/query?userId=" + Config.getUserPhone() + "&current=" + mCurrentPage + "&size=" + pageSize;
						if (collectTask != null) {
							collectTask.cancel(true);
						}
						collectTask = new CollectTask(this);
						collectTask.setOnLoadingLister(mOnLoadingListener);
						collectTask.execute(Lurl, "TYPE_COLLECT");
						isRefresh = false;
					} else {
						if (hasOtherData) {
							mCurrentPage++;
							pageSize = total  - currentCunt;
							String Lurl = "http://203.0.113.10:8085/itver/user/favorite/query?userId=" + Config.getUserPhone() + "&current=" + mCurrentPage + "&size=" + 20;
							if (collectTask != null) {
								collectTask.cancel(true);
							}
							collectTask = new CollectTask(this);
							collectTask.setOnLoadingLister(mOnLoadingListener);
							collectTask.execute(Lurl, "TYPE_COLLECT");
							isRefresh = false;
							hasOtherData = false;
						} else {
							CommonIntentUtils.displayMsg("数据加载完毕！");
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private void loadRecommendDate() {
		// Sends the next recommendation page with a size one larger than recommendPageSize.
		// Example: 20 sends size 21 and keeps requesting; 5 sends size 6 and sets
		// stopRecommendRequest, so the next pull only ends the refresh. A size of 0 or below stops
		// without a request.
		if(stopRecommendRequest) {
			mPullToRefreshListView.onRefreshComplete();
			CommonIntentUtils.displayMsg("数据加载完毕!");
			recommendPageSize = 0;
		}else{
			String url;
			if(reCommendTask != null){reCommendTask.cancel(true);}
			if(recommendPageSize >0 && recommendPageSize <20){
				stopRecommendRequest = true;
				reCommendTask = new ReCommendTask(CollectFragment.this);
				reCommendTask.setOnLoadingLister(onRecommendListener);
				url = "http://203.0.113.10:8085/itver/remote/mall/recommend?userId=" + Config.getUserPhone() + "&current="+recommendCurrentNum+"&size=" + ++recommendPageSize;
				reCommendTask.execute(url, "TYPE_COLLECT");
			}else if(recommendPageSize == 20){
				recommendPageSize ++;
				reCommendTask = new ReCommendTask(CollectFragment.this);
				reCommendTask.setOnLoadingLister(onRecommendListener);
				url = "http://203.0.113.10:8085/itver/remote/mall/recommend?userId=" + Config.getUserPhone() + "&current="+recommendCurrentNum+"&size=" + recommendPageSize;
				reCommendTask.execute(url, "TYPE_COLLECT");
			}else{
				stopRecommendRequest = true;
				CommonIntentUtils.displayMsg("数据加载完毕!");
				recommendPageSize = 0;
				mPullToRefreshListView.onRefreshComplete();
			}
		}
	}


	/**
	 * 显示关注列表对话框
	 * @param collectInfo
	 * @param postion
     */
	private void showCollectDialog(final CollectInfo collectInfo,final int postion){
		// Option 0 reads pin when getIstop() is 0 and unpin otherwise; options 0, 1 and 2 map to
		// setMallToTop, showRQDialog and showDeleteDialog on the adapter's click listener.
		String[] s = getResources().getStringArray(R.array.mall_collect_oper);
		if(collectInfo.getIstop() == 0){
			s[0] = "置顶";
		}else {
			s[0] = "取消置顶";
		}
		final CollectAdapter.CommonViewClickListener commonViewClickListener = collectadapter.getCommonViewClickListener(collectInfo,postion);
		AlertDialog.Builder builder= CompatUtils.getCompatDialogBuilder(getActivity());
		builder.setItems(s, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						commonViewClickListener.setMallToTop();
						break;
					case 1:
						commonViewClickListener.showRQDialog();
						break;
					case 2:
						// Besides the delete dialog, the shop's local row is removed on a
						// BgThread, keyed by mallid and the item's mobile.
						commonViewClickListener.showDeleteDialog(String.valueOf(collectInfo.getFid()));
						new BgThread(){
							@Override
							public void doTask() {
								ShopManager.DeleteShopByMallId("" + collectInfo.getMallid(),collectInfo.getMobile());
							}
						}.start();
						break;
					default:
						break;
				}
			}
		}).create();
		// show() builds and displays the dialog; the result of create() above is not used.
		builder.show().setCanceledOnTouchOutside(true);
	}



	@Override
	public void onItemClick(AdapterView<?>parent, final View view, int position, long id) {
		if (!CommonUtils.isNetworkConnected()) {
			CommonIntentUtils.displayMsg(getString(R.string.internet_message));
		} else {
			// Both lists share this listener, so the clicked row's layout id tells a followed row
			// from a search row.
			switch (view.getId()) {
				case R.id.item_collect_layout:
					TextView tvmallId = (TextView) view.findViewById(R.id.mall_param);
					String mallId = tvmallId.getText().toString();
					TextView tvMallurl = (TextView) view.findViewById(R.id.collect_mall_url);
					if(tvMallurl.getText().toString().isEmpty()){
						CommonIntentUtils.displayMsg("网络请求错误！");
					}else{
						String url = tvMallurl.getText().toString();
						TextView tvIsRecommend = (TextView) view.findViewById(R.id.mall_is_recommend);
						// Positions are one higher than indexes in collect (the refreshable list
						// counts a header row), so position - 1 picks the clicked row's data.
						CollectInfo data = collect.get(position - 1);
						// Recommended rows open the detail page with mallId, position and the row
						// data; followed rows open it with only the URL.
						if ("true".equals(tvIsRecommend.getText().toString())) {
							IntentUtils.intoDetailWebViewActivity(getActivity(), url, false, mallId, position, data);
						} else
							IntentUtils.intoDetailWebViewActivity(getActivity(), url);
					}
					break;
				case R.id.item_search_layout:
					TextView tvMallId2 = (TextView) view.findViewById(R.id.mall_param);
					if(tvMallId2.getText().toString().isEmpty()){
						CommonIntentUtils.displayMsg("网络请求错误！");
					}else {
						String mallid = tvMallId2.getText().toString();
						CollectInfo info = collect_search.get(position - 1);
						// An unfollowed shop (favorite 0) gets the follow/open dialog. A followed
						// shop with a non-zero assid is resolved through MallManger, which answers
						// with GET_RECOMMEND_REQUEST_SUCCESS_ASSID; other followed shops open the
						// detail page directly.
						if(info.getFavorite() == 0){////未关注的商铺
							showSearchDialog(mallid, info.getMallurl(), position, info.getFavorite(),info);
						}else{/////已关注的商铺
							if(info.getAssid() != 0){
								///主动推送的点击事件处理
								MallManger manger = new MallManger(mHandler, position, GET_RECOMMEND_REQUEST_SUCCESS_ASSID,info.getMallurl(),Fail_GET_INFO,mallid,info);
								manger.search_Collect_assid();
							}else{///普通商铺的点击事件处理
								IntentUtils.intoDetailWebViewActivity(getActivity(),info.getMallurl(),true);
							}
						}
						break;
					}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
		if(!CommonUtils.isNetworkConnected()){
			CommonIntentUtils.displayMsg(getString(R.string.internet_message));
		}else {
				// Only the followed list has this listener; recommended rows get no menu, and
				// returning true consumes the long press in every case.
				CollectInfo item = (CollectInfo) collectadapter.getItem(position-1);
				if (!item.isRecommend()){
					showCollectDialog(item,position);
				}
		}
		return true;
	}

	private void showSearchDialog(final String mallid, final String url, final int postion, final int favorite, final CollectInfo info) {
		// The new dialog replaces the loading dialog in the field, so
		// ShowCollectHideSearchPullListView later dismisses this one instead.
		dialog= new Dialog(getActivity(), R.style.Dialog_Fullscreen);
		View view = View.inflate(getActivity(), R.layout.dialog_collect_layout,null);
		TextView collect_url = (TextView) view.findViewById(R.id.dialog_collect_url);
		TextView tv_url = (TextView) view.findViewById(R.id.dialog_url);
		TextView cancle = (TextView) view.findViewById(R.id.dialog_cancle);
		collect_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					dialog.dismiss();
					MallManger manger = new MallManger(mHandler, postion, GET_RECOMMEND_REQUEST_SUCCESS, url, Fail_GET_INFO, mallid,info);
					manger.search_Collect();
				}
		});
		tv_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					dialog.dismiss();
					IntentUtils.intoDetailWebViewActivity(getActivity(), url,false,mallid, postion,info);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
		// Window attributes are changed after show(), making the dialog fill the screen with no
		// decor padding and content placed at the bottom.
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
	}

	class UpdateUIBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent){
			// UPDATE_COLLECT always refreshes the followed list (mode 88), UPDATE_COLLECT_DATA
			// refreshes whichever list listMode names, and UPDATE_COLLECT_DATA_REFRESH is received
			// but changes nothing.
			switch(intent.getAction()){
				case "com.jaldania.weizhuanbao.UPDATE_COLLECT"://RQ码添加商铺后更新数据
					if(!CommonUtils.isNetworkConnected()){
						CommonIntentUtils.displayMsg(getString(R.string.internet_message));
					}else {
						mCurrentPage = 1;
						startRecommend = false;
						stopRecommendRequest = false;
						hasOtherData = true;
						reFreshData(88);
					}
					break;
				case "com.jaldania.weizhuanbao.UPDATE_COLLECT_DATA"://商铺详情页关注后更新数据
					if(!CommonUtils.isNetworkConnected()){
						CommonIntentUtils.displayMsg(getString(R.string.internet_message));
					}else {
						mCurrentPage = 1;
						startRecommend = false;
						stopRecommendRequest = false;
						hasOtherData = true;
						reFreshData(listMode);
					}
					break;
				case "com.jaldania.weizhuanbao.UPDATE_COLLECT_DATA_REFRESH":

					break;
				default:
					break;
			}
		}
	}

    private void loadFromLocal(final String userPhone) {
		  new BgThread(){
			  @Override
			  public void doTask() {
				  // Runs on a BgThread; an empty or null result posts nothing, leaving the list to
				  // the server page alone, while a non-empty one is stored in shop before
				  // GET_LOCAL_SHOP_INFO is posted.
				  ArrayList<CollectInfo> collectInfos = ShopManager.QueryShopByuserPhone_2(userPhone);
                  if(collectInfos == null||collectInfos.size() == 0){
					  return;
                  }else{
                      shop = collectInfos;
					  		Message msg = mHandler.obtainMessage(GET_LOCAL_SHOP_INFO);
					 		msg.sendToTarget();
                  }
			  }
		  }.start();

    }

	private static final int GET_LOCAL_SHOP_INFO = 9;


	/**
	 * Every BgThread and MallManger in this fragment posts to this handler, which is created with
	 * this fragment instance.
	 */
	public  BaseMainHandler mHandler = new MainHandler(this);

   /**
    * An inner class, so doMainTask reads and writes the outer fragment's fields directly instead
    * of going through the fragment argument.
    */
   public  class  MainHandler extends BaseMainHandler<CollectFragment>{

       public MainHandler(CollectFragment fragment) {
           super(fragment);
       }

       @Override
       public void doMainTask(CollectFragment fragment, Message msg) {
		   switch (msg.what) {
			   case GET_RQCOLLECT_RESULT:
				   CodeBean code = (CodeBean) msg.obj;
				   // The error string picks the message: "success" also broadcasts and reloads the
				   // followed list, "EXIST" opens the shop page when a URL came back, and any
				   // other value reports a missing shop.
				   String error = code.getError();
				   if("success".equals(error)){
					   CommonIntentUtils.displayMsg("关注成功！");
					   Intent updateIntent = new Intent("com.jaldania.weizhuanbao.MSG_RECEIVE_NEW_MSG_PING");
					   getActivity().sendBroadcast(updateIntent);
					   getCollectInfo();
				   }else if ("NOPARAMS".equals(error)){
					   CommonIntentUtils.displayMsg("该商品未在商城中！");

				   }else if("EXIST".equals(error)){
					   CommonIntentUtils.displayMsg("您已经关注该店铺！");
					   if(code.getMallurl() != null){
						   IntentUtils.intoDetailWebViewActivity(getActivity(),code.getMallurl(),true);
					   }
				   }else{
					   CommonIntentUtils.displayMsg("您扫描的店铺不存在！");
				   }
				   break;
			   case Fail_GET_INFO:
				String showInfo = (String)msg.obj;
				   CommonIntentUtils.displayMsg(showInfo);
				   break;
			   case GET_REQUEST_COLLECT_FROM_SEARCH_LIST_RESULT:  //搜索列表中关注商铺的结果
				   String info = (String)msg.obj;
				   // arg1 carries the clicked list position; minus one indexes collect_search.
				   int position = msg.arg1-1;
				   if("success".equals(info)) {
					   IntentUtils.displayMsg("关注成功！\n您可以在关注列表中查找");
					   // A follow made from search switches to followed mode, caches the shop in
					   // mCache, resets paging and recommendation state, refreshes page 1, scrolls
					   // to the top and collapses the search bar.
					   listMode = 88;
					   if(isFirstUpdateMAll){
						   isRefresh =false;
					   }else{
						   isRefresh =true;
					   }
					   isSearch = false;
					   if(mCache.size() != 0){
						   mCache.clear();
					   }
					   mCache.add(collect_search.get(position));
					   mCurrentPage = 1;
					   startRecommend = false;
					   stopRecommendRequest = false;
					   hasOtherData = true;
					   reFreshData(listMode);
					   ShowCollectHideSearchPullListView();
					   if(collect != null){
						   if(collect.size() != 0){
							   lv_collect.setSelection(0);
						   }
					   }
					   setSearchBarStatus(4);

				   }else if("EXIST".equals(info)){
					   CommonIntentUtils.displayMsg("您已经关注该店铺！");
				   }else {
					   CommonIntentUtils.displayMsg(info);
				   }
				   break;
			   case GET_RECOMMEND_REQUEST_SUCCESS:////未关注商铺的关注结果处理

				   // The message object is a comma-separated string whose first three fields are
				   // sent as recommendTime, recommendFid and recommendPosition, and whose fourth
				   // is the shop URL opened afterwards.
				   String[] tmpStr = ((String)msg.obj).split(",");
				   Intent intent = new Intent("com.jaldania.weizhuanbao.UPDATE_COLLECT_BY_MALL_RECOMMEND");
				   intent.putExtra("recommendTime",tmpStr[0]);
				   intent.putExtra("recommendFid",tmpStr[1]);
				   intent.putExtra("recommendPosition",tmpStr[2]);
				   getActivity().sendBroadcast(intent);
				   CommonIntentUtils.displayMsg("关注成功");
				   IntentUtils.intoDetailWebViewActivity(getActivity(), tmpStr[3], true,true);
				   break;
			   case GET_RECOMMEND_REQUEST_SUCCESS_ASSID:///主动推送商铺的点击事件处理
				   String[] s = ((String) msg.obj).split(",");
				   IntentUtils.intoDetailWebViewActivity(getActivity(),s[3],true,true);
				   break;
			   case GET_LOCAL_SHOP_INFO:
				   if(shop.size() != 0 && isFirstUpdateMAll)//服务器的第一页还没到时先显示本地的
				   {
					   // A non-empty shop list builds the adapter in updateListView and clears
					   // isFirstUpdateMAll, so the server page that arrives later goes down the
					   // refresh branch.
					   collectTask =   new CollectTask(CollectFragment.this);
					   updateListView(shop,"TYPE_COLLECT");
					   isRefresh = true;//随后到达的服务器第一页替换本地数据
					   collectNum ++;
				   }
		   }
	   }
   }


}
