/*
 * Chat thread adapter with two row layouts, received and sent, chosen by isComMsg. An outgoing
 * message is shown at once, then processed on one single-thread executor: remind flag read, row
 * stored, file uploaded for non-text types, message sent, row updated, list redrawn on the main
 * thread. Older history is prepended and incoming messages appended. Pictures come from the memory
 * cache or LoadImageTask, and voice rows play the local file or the routed remote URL on tap.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.FileCache;
import com.jaldania.weizhuanbao.im.base.ImageCache;
import com.jaldania.weizhuanbao.im.bean.PushChat;
import com.jaldania.weizhuanbao.im.biz.PrivateChatBiz;
import com.jaldania.weizhuanbao.im.manager.AudioMediaManager;
import com.jaldania.weizhuanbao.im.manager.ChatMsgManager;
import com.jaldania.weizhuanbao.im.task.LoadImageTask;
import com.jaldania.weizhuanbao.im.utils.HttpBot;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天消息：收到的在左，发出的在右；文字、图片（LoadImageTask）、语音（点击播放）
 */
public class MessageAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<PushChat> mData;
    private ListView listView;
    /** 按顺序发送消息的工作线程 */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public MessageAdapter(Activity context, ArrayList<PushChat> data, ListView listView) {
        this.context = context;
        this.mData = data;
        this.listView = listView;
    }

    /** 下拉加载的更早的消息放在前面 */
    public void addDataFromLocal(ArrayList<PushChat> list) {
        // Older messages go before the current ones, so positions already shown shift down by
        // list.size().
        mData.addAll(0, list);
        notifyDataSetChanged();
    }

    /** 先显示，再在工作线程中上传文件（图片、语音）、发送并存入数据库 */
    public void addSendDataFromNet(final PushChat chat, int total) {
        // Shown and scrolled to the bottom before any network work, with send status still
        // unknown.
        mData.add(chat);
        notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);
        // One worker thread, so outgoing messages are stored, uploaded and sent in the order they
        // were added.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // 提醒开关以数据库为准：聊天设置可能在打开聊天后改过
                chat.setIsRemind(ChatMsgManager.queryMsgRemindStatus(chat.getUserPhone(), chat.getChatFromMsgId()));
                // Inserted before the upload and send, then updated by updateMsgContent with the
                // URLs and the result.
                ChatMsgManager.insertMessage(chat);
                boolean uploaded = true;
                // Type 0 is text and needs no upload. For a picture (type 1) the uploaded URL
                // doubles as the thumbnail; other file types get an empty thumbnail. A null URL
                // marks the upload as failed.
                if (chat.getChatMsgType() != 0) {
                    String url = PrivateChatBiz.upload(chat.getUserPhone(), chat.getChatFileLocalPath());
                    uploaded = url != null;
                    chat.setChatFileUrl(url);
                    chat.setChatThumbUrl(chat.getChatMsgType() == 1 ? url : "");
                }
                // 文件上传失败时不发送，标为发送失败
                chat.setSendSuccess(uploaded && PrivateChatBiz.send(chat));
                // Stores the URLs and send result in the row inserted earlier.
                ChatMsgManager.updateMsgContent(chat);
                // Redrawn on the main thread so the failed-send marker reflects the result.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public void DeletAllDataFromLocal() {
        mData.clear();
        notifyDataSetChanged();
    }

    /** 聊天打开时收到的消息加在最后 */
    public void addReceiveDataFromNet(ArrayList<PushChat> list, int total, int size) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /** 已排队的发送完成后结束工作线程 */
    public void stopWorkThread() {
        // shutdown lets queued sends finish but accepts no new ones; addSendDataFromNet after this
        // is rejected by the executor.
        worker.shutdown();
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
    public int getViewTypeCount() {
        // Two view types, so a recycled convertView always has the layout that matches getView's
        // isComMsg choice.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 means received and 1 means sent; this must follow the same test getView uses to pick
        // the layout.
        return mData.get(position).isComMsg() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PushChat chat = mData.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    chat.isComMsg() ? R.layout.item_chat_received : R.layout.item_chat_sent, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.chat_time)).setText(chat.getChatFormatTime());
        TextView content = (TextView) convertView.findViewById(R.id.chat_content);
        ImageView picture = (ImageView) convertView.findViewById(R.id.chat_picture);
        int type = chat.getChatMsgType();
        // Type 1 shows only the picture. Every other type uses the text view.
        content.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        picture.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // Clears any play listener left on a recycled row, so non-voice rows do not play sound.
        content.setOnClickListener(null);
        if (type == 1) {
            showPicture(picture, chat);
        } else if (type == 2) {
            // 语音：显示秒数，点击播放本地文件，没有时播放服务器上的
            content.setText(chat.getChatFileRecordTime() + "\"");
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String local = chat.getChatFileLocalPath();
                    AudioMediaManager.getInstance().playSound(
                            TextUtils.isEmpty(local) ? HttpBot.route(chat.getChatFileUrl()) : local);
                }
            });
        } else {
            content.setText(chat.getChatMessage());
        }
        if (!chat.isComMsg()) {
            // Received layouts are not touched here; only sent rows show the failure marker when
            // isSendSuccess is false.
            convertView.findViewById(R.id.chat_send_failed).setVisibility(chat.isSendSuccess() ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    /** 本地图片或缩略图：内存中有就直接显示，否则由 LoadImageTask 解码或下载 */
    private void showPicture(ImageView picture, PushChat chat) {
        String local = chat.getChatFileLocalPath();
        String remote = chat.getChatThumbUrl();
        // The thumbnail file name is "thumb_" plus the last path segment of the remote URL. For
        // ".../a/b.jpg" that gives "thumb_b.jpg"; with no remote URL it is just "thumb_".
        String thumb = FileCache.getAppChatImageCacheDirectory() + "thumb_"
                + (remote == null ? "" : remote.substring(remote.lastIndexOf('/') + 1));
        // Local pictures are cached under their own path, and others under the thumbnail path.
        Bitmap bitmap = ImageCache.getInstance().getFromMemory(TextUtils.isEmpty(local) ? thumb : local);
        // The chat is stored as the view's tag for LoadImageTask, which is also handed this view
        // and the chat.
        picture.setTag(chat);
        picture.setImageBitmap(bitmap);
        if (bitmap == null) {
            // Only runs on a cache miss. The view was already cleared to null, so it stays blank
            // until the task sets an image.
            new LoadImageTask().execute(thumb, local, remote, picture, context, chat);
        }
    }
}
