/*
 * Sends mall collection requests off the main thread and reports the outcome to a caller's
 * handler. The constructor stores the shop ID, list position, URL, info object and the two message
 * codes; each search method builds the request from the shop ID and user phone, calls
 * ContactsService.getRCMallResultInfo on a BgThread and posts either a success message or a
 * failure message with an error text. search_Collect_assid also treats an "EXIST" reply as
 * success. addSQlite saves one CollectInfo into the shop table on a background thread.
 */
package com.jaldania.weizhuanbao.im.manager;

import android.os.Bundle;
import android.os.Message;

import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.service.ContactsService;
import com.jaldania.weizhuanbao.im.ui.BaseMainHandler;
import com.jaldania.weizhuanbao.im.utils.Config;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallManger {

	private BaseMainHandler mHandler;
	private int postion;
	/**
	 * Message codes supplied by the caller, so one handler can tell which request a reply belongs
	 * to.
	 */
	private int GET_RECOMMEND_REQUEST_SUCCESS;
	private String url;
	/**
	 * Code used for all failure replies: no response, a non-success reply and unparseable JSON.
	 */
	private int Fail_GET_INFO;
	private String mallid;
	private CollectInfo info;

	public MallManger(BaseMainHandler mHandler, int postion,
					  int GET_RECOMMEND_REQUEST_SUCCESS, String url, int Fail_GET_INFO,
					  String mallid, CollectInfo info) {
		super();
		this.mHandler = mHandler;
		this.postion = postion;
		this.GET_RECOMMEND_REQUEST_SUCCESS = GET_RECOMMEND_REQUEST_SUCCESS;
		this.url = url;
		this.Fail_GET_INFO = Fail_GET_INFO;
		this.mallid = mallid;
		this.info = info;
	}

	public void search_Collect() {
		new BgThread() {
			@Override
			public void doTask() {
				String userId = Config.getUserPhone();
				String requestUrl = "http://shop.example?s="
						+ mallid + "&promote=" + Config.getUserPhone();
				String result = ContactsService.getRCMallResultInfo(requestUrl,
						userId);
				// A null result is treated as a network error.
				if (result == null) {
					Message msg = mHandler.obtainMessage(Fail_GET_INFO);
					msg.obj = "网络请求出错,请重试!";
					msg.sendToTarget();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String error = jsonObject.optString("error");
						// optString yields an empty string when "error" is missing, so a reply
						// without it counts as failure.
						if ("success".equals(error)) {
							Message msg = mHandler
									.obtainMessage(GET_RECOMMEND_REQUEST_SUCCESS);
							String exttime = jsonObject.optString("exttime");
							// optLong yields 0 when "fid" is missing.
							Long fid = jsonObject.optLong("fid");
							// Joined with commas, e.g. exttime "30", fid 12, position 3 and url
							// "u" give "30,12,3,u".
							String tmpStr = exttime + "," + fid + "," + postion
									+ "," + url;
							Bundle bundle = new Bundle();
							// The bundle returns the constructor's info object to the handler with
							// the result.
							bundle.putSerializable("info", info);
							msg.obj = tmpStr;
							msg.setData(bundle);
							msg.sendToTarget();
						} else {
							Message msg = mHandler.obtainMessage(Fail_GET_INFO);
							msg.obj = "网络请求出错,请重试!";
							msg.sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = mHandler.obtainMessage(Fail_GET_INFO);
						msg.obj = "网络请求出错,请重试!";
						msg.sendToTarget();
					}
				}
			}
		}.start();
	}

	public void search_Collect_assid() {
		new BgThread() {
			@Override
			public void doTask() {
				String userId = Config.getUserPhone();
				String requestUrl = "http://shop.example?s="
						+ (mallid) + "&promote=" + Config.getUserPhone();
				String result = ContactsService.getRCMallResultInfo(requestUrl,
						userId);
				if (result == null) {
					Message msg = mHandler.obtainMessage(Fail_GET_INFO);
					msg.obj = "网络请求出错,请重试!";
					msg.sendToTarget();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String error = jsonObject.optString("error");
						if ("success".equals(error)) {
							Message msg = mHandler
									.obtainMessage(GET_RECOMMEND_REQUEST_SUCCESS);
							String exttime = jsonObject.optString("exttime");
							Long fid = jsonObject.optLong("fid");
							String tmpStr = exttime + "," + fid + "," + postion
									+ "," + url;
							Bundle bundle = new Bundle();
							bundle.putSerializable("info", info);
							msg.obj = tmpStr;
							msg.setData(bundle);
							msg.sendToTarget();
						} else if ("EXIST".equals(error)) {
							Message msg = mHandler
									.obtainMessage(GET_RECOMMEND_REQUEST_SUCCESS);
							String exttime = jsonObject.optString("exttime");
							Long fid = jsonObject.optLong("fid");
							String tmpStr = exttime + "," + fid + "," + postion
									+ "," + url;
							Bundle bundle = new Bundle();
							bundle.putSerializable("info", info);
							msg.obj = tmpStr;
							msg.setData(bundle);
							msg.sendToTarget();
						} else {
							Message msg = mHandler.obtainMessage(Fail_GET_INFO);
							msg.obj = "网络请求出错,请重试!";
							msg.sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = mHandler.obtainMessage(Fail_GET_INFO);
						msg.obj = "网络请求出错,请重试!";
						msg.sendToTarget();
					}
				}
			}
		}.start();
	}

	/**
	 * A null info is ignored. A missing mobile is filled with the current user's phone on the
	 * calling thread, and the object is wrapped in a one-element list because insertIntoShopTable
	 * takes a list.
	 */
	public static void addSQlite(final CollectInfo info) {

		final ArrayList<CollectInfo> mCache = new ArrayList<CollectInfo>();
		if (info != null) {
			if (info.getMobile() == null)
				info.setMobile(Config.getUserPhone());
			mCache.add(info);
			new BgThread() {
				@Override
				public void doTask() {
					ShopManager.insertIntoShopTable(mCache);
				}

			}.start();
		}
	}
}
