/*
 * Shows two lists of device events over about the last week: posture errors with a total count,
 * and disinfection records with an empty-state label. When the network is available, both lists
 * come from two separate CloudDao requests whose callbacks parse a JSON reply with a "status" and
 * a "data" array. Otherwise they are read from the local SQLite DAO for the last seven days. In
 * both paths, the posture list is limited to two rows of height when it has more than two entries.
 */
package com.syravan.feeder.act;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.Disinfection;
import com.syravan.feeder.model.FeedPosture;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.utils.NetWorkUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherStatActivity extends BleBaseActivity {
    private TextView totalTextView,emptyTextView;
    private ListView postureListView, disinfectionListView;
    private List<FeedPosture> postureList;
    private List<Disinfection> disinfectionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.other_stat);
        setContentView(R.layout.data_three);
        totalTextView = findViewById(R.id.totalTextView);
        emptyTextView = findViewById(R.id.emptyTextView);
        postureListView = findViewById(R.id.data1ListView);
        disinfectionListView = findViewById(R.id.data2ListView);
        getData();
    }

    public void getData() {
        if (NetWorkUtils.isNetworkAvailable(this)) {
            // The window runs from six days before now to one day after now, formatted as day
            // strings, so it covers today and the six days before. Both products fit in an int:
            // 86400 * 1000 * 6 is 518,400,000.
            long currentTime = System.currentTimeMillis();
            String start_time = AppContext.getDateStr(
                    AppContext.DATE_FORMAT_DAY, currentTime - 86400
                    * 1000 * 6);
            String end_time = AppContext.getDateStr(
                    AppContext.DATE_FORMAT_DAY, currentTime + 86400
                    * 1000);
            // This reply and the disinfection reply are handled separately, so either list can
            // fill in without the other.
            CloudDao.getInstance(this).getErrorposeInfo(start_time,end_time,new CloudDao.DataCallback() {
                @Override
                public void getData(String data) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        // Only status "1" updates the views. Any other status leaves them
                        // unchanged, and a parse error is printed and swallowed.
                        if (jsonObj.getString("status").equals("1")) {
                            String posgData = jsonObj.getString("data");
                            JSONArray arr = new JSONArray(posgData);
                            postureList = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                // Each record supplies only its "Time" field, converted to epoch
                                // milliseconds through AppContext.getDate.
                                String time = ((JSONObject) arr.get(i))
                                        .getString("Time");
                                FeedPosture feedPosture = new FeedPosture();
                                feedPosture
                                        .setTime(AppContext.getDate(time)
                                                .getTime());
                                postureList.add(feedPosture);
                            }
                            // The count is passed as a string, so MessageFormat inserts it as is
                            // and does not apply number grouping.
                            totalTextView.setText(MessageFormat.format(
                                    getResources().getString(R.string.pos_err_total),
                                    postureList.size() + ""));
                            postureListView.setAdapter(new MyAdapter(
                                    OtherStatActivity.this, postureList));
                            // The resize is posted to run after the current message, once the
                            // adapter is set. With more than two entries, the list height is fixed
                            // at two item heights and the rest is reached by scrolling.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (postureList.size() > 2) {
                                        ViewGroup.LayoutParams layoutParams = postureListView.getLayoutParams();
                                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        layoutParams.height = (int) getResources().getDimension(R.dimen.list_item_height) * 2;
                                        postureListView.setLayoutParams(layoutParams);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            CloudDao.getInstance(this).getDisinfectionInfo(start_time,end_time,new CloudDao.DataCallback() {
                @Override
                public void getData(String data) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        if (jsonObj.getString("status").equals("1")) {
                            String disData = jsonObj.getString("data");
                            JSONArray arr = new JSONArray(disData);
                            disinfectionList = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject record = (JSONObject) arr
                                        .get(i);
                                // Both fields are parsed as dates. DurationTime is stored as the
                                // end time, and MyAdapter1 later shows end minus start in minutes.
                                String StartTime = record
                                        .getString("StartTime");
                                String DurationTime = record
                                        .getString("DurationTime");
                                Disinfection disinfection = new Disinfection();
                                disinfection.setStart_time(AppContext
                                        .getDate(StartTime).getTime());
                                disinfection.setEnd_time(AppContext
                                        .getDate(DurationTime).getTime());
                                disinfectionList.add(disinfection);
                            }
                            disinfectionListView.setAdapter(new MyAdapter1(
                                    OtherStatActivity.this, disinfectionList));
                            // The empty label is visible only when no disinfection record came
                            // back.
                            if (disinfectionList.size() > 0) {
                                emptyTextView.setVisibility(View.GONE);
                            } else {
                                emptyTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // 604800000 ms is exactly seven days, so the offline window ends now rather than at a
            // day boundary as the online one does.
            final long end_time = System.currentTimeMillis();
            final long start_time = end_time - 604800000L;
           postureList= SyravanSQLiteDao.getInstance(this).getErrorPos(start_time, end_time,user.getId(), null);
            // Unlike the online path, the count and both adapters are set here whatever the
            // result, so an empty query shows a total of 0.
            totalTextView.setText(MessageFormat.format(
                    getResources().getString(R.string.pos_err_total),
                    postureList.size() + ""));
            disinfectionList= SyravanSQLiteDao.getInstance(this).getDisinfections(start_time,end_time,user.getId(),null);
            postureListView.setAdapter(new MyAdapter(this, postureList));
            disinfectionListView.setAdapter(new MyAdapter1(this, disinfectionList));
            if (disinfectionList.size() > 0) {
                emptyTextView.setVisibility(View.GONE);
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
            }
            // Applies the same two-row height cap as the online path.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (postureList.size() > 2) {
                        ViewGroup.LayoutParams layoutParams = postureListView.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = (int) getResources().getDimension(R.dimen.list_item_height) * 2;
                        postureListView.setLayoutParams(layoutParams);
                    }
                }
            });
        }

    }

    /**
     * Shared by both adapters, so list_item3 and list_item4 must each contain all five ids looked
     * up below.
     */
    static class ViewHolder {
        ImageView icon1;
        TextView itemName1, itemName2, itemName3, itemName4;
    }


    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<FeedPosture> list;

        public MyAdapter(Context context, List<FeedPosture> list) {
            this.context = context;
            this.list = list;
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

        /**
         * Inflates list_item3 rows and reuses them through the tagged holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item3, null);
                holder = new ViewHolder();
                holder.icon1 = convertView
                        .findViewById(R.id.item_icon1);
                holder.itemName1 = convertView
                        .findViewById(R.id.item_title1);
                holder.itemName2 = convertView
                        .findViewById(R.id.item_title2);
                holder.itemName3 = convertView
                        .findViewById(R.id.item_title3);
                holder.itemName4 = convertView
                        .findViewById(R.id.item_title4);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the third and fourth titles are filled, with the event's time of day and its
            // date. The other views keep what the layout gives them.
            FeedPosture fp = list.get(position);
            holder.itemName3.setText(AppContext.getDateStr(
                    AppContext.DATE_FORMAT_HOUR_MIN, fp.getTime()));
            holder.itemName4.setText(AppContext.getDateStr(
                    AppContext.DATE_FORMAT_DAY_INT, fp.getTime()));
            return convertView;
        }
    }

    class MyAdapter1 extends BaseAdapter {
        private Context context;
        private List<Disinfection> list;

        public MyAdapter1(Context context, List<Disinfection> list) {
            this.context = context;
            this.list = list;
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
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item4, null);
                holder = new ViewHolder();
                holder.icon1 = convertView
                        .findViewById(R.id.item_icon1);
                holder.itemName1 = convertView
                        .findViewById(R.id.item_title1);
                holder.itemName2 = convertView
                        .findViewById(R.id.item_title2);
                holder.itemName3 = convertView
                        .findViewById(R.id.item_title3);
                holder.itemName4 = convertView
                        .findViewById(R.id.item_title4);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row shows the duration, plus the start time and date.
            Disinfection disinfection = list.get(position);
            // Integer division in minutes, truncated: a span of 150,000 ms shows "2".
            holder.itemName1.setText("" + (disinfection.getEnd_time() - disinfection
                    .getStart_time()) / (1000 * 60));
            holder.itemName3.setText(AppContext.getDateStr(
                    AppContext.DATE_FORMAT_HOUR_MIN, disinfection.getStart_time()));
            holder.itemName4.setText(AppContext.getDateStr(
                    AppContext.DATE_FORMAT_DAY_INT, disinfection.getStart_time()));
            return convertView;
        }
    }
}
