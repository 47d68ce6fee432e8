/*
 * Searches a milk catalogue through ApiClient and lets the user push a chosen milk's brewing
 * temperature to the connected feeder. Pressing Enter hides the keyboard and calls search, and
 * onSearchResponse parses the reply into a fresh MilkInfo list and adapter. Tapping a result asks
 * for confirmation. If BLE is connected, the temperature goes out as command 1001, command 14
 * follows 600 ms later, and 400 ms after that showResult checks the stored WARM_TEMP_F against the
 * sent value. The warmTemp and waitDialog fields carry state from that confirm handler to
 * showResult, and the choice is uploaded whether or not the feeder is connected.
 */
package com.syravan.feeder.act;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.common.ToastUtil;
import cn.galridor.common.view.BaseDialog;
import cn.galridor.common.view.CommonDialog;

import com.syravan.feeder.R;
import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.model.MilkInfo;
import com.syravan.feeder.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MilkSearchActivity extends BleBaseActivity {

    /**
     * Replaced as a whole on each search response. Item clicks read whichever list is current,
     * which is the one the current adapter shows.
     */
    List<MilkInfo> milkList;
    private EditText searchEdit;
    private ListView resultListView;
    MilkListAdapter milkAdapter;
    BaseDialog waitDialog;
    int warmTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.milk_search);
        findViewById(R.id.top_rl).setVisibility(View.GONE);
        searchEdit = findViewById(R.id.edit_text);
        resultListView = findViewById(R.id.listView);

        ImageView backImg = findViewById(R.id.backImageView1);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Acts only on the key-down of Enter, so one press runs one search. Returning false leaves
        // the event to the field's default handling.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    search(searchEdit.getText().toString());
                }
                return false;
            }
        });

        milkList = new ArrayList<>();
        milkAdapter = new MilkListAdapter(this, milkList);
        resultListView.setAdapter(milkAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The tapped position indexes milkList directly; this matches the rows because the
                // adapter refers to the same list.
                MilkInfo milk = milkList.get(index);
                String brand = milk.getBrand();
                String segment = milk.getSegment();
                final String temp = milk.getBrewingTemp();

                BaseDialog dialog = new CommonDialog();
                String content = brand + "\n" + segment + getString(R.string.segment) + "\n"
                        + getString(R.string.set_brewingTemp);
                dialog.showAsk(MilkSearchActivity.this, R.drawable.ask, content);
                dialog.setOnConfirmListener(new BaseDialog.OnConfirmListener() {
                    @Override
                    public void onCancel(View view) {

                    }

                    @Override
                    public void onConfirm(View view) {
                        if (bleController.isConnected()) {
                            waitDialog = new CommonDialog();
                            waitDialog.showWaiting(MilkSearchActivity.this, getResources().getString(R.string.watting));
                            // A missing or empty temperature, or one that is no whole number
                            // (a decimal or a range), falls back to 40.
                            if (temp == null || temp.equals("")) {
                                warmTemp = 40;
                            } else {
                                try {
                                    warmTemp = Integer.parseInt(temp);
                                } catch (NumberFormatException e) {
                                    warmTemp = 40;
                                }
                            }
                            // The temperature is sent as lowercase hex without padding, so 45
                            // becomes "2d" and 40 becomes "28".
                            bleController.sendCommand("1001", new String[]{Integer.toHexString(warmTemp)});
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Command 14 goes out with no arguments once the first command
                                    // has had 600 ms.
                                    bleController.sendCommand("14", new String[]{});
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A screen closed meanwhile shows no result.
                                            if (!isFinishing()) {
                                                // Success means the stored value equals ten times
                                                // the sent temperature, for example 450 after
                                                // sending 45. Any other value counts as failure.
                                                showResult(PrefUtils.getInt(MilkSearchActivity.this, "WARM_TEMP_F") == warmTemp * 10);
                                            }
                                        }
                                    }, 400);
                                }
                            }, 600);
                        } else {
                            ToastUtil.showToast(MilkSearchActivity.this, R.drawable.please, getString(R.string.not_connected));
                        }
                        // 上传服务器但不管报错
                        ApiClient.getInstance().uploadMilk(brand, temp, segment, new ApiClient.ResponseCallback() {
                            @Override
                            public void onResponse(String errorCode, Object content) {

                            }
                        });
                    }
                });
            }
        });


        // Shows the soft keyboard once, 100 ms after creation, on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, 0);
            }
        }, 100);
    }

    /**
     * The reply's content is cast to String before parsing, so the API must deliver the result
     * array as JSON text.
     */
    private void search(String content) {
        content.equals("");
        ApiClient.getInstance().searchMilk(content, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String errorCode, Object content) {
                onSearchResponse(errorCode, (String) content);
            }
        });
    }

    /**
     * Called only after the confirm handler has created waitDialog, and dismisses it in both
     * outcomes. On success, pressing OK on the message closes the screen; on failure, a toast
     * appears and the screen stays open.
     */
    private void showResult(boolean isOk) {
        if (isOk) {
            waitDialog.dismiss();
            BaseDialog dialog = new CommonDialog();
            dialog.showMessage(this, R.drawable.success, getResources().getString(R.string.set_ok));
            dialog.setOnOkListener(new BaseDialog.OnOkListener() {
                @Override
                public void onOk(View view) {
                    finish();
                }
            });
        } else {
            waitDialog.dismiss();
            ToastUtil.showToast(this, R.drawable.fail, getResources().getString(R.string.set_fail));
        }
    }

    /**
     * Clears the results first, so an error code other than "1", or a parse failure, leaves an
     * empty list. Each element needs brand, brewTemp and segment strings. A missing key throws and
     * stops parsing, but items already added stay in the list.
     */
    public void onSearchResponse(String errCode, String content) {
        try {
            milkList = new ArrayList<>();
            milkAdapter = new MilkListAdapter(this, milkList);
            resultListView.setAdapter(milkAdapter);

            if (errCode.equals("1")) {
                JSONArray jsonArray = new JSONArray(content);
                int size = jsonArray.length();

                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String brand = jsonObject.getString("brand");
                    String brewingTemp = jsonObject.getString("brewTemp");
                    String segment = jsonObject.getString("segment");
                    MilkInfo info = new MilkInfo();
                    info.setBrand(brand);
                    info.setBrewingTemp(brewingTemp);
                    info.setSegment(segment);
                    milkList.add(info);
                    milkAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's list rather than a copy, so entries added to milkList appear after
     * notifyDataSetChanged.
     */
    class MilkListAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        List<MilkInfo> milks;

        public MilkListAdapter(Context context, final List<MilkInfo> milks) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.milks = milks;
        }

        @Override
        public int getCount() {
            return milks.size();
        }

        @Override
        public Object getItem(int position) {
            return milks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row reuses the holder stored in its view tag, so the three lookups run only
         * when a row is first inflated. Temperature gets a ℃ suffix and segment gets the segment
         * string.
         */
        @Override
        public View getView(int position, View view, final ViewGroup parent) {
            MilkItemViewHolder holder;
            if (view == null) {
                holder = new MilkItemViewHolder();
                //通过xml文件得到View
                view = inflater.inflate(R.layout.milk_search_item, null);
                holder.brandView = view.findViewById(R.id.textView2);
                holder.brewTempView = view.findViewById(R.id.textView4);
                holder.segmentView = view.findViewById(R.id.textView6);
                view.setTag(holder);
            } else {
                holder = (MilkItemViewHolder) view.getTag();
            }

            MilkInfo info = milks.get(position);

            holder.brandView.setText(info.getBrand());
            holder.brewTempView.setText(info.getBrewingTemp() + "℃");
            holder.segmentView.setText(info.getSegment() + getString(R.string.segment));
            return view;
        }
    }

    /**
     * Caches the three text views of one result row so getView can refill a recycled row without
     * searching its views again.
     */
    public final class MilkItemViewHolder {
        public TextView brandView;
        public TextView brewTempView;
        public TextView segmentView;
    }

}
