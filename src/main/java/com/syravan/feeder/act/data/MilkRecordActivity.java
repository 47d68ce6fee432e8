/*
 * Fetches the list of milk products from the server and shows it, with the first entry repeated in
 * a header above the list. onCreate shows a progress dialog and calls fetchMilkInfo.
 * handleResponse then swaps in the milk_info1 layout, parses each JSON object into a MilkInfo,
 * adds it to milkList and lets MilkInfoAdapter render the rows. A result code other than "1"
 * replaces the content with the no_history layout instead, and every path through handleResponse
 * dismisses the dialog.
 */
package com.syravan.feeder.act.data;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.common.DialogUtils;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.net.ApiClient;
import com.syravan.feeder.model.MilkInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MilkRecordActivity extends BleBaseActivity {
    private MilkInfoAdapter adapter;
    private TextView brandView, otherView, brewView;
    private ListView listView;
    private List<MilkInfo> milkList;

    /**
     * Renders MilkInfo rows from the milk_list_item layout. It holds the very list it was given,
     * so items added to milkList later show up after notifyDataSetChanged.
     */
    class MilkInfoAdapter extends BaseAdapter {

        private Context context;
        private List<MilkInfo> items;

        public MilkInfoAdapter(Context context, List<MilkInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Reuses a recycled row when convertView is given, taking its ViewHolder from the tag;
         * otherwise it inflates a new row and caches the child views in a fresh holder. Only
         * title1 to title3 get text here, while icon, title4 and title5 keep what the layout gives
         * them.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.milk_list_item, null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.item_icon1);
                holder.title1 = convertView.findViewById(R.id.item_title1);
                holder.title2 = convertView.findViewById(R.id.item_title2);
                holder.title3 = convertView.findViewById(R.id.item_title3);
                holder.title4 = convertView.findViewById(R.id.item_title4);
                holder.title5 = convertView.findViewById(R.id.item_title5);
                convertView.setTag(holder);
            }

            MilkInfo milk = items.get(position);
            holder.title1.setText(milk.getBrand());
            holder.title2.setText(milk.getSegment() + getResources().getString(R.string.segment) + " " + milk.getSpecification());
            holder.title3.setText(getResources().getString(R.string.advice_brewingTemp) + milk.getBrewingTemp() + "\u2103");
            milk.getCreateDate();

            return convertView;
        }

    }

    /**
     * Caches one row's child views so a recycled row skips the findViewById calls; getView stores
     * it in the row's tag.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title1, title2, title3, title4, title5;
    }

    /**
     * On result "1", data must be a JSON array of objects. The layout, list and adapter are set up
     * before parsing, so each parsed item is added and shown at once.
     */
    private void handleResponse(String resultCode, String data) {
        if (resultCode.equals("1")) {
            try {
                JSONArray array = new JSONArray(data);
                int len = array.length();
                setContentView(R.layout.milk_info1);
                brandView = findViewById(R.id.brand_tv);
                otherView = findViewById(R.id.other_tv);
                brewView = findViewById(R.id.brew_tv);
                listView = findViewById(R.id.listView);
                // A new list and adapter are made on each call, so a repeated response replaces
                // the earlier items instead of adding to them.
                milkList = new ArrayList<MilkInfo>();
                initTitleBar();
                adapter = new MilkInfoAdapter(this, milkList);
                listView.setAdapter(adapter);
                for (int i = 0; i < len; i++) {
                    // getString throws if any of the eight keys is missing; the catch then ends
                    // parsing, keeping the items already added.
                    JSONObject object = (JSONObject) array.get(i);
                    String brand = object.getString("brand");
                    String segment = object.getString("segment");
                    String category = object.getString("category");
                    // Server keys brewTemp and createdTime map to the brewingTemp and createDate
                    // fields.
                    String brewingTemp = object.getString("brewTemp");
                    String specifications = object.getString("specification");
                    String capacity = object.getString("capacity");
                    String description = object.getString("description");
                    String createDate = object.getString("createdTime");
                    MilkInfo info = new MilkInfo();
                    info.setBrand(brand);
                    info.setSegment(segment);
                    info.setCategory(category);
                    info.setBrewingTemp(brewingTemp);
                    info.setSpecification(specifications);
                    info.setCapacity(capacity);
                    info.setDescription(description);
                    info.setCreateDate(createDate);
                    milkList.add(info);
                    adapter.notifyDataSetChanged();
                }
                // With an empty array, get(0) throws; the catch leaves the header views without
                // text above an empty list.
                MilkInfo firstInfo = milkList.get(0);
                brandView.setText(firstInfo.getBrand());
                otherView.setText(firstInfo.getSegment() + getResources().getString(R.string.segment) + " " + firstInfo.getSpecification());
                brewView.setText(getResources().getString(R.string.advice_brewingTemp) + firstInfo.getBrewingTemp() + "℃");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether parsing succeeded or threw, so the dialog never outlives the
                // response.
                DialogUtils.dismissProgressDialog();
            }
        } else {
            DialogUtils.dismissProgressDialog();
            replaceContentView(R.layout.no_history);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.other_stat);
        // The dialog stays up until handleResponse dismisses it in the callback.
        DialogUtils.showProgressDialog(this, getString(R.string.watting));
        ApiClient.getInstance().fetchMilkInfo(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String resultCode, Object data) {
                handleResponse(resultCode, (String) data);
            }
        });
    }

}
