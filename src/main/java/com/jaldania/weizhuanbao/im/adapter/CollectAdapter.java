/*
 * Shows followed shops, then recommended ones, on a list shared with the caller, so rows the
 * caller appends appear after notifyDataSetChanged. Rows use the static bind() for image, name and
 * shop number, plus the shop URL, a recommend flag and a tag. CommonViewClickListener holds the
 * long-press actions. Pin toggling and unfollowing both go through call(), which requests the
 * server on a BgThread and applies the list change on the main thread only when the reply's error
 * field is "success". The QR dialog draws the shop URL with ZXing.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.base.ImageCache;
import com.jaldania.weizhuanbao.im.bean.CollectInfo;
import com.jaldania.weizhuanbao.im.manager.ShopManager;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CompatUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.HttpClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 关注列表：关注的店铺（置顶的在前），其后是推荐店铺。
 * 列表与 CollectFragment 的 collect 是同一个 ArrayList。
 */
public class CollectAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<CollectInfo> mData;
    /** 加载店铺图片 */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * 关注列表没有要接收的广播（UPDATE_COLLECT_BY_MALL_RECOMMEND 的行号属于搜索列表，见 SearchAdapter），
     * 保持为空；CollectFragment 注销前判断非空。
     */
    public BroadcastReceiver updateCollectBroadCastReceiver;

    /**
     * Keeps the caller's list itself, so changes made by either side are seen by both.
     */
    public CollectAdapter(Activity context, ArrayList<CollectInfo> data, ListView listView) {
        this.context = context;
        this.mData = data;
    }

    /**
     * Clears the shared list, so the caller's copy is emptied too.
     */
    public void clearAllData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference. addMoreData only redraws, so later pages show up only if the
     * caller keeps appending to this same list.
     */
    public void refreshState(ArrayList<CollectInfo> list) {
        mData = list;
        notifyDataSetChanged();
    }

    /** 新的一页已由 CollectFragment 加入共用的列表 */
    public void addMoreData(ArrayList<CollectInfo> list) {
        // The argument is not read. The rows are already in mData because it is the list the
        // caller appended to.
        notifyDataSetChanged();
    }

    public void stopWorkThread() {
        // Interrupts image loads queued on this adapter's executor.
        worker.shutdownNow();
    }

    /**
     * Each listener is bound to one CollectInfo and acts on that shop.
     */
    public CommonViewClickListener getCommonViewClickListener(CollectInfo info, int position) {
        return new CommonViewClickListener(info);
    }

    /** 关注店铺的长按菜单 */
    public class CommonViewClickListener {
        private final CollectInfo info;

        CommonViewClickListener(CollectInfo info) {
            this.info = info;
        }

        /** 置顶 / 取消置顶 */
        public void setMallToTop() {
            // Flips the pin flag: 0 becomes 1, and any other value becomes 0. The flag is stored
            // only after the server accepts it.
            final int istop = info.getIstop() == 0 ? 1 : 0;
            call("http://203.0.113.10:8085/itver/user/favorite/top?fid=" + info.getFid() + "&istop=" + istop, new Runnable() {
                @Override
                public void run() {
                    info.setIstop(istop);
                    // Re-sorts so the pinned shop moves. Followed shops come before recommended
                    // ones; within each group, pinned (1) comes before unpinned (0), then
                    // ascending fid. For example, istop 1 against istop 0 gives 0 - 1 = -1, so the
                    // pinned shop sorts first.
                    Collections.sort(mData, new Comparator<CollectInfo>() {
                        @Override
                        public int compare(CollectInfo a, CollectInfo b) {
                            if (a.isRecommend() != b.isRecommend()) {
                                return a.isRecommend() ? 1 : -1;
                            }
                            return a.getIstop() != b.getIstop() ? b.getIstop() - a.getIstop() : Long.signum(a.getFid() - b.getFid());
                        }
                    });
                    notifyDataSetChanged();
                }
            });
        }

        /** 店铺地址的二维码 */
        public void showRQDialog() {
            ImageView image = new ImageView(context);
            // Builds a 480-pixel square code of the shop URL. If encoding fails, qrCode returns
            // null and the dialog shows an empty image.
            image.setImageBitmap(qrCode(info.getMallurl(), 480));
            CompatUtils.getCompatDialogBuilder(context).setTitle(info.getTitle()).setView(image).show();
        }

        /** 取消关注：服务器、本地表、列表 */
        public void showDeleteDialog(final String fid) {
            // Confirmation dialog. Only the positive button starts the delete.
            CompatUtils.getCompatDialogBuilder(context).setMessage("确定取消关注“" + info.getTitle() + "”？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The fid parameter, not info's own, is sent to the server.
                            call("http://203.0.113.10:8085/itver/user/favorite/delete?fid=" + fid, new Runnable() {
                                @Override
                                public void run() {
                                    // The row is removed and redrawn only after the server reports
                                    // success. The local table delete then runs on its own
                                    // background thread.
                                    mData.remove(info);
                                    notifyDataSetChanged();
                                    new BgThread() {
                                        @Override
                                        public void doTask() {
                                            ShopManager.DeleteShopByMallId(String.valueOf(info.getMallid()), Config.getUserPhone());
                                        }
                                    }.start();
                                }
                            });
                        }
                    }).show();
        }

        /** 后台请求，服务器回答 success 后在主线程执行 done */
        private void call(final String url, final Runnable done) {
            // The network request runs on a BgThread. The outcome is posted back to the main
            // thread.
            new BgThread() {
                @Override
                public void doTask() {
                    String error = null;
                    try {
                        // Appends "&userId=", so url must already contain a query string. A parse
                        // or network exception leaves error null.
                        error = new JSONObject(HttpClient.callAPIByGet(url + "&userId=" + Config.getUserPhone(), null)).optString("error");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the exact value "success" runs done. Anything else, including null,
                    // shows the retry message.
                    context.runOnUiThread("success".equals(error) ? done : new Runnable() {
                        @Override
                        public void run() {
                            CommonIntentUtils.displayMsg("网络请求出错,请重试!");
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Draws the ZXing bit matrix into an ARGB bitmap, black for set modules and white otherwise.
     */
    static Bitmap qrCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            // Row-major pixel array. At size 480 that is 230400 ints, indexed y * size + x.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // On a WriterException the caller gets null instead of an exception.
            return null;
        }
    }

    /** 两种店铺行共有的部分：图片、名称、商铺号、隐藏的店铺 id */
    static void bind(View row, CollectInfo info, ExecutorService worker) {
        ((TextView) row.findViewById(R.id.mall_title)).setText(info.getTitle());
        ((TextView) row.findViewById(R.id.mall_number)).setText("商铺号：" + info.getCompid());
        ((TextView) row.findViewById(R.id.mall_param)).setText(String.valueOf(info.getMallid()));
        // The placeholder is set before loading, so a recycled row does not show the previous
        // shop's image while the new one loads.
        ImageView thumb = (ImageView) row.findViewById(R.id.mall_thumb);
        thumb.setImageResource(R.drawable.ic_placeholder);
        ImageCache.getInstance().loadInto(thumb, info.getMallthumb(), worker);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, parent, false);
        }
        CollectInfo info = mData.get(position);
        // The shared fields come from bind(); the URL, the recommend flag as text, and the tag
        // visibility are set here.
        bind(convertView, info, worker);
        ((TextView) convertView.findViewById(R.id.collect_mall_url)).setText(info.getMallurl());
        ((TextView) convertView.findViewById(R.id.mall_is_recommend)).setText(String.valueOf(info.isRecommend()));
        convertView.findViewById(R.id.mall_recommend_tag).setVisibility(info.isRecommend() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
