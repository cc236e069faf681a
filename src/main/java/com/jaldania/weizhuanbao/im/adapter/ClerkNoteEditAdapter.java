/*
 * Backs the note editor list. Each ClerkNote row is either an editable text field (type 0) or a
 * picture with a status or detail line. New or retried images go through upload(), which queues
 * one PublishImageManager task per local path and records its progress in the publishing map.
 * Results come back on the main thread, update the note and redraw the list. Text typed into a row
 * is written straight into that row's note, so toPublishNote() returns the edited data. Each row's
 * insert button broadcasts the row position; addNewItems inserts after a given position.
 */
package com.jaldania.weizhuanbao.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.ImageCache;
import com.jaldania.weizhuanbao.im.bean.ClerkNote;
import com.jaldania.weizhuanbao.im.manager.PublishImageManager;
import com.jaldania.weizhuanbao.im.service.ContactsService;
import com.jaldania.weizhuanbao.im.utils.FormFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 编辑笔记的条目（notesType）：0 文字（第一条是标题）、1 图片、2 店铺、3 商品、4 广告。
 * 新加的图片（1、4）在后台上传，上传中在 newItemsIsPublishing 中为 false；
 * 上传成功后 picPath 为网络地址，失败的图片 loadStat 为 3，refresh() 重新上传。
 */
public class ClerkNoteEditAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<ClerkNote> mData;
    /** 本地图片路径 -> 是否已上传完（只在主线程读写） */
    private final HashMap<String, Boolean> publishing = new HashMap<String, Boolean>();
    /** 加载图片 */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Starts uploads for the initial data right away, so a note that has a local path but no URL
     * begins uploading when the adapter is created.
     */
    public ClerkNoteEditAdapter(Activity context, ArrayList<ClerkNote> data, ListView listView) {
        this.context = context;
        this.mData = data;
        upload(data);
    }

    /**
     * Returns the live map, not a copy. False means that path's upload is still running. True
     * means it finished, and loadStat 3 tells whether it failed.
     */
    public HashMap<String, Boolean> newItemsIsPublishing() {
        return publishing;
    }

    /**
     * Returns the adapter's own list. Finished images hold their uploaded URL in picPath, and text
     * rows hold what was typed.
     */
    public ArrayList<ClerkNote> toPublishNote() {
        return mData;
    }

    /** 插在第 position 条之后 */
    public void addNewItems(ArrayList<ClerkNote> list, int position, boolean isFocus) {
        // Inserts at position + 1, capped at the list size. With 3 items, position -1 inserts at
        // index 0 and position 5 appends at index 3. Position must not be below -1, or addAll
        // throws.
        mData.addAll(Math.min(position + 1, mData.size()), list);
        upload(list);
        notifyDataSetChanged();
    }

    /** 重新上传还没有网络地址的图片 */
    public void refresh() {
        // Only images still without a non-empty picPath and not currently uploading pass
        // upload()'s filter. That covers failed ones, whose picPath was left as "".
        upload(mData);
        notifyDataSetChanged();
    }

    public void stopWorkThread() {
        // shutdownNow interrupts pending image loads on this adapter's executor.
        worker.shutdownNow();
        PublishImageManager.release();
    }

    private void upload(ArrayList<ClerkNote> list) {
        for (final ClerkNote note : list) {
            final String path = note.getNoteLocalpath();
            // Skips a note in three cases: it has no local path, it already has a non-empty URL,
            // or its path is marked false (still uploading). The last case stops refresh() from
            // queuing a second upload of the same file. && binds tighter than ||, so the URL test
            // is one condition.
            if (path == null || note.getPicPath() != null && !note.getPicPath().isEmpty()
                    || Boolean.FALSE.equals(publishing.get(path))) {
                continue;
            }
            // An empty picPath marks "not yet uploaded". It stays empty on failure, which keeps
            // the note eligible for the next refresh().
            note.setPicPath("");
            note.setLoadStat(2);
            // Marked false before the task is queued, so any upload() call that comes in before
            // the result skips this path.
            publishing.put(path, false);
            PublishImageManager.getInstance().addPublishTask(new PublishImageManager.PublishTask() {
                @Override
                public void doTask() {
                    String url = null;
                    try {
                        File file = new File(path);
                        // Any exception, including a failed request, leaves url null. The
                        // main-thread step then treats it as a failure.
                        url = ContactsService.setUpLoadAvatar(new FormFile(file.getName(), file, "file", "image/*")).getUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final String done = url;
                    // The publishing map and the adapter are only touched on the main thread, so
                    // the result is applied through runOnUiThread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty URL sets loadStat 3 ("上传失败"). Either way the path
                            // becomes true, so the "上传中…" label clears.
                            if (done == null || done.isEmpty()) {
                                note.setLoadStat(3);
                            } else {
                                note.setPicPath(done);
                            }
                            publishing.put(path, true);
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder h;
        if (convertView == null) {
            // One holder and one TextWatcher are made per inflated row. The watcher writes into
            // h.note, which is reassigned on every bind, so typed text lands in the note the row
            // currently shows.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_note_edit, parent, false);
            h = new Holder();
            h.text = (EditText) convertView.findViewById(R.id.note_edit_text);
            h.pic = (ImageView) convertView.findViewById(R.id.note_edit_pic);
            h.info = (TextView) convertView.findViewById(R.id.note_edit_info);
            h.text.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    h.note.setDis(s.toString());
                }
            });
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        ClerkNote note = mData.get(position);
        // h.note must be set before setText. setText fires afterTextChanged, which would otherwise
        // copy this text into the note the row showed before.
        h.note = note;
        int type = note.getNotesType();
        h.text.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        h.pic.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        String info = "";
        switch (type) {
            case 0:
                // Only the first text row gets the title hint. A text row at any other position is
                // body text.
                h.text.setHint(position == 0 ? "请输入标题" : "请输入文字");
                h.text.setText(note.getDis());
                break;
            case 2:
                info = note.getNote_mall_name() + "\n" + note.getNote_mall_dis() + "  关注 " + note.getFocus()
                        + "  浏览 " + note.getNote_mall_read_num() + "  分享 " + note.getNote_mall_shar_num();
                break;
            case 3:
                info = note.getTitle() + "\n¥" + note.getPrice() + "  " + note.getDis();
                break;
            default: // 1 图片、4 广告
                // Label priority is failed, then uploading, then "广告" for type 4, then nothing. A
                // type 4 image still uploading shows "上传中…". An empty label hides the info view.
                info = note.getLoadStat() == 3 ? "上传失败" : Boolean.FALSE.equals(publishing.get(note.getNoteLocalpath()))
                        ? "上传中…" : type == 4 ? "广告" : "";
                break;
        }
        h.info.setText(info);
        h.info.setVisibility(info.isEmpty() ? View.GONE : View.VISIBLE);
        if (type != 0) {
            // 本地文件或网络地址的图片
            h.pic.setImageBitmap(null);
            ImageCache.getInstance().loadInto(h.pic, note.getNoteLocalpath() != null ? note.getNoteLocalpath() : note.getPicPath(), worker);
        }
        // The listener is replaced on every bind, so the broadcast carries this row's current
        // position rather than the position the row was inflated for.
        convertView.findViewById(R.id.note_edit_insert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.sendBroadcast(new Intent("com.jaldania.weizhuanbao.NOTES_ADD_ITEMS").putExtra("position", position));
            }
        });
        return convertView;
    }

    private static class Holder {
        ClerkNote note;
        EditText text;
        ImageView pic;
        TextView info;
    }
}
