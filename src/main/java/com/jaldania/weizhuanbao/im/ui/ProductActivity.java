package com.jaldania.weizhuanbao.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.base.BgThread;
import com.jaldania.weizhuanbao.im.bean.ProductBean;
import com.jaldania.weizhuanbao.im.service.ContactsService;
import com.jaldania.weizhuanbao.im.utils.CommonIntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺（compid）的商品；点一个，以 "shopp" 中的 "product" 返回
 */
public class ProductActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ArrayList<ProductBean> products;
    private final BaseMainHandler<ProductActivity> mHandler = new BaseMainHandler<ProductActivity>(this) {
        @SuppressWarnings("unchecked")
        @Override
        public void doMainTask(ProductActivity activity, Message msg) {
            activity.show((ArrayList<ProductBean>) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        ((TextView) findViewById(R.id.note_list_title)).setText(R.string.select_product_title);
        findViewById(R.id.note_list_new).setVisibility(View.GONE);
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.note_list_view);
        listView.setEmptyView(findViewById(R.id.note_list_empty));
        listView.setOnItemClickListener(this);
        final int compid = getIntent().getIntExtra("compid", 0);
        new BgThread() {
            @Override
            public void doTask() {
                mHandler.obtainMessage(0, ContactsService.getProductList(compid)).sendToTarget();
            }
        }.start();
    }

    private void show(ArrayList<ProductBean> list) {
        if (list == null) {
            CommonIntentUtils.displayMsg(getString(R.string.internet_message));
            return;
        }
        products = list;
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (ProductBean product : list) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", product.getTitle());
            row.put("dsp", "¥" + product.getPrice() + "  " + product.getDsp());
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "dsp"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", products.get(position));
        setResult(RESULT_OK, new Intent().putExtra("shopp", bundle));
        finish();
    }
}
