/*
 * Asks CloudDao for the scanned milk-brand records and builds the screen inside the reply
 * callback. An empty history swaps in the no_history layout; otherwise the milk_info layout is
 * set, each JSON record becomes a MilkInfo in a list, and the first record fills three summary
 * texts. The inner adapter reads the same list object the callback fills. Each row shows the
 * brand, the segment with its specification, the advised brewing temperature, and the creation
 * time split into an hour-minute part and a day part.
 */
package com.syravan.feeder.act;

import android.content.Context;
import android.os.Bundle;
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
import com.syravan.feeder.model.MilkInfo;
import com.syravan.feeder.service.CloudDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MilkRecordActivity extends BleBaseActivity {

    /**
     * These three views are looked up only after milk_info is set, so they stay null while the
     * reply is pending or the history is empty.
     */
    private TextView brand_tv,other_tv,brew_tv;
    private ListView listView;
    /**
     * The same list object is handed to myAdapter, so records added here become rows once the
     * adapter is notified.
     */
    private List<MilkInfo> list;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("奶粉统计");

        // No content view is set by this method itself; the layout depends entirely on the reply
        // handled in the callback.
        CloudDao.getInstance(this).getScanMilkBrandCode(new CloudDao.DataCallback() {
            @Override
            public void getData(String result) {
                // An empty reply is ignored and the screen is left as it was.
                if(!result.equals("")){
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(result);
                        String status = jsonObj.getString("status");
                        // Any other status also leaves the screen unchanged; a malformed reply
                        // ends in the catch below.
                        if(status.equals("1")){
                            String data = jsonObj.getString("data");
                            // Data shorter than 10 characters counts as no history; for example
                            // "[]" is 2 characters and shows the no_history layout.
                            if(data.length() < 10){
                                replaceContentView(R.layout.no_history);
                            }else{
                                JSONArray jsonArray = new JSONArray(data);
                                int len = jsonArray.length();
                                // findViewById searches the layout that is currently set, so every
                                // lookup must come after this call.
                                setContentView(R.layout.milk_info);
                                brand_tv = findViewById(R.id.brand_tv);
                                other_tv = findViewById(R.id.other_tv);
                                brew_tv = findViewById(R.id.brew_tv);
                                listView = findViewById(R.id.listView);
                                list = new ArrayList<MilkInfo>();
                                myAdapter = new MyAdapter(MilkRecordActivity.this, list);
                                listView.setAdapter(myAdapter);

                                for(int i=0;i<len;i++){
                                    // getString throws when a key is missing, which jumps to the
                                    // catch; rows already added stay listed, but the summary texts
                                    // are never filled.
                                    JSONObject jsonObject= (JSONObject) jsonArray.get(i);
                                    String Code = jsonObject.getString("Code");
                                    String Brand = jsonObject.getString("Brand");
                                    String Segment = jsonObject.getString("Segment");
                                    String Category = jsonObject.getString("Category");
                                    String BrewingTemp = jsonObject.getString("BrewingTemp");
                                    String Specification = jsonObject.getString("Specification");
                                    String Capacity = jsonObject.getString("Capacity");
                                    String Description = jsonObject.getString("Description");
                                    String CreateDate = jsonObject.getString("CreateDate");

                                    MilkInfo milkInfo = new MilkInfo();
                                    milkInfo.setCode(Code);
                                    milkInfo.setBrand(Brand);
                                    milkInfo.setSegment(Segment);
                                    milkInfo.setCategory(Category);
                                    milkInfo.setBrewingTemp(BrewingTemp);
                                    milkInfo.setSpecification(Specification);
                                    milkInfo.setCapacity(Capacity);
                                    milkInfo.setDescription(Description);
                                    milkInfo.setCreateDate(CreateDate);
                                    list.add(milkInfo);
                                    // Each addition is reported, so the ListView re-reads getCount
                                    // and redraws its rows.
                                    myAdapter.notifyDataSetChanged();
                                }

                                // The summary shows the first record in the order the server sent
                                // the array.
                                MilkInfo milkInfo = list.get(0);
                                brand_tv.setText(milkInfo.getBrand());
                                // Uses the same text as the second line of each row: the segment,
                                // the segment label, a space, then the specification.
                                other_tv.setText(milkInfo.getSegment()+getResources().getString(R.string.segment)+" "+milkInfo.getSpecification());
                                brew_tv.setText(getResources().getString(R.string.advice_brewingTemp)+milkInfo.getBrewingTemp()+"℃");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }



        /**
         * Caches a row's child views so they are looked up once per inflated row rather than on
         * every getView call.
         */
        static class ViewHolder{
            ImageView icon1;
            TextView itemName1;
            TextView itemName2;
            TextView itemName3;
            TextView itemName4;
            TextView itemName5;
        }

        /**
         * A non-static inner class, so getView can call the activity's getResources for the
         * segment and temperature labels.
         */
        class MyAdapter extends BaseAdapter {
            private Context context;
            private List<MilkInfo> list;

            public MyAdapter(Context context, List<MilkInfo> list) {
                this.context = context;
                this.list = list;
            }

            @Override
            public int getCount() {
                // The count comes straight from the shared list, so it tracks records the callback
                // has added.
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
                ViewHolder holder;
                // With no recycled row, one is inflated and its views are cached in a tag; a
                // recycled row reuses its tag, and only its texts are overwritten below.
                if(convertView==null){
                    convertView= LayoutInflater.from(context).inflate(R.layout.milk_list_item, null);
                    holder=new ViewHolder();
                    holder.icon1=convertView.findViewById(R.id.item_icon1);
                    holder.itemName1=convertView.findViewById(R.id.item_title1);
                    holder.itemName2=convertView.findViewById(R.id.item_title2);
                    holder.itemName3=convertView.findViewById(R.id.item_title3);
                    holder.itemName4=convertView.findViewById(R.id.item_title4);
                    holder.itemName5=convertView.findViewById(R.id.item_title5);
                    convertView.setTag(holder);
                }else{
                    holder=(ViewHolder)convertView.getTag();
                }

                MilkInfo milkInfo = list.get(position);
                holder.itemName1.setText(milkInfo.getBrand());
                holder.itemName2.setText(milkInfo.getSegment()+getResources().getString(R.string.segment)+" "+milkInfo.getSpecification());
                holder.itemName3.setText(getResources().getString(R.string.advice_brewingTemp)+milkInfo.getBrewingTemp()+"℃");
                String createDate = milkInfo.getCreateDate();
                // AppContext.getDate parses the stored date text, and its millisecond time feeds
                // both formatted fields below.
                long time = AppContext.getDate(createDate).getTime();

                // The same instant is shown twice: once in the hour-minute format and once in the
                // day format.
                holder.itemName4.setText(AppContext.getDateStr(AppContext.DATE_FORMAT_HOUR_MIN,time));
                holder.itemName5.setText(AppContext.getDateStr(AppContext.DATE_FORMAT_DAY_INT,time));

                return convertView;
            }
        }


}
