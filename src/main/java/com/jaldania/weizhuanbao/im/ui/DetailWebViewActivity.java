/*
 * Shows a shop web page in a WebView and connects it to native features: sharing, payment, chat,
 * dialing and following the shop. Every navigation passes through WebViewClientImpl, which handles
 * tel, pay and chat URLs natively and loads any other URL into the same view. The fields index
 * (current page), shopString (start page) and the static lastUrl are shared by the client, the
 * click handlers and onResume. Unread-message counts reach the page as javascript: URLs, sent from
 * the handler field, onActivityResult and the broadcast receiver. Share-link data is fetched on a
 * BgThread and handed back through MainHandler, and a 15-second timer asks the user to follow a
 * shop that is not yet followed.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.adapter.SharemenuAdapter;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.bean.JSONParser;
import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.bean.ShareBean;
import com.jaldania.weizhuanbao.im.bean.ShareInfo;
import com.jaldania.weizhuanbao.im.bean.WebMsgBean;
import com.jaldania.weizhuanbao.im.bean.WxPayBean;
import com.jaldania.weizhuanbao.im.bean.WxPayInfo;
import com.jaldania.weizhuanbao.im.manager.MallManger;
import com.jaldania.weizhuanbao.im.manager.ShareSocialManager;
import com.jaldania.weizhuanbao.im.service.ContactsService;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CommonUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.Dbutils;
import com.jaldania.weizhuanbao.im.utils.GsonUtil;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;
import com.jaldania.weizhuanbao.im.utils.ShareUtils;
import com.jaldania.weizhuanbao.im.utils.StringUtils;
import com.jaldania.weizhuanbao.im.utils.ToastUtil;
import com.jaldania.weizhuanbao.im.utils.UpdateSQUtils;
import com.jaldania.weizhuanbao.im.utils.WebViewUtils;
import com.jaldania.weizhuanbao.im.view.MeunpopWindow;
import com.jaldania.weizhuanbao.wxapi.WxUtils;
import com.umeng.socialize.controller.UMSocialService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class DetailWebViewActivity extends BaseActivity implements View.OnClickListener {

	public MallMsgBroadCast mallMsgBroadCast;
	/**
	 * Handed to UpdateSQUtils in setViewLoad; a message with what 0 carries an unread count in
	 * arg1, which is passed into the page's script. Other message codes are ignored, and returning
	 * false lets the Handler go on to its own handleMessage.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				int cont_msgCount = msg.arg1;
				// The count is quoted, so a count of 3 produces javascript:wezbToChatNum("3").
				String webUrl = "javascript:wezbToChatNum(\"" + cont_msgCount + "\")";
				contentView.loadUrl(webUrl);
			}
			return false;
		}
	});
	WebView contentView;
	ProgressBar progress;
	private boolean isJump;
	ImageView ivShare;
	TextView title;
	ImageView ivMenu;
	RelativeLayout title_layout;
	String shopString;
	UMSocialService mController;
    View mEmptyView;
	/**
	 * Only onPageStarted assigns this, and only for tel URLs, so it stays null until such a page
	 * has started.
	 */
	String currentUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jump_page_web_view);
		// Every extra is read before setViewLoad, because that method uses index, isCollectState
		// and state straight away.
		index = getIntent().getStringExtra("url");
		isCollectState = getIntent().getBooleanExtra("favorite", true);
		postion = getIntent().getIntExtra("postion", 0);
		mallid = getIntent().getStringExtra("mallid");
		info = (CollectInfo) getIntent().getSerializableExtra("info");
		state = getIntent().getBooleanExtra("state", false);
		// Keeps the starting URL so that the back-to-shop button and a finished payment can return
		// to it after index has moved on.
		shopString = index;
		setViewLoad();
	}

	private String mallid;
	private boolean state;
	private boolean isCollectState;
	private CollectInfo info;

	public void setViewLoad() {
		title_layout = (RelativeLayout) findViewById(R.id.detail_title_layout);
		title = (TextView) findViewById(R.id.title);
		ivShare = (ImageView) findViewById(R.id.icon_share);
		ivShare.setVisibility(View.VISIBLE);
		ivShare.setOnClickListener(this);
		ivMenu = (ImageView) findViewById(R.id.icon_menu);
		ivMenu.setOnClickListener(this);
		findViewById(R.id.back_to_early).setOnClickListener(this);
		findViewById(R.id.back_to_shop).setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.icon_right).setOnClickListener(this);
		contentView = (WebView) findViewById(R.id.content_webView);
		WebViewUtils.SetUserAgent(contentView);
		mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.setOnClickListener(this);
		WebSettings webSettings = contentView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(false);
		contentView.setWebViewClient(new WebViewClientImpl());
		contentView.setWebChromeClient(new WebChromeClientImpl());
		contentView.setDownloadListener(new WebViewDownLoadListener());
		// The page can call the methods of JsInteration under the script name "control".
		contentView.addJavascriptInterface(new JsInteration(), "control");// 设置
		contentView.loadUrl(index);
		// lastUrl is static, so it is shared by every instance of this activity.
		lastUrl = index;
		isGoback = false;

		// The follow prompt is armed only when the caller marks the shop as not followed; the
		// favorite extra defaults to true, which means no timer.
		if (!isCollectState) {// 该页面没被关注
			count = new TimeCount(1000 * 15, 1000);// 构造CountDownTimer对象
			count.start();
		}
		// Result 292 is preset for callers that pass state=true; a later follow success replaces
		// it with 291.
		if (state) {
			setResult(292);
		}
		// The receiver is unregistered in onDestroy, so registration and unregistration stay
		// paired.
		mallMsgBroadCast = new MallMsgBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jaldania.weizhuanbao.UPTATE_MALL_MENU_MSG_SHOW_COUNT");
		registerReceiver(mallMsgBroadCast, filter);
        // The helper receives this activity's handler, which is how its counts can come back as
        // what-0 messages.
        updateSQUtils = new UpdateSQUtils(handler);

	}

	private ShareSocialManager shareSocialManager;
	private String payPageurl;
    private UpdateSQUtils updateSQUtils;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.close:
			finish();
			overridePendingTransition(R.anim.stay, R.anim.push_right_out);
			break;
		case R.id.back_to_early: // 返回上一级页面
			onBackPressed();
			break;
		case R.id.back_to_shop:
			// Setting isGoback makes the next back press go back and then finish, instead of only
			// walking the WebView history.
			isGoback = true;
			contentView.loadUrl(shopString);
			break;
		case R.id.icon_right: // 刷新
			contentView.reload();
			break;
		case R.id.icon_share:
			if (!CommonUtils.isNetworkConnected()) {
				CommonIntentUtils.displayMsg(getString(R.string.internet_message));
				break;
			}
			// Share info for the current URL is fetched again on each tap and returns through
			// mHandler as GET_SUCCESS_INFO or GET_FAIL_INFO. The panel opens without waiting for
			// it, so a channel picked before the reply arrives uses whatever the static share
			// fields already hold.
			new BgThread() {
				@Override
				public void doTask() {
					try {
						ShareInfo shareInfo = ContactsService.getShareLinKInfo(URLEncoder.encode(index, "UTF-8"));
						if (shareInfo != null) {
							Message msg = mHandler.obtainMessage(GET_SUCCESS_INFO);
							msg.obj = shareInfo;
							msg.sendToTarget();
						} else {
							Message msg = mHandler.obtainMessage(GET_FAIL_INFO);
							msg.sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			// A second tap on the share icon while the panel is open closes it.
			if (isShared) {
				dismissWindow();
			} else {
				showSharePanel();
			}
			break;
		case R.id.icon_menu:
			boolean isState = false;
			// The reference comparison works because setTag(0) boxes through Integer.valueOf,
			// which returns the cached instance for small values. So tag 0 means no unread
			// messages, and tag 1 or any other value sets isState to true.
			if (ivMenu.getTag() == Integer.valueOf(0)) {
				isState = false;
			} else {
				isState = true;
			}
			mPopwindow = new MeunpopWindow(isState, true, isCollectState, DetailWebViewActivity.this,
					new MeunpopWindow.MessageCallBack() {

						@Override
						public void onClick(View v) {
							IntentUtils.intoMallMsgAty(DetailWebViewActivity.this);
							MeunpopWindow.dismiss(mPopwindow);
						}
					}, new MeunpopWindow.CollectCallBack() {

						@Override
						public void onClick(View v) {
							// The follow request reports back to mHandler with
							// GET_RECOMMEND_REQUEST_SUCCESS or GET_FAIL_INFO.
							manger = new MallManger(mHandler, postion,
									GET_RECOMMEND_REQUEST_SUCCESS, index, GET_FAIL_INFO,
									mallid, info);
							manger.search_Collect();
							MeunpopWindow.dismiss(mPopwindow);
						}
					}, new MeunpopWindow.MoCallBack() {

						@Override
						public void onClick(View v) {
							ToastUtil.showToast(DetailWebViewActivity.this, "暂定");
						}
					});
			mPopwindow.showPopupWindow(ivMenu);
			break;
		case R.id.popwindowCancel:
			dismissWindow();
			break;
		default:
			break;
		}

	}

	/**
	 * Safe to call when no panel exists; it always clears isShared so the share icon opens the
	 * panel again.
	 */
	private void dismissWindow() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		isShared = false;

	}

	private boolean isShared = false;
	/**
	 * These static fields are filled by MainHandler from the fetched ShareInfo and read by the
	 * share channel clicks.
	 */
	static String shareTitle;
	static String decription;
	static String shareurl;
	static String thumb;

	private void showSharePanel() {
		// Closes any panel still open, so at most one share dialog is held in the dialog field.
		dismissWindow();
		final List<ShareBean> data = ShareUtils.GetData(1, true);
		View contentView = LayoutInflater.from(this).inflate(R.layout.share_menu_2, null);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）

		dialog = new Dialog(this, R.style.popup_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);// 点击外围可以关闭
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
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
		if (contentView != null) {
			contentView.findViewById(R.id.popwindowCancel).setOnClickListener(this);
			GridView share_grid = (GridView) contentView.findViewById(R.id.share_menu_grid);
			SharemenuAdapter adapter = new SharemenuAdapter(data, this);
			share_grid.setAdapter(adapter);
			share_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The channel is picked by its display name from ShareUtils data, so a name
					// that matches no case does nothing and leaves the panel open.
					String name = data.get(position).getName();
					switch (name) {
					case "新浪微博":
						shareSocialManager.shareSinaWeibo(shareTitle, decription, shareurl, thumb);
						dismissWindow();
						break;
					case "微信":
						shareSocialManager.shareWX(shareTitle, decription, shareurl, thumb);
						dismissWindow();
						break;
					case "朋友圈":
						shareSocialManager.shareCircle(shareTitle, decription, shareurl, thumb);
						dismissWindow();
						break;
					case "短信":
						shareSocialManager.shareSMS(shareurl);
						dismissWindow();
						break;
					case "腾讯微博":
						shareSocialManager.shareTencentWeibo(shareTitle, decription, shareurl, thumb);
						dismissWindow();
						break;
					case "QQ":
						shareSocialManager.shareQQ(shareTitle, decription, shareurl, thumb);
						dismissWindow();
						break;
					case "邮箱":
						shareSocialManager.shareMail(shareurl, shareTitle);
						dismissWindow();
						break;
					case "复制链接":
						StringUtils.copy(shareurl, DetailWebViewActivity.this);
						IntentUtils.displayMsg(getString(R.string.copy_message));
						dismissWindow();
						break;
					}

				}
			});
		}
		// Created before show(), so the manager exists before any channel can be tapped.
		shareSocialManager = new ShareSocialManager(this);
		dialog.show();
		isShared = true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode rather than requestCode. For 308 the data must be non-null
		// and carry a userid; that user's unread messages are marked read and the page count is
		// reset to 0.
		switch (resultCode) {
		case 308:
			String userid = data.getStringExtra("userid");
			Dbutils.userMsgSQUnreadUpdate(userid);

			getJs(contentView);
			String webUrl = "javascript:wezbToChatNum(\"" + 0 + "\")";

			contentView.loadUrl(webUrl);

			break;

		default:
			break;
		}
	}

	/**
	 * Holds the page to reopen after the dialer returns; it is also overwritten with each pay or
	 * chat URL.
	 */
	static String lastUrl = "";
	private static final int GET_SUCCESS_INFO = 1;
	private static final int GET_FAIL_INFO = 2;
	private static final int GET_RECOMMEND_REQUEST_SUCCESS = 8;
	private static ShareInfo shareToInfo;
	private Dialog dialog;

	/**
	 * MainHandler runs the background results on the main thread, where it is safe to change views
	 * and fields.
	 */
	private BaseMainHandler mHandler = new MainHandler(this);
	private boolean isGoback;
	private TimeCount count;
	private MallManger manger;
	private int postion;
	private MeunpopWindow mPopwindow;

	class WebViewClientImpl extends WebViewClient {
		boolean isLoadError = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true for tel, pay and chat URLs, which are handled here. Any other URL is
			// recorded as index, loaded directly and reported with false.
			boolean isntLoad = true;
			if (url.startsWith(WebView.SCHEME_TEL) || url.contains("remote/pay?") || url.contains("wezb/pay?")
					|| url.contains("wzb/chat?")) {

				if (url.startsWith(WebView.SCHEME_TEL)) {
					// Stores the page itself rather than the tel URL, so onResume reloads the page
					// once isJump is set.
					lastUrl = index;// 拨号返回后重新打开当前页
					postCall(url);
				} else if (url.contains("remote/pay?") || url.contains("wezb/pay?")) {
					lastUrl = url;
					if (lastUrl.contains("remote/pay?")) {
						// The JSON payload is everything from the first "{" onward. A URL without
						// "{" gives -1 here, and substring then throws.
						int j = lastUrl.indexOf("{");
						String encodedJson = lastUrl.substring(j);
						try {
							String json = URLDecoder.decode(encodedJson, "UTF-8");
							WxPayInfo wxPayInfo = JSONParser.parseWxPayInfo(json);
							shareSocialManager = new ShareSocialManager(DetailWebViewActivity.this);
							// Type 0 shows the dialog in its copy-link form. Type 1 shows the
							// pay-for-me dialog when Is_Share is "0" and otherwise shares straight
							// away; any other type does nothing.
							if (wxPayInfo.getType() == 0) {
								showWxPayDialog(wxPayInfo, true);
							} else if (wxPayInfo.getType() == 1) {
								if (Config.getIs_Share().equals("0")) {
									showWxPayDialog(wxPayInfo, false);

								} else {
									shareSocialManager.shareWX(wxPayInfo.getTitle(), wxPayInfo.getDecription(),
											wxPayInfo.getUrl(), wxPayInfo.getThumb());
								}
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else if (lastUrl.contains("wezb/pay?")) {
						int j = lastUrl.indexOf("{");
						String encodedJson = lastUrl.substring(j);
						try {
							String json = URLDecoder.decode(encodedJson, "UTF-8");
							WxPayBean bean = JSONParser.getWxPay(json);
							WxUtils wxUtils = new WxUtils(DetailWebViewActivity.this);
							wxUtils.genPayReq(bean);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
				} else if (url.contains("wzb/chat?")) {
					lastUrl = url;
					int i = lastUrl.indexOf("{");
					String encodedJson = lastUrl.substring(i);
					try {
						String json = URLDecoder.decode(encodedJson, "UTF-8");
						WebMsgBean webMsgBean = GsonUtil.getInstance().resolveJSONObject(json, WebMsgBean.class);

						int cont_msgCount = 0;
						String isWeb = "1";
						// Without a local PushChat record the chat opens with a count of 0 and
						// isWeb "1"; with one, isWeb is "0" only when reminders are off.
						PushChat pc = Dbutils.userMsgData(webMsgBean.getUserid());
						if (pc != null) {
							if (pc.isRemind()) {
								isWeb = "1";
							} else {
								isWeb = "0";
							}
							cont_msgCount = pc.getChatmsgcount();
						}
						IntentUtils.intoDetailMsgListActivity(DetailWebViewActivity.this, webMsgBean.getUserid(),
								webMsgBean.getNick(), cont_msgCount, webMsgBean.getCompid(), isWeb,
								webMsgBean.getPortrait());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			} else {
				// index follows every ordinary navigation, so share fetches and follow requests
				// use the page now shown.
				payPageurl = url;
				index = payPageurl;
				view.loadUrl(payPageurl);
				isntLoad = false;
			}
			return isntLoad;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, currentUrl);
			progress.setVisibility(View.GONE);
			getJs(contentView);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Matches any URL starting with "tel", which is wider than the exact tel: scheme
			// checked above.
			if (url.startsWith("tel")) {
				currentUrl = lastUrl;
			}
			// Once currentUrl has been set, each page start also updates index.
			if (currentUrl != null) {
				index = url;
			}
			progress.setProgress(20);
			progress.setVisibility(View.VISIBLE);
			super.onPageStarted(view, currentUrl, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progress.setVisibility(View.GONE);
		}

	}

	class WebChromeClientImpl extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Maps WebView progress 0–100 onto 20–100, which continues from the 20 set in
			// onPageStarted; for example 50 becomes 50*80/100+20 = 60.
			int realProgress = newProgress * 80 / 100 + 20;
			progress.setProgress(realProgress);
		}
	}

	/**
	 * 实现网页下载类
	 *
	 */
	class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// Downloads are not saved here; the URL goes to whichever app handles ACTION_VIEW for
			// it.
			Uri uri = Uri.parse(url);
			CommonIntentUtils.displayMsg("开始下载....");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	String index;

	class MainHandler extends BaseMainHandler<Activity> {
		public MainHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void doMainTask(Activity activity, Message msg) {
			switch (msg.what) {
			case GET_SUCCESS_INFO:
				shareToInfo = (ShareInfo) msg.obj;
				shareTitle = shareToInfo.getTitle();
				decription = shareToInfo.getDecription();
				// A thumb with no "http" in it is treated as a relative path and gets a fixed host
				// prefix; "/a.png" becomes that prefix followed by "/a.png".
				if (shareToInfo.getThumb().contains("http")) {
					thumb = shareToInfo.getThumb();
				} else {
					thumb = "http://static.example" + shareToInfo.getThumb();
				}
				shareurl = shareToInfo.getUrl();

				break;
			case GET_FAIL_INFO:

				CommonIntentUtils.displayMsg("获取连接失败！");
				break;
			case GET_RECOMMEND_REQUEST_SUCCESS:
				CommonIntentUtils.displayMsg("关注成功");
				// Marking the shop as followed before calling onFinish means the timer callback
				// only closes the popup and shows no follow dialog.
				isCollectState = true;
				if (count != null) {
					count.onFinish();
					count.cancel();
				}
				Intent intent = new Intent();
				DetailWebViewActivity.this.setResult(291, intent);
				break;
			}

		}

	}

	/**
	 * Asks the page's own wezbGetUser script to run; it is called after each page load, after a
	 * read reset and on each count broadcast.
	 */
	public void getJs(final WebView webView) {
        String webUrl = "javascript:wezbGetUser()";
        webView.loadUrl(webUrl);
    }

	public class JsInteration {

		/**
		 * Called from page script through the "control" name; the result string is passed
		 * unchanged to UpdateSQUtils.
		 */
		@JavascriptInterface
		public void onSumResult(String result) {
            updateSQUtils.sendUnreadCount(result);
		}
	}

	private void showWxPayDialog(final WxPayInfo wxPayInfo, boolean is_share) {
		// The AlertDialog is shown first and its window content replaced afterwards, so that
		// show() does not overwrite the custom layout.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.wx_pay_dialog);
		TextView textView = (TextView) window.findViewById(R.id.update_apk_info);
		// The button wiring depends on Config.getIs_Share(): "0" copies the URL, "1" shares it.
		// For any other value the buttons get no listeners.
		if (Config.getIs_Share().equals("0")) {
			if (is_share) {
				textView.setText(getString(R.string.copy_text));
			} else {
				textView.setText(getString(R.string.daifu_text));
			}

			window.findViewById(R.id.update_submit).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StringUtils.copy(wxPayInfo.getUrl(), DetailWebViewActivity.this);
					IntentUtils.displayMsg(getString(R.string.copy_message));
					dialog.cancel();
				}
			});
			window.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else if (Config.getIs_Share().equals("1")) {
			// The network is checked when the button is pressed, not when the dialog opens.
			textView.setText(getString(R.string.wxy_text));
			window.findViewById(R.id.update_submit).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!CommonUtils.isNetworkConnected()) {
						CommonIntentUtils.displayMsg(getString(R.string.internet_message));
						dialog.cancel();
						return;
					}
					shareSocialManager.shareWX(wxPayInfo.getTitle(), wxPayInfo.getDecription(), wxPayInfo.getUrl(),
							wxPayInfo.getThumb());
					dialog.cancel();
				}
			});
			window.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		// isJump is set by postCall, so returning from the dialer reloads the page saved in
		// lastUrl.
		if (isJump) {
			contentView.loadUrl(lastUrl);
			isJump = false;

		}
		// A payment flagged as done in Config sends the view back to the start page once. The flag
		// is then cleared so the next resume does not repeat this.
		if (Config.getWxpayState()) {
			isGoback = true;
			contentView.loadUrl(shopString);
			Config.saveWxpayState(false);
		}
		// 是否有未读信息及是否有用户信息
		if (Dbutils.getUserMsgUnreadNum() <= 0) {
			// The tag set here is what the menu click compares against to choose the popup state.
			ivMenu.setImageResource(R.mipmap.icon_menu);
			ivMenu.setTag(0);
		} else {
			ivMenu.setImageResource(R.mipmap.icon_menu_msg);
			ivMenu.setTag(1);
		}
		Dbutils.getUserMsgData();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Walks the WebView history until none is left, then closes with the slide-out animation.
		if (!isGoback) {
			if (contentView.canGoBack()) {
				contentView.goBack();
			} else {
				finish();
				overridePendingTransition(R.anim.stay, R.anim.push_right_out);
			}
		} else {
			// After back-to-shop or a finished payment, a single back press finishes the activity.
			contentView.goBack();
			finish();
			overridePendingTransition(R.anim.stay, R.anim.push_right_out);
		}
	}

	protected void postCall(String url) {
		try {
			Log.i("SHOW1", lastUrl);
			Intent it = new Intent();
			// Set before the dialer starts, so onResume reloads lastUrl when the user returns.
			isJump = true;
			Uri uri = Uri.parse(url);
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			it.setAction(Intent.ACTION_DIAL);
			it.setData(uri);
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private android.app.AlertDialog dialog_collect;

	private void showFocusMallDialog() {
		String dis = "亲,关注一下本店呗~";

		// Shown by TimeCount.onFinish only while the shop is still not followed.
		dialog_collect = new AlertDialog.Builder(this).create();
		dialog_collect.show();
		Window window = dialog_collect.getWindow();
		window.setContentView(R.layout.common2_select_popup_window);
		TextView title = (TextView) window.findViewById(R.id.create_cancel_title);
		title.setVisibility(View.GONE);
		title = (TextView) window.findViewById(R.id.dialog_title);
		title.setText(dis);
		title = (TextView) window.findViewById(R.id.dialog_reight_botton);
		title.setText("关注");
		window.findViewById(R.id.collect_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_collect.cancel();
				// Uses the same request and result codes as the menu's follow action, so both
				// paths end in MainHandler.
				manger = new MallManger(mHandler, postion,
						GET_RECOMMEND_REQUEST_SUCCESS, index,
						GET_FAIL_INFO, mallid, info);

				manger.search_Collect();
			}
		});
		window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_collect.cancel();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before calling count.onFinish, so the manual finish does not open the follow dialog
		// while the activity is being destroyed.
		isCollectState = true;
		if (count != null) {
			count.onFinish();
			count.cancel();
		}
		if (mallMsgBroadCast != null) {
			unregisterReceiver(mallMsgBroadCast);
		}

	}

	public class MallMsgBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "com.jaldania.weizhuanbao.UPTATE_MALL_MENU_MSG_SHOW_COUNT":
				MeunpopWindow.dismiss(mPopwindow);
				String Msgnum = intent.getStringExtra("MsgCount");
				// The MsgCount extra must be a decimal string; a missing or non-numeric value
				// makes parseInt throw.
				int count = Integer.parseInt(Msgnum);
				getJs(contentView);
				if (count <= 0) {
					ivMenu.setImageResource(R.mipmap.icon_menu);
					ivMenu.setTag(0);
				} else {
					ivMenu.setImageResource(R.mipmap.icon_menu_msg);
					ivMenu.setTag(1);
				}
				break;
			}
		}
	}

	/**
	 * Built with 15000 ms in total and 1000 ms ticks; only the finish does anything.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// An open menu popup is closed first so that the follow dialog is not layered over it.
			if (mPopwindow != null) {
				MeunpopWindow.dismiss(mPopwindow);
			}
			if (!isCollectState) {
				showFocusMallDialog();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}

}
