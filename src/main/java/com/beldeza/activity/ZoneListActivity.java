/*
 * Lists the zones of the current device and works out the index the next new zone should take. A
 * zone query runs on a worker thread in onCreate, and again in each onResume once the add button
 * has been used. Both queries pass the WSReturn to the handler. The handler fills the list and
 * stores the first free index from 1 to 5 in BeldeZaApplication.zoneIndex, or calls reLogin on
 * code 100. Tapping a row sets that row's delete-button flag and clears the others.
 */
package com.beldeza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldeza.R;
import com.beldeza.adapter.ZoneListAdapter;
import com.beldeza.ui.MessageBox;
import com.beldeza.ui.UiController;
import com.beldeza.utils.ActivityJumpController;
import com.beldeza.utils.ErrorExplain;
import com.cylaria.api.WSAPI;
import com.cylaria.api.WSReturn;
import com.cylaria.api.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 区域设置列表
 *
 */
public class ZoneListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    private ListView zoneList = null;		//区域列表
    /**
     * Stays 0 until the add button is pressed, then stays -1 for the rest of this instance;
     * onResume re-queries only while it is non-zero.
     */
    private int isFirst = 0;
    private ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x_zone_list);
        UiController.setTitle(this, "区域列表");
        UiController.showBackBt(this);
        UiController.showAddBt(this, this);
        zoneList = (ListView) findViewById(R.id.x_zone_list);
        zoneList.setOnItemClickListener(this);
        //关于下一个界面区域编号的确定是根据从服务器端请求返回的回调获得
        pd = new ProgressDialog(this);
        pd.setMessage("区域查询中...");
        pd.show();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                WSAPI api = WSAPI.getInstance();
                WSReturn wr = api.queryZones(BeldeZaApplication.deviceID);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = wr;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.x_tile_add:
                ActivityJumpController.activityJump(this,
                        SetZoneActivity.class, null, false);
                isFirst = -1;
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume also runs right after onCreate, which has already started a query, so the 0
        // check avoids a second one. After the user returns from SetZoneActivity, the list reloads
        // to show the new zone.
        if (isFirst != 0)
        {
            pd.show();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    WSAPI api = WSAPI.getInstance();
                    WSReturn wr = api.queryZones(BeldeZaApplication.deviceID);
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = wr;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        @SuppressLint("UseValueOf")
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (pd.isShowing())
            {
                pd.dismiss();
            }
            WSReturn wr = (WSReturn) msg.obj;
            // The what value is not checked; both query paths send 0.
            switch (wr.getRetCode())
            {
                case 0:
                    List<Zone> list = wr.getZones();
                    if (list != null && list.size() > 0) {
                        // -----------------------------
                        int index = 0;
                        // 存储所有的区域编码
                        List<Integer> indexs = new ArrayList<Integer>();
                        // Candidate indexes 1 to 5; the ones already in use are removed below.
                        for (int i = 1; i <= 5; i++) {
                            indexs.add(i);
                        }
                        // 存储是否显示删除按钮
                        List<Boolean> showDelBt = new ArrayList<Boolean>();
                        // One false flag per zone, so no row starts with its delete button shown;
                        // the adapter receives this list together with the zones.
                        for (int i = 0; i < list.size(); i++) {
                            showDelBt.add(false);
                        }
                        // When all five indexes are in use, 1 is stored.
                        if (list.size() == 5) {
                            index = 1;
                        } else if (list.size() > 0
                                && list.size() < 5) {
                            for (int i = 0; i < list.size(); i++) {
                                // This is an Integer object, so remove takes out the value rather
                                // than a position. For zones with indexes 1 and 3, the candidates
                                // become [2, 4, 5] and 2 is chosen. At most four are removed, so
                                // at least one candidate is left for get(0).
                                Integer zoneIndex = Integer.valueOf(list
                                        .get(i).getZoneIndex());
                                if (indexs.contains(zoneIndex))
                                    indexs.remove(zoneIndex);
                            }
                            Collections.sort(indexs);
                            index = indexs.get(0);
                        } else if (list.size() == 0)
                            index = 1;
                        // 获取将要添加区域的区域编号
                        BeldeZaApplication.zoneIndex = index;
                        // -----------------------------

                        System.out.println("当前区域编码：" + index);

                        ZoneListAdapter adapter = new ZoneListAdapter(
                                list, ZoneListActivity.this, showDelBt);
                        zoneList.setAdapter(adapter);
                        zoneList.setVisibility(View.VISIBLE);
                    } else {
                        // 获取将要添加区域的区域编号
                        BeldeZaApplication.zoneIndex = 1;
                        MessageBox.showToast(ZoneListActivity.this,
                                "区域列表为空,请点击右上角添加", false);
                    }
                    break;
                // Code 100 calls the application's reLogin instead of showing a message.
                case 100:
                    BeldeZaApplication.getInstance().reLogin();
                    break;
                default:
                    MessageBox.showToast(ZoneListActivity.this,
                            ErrorExplain.getErrorExplain(wr.getRetCode()), false);
                    break;
            }
        }
    };

    /**
     * Sets the tapped row's flag and clears all others, so at most one row shows its delete
     * button; notifyDataSetChanged redraws the list with the new flags.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        ZoneListAdapter adapter = (ZoneListAdapter) parent.getAdapter();
        int size = adapter.getShowDelBt().size();
        for (int i = 0; i < size; i++)
        {
            if (i == position)
                adapter.getShowDelBt().set(i, true);
            else
                adapter.getShowDelBt().set(i, false);
        }
        adapter.notifyDataSetChanged();
    }
}
