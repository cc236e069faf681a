/*
 * Chat summary list, one row per conversation: nickname, last message or a type label, a shortened
 * time, an unread count and a portrait. A receiver registered in the constructor removes a row on
 * the delete action and updates its remind flag on the remind action. Portraits come from
 * ImageCache memory or a per-URL cache file, downloaded on a BgThread when missing. A set of
 * in-flight URLs prevents duplicate downloads, and each result is cached and redrawn on the main
 * thread unless stopWorkThread was called.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.base.ImageCache;
import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.utils.HttpBot;
import com.jaldania.weizhuanbao.im.utils.HttpClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * 消息列表：每个聊天对象一行（昵称、头像、最新消息、时间、未读数）
 */
public class LatestChatMsgAdapter extends BaseAdapter {

    /** 消息类型 1 照片，2 语音，3 录像，4 位置 */
    private static final String[] TYPE_TEXT = {null, "[图片]", "[语音]", "[视频]", "[位置]"};

    private Activity context;
    private ArrayList<PushChat> mData;
    private ListView listView;
    /**
     * URLs whose portrait is being fetched. It is read and written only on the main thread: in
     * getView and in the posted callback.
     */
    private final HashSet<String> loading = new HashSet<String>();
    /**
     * Set by stopWorkThread. It makes later download results skip caching and redrawing.
     */
    private volatile boolean stopped;

    public LatestChatMsgAdapter(Activity context, ArrayList<PushChat> data, ListView listView) {
        this(context, data, listView, "com.jaldania.weizhuanbao.ADAPTER.UPDATE_MSG_LIST");
    }

    /** deleteAction：删除一个聊天后发出的广播 */
    protected LatestChatMsgAdapter(Activity context, ArrayList<PushChat> data, ListView listView, String deleteAction) {
        // msgAdapterBCR is an instance field initializer, so it is already built when the
        // constructor body registers it.
        this.context = context;
        this.mData = data;
        this.listView = listView;
        // The delete action depends on the subclass. The remind action is shared by both lists.
        IntentFilter filter = new IntentFilter(deleteAction);
        filter.addAction("com.jaldania.weizhuanbao.ADAPTER.UPDATE_MSG_LIST_REMIND");
        context.registerReceiver(msgAdapterBCR, filter);
    }

    /** 删除聊天时去掉该行；提醒开关改变时更新该行 */
    public BroadcastReceiver msgAdapterBCR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The remind action is recognised by its suffix. Any other action received here is
            // treated as a delete.
            String chatFromId = intent.getStringExtra("chatFromId");
            boolean remind = intent.getAction().endsWith("_REMIND");
            for (Iterator<PushChat> it = mData.iterator(); it.hasNext(); ) {
                PushChat chat = it.next();
                // Every row with a matching chat id is updated or removed. The iterator's remove
                // avoids a ConcurrentModificationException while looping.
                if (chat.getChatFromMsgId().equals(chatFromId)) {
                    if (remind) {
                        chat.setIsRemind("1".equals(intent.getStringExtra("remind")));
                    } else {
                        it.remove();
                    }
                }
            }
            notifyDataSetChanged();
        }
    };

    /** 打开聊天后该行未读数清零 */
    public void updateDataFromOperate(String chatFromId) {
        // Sets the unread count to 0 for every matching row, which hides the badge and the remind
        // dot.
        for (PushChat chat : mData) {
            if (chat.getChatFromMsgId().equals(chatFromId)) {
                chat.setChatmsgcount(0);
            }
        }
        notifyDataSetChanged();
    }

    public void refreshDataFromLocal(ArrayList<PushChat> list) {
        // Replaces the list reference, so the broadcast receiver acts on the new list from then
        // on.
        mData = list;
        notifyDataSetChanged();
    }

    /** 停止头像加载 */
    public void stopWorkThread() {
        // Only flags the adapter. Downloads already running still finish, but their results are
        // dropped.
        stopped = true;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false);
        }
        PushChat chat = mData.get(position);
        // Types 1 to 4 show a fixed label from TYPE_TEXT. Type 0 or any out-of-range type shows
        // the message text, so the null at index 0 is never used.
        int type = chat.getChatMsgType();
        int count = chat.getChatmsgcount();
        ((TextView) convertView.findViewById(R.id.chat_nick)).setText(chat.getChatNick());
        ((TextView) convertView.findViewById(R.id.chat_message)).setText(
                type > 0 && type < TYPE_TEXT.length ? TYPE_TEXT[type] : chat.getChatMessage());
        ((TextView) convertView.findViewById(R.id.chat_time)).setText(formatTime(chat.getChatFormatTime()));
        TextView unread = (TextView) convertView.findViewById(R.id.chat_unread_msg_count);
        // Counts over 99 show "99+", so 150 becomes "99+". A count of 0 hides the badge.
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // 关闭提醒的聊天只显示数字，不显示提醒
        convertView.findViewById(R.id.new_msg_remind_show).setVisibility(count > 0 && chat.isRemind() ? View.VISIBLE : View.GONE);
        showPortrait((ImageView) convertView.findViewById(R.id.chat_portrait), chat.getChatPortrait());
        return convertView;
    }

    /** 今天的显示 时:分，更早的显示 月-日 */
    private static String formatTime(String time) {
        // Strings shorter than the 16 characters the substrings need are returned unchanged,
        // including null.
        if (time == null || time.length() < 16) {
            return time;
        }
        // Compares against today's date as yyyy-MM-dd, which assumes time starts with that same
        // pattern.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // Characters 11 to 16 hold HH:mm and characters 5 to 10 hold MM-dd in a "yyyy-MM-dd HH:mm"
        // prefix.
        return time.startsWith(today) ? time.substring(11, 16) : time.substring(5, 10);
    }

    private void showPortrait(ImageView view, final String url) {
        // Memory hit: the cached portrait is shown with no background work.
        Bitmap bitmap = ImageCache.getInstance().getFromMemory(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        view.setImageResource(R.drawable.default_avatar);
        // add() returns false when the URL is already loading, so each URL gets at most one fetch
        // at a time. Empty URLs keep the default avatar.
        if (url == null || "".equals(url) || !loading.add(url)) {
            return;
        }
        new BgThread() {
            @Override
            public void doTask() {
                // The cache file name comes from the URL hash. A file already on disk is decoded
                // without downloading.
                File file = new File(context.getCacheDir(), "portrait_" + url.hashCode());
                // A failed download or an undecodable file yields null, which leaves the default
                // avatar.
                final Bitmap bm = file.exists() || HttpClient.download(HttpBot.route(url), file)
                        ? BitmapFactory.decodeFile(file.getPath()) : null;
                // Results return through the ListView's message queue to the main thread, where
                // loading is updated.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed even on failure, so a later getView can try that URL again.
                        loading.remove(url);
                        if (bm != null && !stopped) {
                            ImageCache.getInstance().cacheToMemory(url, bm);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }.start();
    }
}
