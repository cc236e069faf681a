/*
 * Lists the user's notes with their audit status and opens the editor for a new note or a tapped
 * one. Each onResume fetches the list on a BgThread and posts it through the weakly held handler
 * to show. show builds a two-line SimpleAdapter and keeps the JSONArray for onItemClick. So
 * returning from the editor reloads the list.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.service.ContactsService;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的笔记及其审核状态；新建或点一条进入编辑，编辑页关闭后重新加载
 */
public class ClerkNotesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Indexed by auditstatus: 0 pending, 1 approved, 2 rejected. This matches the value 2 checked
     * in onItemClick.
     */
    private static final String[] STATES = {"审核中", "已通过", "被驳回"};
    private ListView listView;
    /**
     * The last list shown; onItemClick reads rows from it by position.
     */
    private JSONArray notes;
    private final BaseMainHandler<ClerkNotesActivity> mHandler = new BaseMainHandler<ClerkNotesActivity>(this) {
        @Override
        public void doMainTask(ClerkNotesActivity activity, Message msg) {
            activity.show((JSONArray) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.note_list_new).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.note_list_view);
        listView.setEmptyView(findViewById(R.id.note_list_empty));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so the list refreshes after the editor closes.
        new BgThread() {
            @Override
            public void doTask() {
                // The JSONArray, possibly null, travels as msg.obj to show on the main thread.
                mHandler.obtainMessage(0, ContactsService.getNoteList(Config.getUserPhone())).sendToTarget();
            }
        }.start();
    }

    private void show(JSONArray list) {
        if (list == null) {
            // A null list means the request failed, and the previous rows and notes stay in place.
            CommonIntentUtils.displayMsg(getString(R.string.internet_message));
            return;
        }
        notes = list;
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject note = list.optJSONObject(i);
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", note.optString("title"));
            // For example, auditstatus 2 with time T gives the second line 被驳回, then two spaces,
            // then T.
            row.put("state", STATES[note.optInt("auditstatus")] + "  " + note.optString("time"));
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "state"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.note_list_new:
                // A new note uses the true flag, pid 0 and an empty rejection reason.
                IntentUtils.intoEditNotesActivity(this, true, 0, "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This list has no header views, so position maps straight to the index in notes.
        JSONObject note = notes.optJSONObject(position);
        // 被驳回的笔记带上驳回理由，编辑页先显示它
        IntentUtils.intoEditNotesActivity(this, false, note.optInt("pid"),
                note.optInt("auditstatus") == 2 ? note.optString("reject") : "");
    }
}
