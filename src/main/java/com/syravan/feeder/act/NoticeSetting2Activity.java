/*
 * Shows the notice on/off switch and a list of five reminder intervals. Unlike the per-item
 * screen, it writes each change at once: NOTICE_SWITCH becomes 1 or 0 on toggle, and NOTICE_TIME
 * becomes the tapped row index. At the end of onCreate it restores both values from preferences.
 * The field pos is shared with the inner adapter, which draws the matching row as selected.
 */
package com.syravan.feeder.act;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.view.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class NoticeSetting2Activity extends BleBaseActivity {
    private List<String> intervalTitles;
    MyAdapter myAdapter;
    private ListView notice_listView;
    private SwitchView swichView;
    private int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_setting2);
        setTitle(R.string.notice_setting);
        swichView = findViewById(R.id.swichView);
        notice_listView = findViewById(R.id.notice_listView);
        intervalTitles = new ArrayList<String>();
        // Five rows: index 0 is half an hour and indexes 1 to 4 are that many hours. NOTICE_TIME
        // stores this row index, not a duration.
        intervalTitles.add(getString(R.string.half) + getString(R.string.hour));
        intervalTitles.add("1" + getString(R.string.hour));
        intervalTitles.add("2" + getString(R.string.hour));
        intervalTitles.add("3" + getString(R.string.hour));
        intervalTitles.add("4" + getString(R.string.hour));
        myAdapter = new MyAdapter(this, intervalTitles);
        notice_listView.setAdapter(myAdapter);
        notice_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Saved at once, so leaving the screen by any route keeps the choice.
                pos = position;
                AppContext.putSharedPreferencesIntKey(
                        NoticeSetting2Activity.this, "NOTICE_TIME", pos);
                myAdapter.notifyDataSetChanged();
            }
        });
        swichView.setOnCheckChangeListener(new SwitchView.OnCheckChangeListener() {

            // The switch state is stored as the integer 1 for on and 0 for off.
            @Override
            public void onCheckChange(boolean isChecked) {
                if (isChecked) {
                    AppContext.putSharedPreferencesIntKey(
                            NoticeSetting2Activity.this, "NOTICE_SWITCH", 1);
                } else {
                    AppContext.putSharedPreferencesIntKey(
                            NoticeSetting2Activity.this, "NOTICE_SWITCH", 0);
                }
            }
        });
        // Only a stored 1 turns the switch on; any other value shows it off.
        if (AppContext
                .getSharedPreferencesIntKey(this, "NOTICE_SWITCH") == 1) {
            swichView.setOn(true);
        } else {
            swichView.setOn(false);
        }
        // Runs after the adapter is attached, so the refresh redraws the visible rows with the
        // stored row marked.
        myAdapter.select(AppContext.getSharedPreferencesIntKey(this,
                "NOTICE_TIME"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    static class ViewHolder {
        ImageView icon1, icon2;
        TextView itemName1, itemName2;
    }


    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<String> list;

        public MyAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Sets the activity's pos and redraws, so the marked row follows the stored NOTICE_TIME.
         */
        public void select(int position) {
            pos = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycling follows the pattern above: inflate list_item11 and tag it with a new
            // holder, or reuse the holder tagged on convertView.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item11, null);
                holder = new ViewHolder();
                holder.icon1 = convertView
                        .findViewById(R.id.item_icon1);
                holder.itemName1 = convertView
                        .findViewById(R.id.item_title1);
                holder.itemName2 = convertView
                        .findViewById(R.id.item_title2);
                holder.icon2 = convertView
                        .findViewById(R.id.item_icon2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Hidden on each bind, so only the interval title and the check icon are used.
            holder.icon1.setVisibility(View.GONE);
            holder.itemName2.setVisibility(View.GONE);
            holder.itemName1.setText(list.get(position));

            // The color and icon are reset in both branches because rows are reused. For example,
            // pos = 2 puts the check only on the "2 hour" row.
            if (position == pos) {
                holder.itemName1.setTextColor(context.getResources().getColor(
                        R.color.black));
                holder.icon2.setVisibility(View.VISIBLE);
            } else {
                holder.itemName1.setTextColor(context.getResources().getColor(
                        R.color.gray));
                holder.icon2.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
