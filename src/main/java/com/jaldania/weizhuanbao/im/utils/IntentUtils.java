/*
 * Static helpers that open each screen of the app with an explicit Intent, attach the extras that
 * screen is given, and start it. Helpers that call finish() after starting remove the current
 * screen from the back stack, so Back does not return to it. Others start for a result with a
 * fixed request code (292, 291, 107, 303, 308, 540) or with one the caller supplies. The caller's
 * onActivityResult has to test for that same code. Extra keys are plain string literals, so a key
 * renamed here must be renamed wherever the target screen reads it. displayMsg is the one helper
 * that shows a toast instead of opening a screen.
 */
package com.jaldania.weizhuanbao.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jaldania.weizhuanbao.im.base.APP;
import com.jaldania.weizhuanbao.im.bean.ClerkInfo;
import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.fragment.PersonFragment;
import com.jaldania.weizhuanbao.im.ui.ClerkNotesActivity;
import com.jaldania.weizhuanbao.im.ui.ClippingPageActivity;
import com.jaldania.weizhuanbao.im.ui.CreateNewStateActivity;
import com.jaldania.weizhuanbao.im.ui.DetailPushChatMsgActivity;
import com.jaldania.weizhuanbao.im.ui.DetailWebViewActivity;
import com.jaldania.weizhuanbao.im.ui.EditClerkNoteActivity;
import com.jaldania.weizhuanbao.im.ui.ForgetPwdActivity;
import com.jaldania.weizhuanbao.im.ui.LoginActivity;
import com.jaldania.weizhuanbao.im.ui.MainActivity;
import com.jaldania.weizhuanbao.im.ui.MallMsgAty;
import com.jaldania.weizhuanbao.im.ui.MipcaActivityCapture;
import com.jaldania.weizhuanbao.im.ui.MsgSettingsActivity;
import com.jaldania.weizhuanbao.im.ui.OptMsgListActivity;
import com.jaldania.weizhuanbao.im.ui.OrderWebActivity;
import com.jaldania.weizhuanbao.im.ui.PersonStateActivity;
import com.jaldania.weizhuanbao.im.ui.PicturePickActivity;
import com.jaldania.weizhuanbao.im.ui.ProductActivity;
import com.jaldania.weizhuanbao.im.ui.RegisterFinishActivity;
import com.jaldania.weizhuanbao.im.ui.RegisterToCheckActivity;
import com.jaldania.weizhuanbao.im.ui.SelectMallActivity;
import com.jaldania.weizhuanbao.im.ui.ShareInfoWebActivity;
import com.jaldania.weizhuanbao.im.ui.ShareMoneyActivity;
import com.jaldania.weizhuanbao.im.ui.StateDetailPageWebActivity;

import java.util.HashMap;

public class IntentUtils {


	/**
	 * 跳转到登录成功界面
	 */
	public static void intoMainActivity(Activity activity) {

		// Starting MainActivity and then finishing the caller means Back from the main screen does
		// not go back to the login flow.
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 跳转到登录页面
	 */
	public static void intoLoginActivity(Activity activity) {

		// finish() keeps the screen that sent the user to log in out of the back stack.
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 发布动态
	 */
	public static void intoPublicStateActivity(Activity activity) {

		// 动态是主界面的第二个标签
		Intent intent = new Intent(activity, MainActivity.class);
		// MainActivity receives the tab index under the key "position"; 1 is used here.
		intent.putExtra("position", 1);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 手机验证注册
	 */
	public static void intoCheckPhoneToRegister(Activity activity) {

		// Like the other register and password helpers, this replaces the current screen instead
		// of stacking on top of it.
		Intent intent = new Intent(activity, RegisterToCheckActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 进入注册第二步
	 */
	public static void intoRegisterNextActivity(Activity activity) {

		Intent intent = new Intent(activity, RegisterFinishActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 找回密码
	 */
	public static void intoForgetPwdActivity(Activity activity) {

		Intent intent = new Intent(activity, ForgetPwdActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 扫二维码
	 */
	public static void intoMipcaActivity(Activity activity) {

		Intent intent = new Intent(activity, MipcaActivityCapture.class);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Toast 文本
	 */
	public static void displayMsg(String msg) {
		// The application instance is used as the context, so a toast can be shown from code that
		// holds no Activity.
		ToastUtil.showToast(APP.getInstance(), msg);
	}

	/**
	 * 客户详情（公司）跳转到url界面
	 */
	public static void intoDetailWebViewActivity(Activity activity, String url) {

		// The caller stays on the back stack, and no result is requested.
		Intent intent = new Intent(activity, DetailWebViewActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	/**
	 * 客户详情（公司，加关注）跳转到url界面Activity
	 */
	public static void intoDetailWebViewActivity(Activity activity, String url,
			boolean favorite) {

		Intent intent = new Intent(activity, DetailWebViewActivity.class);
		intent.putExtra("url", url);
		// favorite is sent as a boolean extra; a receiver that reads it as a String would get
		// null.
		intent.putExtra("favorite", favorite);
		activity.startActivity(intent);
	}

	/**
	 * 客户详情（公司，加关注）跳转到url界面Activity
	 */
	public static void intoDetailWebViewActivity(Activity activity, String url,
			boolean favorite, boolean state) {

		Intent intent = new Intent(activity, DetailWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("favorite", favorite);
		intent.putExtra("state", state);
		// Unlike the shorter overloads, this one starts for a result with request code 292, so the
		// caller must handle that code.
		activity.startActivityForResult(intent, 292);
	}

	/**
	 * 客户详情（公司，加关注）跳转到url界面Activity
	 */
	public static void intoDetailWebViewActivity(Activity activity, String url,
			boolean favorite, String mallid, int postion, CollectInfo info) {

		Intent intent = new Intent(activity, DetailWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("favorite", favorite);
		intent.putExtra("mallid", mallid);
		// The key is spelled "postion" here, and the receiving screen must use the same spelling.
		// The result comes back under request code 291.
		intent.putExtra("postion", postion);
		intent.putExtra("info", info);
		activity.startActivityForResult(intent, 291);
	}

	/**
	 * 查看详情跳转到分享页面
	 */
	public static void intoShareInfoWebViewActivity(Activity activity,
			ClerkInfo clerkInfo) {

		Intent intent = new Intent(activity, ShareInfoWebActivity.class);
		Bundle bundle = new Bundle();
		// putSerializable requires ClerkInfo to implement Serializable; the object is carried
		// inside a Bundle.
		bundle.putSerializable("clerkInfo", clerkInfo);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 跳转至订单详情页面
	 */
	public static void intoOrderDetailWebViewActivity(Activity activity,
			HashMap<String, String> hashMap) {

		Intent intent = new Intent(activity, OrderWebActivity.class);
		// The URL is taken from the map's "urTx" entry. A missing key yields null from
		// HashMap.get, so the extra is simply null rather than an error.
		intent.putExtra("title", hashMap.get("title"));
		intent.putExtra("url", hashMap.get("urTx"));
		activity.startActivity(intent);
	}

	/**
	 * 跳转至动态详情页面
	 */
	public static void intoStsteDetailWebViewActivity(Activity activity,
			HashMap<String, String> hashMap) {

		Intent intent = new Intent(activity, StateDetailPageWebActivity.class);
		intent.putExtra("title", hashMap.get("title"));
		intent.putExtra("url", hashMap.get("urTx"));
		// pid and userId are passed as Strings straight from the map; the map itself is not
		// parsed.
		intent.putExtra("pid", hashMap.get("pid"));
		intent.putExtra("userId", hashMap.get("userId"));
		activity.startActivity(intent);
	}

	/**
	 * 跳转至动态详情页面
	 */
	public static void intoStsteDetailWebViewContent(Context activity,
			HashMap<String, String> hashMap) {

		// This sends the same four extras as intoStsteDetailWebViewActivity, plus auditstatus,
		// issue and pagetype. It takes a plain Context, not an Activity.
		Intent intent = new Intent(activity, StateDetailPageWebActivity.class);
		intent.putExtra("title", hashMap.get("title"));
		intent.putExtra("url", hashMap.get("urTx"));
		intent.putExtra("pid", hashMap.get("pid"));
		intent.putExtra("userId", hashMap.get("userId"));
		intent.putExtra("auditstatus", hashMap.get("auditstatus"));
		intent.putExtra("issue", hashMap.get("issue"));
		intent.putExtra("pagetype", hashMap.get("pagetype"));
		activity.startActivity(intent);
	}

	/**
	 * 跳转至个人动态页面
	 */
	public static void intoPersonStatePageActivity(Context activity,
			HashMap<String, String> hashMap) {

		// The user's id, portrait and nick all come from the caller's map under the same key
		// names.
		Intent intent = new Intent(activity, PersonStateActivity.class);
		intent.putExtra("userId", hashMap.get("userId"));
		intent.putExtra("portrait", hashMap.get("portrait"));
		intent.putExtra("nick", hashMap.get("nick"));
		activity.startActivity(intent);
	}

	public static void intoPicturePickActivity(Activity activity,
			int alreadySelectedImages) {

		Intent intent = new Intent(activity, PicturePickActivity.class);
		// The number of images the caller already holds is passed on under the key
		// "alreadySelectedImages"; the result returns with request code 107.
		intent.putExtra("alreadySelectedImages", alreadySelectedImages);
		activity.startActivityForResult(intent, 107);
		// overridePendingTransition must come right after startActivity to replace the default
		// animation with a fade.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void intoPublishStateAvtivity(Activity activity) {

		// No extras and no finish(), so Back returns to the caller.
		Intent intent = new Intent(activity, CreateNewStateActivity.class);
		activity.startActivity(intent);
	}

	public static void intoClippingPageActivity(PersonFragment fragment,
			String filePath, String name) {
		// The fragment must be attached, since its Activity is the context for the Intent.
		Intent intent = new Intent(fragment.getActivity(),
				ClippingPageActivity.class);
		intent.putExtra("path", filePath);
		intent.putExtra("name", name);
		// Starting through the fragment delivers result code 303 to the fragment's own
		// onActivityResult, not the Activity's.
		fragment.startActivityForResult(intent, 303);
	}

	public static void intoOptMsgListActivity(Context context, int optmsgcount) {
		Intent intent = new Intent(context, OptMsgListActivity.class);
		// The count goes under the key "optcount", not under the parameter's name.
		intent.putExtra("optcount", optmsgcount);
		context.startActivity(intent);
	}

	public static void intoDetailMsgListActivity(Activity context,
			String chatFromId, String chatNick, int unReadMsg,
			String companyid, String isremind, String fromAvatar) {
		// unReadMsg goes in as an int; the remaining extras are Strings passed through unchanged.
		Intent intent = new Intent(context, DetailPushChatMsgActivity.class);
		intent.putExtra("chatFromId", chatFromId);
		intent.putExtra("chatNick", chatNick);
		intent.putExtra("unReadMsg", unReadMsg);
		intent.putExtra("companyid", companyid);
		intent.putExtra("isremind", isremind);
		intent.putExtra("fromAvatar", fromAvatar);
		// The result returns with request code 308, and the fade transition replaces the default
		// animation.
		context.startActivityForResult(intent, 308);
		context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void intoDetailMsgSettingActivity(Context context,
			String chatFromId, String chatNick) {
		// Only the chat id and nick are passed, and no result is requested.
		Intent intent = new Intent(context, MsgSettingsActivity.class);
		intent.putExtra("chatFromId", chatFromId);
		intent.putExtra("chatNick", chatNick);
		context.startActivity(intent);
	}

	public static void intoMsgFragmentList(Activity activity) {
		// 消息列表是主界面的第一个标签
		Intent intent = new Intent(activity, MainActivity.class);
		// Index 0 under "position" selects a tab, as in intoPublicStateActivity.
		intent.putExtra("position", 0);
		activity.startActivity(intent);
		activity.finish();
	}

	public static void intoSelectMallActivity(EditClerkNoteActivity activity,
			int REQUEST) {
		// The caller picks the request code, so each caller can tell its own mall-selection result
		// apart.
		Intent intent = new Intent(activity, SelectMallActivity.class);
		activity.startActivityForResult(intent, REQUEST);
	}

	public static void intoSelectMallActivity(ClerkNotesActivity activity,
			int REQUEST) {
		// This matches the EditClerkNoteActivity overload; only the parameter type differs.
		Intent intent = new Intent(activity, SelectMallActivity.class);
		activity.startActivityForResult(intent, REQUEST);
	}

	public static void intoEditNotesActivity(ClerkNotesActivity activity,
			boolean isnewCreat, int pid, String reject) {
		Intent intent = new Intent(activity, EditClerkNoteActivity.class);
		// isnewCreat is sent under the key "isNewBuild". The screen is started without a result,
		// and the notes list stays below it.
		intent.putExtra("isNewBuild", isnewCreat);
		intent.putExtra("pid", pid);
		intent.putExtra("reject", reject);
		activity.startActivity(intent);
	}

	public static void intoNotesListActivity(Context context) {
		Intent intent = new Intent(context, ClerkNotesActivity.class);
		// This and the next two helpers start their screen from any Context, with no extras and no
		// result.
		context.startActivity(intent);
	}

	public static void intoShareMoneyActivity(Context context) {
		Intent intent = new Intent(context, ShareMoneyActivity.class);
		context.startActivity(intent);
	}

	public static void intoProductActivity(EditClerkNoteActivity activity,
			int Compid) {
		Intent intent = new Intent(activity, ProductActivity.class);
		// The product screen returns its result with request code 540; the company id travels as
		// an int under "compid".
		intent.putExtra("compid", Compid);
		activity.startActivityForResult(intent, 540);
	}

	public static void intoMallMsgAty(Context context) {
		// There are no extras, so the target screen relies on its own state.
		Intent intent = new Intent(context, MallMsgAty.class);
		context.startActivity(intent);
	}


}
