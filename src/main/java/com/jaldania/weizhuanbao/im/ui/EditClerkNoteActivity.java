/*
 * Drives a screen for composing or editing a note made of ordered items: text, pictures, shop
 * cards, products, and pictures tied to a shop. The items are shown by a ClerkNoteEditAdapter in a
 * ListView whose footer holds the add and delete buttons. Items arrive from a blank starter entry,
 * from an existing note fetched on a background thread, or from picker screens through
 * onActivityResult. Every batch passes through addNewItemToListView, which creates the adapter
 * from the first non-empty batch and inserts later batches at the shared position field.
 * Publishing filters the adapter's items, turns them into a JSON payload whose first text item is
 * the title, and posts it. That result, like all other background work here, returns as a message
 * to MainHandler on the main thread.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.adapter.ClerkNoteEditAdapter;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.base.ImageCache;
import com.jaldania.weizhuanbao.im.bean.ClerkNote;
import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.bean.ProductBean;
import com.jaldania.weizhuanbao.im.service.ContactsService;
import com.jaldania.weizhuanbao.im.utils.BitmapUtils;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CommonUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.DeviceParameter;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the header, footer and popup buttons, so onClick
 * dispatches on the view id.
 */
public class EditClerkNoteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for MainHandler. They share one switch with codes 7 and 8 below, so all values
     * must stay distinct.
     */
    private final static int NOTE_EDITS_DEL = 1;
    private final static int NOTE_EDITS_PUBLISH = 2;
    private final static int NOTE_EDITS_PUBLISH_FAIL = 3;
    private final static int NOTE_PUSH_NEED_EDIT_NOTE = 4;
    private final static int NOTE_EDITS_DEL_FAIL = 5;
    private final static int NOTE_CREAT_EMPTY_EDIT_NOTE = 6;//创建一个空白的编辑笔记

    private final static int NOTE_EDITS_ITEM_TYPE_WORD = 272;
    private final static int NOTE_EDITS_ITEM_TYPE_PIC = 273;
    private final static int NOTE_EDITS_ITEM_TYPE_MALL = 274;

    /**
     * Upload result codes whose messages carry the affected ClerkNote in msg.obj.
     */
    private final static int HANDLER_DETAIL_LOAD_IMAGE_SUCCESS = 7;
    private final static int HANDLER_DETAIL_LOAD_IMAGE_FAIL = 8;

    private TextView finish;
    private TextView notetitle;
    /**
     * Read from the intent with a default of true. It picks the title and button labels, decides
     * whether delete calls the server, and forces pid to 0 when the payload is built.
     */
    private boolean mNotesIsNew = false;//false为旧的笔记可编辑；true为新建笔记可编辑
    private RelativeLayout backLy;
    private RelativeLayout addNewitem;
    private RelativeLayout delItem;
    private EditNoteReceiver editNoteReceiver;
    /**
     * Stays true until the first non-empty batch creates the adapter, so clerkNoteEditAdapter is
     * null until then.
     */
    private boolean isFirstAdd = true;
    /**
     * Insertion index handed to the adapter. The footer add button sets it to the last row, and
     * the receiver sets it from a broadcast extra.
     */
    private int position;
    private RelativeLayout menu;
    private boolean checkout = true;
    private PopupWindow mPopupWindow;
    private int num = 0;
    private int mallId = 0;
    /**
     * Counts items that cleckEmptyClerkNote drops as failed. It is reset before each publish
     * attempt, and a non-zero value shows the reload dialog instead of posting.
     */
    private int failNum = 0;
    private ClerkNoteEditAdapter clerkNoteEditAdapter;
    private LinearLayout showOpt;
    private ListView listView;
    /**
     * Remaining-upload counter shown in the reload dialog. changeSize lowers it, and the
     * upload-fail case resets it to the failure count.
     */
    private int size;
    private TextView dis;
    private String[] images;
    private AlertDialog dialog;
    /**
     * Path of the last image picked for a shop-linked picture. It is kept until the following 543
     * result turns it into an item.
     */
    private String tempStr;
    /**
     * Routes picker results: true only after notes_add_remind, so picked images become shop-linked
     * pictures instead of plain picture items.
     */
    private boolean isAds;
    private int total;
    private boolean isSee;
    private LayoutInflater mInflater;
    private View mBottomview;
    private Thread workThread;
    private boolean isLoop = true;
    private BaseMainHandler mHandler = new MainHandler(this);
    /**
     * Last payload built by getGsonString, which is null when validation failed.
     */
    private String json = "";
    /**
     * Filled only when the intent carries a non-zero pid. If it is non-empty, it is shown in a
     * dialog once the existing note has loaded.
     */
    private String reject = "";//被驳回的理由
    private int pid;
    /**
     * Written on a background thread by initialData and read on the main thread after
     * NOTE_PUSH_NEED_EDIT_NOTE arrives.
     */
    private ArrayList<ClerkNote> clerkNotes;
    private ArrayList<ClerkNote> failTasks = new ArrayList<ClerkNote>();
    private ArrayList<ClerkNote> successlTasks = new ArrayList<ClerkNote>();
    /**
     * Guards against double posting. prePublish clears it, and only the publish-failure message
     * sets it back.
     */
    private boolean isSend = true;//false表示发送中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_clerk_note);
        // initialView must run first because initialData writes to finish, notetitle and delItem.
        initialView();
        initialData();
    }

    /**
     * Handles one successful upload. It lowers the remaining count and, once num equals total,
     * compares successes with total. For example, total 3 with 2 successes prompts about 1
     * failure, while 3 of 3 closes the dialog and inserts the items. It relies on dis, showOpt and
     * dialog having been set by showReloadPic.
     */
    private synchronized void changeSize() {
        --size;
        dis.setText("剩余上传个数:" + size);
        if (num == total) {
            int successCount = successlTasks.size();
            int failCount = total - successCount;
            if (successCount != total) {
                showOpt.setVisibility(View.VISIBLE);
                dis.setText("您有" + failCount + "张图上传失败，是否重新上传？");
            } else if (successCount == total) {
                dialog.cancel();
                num = 0;
                addNewItemToListView(successlTasks, position);
                successlTasks.clear();
            } else {
                dialog.cancel();
            }
        }
        // If the all-success branch above already inserted and cleared the list, this call sees an
        // empty list, which addNewItemToListView ignores.
        if (size <= 0) {
            addNewItemToListView(successlTasks, position);
            successlTasks.clear();
        }
    }

    /**
     * Registers the receiver that onDestroy unregisters, reads the intent extras, and starts
     * either the blank-note or the load-existing path.
     */
    private void initialData() {
        editNoteReceiver = new EditNoteReceiver();
        isFirstAdd = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaldania.weizhuanbao.NOTES_ADD_ITEMS");
        intentFilter.addAction("com.jaldania.weizhuanbao.NOTES_EDIT_WORDS_OPT");
        registerReceiver(editNoteReceiver, intentFilter);
        // A missing pid extra yields 0, which leaves reject empty.
        pid = getIntent().getIntExtra("pid", 0);
        if (pid != 0) {
            reject = getIntent().getStringExtra("reject");
        }
        mNotesIsNew = getIntent().getBooleanExtra("isNewBuild", true);

        if (mNotesIsNew) {
            finish.setText("发布");
            isFirstAdd = true;
            notetitle.setText("新笔记");
            delItem.setVisibility(View.GONE);
            // Posting from a background thread means the blank entry is added by a later
            // main-thread message, after onCreate has returned.
            new BgThread() {
                @Override
                public void doTask() {
                    mHandler.sendEmptyMessage(NOTE_CREAT_EMPTY_EDIT_NOTE);
                }
            }.start();
        } else {
            finish.setText("完成");
            notetitle.setText("编辑笔记");
            delItem.setVisibility(View.VISIBLE);
            new BgThread() {
                @Override
                public void doTask() {
                    // The service call runs off the main thread. isFirstAdd is forced true so the
                    // loaded list builds a fresh adapter rather than being inserted.
                    clerkNotes = ContactsService.getPushResult(pid);
                    isFirstAdd = true;
                    mHandler.sendEmptyMessage(NOTE_PUSH_NEED_EDIT_NOTE);
                }
            }.start();
        }
    }

    /**
     * The footer is inflated against listView without attaching and then added as a footer. The
     * add, delete and menu views live inside it, so they are looked up through mBottomview.
     */
    private void initialView() {
        listView = (ListView) findViewById(R.id.note_edit_list);
        mInflater = LayoutInflater.from(this);
        // Footer rows need ListView layout params, so a full-width, wrap-height pair is set
        // explicitly.
        ListView.LayoutParams layoutParams = new ListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        mBottomview = mInflater.inflate(R.layout.note_bottom_menu, listView, false);
        mBottomview.setLayoutParams(layoutParams);
        listView.addFooterView(mBottomview);
        backLy = (RelativeLayout) findViewById(R.id.back_layout);
        backLy.setOnClickListener(this);
        notetitle = (TextView) findViewById(R.id.note_title);
        finish = (TextView) findViewById(R.id.notes_edit_finish);
        finish.setOnClickListener(this);
        addNewitem = (RelativeLayout) mBottomview.findViewById(R.id.notes_edit_new_item);
        addNewitem.setOnClickListener(this);
        delItem = (RelativeLayout) mBottomview.findViewById(R.id.notes_edit_del_item);
        delItem.setOnClickListener(this);
        menu = (RelativeLayout) mBottomview.findViewById(R.id.edit_add_or_del_frame);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                CommonUtils.hideKeyBoard(this);
                showExitDialog();
                break;
            case R.id.notes_edit_finish:
                CommonUtils.hideKeyBoard(this);
                // With no network, a message is shown and nothing else happens.
                if (!CommonUtils.isNetworkConnected()) {
                    String msg = getString(R.string.internet_message);
                    CommonIntentUtils.displayMsg(msg);
                    break;
                }
                // A null adapter means nothing has been added yet, so control falls through to the
                // "create a note" prompt below.
                if (clerkNoteEditAdapter != null) {
                    // Every value in the map must be true. A single false aborts with the
                    // "pictures still uploading" message, and an empty map passes.
                    HashMap<String, Boolean> sendMaps = clerkNoteEditAdapter.newItemsIsPublishing();
                    Set<String> keysets = sendMaps.keySet();
                    Iterator<String> it = keysets.iterator();
                    boolean uploaded;
                    while (it.hasNext()) {
                        uploaded = sendMaps.get(it.next());
                        if (!uploaded) {
                            CommonIntentUtils.displayMsg("您的图片暂未上传完成，请稍后!");
                            return;
                        }
                    }
                    // Reset before getGsonString because cleckEmptyClerkNote increments it while
                    // filtering.
                    failNum = 0;
                    ArrayList<ClerkNote> clerkList = clerkNoteEditAdapter.toPublishNote();
                    if (clerkList != null && clerkList.size() != 0) {
                        // getGsonString shows its own prompt and returns null on bad input.
                        // prePublish then does nothing with that null.
                        json = getGsonString(clerkList);
                    } else {
                        CommonIntentUtils.displayMsg("请新建笔记!");
                        return;
                    }
                    // Failed items take priority: the reload dialog lets the user retry or publish
                    // without them.
                    if (failNum > 0) {
                        showReloadPic(json);
                        return;
                    }
                    // A false value means a post is already in flight.
                    if (isSend) {
                        prePublish(json);
                    } else {
                        CommonIntentUtils.displayMsg("正在发布中");
                    }
                    break;
                }
                CommonIntentUtils.displayMsg("请新建笔记!");
                break;

            case R.id.notes_add_words:
                dismissPopupWindow();
                ArrayList<ClerkNote> clerkNotes = new ArrayList<ClerkNote>();
                ClerkNote clerkNote = new ClerkNote();
                clerkNote.setLoadStat(1);
                clerkNote.setIsNewCreat(true);
                clerkNote.setDis("");
                // Focus goes to the row after the insertion point, where the new text item lands.
                clerkNote.setFocusPosition(position + 1);
                clerkNote.setNotesType(0);
                clerkNotes.add(clerkNote);
                addNewItemToListView(clerkNotes, position);
                break;
            case R.id.notes_add_pic:
                dismissPopupWindow();
                isAds = false;
                //进入选择图片界面
                IntentUtils.intoPicturePickActivity(this, 0);
                break;
            case R.id.notes_add_mall:
                isAds = false;
                dismissPopupWindow();
                // The result returns under request code 543 with isAds false and becomes a type 2
                // shop item.
                IntentUtils.intoSelectMallActivity(this, 543);
                break;
            case R.id.notes_add_product:
                isAds = false;
                dismissPopupWindow();
                // The 541 branch stores the shop's mallId and opens the product screen. The 540
                // branch attaches that stored mallId to the product item.
                IntentUtils.intoSelectMallActivity(this, 541);
                break;
            case R.id.notes_add_remind:
                // The picked image path is remembered, a shop selection follows, and the 543
                // result then builds a type 4 item from both.
                isAds = true;
                dismissPopupWindow();
                IntentUtils.intoPicturePickActivity(this, 8);
                break;
            case R.id.notes_add_cancel:
                dismissPopupWindow();
                break;
            case R.id.notes_edit_new_item:
                // A fresh popup is built on each open after dismissing any old one.
                getPopupWindowInstance();
                CommonUtils.hideKeyBoard(this);
                if (clerkNoteEditAdapter == null) {
                    position = 0;
                } else {
                    // Targets the last adapter row. For example, with 3 items the position becomes
                    // 2.
                    position = clerkNoteEditAdapter.getCount() - 1;
                }
                mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.notes_edit_del_item:
                CommonUtils.hideKeyBoard(this);
                showDelDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the payload in a single "params" form field. A reply whose "error" field equals
     * "success" counts as saved, so {"error":"success"} leads to NOTE_EDITS_PUBLISH. Any other
     * value, unparsable body or HTTP failure sends NOTE_EDITS_PUBLISH_FAIL.
     */
    public void prePublish(String json) {
        if (json != null && json != "") {
            // Cleared before the request starts, so a second tap while waiting only shows
            // "publishing".
            isSend = false;
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("ACCEPT", "application/json,text/javascript,*/*;q=0.01");
            client.addHeader("X-Requested-With", "XMLHttpRequest");
            // Timeout of 10000 ms, which is 10 seconds.
            client.setTimeout(10000);
            RequestParams requestParams = new RequestParams();
            try {
                String url = com.jaldania.weizhuanbao.im.utils.HttpBot.route("http://203.0.113.5:8085/itver/note/save");
                requestParams.put("params", json);
                client.post(this, url, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // Decoded with the platform default charset.
                        String byteSting = new String(bytes);
                        try {
                            JSONObject jsonObject = new JSONObject(byteSting);
                            // The default message can never equal "success", so a reply missing
                            // the field counts as a failure.
                            String result = jsonObject.optString("error", "操作失败，请重试！");
                            if ("success".equals(result)) {
                                mHandler.sendEmptyMessage(NOTE_EDITS_PUBLISH);
                            } else {
                                mHandler.sendEmptyMessage(NOTE_EDITS_PUBLISH_FAIL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(NOTE_EDITS_PUBLISH_FAIL);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        mHandler.sendEmptyMessage(NOTE_EDITS_PUBLISH_FAIL);
                    }
                });
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 543, 541 and 540 enter even when resultCode is not RESULT_OK, so their branches
        // check data for null. Any other code needs RESULT_OK.
        if (resultCode == RESULT_OK || requestCode == 543 ||
                requestCode == 541 || requestCode == 540) {
            switch (requestCode) {

                case 543:
                    if (data != null) {
                        ArrayList<ClerkNote> clerkNotesMall = new ArrayList<ClerkNote>();
                        Bundle bundle = data.getBundleExtra("shop");
                        CollectInfo collectInfo = (CollectInfo) bundle.getSerializable("collect");
                        if (collectInfo == null) {
                            CommonIntentUtils.displayMsg("加载失败。。");
                            break;
                        }
                        ClerkNote clerkNotemall = new ClerkNote();
                        clerkNotemall.setLoadStat(2);
                        // The shop-linked picture path uses the image stored by the 107 branch as
                        // both its local and its original path.
                        if (isAds) {

                            clerkNotemall.setNotesType(4);
                            clerkNotemall.setNoteLocalpath(tempStr);
                            clerkNotemall.setOrPath(tempStr);

                        } else {
                            clerkNotemall.setNotesType(2);
                            clerkNotemall.setNote_mall_dis(collectInfo.getSnick());
                            clerkNotemall.setCompid((int) collectInfo.getCompid());
                            clerkNotemall.setFocus(collectInfo.getFanum());
                            clerkNotemall.setNote_mall_read_num(collectInfo.getViews());
                            clerkNotemall.setNote_mall_name(collectInfo.getTitle());
                            clerkNotemall.setNote_mall_number((int) collectInfo.getFid());
                            clerkNotemall.setNote_mall_shar_num(collectInfo.getWxnum());
                            clerkNotemall.setPicPath(collectInfo.getMallthumb());
                        }
                        // mallId is set for both kinds, so type 2 and type 4 items pass
                        // cleckEmptyClerkNote's non-zero mallId check.
                        clerkNotemall.setMallId((int) collectInfo.getMallid());
                        clerkNotemall.setIsNewCreat(true);
                        clerkNotemall.setUserid(Config.getUserPhone());
                        clerkNotesMall.add(clerkNotemall);
                        if (isAds) {
                            // The decoded bitmap is cached under the local path before the row is
                            // inserted.
                            Bitmap bitmap = BitmapUtils.getimage(clerkNotemall.getNoteLocalpath(), 2048);
                            ImageCache.getInstance().cacheToMemory(clerkNotemall.getNoteLocalpath(), bitmap);
                            addNewItemToListView(clerkNotesMall, position);
                        } else {
                            addNewItemToListView(clerkNotesMall, position);
                        }

                    }
                    break;
                // One result code serves both picker flows, split by isAds.
                case 107:
                    if (isAds) {
                        //添加广告
                        images = data.getStringArrayExtra(PicturePickActivity.RESULT_KEY);
                        if (images != null) {
                            // Only the last path survives the loop. If three images were picked,
                            // only the third is used.
                            for (String image : images) {
                                tempStr = image;
                            }
                            // Chains to shop selection. The 543 result completes the item.
                            IntentUtils.intoSelectMallActivity(this, 543);
                        } else {
                            CommonIntentUtils.displayMsg("失败啦！");
                        }

                    } else {
                        //添加图片
                        images = data.getStringArrayExtra(PicturePickActivity.RESULT_KEY);
                        if (images != null) {
                            ArrayList<ClerkNote> clerkNotes = new ArrayList<ClerkNote>();
                            // Builds one type 1 item per path, caches each bitmap, and inserts
                            // them all as one batch at position.
                            for (String image : images) {
                                ClerkNote clerkNote = new ClerkNote();
                                clerkNote.setLoadStat(2);
                                clerkNote.setNotesType(1);
                                clerkNote.setNoteLocalpath(image);
                                clerkNote.setOrPath(image);
                                clerkNote.setIsNewCreat(true);
                                clerkNote.setUserid(Config.getUserPhone());
                                clerkNotes.add(clerkNote);
                                Bitmap bitmap = BitmapUtils.getimage(image, 1024);
                                ImageCache.getInstance().cacheToMemory(image, bitmap);
                            }
                            addNewItemToListView(clerkNotes, position);
                        } else {
                            CommonIntentUtils.displayMsg("失败啦！");
                        }

                    }
                    break;

                // Only validates the returned shop and adds no item.
                case 542:
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("shop");
                        CollectInfo collectInfo = (CollectInfo) bundle.getSerializable("collect");
                        if (collectInfo == null) {
                            CommonIntentUtils.displayMsg("加载失败。。");
                        }
                    }
                    break;

                case 540://创建详情
                    if (data != null) {
                        // The product arrives under the bundle key "shopp", unlike the "shop" key
                        // of the other branches.
                        Bundle bundle = data.getBundleExtra("shopp");
                        ProductBean productBean = (ProductBean) bundle.getSerializable("product");
                        if (productBean == null) {
                            CommonIntentUtils.displayMsg("加载失败。。");
                            break;
                        }
                        ArrayList<ClerkNote> productNotes = new ArrayList<ClerkNote>();
                        ClerkNote productNote = new ClerkNote();
                        productNote.setLoadStat(2);
                        productNote.setPicPath(productBean.getThumb());
                        productNote.setCompid(productBean.getCompId());
                        productNote.setTitle(productBean.getTitle());
                        // Comes from the earlier 541 step. If it is still 0, cleckEmptyClerkNote
                        // drops this item.
                        productNote.setMallId(mallId);
                        productNote.setDis(productBean.getDsp());
                        productNote.setPrice(productBean.getPrice());
                        productNote.setNotesType(3);
                        productNote.setUserid(productBean.getUserId());
                        productNote.setProductid(productBean.getProductId());
                        productNotes.add(productNote);
                        addNewItemToListView(productNotes, position);
                    }
                    break;
                case 541://选择商品
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("shop");
                        CollectInfo collectInfo = (CollectInfo) bundle.getSerializable("collect");
                        if (collectInfo == null) {
                            CommonIntentUtils.displayMsg("加载失败。。");
                            break;
                        }
                        mallId = (int) collectInfo.getMallid();
                        IntentUtils.intoProductActivity(this, (int) collectInfo.getCompid());
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Always rebuilds the popup, so its button listeners are bound afresh.
     */
    private void getPopupWindowInstance() {
        dismissPopupWindow();
        initPopupWindow();
    }

    private void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Confirming hides the keyboard and closes the screen with a slide-out animation. Cancel only
     * closes the dialog.
     */
    private void showExitDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The content view is set after show(), because the dialog builds its own layout when
        // first shown.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.common2_select_popup_window);
        window.findViewById(R.id.create_cancel_title).setVisibility(View.GONE);
        TextView tv = (TextView) window.findViewById(R.id.dialog_title);

        TextView confirmButton = (TextView) window.findViewById(R.id.dialog_reight_botton);
        confirmButton.setText("确定");

        window.findViewById(R.id.collect_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyBoard(EditClerkNoteActivity.this);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.push_right_out);
                dialog.cancel();
            }
        });

        // cancel the dialog
        window.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * Not cancelable, so only the confirm button closes it. Confirming calls getRectipt(pid) on a
     * background thread and ignores its result.
     */
    private void showRefectDialog(String reject) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.rejected_popup_window);
        TextView replayDsp = (TextView) window.findViewById(R.id.reject_dsp);
        replayDsp.setText(reject);
        TextView confirmButton = (TextView) window.findViewById(R.id.dialog_reight_botton);
        confirmButton.setText("确定");
        window.findViewById(R.id.collect_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BgThread() {
                    @Override
                    public void doTask() {
                        ContactsService.getRectipt(pid);
                    }
                }.start();
                dialog.cancel();
            }
        });
    }


    /**
     * Stores dialog, showOpt and dis in fields because changeSize and the upload-fail case write
     * to them later. Confirm refreshes the adapter and clears failNum, so the user must publish
     * again. Cancel posts the already-built json, which lacks the failed items.
     */
    private void showReloadPic(final String json) {
        dialog = new AlertDialog.Builder(this)
                .create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.common2_select_popup_window);
        window.findViewById(R.id.create_cancel_title).setVisibility(View.GONE);
        View line = window.findViewById(R.id.line_show);
        line.setVisibility(View.VISIBLE);
        showOpt = (LinearLayout) window.findViewById(R.id.select_cancel_or_true);
        showOpt.setVisibility(View.VISIBLE);
        dis = (TextView) window.findViewById(R.id.dialog_title);
        dis.setVisibility(View.VISIBLE);
        dis.setText("您有" + failNum + "张图片上传失败,点击确定重新上传。");
        TextView confirmButton = (TextView) window.findViewById(R.id.dialog_reight_botton);
        confirmButton.setText("确定");
        window.findViewById(R.id.collect_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clerkNoteEditAdapter.refresh();
                checkout = false;
                failNum = 0;
                dialog.cancel();
            }
        });
        window.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v) {
                        checkout = true;
                        prePublish(json);
                        dialog.cancel();
                    }
                });
    }

    /**
     * Takes the title from the unfiltered first item, then emits filtered items from index 1
     * onward. For example, [text "Trip", text "", picture, text "day 1"] filters to [Trip,
     * picture, day 1], and cont holds the picture and "day 1". Callers pass a non-empty list.
     */
    private String getGsonString(ArrayList<ClerkNote> clerkNotes) {
        //标题取第一条的文字
        String title = clerkNotes.get(0).getDis();
        if (title.equals("")) {
            CommonIntentUtils.displayMsg("请编辑标题!");
            return null;
        }
        title.replace("\"", "\\\"");
        // A new note always sends pid 0, whatever the intent held.
        if (mNotesIsNew) {
            pid = 0;
        }
        ArrayList<ClerkNote> newNotes = cleckEmptyClerkNote(clerkNotes);
        int size = newNotes.size();
        // Size 0 or 1 both mean there is no body beyond the title, and either returns null with a
        // prompt.
        if (size == 0) {
            CommonIntentUtils.displayMsg("请填写内容!");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", pid);
            jsonObject.put("title", title);
            JSONArray jsonArray = new JSONArray();
            if (size == 1) {
                CommonIntentUtils.displayMsg("请填写内容!");
                return null;
            }
            for (int i = 1; i < size; i++) {
                JSONObject item = new JSONObject();
                ClerkNote clerkNote = newNotes.get(i);
                // Types 3 and 4 send their data as a JSON string, not a nested object. An unknown
                // type still adds an empty object.
                switch (clerkNote.getNotesType()) {
                    case 0:
                        item.put("type", 0);
                        item.put("data", clerkNote.getDis());
                        break;
                    case 1:
                        item.put("type", 1);
                        item.put("data", clerkNote.getPicPath());
                        break;
                    case 2:
                        item.put("type", 2);
                        item.put("data", clerkNote.getMallId());
                        break;
                    case 3:
                        item.put("type", 3);
                        JSONObject productData = new JSONObject();
                        productData.put("productId", clerkNote.getProductid());
                        productData.put("mallId", clerkNote.getMallId());
                        productData.put("compId", clerkNote.getCompid());
                        item.put("data", productData.toString());
                        break;
                    case 4:
                        item.put("type", 4);
                        JSONObject urlData = new JSONObject();
                        urlData.put("url", clerkNote.getPicPath());
                        urlData.put("mallId", clerkNote.getMallId());
                        item.put("data", urlData.toString());
                        break;
                }
                jsonArray.put(item);
            }
            jsonObject.put("cont", jsonArray);
            jsonObject.put("userId", Config.getUserPhone());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filters in order, keeping text with non-blank content, pictures with a path, shops with a
     * mallId, products with both ids, and shop-linked pictures with a mallId and url. Failed
     * pictures and incomplete shop-linked pictures add to failNum instead of being dropped
     * silently.
     */
    private ArrayList<ClerkNote> cleckEmptyClerkNote(ArrayList<ClerkNote> clerkNotes) {
        ArrayList<ClerkNote> clerkNotesTemp = new ArrayList<ClerkNote>();
        for (int i = 0; i < clerkNotes.size(); i++) {
            ClerkNote clerkNote = clerkNotes.get(i);
            switch (clerkNote.getNotesType()) {
                case 0:
                    String adds = clerkNote.getDis();
                    if (adds != null && !"".equals(adds.trim())) {
                        clerkNotesTemp.add(clerkNote);
                    }
                    break;
                case 1:
                    //上传失败的图片计入失败数，并重置状态
                    if (clerkNote.getLoadStat() == 3) {
                        failNum++;
                        clerkNote.setLoadStat(2);
                    } else {
                        String strPath = clerkNote.getPicPath();
                        if (strPath != null && !"".equals(strPath)) {
                            clerkNotesTemp.add(clerkNote);
                        }
                    }
                    break;
                case 2:
                    int mallid = clerkNote.getMallId();
                    if (mallid != 0) {
                        clerkNotesTemp.add(clerkNote);
                    }
                    break;
                case 3:
                    int proMallid = clerkNote.getMallId();
                    int productId = clerkNote.getProductid();
                    if (proMallid != 0 && productId != 0) {
                        clerkNotesTemp.add(clerkNote);
                    }
                    break;
                case 4:
                    int mallAdsid = clerkNote.getMallId();
                    String url = clerkNote.getPicPath();
                    if (mallAdsid != 0 && !"".equals(url)) {
                        clerkNotesTemp.add(clerkNote);
                    } else {
                        failNum++;
                    }
                    break;
            }
        }
        return clerkNotesTemp;
    }

    /**
     * For a new note, deleting just closes the screen. For an existing note, the delete request
     * runs on a background thread, and only a "success" reply closes the screen.
     */
    private void showDelDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.common2_select_popup_window);
        window.findViewById(R.id.create_cancel_title).setVisibility(View.GONE);
        TextView tv = (TextView) window.findViewById(R.id.dialog_title);
        tv.setText("是否删除该笔记？");
        TextView confirmButton = (TextView) window.findViewById(R.id.dialog_reight_botton);
        confirmButton.setText("确定");
        window.findViewById(R.id.collect_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyBoard(EditClerkNoteActivity.this);
                if (mNotesIsNew) {
                    mHandler.sendEmptyMessage(NOTE_EDITS_DEL);
                } else {
                    new BgThread() {
                        @Override
                        public void doTask() {
                            String result = ContactsService.getDelNoteResult(pid + "");
                            if ("success".equals(result)) {
                                mHandler.sendEmptyMessage(NOTE_EDITS_DEL);
                            } else {
                                mHandler.sendEmptyMessage(NOTE_EDITS_DEL_FAIL);
                            }
                        }
                    }.start();
                }
                dialog.cancel();
            }
        });
        // cancel the dialog
        window.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * The popup spans the physical screen width at a fixed 280dp height. Being focusable and
     * outside-touchable with a background drawable lets a tap outside dismiss it.
     */
    private void initPopupWindow() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupWindowView = layoutInflater.inflate(R.layout.add_clerk_notes_popup_window,
                (RelativeLayout) findViewById(R.id.root_view), false);
        popupWindowView.findViewById(R.id.notes_add_words).setOnClickListener(this);
        popupWindowView.findViewById(R.id.notes_add_pic).setOnClickListener(this);
        popupWindowView.findViewById(R.id.notes_add_mall).setOnClickListener(this);
        popupWindowView.findViewById(R.id.notes_add_cancel).setOnClickListener(this);
        popupWindowView.findViewById(R.id.notes_add_product).setOnClickListener(this);
        popupWindowView.findViewById(R.id.notes_add_remind).setOnClickListener(this);
        final int width = DeviceParameter.getPhysicalWidth(this);
        int height = getResources().getDimensionPixelSize(R.dimen.size_280dp);
        mPopupWindow = new PopupWindow(popupWindowView, width, height);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initialData. The adapter's worker thread is stopped only
        // if an adapter was ever created.
        unregisterReceiver(editNoteReceiver);
        if (clerkNoteEditAdapter != null) {
            clerkNoteEditAdapter.stopWorkThread();
        }
    }

    /**
     * 向列表添加笔记条目，首次添加时创建适配器
     *
     * @param clerkNotes
     * @param position   新条目插入的位置
     */
    public void addNewItemToListView(ArrayList<ClerkNote> clerkNotes, int position) {
        // An empty batch is ignored. The first non-empty batch becomes the adapter's initial list,
        // and position is unused for it.
        if (clerkNotes.size() != 0) {
            if (isFirstAdd) {
                isFirstAdd = false;
                clerkNoteEditAdapter = new ClerkNoteEditAdapter(EditClerkNoteActivity.this, clerkNotes, listView);
                listView.setAdapter(clerkNoteEditAdapter);
            } else {
                isSee = false;
                clerkNoteEditAdapter.addNewItems(clerkNotes, position, isSee);
            }
        }
    }

    @Override
    public void onBackPressed() {
        System.gc();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
        super.onBackPressed();
    }

    private class EditNoteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.jaldania.weizhuanbao.NOTES_ADD_ITEMS":
                    // Defaults to the adapter count, so the adapter must already exist when this
                    // broadcast arrives. The popup is anchored to the footer add button.
                    position = intent.getIntExtra("position", clerkNoteEditAdapter.getCount());

                    getPopupWindowInstance();
                    mPopupWindow.showAtLocation(addNewitem, Gravity.BOTTOM, 0, 0);
                    break;
                case "com.jaldania.weizhuanbao.NOTES_EDIT_WORDS_OPT":
                    intent.getBooleanExtra("showbottom", false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs every background result on the main thread. Some cases read fields through activity and
     * others read the outer fields directly.
     */
    class MainHandler extends BaseMainHandler<EditClerkNoteActivity> {

        public MainHandler(EditClerkNoteActivity activity) {
            super(activity);
        }

        @Override
        public void doMainTask(EditClerkNoteActivity activity, Message msg) {
            switch (msg.what) {
                case NOTE_EDITS_DEL://删除成功后跳转回去
                    // Deletion and successful publishing both leave the screen the same way.
                    activity.onBackPressed();
                    break;
                case NOTE_EDITS_PUBLISH://发布成功
                    CommonIntentUtils.displayMsg("发送成功!");
                    activity.onBackPressed();
                    break;
                case NOTE_EDITS_PUBLISH_FAIL://发送失败
                    // The only place that re-enables publishing after a post.
                    isSend = true;
                    CommonIntentUtils.displayMsg("发送失败，点击重新发送!");
                    break;
                case NOTE_PUSH_NEED_EDIT_NOTE://笔记主动推送已存在内容的笔记，需要编辑的时候
                    CommonUtils.hideKeyBoard(EditClerkNoteActivity.this);
                    // isFirstAdd is true here, so the loaded list becomes the adapter's initial
                    // content.
                    addNewItemToListView(activity.clerkNotes, activity.position);
                    if (!"".equals(activity.reject)) {
                        showRefectDialog(reject);
                    }
                    break;
                case NOTE_CREAT_EMPTY_EDIT_NOTE://新建一个空白备编辑笔记
                    ArrayList<ClerkNote> clerkNotes = new ArrayList<ClerkNote>();
                    ClerkNote clerkNote = new ClerkNote();
                    clerkNote.setLoadStat(1);
                    clerkNote.setIsNewCreat(true);
                    clerkNote.setDis("");
                    clerkNote.setNotesType(0);
                    clerkNotes.add(clerkNote);
                    // The blank text item becomes the first row, whose text serves as the title.
                    addNewItemToListView(clerkNotes, position);
                    break;
                case HANDLER_DETAIL_LOAD_IMAGE_SUCCESS:
                    ClerkNote successtask = (ClerkNote) msg.obj;
                    successlTasks.add(successtask);
                    changeSize();
                    break;
                case HANDLER_DETAIL_LOAD_IMAGE_FAIL:
                    ClerkNote failtask = (ClerkNote) msg.obj;
                    failTasks.add(failtask);
                    // Once num equals total, the remaining count is set to the number of failures,
                    // so the countdown in changeSize matches the retries.
                    if (num == total) {
                        int failCount = failTasks.size();
                        size = failCount;
                        if (failCount != 0) {
                            showOpt.setVisibility(View.VISIBLE);
                            dis.setText("您有" + failCount + "张图上传失败，是否重新上传？");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
