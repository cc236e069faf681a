/*
 * Menu screen of image buttons, each of which opens another screen: the order list, two web pages,
 * the notes list and the share screen. The two web pages are opened through IntentUtils with a
 * title and an address built from the user's phone. When the device is offline, those two buttons
 * show a message instead of opening anything.
 */
package com.jaldania.weizhuanbao.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.ui.OrderListActivity;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;
import com.jaldania.weizhuanbao.im.utils.CommonUtils;
import com.jaldania.weizhuanbao.im.utils.Config;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;

import java.util.HashMap;

public class OrderFragment extends BaseFragment implements View.OnClickListener {
  /**
   * These fields hold the title and address of the last web page opened from onClick.
   */
  String title;
  String urTx;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_order, container, false);
    ImageView order = (ImageView) view.findViewById(R.id.order_iv);
    order.setOnClickListener(this);
    ImageView tixian = (ImageView) view.findViewById(R.id.order_tixian);
    tixian.setOnClickListener(this);
    ImageView paiming = (ImageView) view.findViewById(R.id.order_paiming);
    paiming.setOnClickListener(this);
    ImageView note = (ImageView) view.findViewById(R.id.order_note_clerk);
    note.setOnClickListener(this);
    ImageView share = (ImageView) view.findViewById(R.id.fenxiang_iv);
    share.setOnClickListener(this);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  public void requestCollectForNetWork() {
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.order_iv:
        Intent intent = new Intent(getActivity(), OrderListActivity.class);
        startActivity(intent);
        break;
      case R.id.order_tixian:
        // The network check comes before the address is built, so an offline tap only shows the
        // internet message.
        if (!CommonUtils.isNetworkConnected()) {
          CommonIntentUtils.displayMsg(getString(R.string.internet_message));
          return;
        }

        // The detail web screen reads its page title and address from the "title" and "urTx" keys.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        title = "我的提现";
        // The user's phone is placed in the address as the user id, with a type value of 0.
        urTx = "http://withdraw.example/withdraw/request/promote?userId=" + Config.getUserPhone() + "&type=0";
        hashMap.put("title", title);
        hashMap.put("urTx", urTx);
        IntentUtils.intoOrderDetailWebViewActivity(getActivity(), hashMap);
        break;
      case R.id.order_paiming:
        if (!CommonUtils.isNetworkConnected()) {
          CommonIntentUtils.displayMsg(getString(R.string.internet_message));
          return;
        }

        HashMap<String, String> hashMap1 = new HashMap<String, String>();
        title = "积分排名";
        // This address also carries the user's phone as the user id.
        urTx = "http://rank.example/itver/deal/topList?userId=" + Config.getUserPhone();
        hashMap1.put("title", title);
        hashMap1.put("urTx", urTx);
        IntentUtils.intoOrderDetailWebViewActivity(getActivity(), hashMap1);
        break;
      case R.id.order_note_clerk:
        IntentUtils.intoNotesListActivity(getActivity());
        break;
      case R.id.fenxiang_iv:
        IntentUtils.intoShareMoneyActivity(getActivity());
        break;
      default:
        break;
    }
  }
}
