/*
 * Edits two reminder preferences: an on/off switch saved under NOTICE_SWITCH, and a choice among
 * five intervals saved as its list position under NOTICE_TIME. The intervals are half an hour and
 * one to four hours. Both preferences are read back when the view is created. The inner adapter
 * and the fragment share selectedIndex, so a tap or a restored value changes which row the adapter
 * highlights.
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

import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BaseFragment;
import com.syravan.feeder.view.SwitchView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class NoticeSettingFragment extends BaseFragment {

    private SwitchView switchView;
    private  ListView listView;

    NoticeListAdapter adapter;
    private  List<String> options;
    private int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.notice_setting2);
        setTitle(R.string.notice_setting);
        initTitleBar();
        switchView = v.findViewById(R.id.swichView);
        listView = v.findViewById(R.id.notice_listView);

        options = new ArrayList<>();
        options.add(getString(R.string.half_hour));
        // The some_hour pattern takes the hour count as its first argument, so list positions 0 to
        // 4 stand for half an hour and then 1 to 4 hours.
        options.add(MessageFormat.format(getString(R.string.some_hour), "1"));
        options.add(MessageFormat.format(getString(R.string.some_hour), "2"));
        options.add(MessageFormat.format(getString(R.string.some_hour), "3"));
        options.add(MessageFormat.format(getString(R.string.some_hour), "4"));

        adapter = new NoticeListAdapter(getActivity(), options);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap saves the position at once, with no separate save step, and redraws the
                // list so the highlight moves.
                selectedIndex = position;
                PrefUtils.putInt(getActivity(), "NOTICE_TIME", selectedIndex);
                adapter.notifyDataSetChanged();
            }
        });

        switchView.setOnCheckChangeListener(new SwitchView.OnCheckChangeListener() {
            @Override
            public void onCheckChange(boolean isOn) {
                if (isOn) {
                    // Stored as 1 and 0, the int BLEService reads. When reading back, anything
                    // other than 1 means off.
                    PrefUtils.putInt(getActivity(), "NOTICE_SWITCH", 1);
                } else {
                    PrefUtils.putInt(getActivity(), "NOTICE_SWITCH", 0);
                }
            }
        });

        // Only a stored 1 turns the switch on; any other stored value shows it off.
        if (PrefUtils.getInt(getActivity(), "NOTICE_SWITCH") == 1) {
            switchView.setOn(true);
        } else {
            switchView.setOn(false);
        }

        // Restores the saved position as the highlighted row. A value outside 0 to 4 matches no
        // row, so nothing is highlighted.
        adapter.setSelectedIndex(PrefUtils.getInt(getActivity(), "NOTICE_TIME"));

        return v;
    }



    static class NoticeItemViewHolder {
        ImageView icon1;
        TextView title1;
        TextView title2;
        ImageView icon2;
    }

    class NoticeListAdapter extends BaseAdapter {
        private List<String> items;
        private Context context;


        public NoticeListAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Writes the enclosing fragment's selectedIndex rather than a field of its own, then
         * redraws the list.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * The click handler works from the position alone, so item and id carry no data here.
         */
        @Override
        public Object getItem(int position) {
            return  null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each binding sets both the selected and unselected state, so a recycled row never keeps
         * the highlight of the row it showed before. icon1 and title2 are always hidden. The
         * selected row gets black text and a visible icon2; the others get gray text and no icon2.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeItemViewHolder holder;
            View v;
            if (convertView == null) {
                v = LayoutInflater.from(context).inflate(R.layout.feeder_notice_setting_list_item, null);
                holder = new NoticeItemViewHolder();
                holder.icon1 = v.findViewById(R.id.item_icon1);
                holder.title1 = v.findViewById(R.id.item_title1);
                holder.title2 = v.findViewById(R.id.item_title2);
                holder.icon2 = v.findViewById(R.id.item_icon2);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (NoticeItemViewHolder) convertView.getTag();
            }

            holder.icon1.setVisibility(View.GONE);
            holder.title2.setVisibility(View.GONE);
            holder.title1.setText(items.get(position));

            if (position == selectedIndex) {
                holder.title1.setTextColor(context.getResources().getColor(R.color.black));
                holder.icon2.setVisibility(View.VISIBLE);
            } else {
                holder.title1.setTextColor(context.getResources().getColor(R.color.gray));
                holder.icon2.setVisibility(View.GONE);
            }

            return v;
        }

    }

}
