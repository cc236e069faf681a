/*
 * Main screen with five bottom tabs, each backed by a fragment that is created on first use and
 * then only hidden or shown. It starts MessageService and counts unread messages on a background
 * thread. It listens for broadcasts that set or recount the badge, or force a return to login. It
 * also passes results of activities it started on to every created tab fragment. onDestroy undoes
 * the receiver registration and the service start.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.fragment.CollectFragment;
import com.jaldania.weizhuanbao.im.fragment.MsgFragment;
import com.jaldania.weizhuanbao.im.fragment.OrderFragment;
import com.jaldania.weizhuanbao.im.fragment.PersonFragment;
import com.jaldania.weizhuanbao.im.fragment.PublicStateFragment;
import com.jaldania.weizhuanbao.im.imservice.MessageService;
import com.jaldania.weizhuanbao.im.manager.ChatMsgManager;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;

/**
 * 主界面：底部五个标签（消息、动态、关注、赚钱、我），启动消息服务
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int UPDATE_MSG_COUNT = 1;
    /**
     * The order fixes each tab's index, 0 for messages through 4 for profile, used by showTab,
     * createFragment and the position extra.
     */
    private static final int[] TAB_IDS = {R.id.tab_msg, R.id.tab_state, R.id.tab_collect, R.id.tab_order, R.id.tab_person};

    /**
     * Created lazily on first selection and then only hidden or shown, so each tab keeps its
     * state.
     */
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * Stays -1 until the first tab is shown, which tells showTab there is nothing to hide.
     */
    private int currentTab = -1;
    private TextView msgCount;
    private MainBroadCastReceiver receiver;
    private BaseMainHandler mHandler = new MainHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        msgCount = (TextView) findViewById(R.id.tab_msg_count);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // The position extra selects the starting tab and defaults to messages.
        showTab(getIntent().getIntExtra("position", 0));

        receiver = new MainBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldania.weizhuanbao.UPTATE_BOTTOM_MENU_MSG_SHOW_COUNT");
        filter.addAction("com.jaldania.weizhuanbao.UPTATE_BOTTOM_MENU_MSG_SHOW_COUNT_2");
        filter.addAction("com.jaldania.weizhuanbao.STOP_SERVER_AND_EXIT");
        registerReceiver(receiver, filter);

        startService(new Intent(this, MessageService.class));
        recountUnread();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to the current tab, so an intent without position leaves the screen unchanged.
        showTab(intent.getIntExtra("position", currentTab));
    }

    /** 标签页经本界面启动的页面（如商铺详情页 291/292）的结果交给各标签页；标签页自己启动的由 super 转交 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FragmentActivity puts a fragment's index in the upper 16 bits of requests started by
        // fragments, and super routes those. A request started here, such as 291, has 291 >> 16 ==
        // 0 and is offered to every created fragment.
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new MsgFragment();
            case 1:
                return new PublicStateFragment();
            case 2:
                return new CollectFragment();
            case 3:
                return new OrderFragment();
            default:
                return new PersonFragment();
        }
    }

    /** 显示第 position 个标签的页面 */
    public void showTab(int position) {
        // Out-of-range positions and reselecting the current tab are ignored, so a repeated tap
        // adds or shows nothing.
        if (position < 0 || position >= TAB_IDS.length || position == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            ft.hide(fragments[currentTab]);
        }
        if (fragments[position] == null) {
            fragments[position] = createFragment(position);
            ft.add(R.id.main_content, fragments[position]);
        } else {
            ft.show(fragments[position]);
        }
        // Commits even after state has been saved, where commit would throw; the change may then
        // be lost on restore.
        ft.commitAllowingStateLoss();
        currentTab = position;
        // Colours the selected tab's label with title_bg and sets the others to text_main.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(
                    i == position ? R.color.title_bg : R.color.text_main));
        }
    }

    private void showMsgCount(int count) {
        // Counts above 99 show as 99+, so 150 shows 99+; zero or less hides the badge.
        msgCount.setText(count > 99 ? "99+" : String.valueOf(count));
        msgCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** 从数据库重新统计未读消息数 */
    private void recountUnread() {
        new BgThread() {
            @Override
            public void doTask() {
                Message msg = mHandler.obtainMessage(UPDATE_MSG_COUNT);
                // The count is read on a background thread and carried in arg1 to the main thread.
                msg.arg1 = ChatMsgManager.queryAllUnReaadMsgCount(Config.getUserPhone());
                msg.sendToTarget();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        stopService(new Intent(this, MessageService.class));
        super.onDestroy();
    }

    class MainBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.jaldania.weizhuanbao.UPTATE_BOTTOM_MENU_MSG_SHOW_COUNT":
                    String count = intent.getStringExtra("MsgCount");
                    // The count arrives as a string extra. A missing one means 0, and a
                    // non-numeric one throws NumberFormatException.
                    showMsgCount(count == null ? 0 : Integer.parseInt(count));
                    break;
                case "com.jaldania.weizhuanbao.UPTATE_BOTTOM_MENU_MSG_SHOW_COUNT_2":
                    // The second action ignores extras and recounts from the database.
                    recountUnread();
                    break;
                case "com.jaldania.weizhuanbao.STOP_SERVER_AND_EXIT":
                    // 账号在其他设备登录：停止服务并回到登录界面
                    stopService(new Intent(MainActivity.this, MessageService.class));
                    // Clearing the flag makes LoginActivity show its form instead of skipping to
                    // this screen.
                    Config.saveUserInfoBooleanValue("is_user_login", false);
                    IntentUtils.intoLoginActivity(MainActivity.this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity. BaseMainHandler's weak reference
     * drops messages once the activity is gone.
     */
    static class MainHandler extends BaseMainHandler<MainActivity> {

        MainHandler(MainActivity activity) {
            super(activity);
        }

        @Override
        public void doMainTask(MainActivity activity, Message msg) {
            if (msg.what == UPDATE_MSG_COUNT) {
                activity.showMsgCount(msg.arg1);
            }
        }
    }
}
