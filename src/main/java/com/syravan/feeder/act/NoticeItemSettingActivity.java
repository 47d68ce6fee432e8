/*
 * Shows one of three notice option lists (type, time or sound), picked by the "itemIndex" extra,
 * and marks the stored choice for that list. A tap only moves the mark, and the marked index is
 * written back to shared preferences when the screen pauses. The outer field pos is shared state:
 * select() and the click listener write it, getView reads it to pick the marked row, and onPause
 * saves it. The same index chooses the title, the row list and the preference key, so those three
 * must stay in step.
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

import java.util.ArrayList;
import java.util.List;

public class NoticeItemSettingActivity extends BleBaseActivity {
    private List<String> typeTitles;
    private List<String> timeTitles;
    private List<String> soundTitles;
    private ListView notice_listView;
    /**
     * Valid values are 0, 1 and 2, because this value indexes titles and also chooses the list and
     * the preference key.
     */
    private int itemIndex = 0;
    /**
     * Index of the marked row. MyAdapter is an inner class and reads and writes this field
     * directly.
     */
    private int pos = 0;
    private MyAdapter myAdapter;
    /**
     * Indexed by itemIndex, so its order must match the 0 = type, 1 = time, 2 = sound branches
     * below.
     */
    private int[] titles = new int[] { R.string.notice_type,
            R.string.notice_time, R.string.notice_song};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_item_setting);
        // getIntExtra returns 0 when the extra is absent, so a launch without it opens the type
        // list.
        if (getIntent() != null)
            itemIndex = getIntent().getIntExtra("itemIndex", 0);
        setTitle(titles[itemIndex]);
        typeTitles = new ArrayList<String>();
        // Strings are added in array order, so a row position equals its index in the AppContext
        // array, which is the number kept in preferences.
        for (int i = 0; i < AppContext.ALARM_TYPE_TITLE.length; i++) {
            typeTitles.add(getString(AppContext.ALARM_TYPE_TITLE[i]));
        }
        timeTitles = new ArrayList<String>();
        for (int i = 0; i < AppContext.ALARM_TIME_TITLE.length; i++) {
            timeTitles.add(getString(AppContext.ALARM_TIME_TITLE[i]));
        }
        soundTitles = new ArrayList<String>();
        for (int i = 0; i < AppContext.ALARM_SOUND_TITLE.length; i++) {
            soundTitles.add(getString(AppContext.ALARM_SOUND_TITLE[i]));
        }
        notice_listView = findViewById(R.id.notice_listView);
        // Each branch pairs one list with its preference key, and select() marks the stored index.
        // If the stored value matches no row position, no row is drawn as selected.
        if (itemIndex == 0) {
            myAdapter = new MyAdapter(this, typeTitles);
            myAdapter.select(AppContext.getSharedPreferencesIntKey(this,
                    "ALARM_TYPE"));
        } else if (itemIndex == 1) {
            myAdapter = new MyAdapter(this, timeTitles);
            myAdapter.select(AppContext.getSharedPreferencesIntKey(
                    this, "ALARM_TIME"));
        } else if (itemIndex == 2) {
            myAdapter = new MyAdapter(this, soundTitles);
            myAdapter.select(AppContext.getSharedPreferencesIntKey(
                    this, "ALARM_SOUND"));
        }
        notice_listView.setAdapter(myAdapter);
        notice_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Only the mark moves here; nothing is saved until onPause.
                pos = position;
                myAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including leaving with back, so the last marked row becomes the
        // stored choice. NoticeSettingActivity reads these keys in its onResume to show the
        // current values.
        if (itemIndex == 0) {
            AppContext.putSharedPreferencesIntKey(this, "ALARM_TYPE", pos);
        } else if (itemIndex == 1) {
            AppContext.putSharedPreferencesIntKey(this, "ALARM_TIME", pos);
        } else if (itemIndex == 2) {
            AppContext.putSharedPreferencesIntKey(this, "ALARM_SOUND", pos);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Caches a row's child views in its tag, so a recycled row skips the findViewById calls.
     */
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
         * Used once after creation to load the stored choice. The refresh redraws rows with the
         * new pos.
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
            ViewHolder holder = null;
            // A null convertView needs a fresh list_item11 row; a recycled row already carries its
            // holder as a tag.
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
            // The first icon and the second title are hidden on every bind, so only the main title
            // and the check icon show.
            holder.icon1.setVisibility(View.GONE);
            holder.itemName2.setVisibility(View.GONE);
            holder.itemName1.setText(list.get(position));

            // Both branches set the color and the icon, because a recycled row may still show the
            // previous row's state. With pos = 1, row 1 is black with icon2 visible, and rows 0
            // and 2 are gray with icon2 gone.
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
