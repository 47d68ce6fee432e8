/*
 * Drives the feeder's home screen: it shows live temperature, bottle angle, heating and work mode,
 * disinfection and feeding times, and it sends mode and UV commands over BLE. Two layouts exist,
 * and only version 1 (home1) binds views and listens for updates, so every other path returns
 * early or leaves fields null. Broadcasts registered in onCreate feed the receiver, which redraws
 * the views from static state held in BLEService. Each command follows the same sequence: a
 * progress dialog is shown, the command is sent, and delayed handler messages poll the device and
 * then report the result. onResume rebuilds the screen from the database, shared preferences and
 * the BLE service.
 */
package com.syravan.feeder.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.act.ConnectingequipmentActivity;
import com.syravan.feeder.act.FeedStat2Activity;
import com.syravan.feeder.act.MipcaActivityCapture;
import com.syravan.feeder.act.NoticeSetting2Activity;
import com.syravan.feeder.base.BaseFragment;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.ble.CommandType;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.Disinfection;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.model.MilkInfo;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.utils.BluetoothUtils;
import com.syravan.feeder.view.DialogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private TextView temp_tv;// 温度
    private RelativeLayout last_layout, uv_layout, next_layout;
    private TextView timeTextView, timeTextView2, timeTextView_t, modeTextView,
            uv_time_text, nextTimeTv, uv_time_unit, nextTimeTv_unit, notice_tv;
    private RelativeLayout bottlelayout;

    /**
     * Static, so the last drawn bottle angle survives fragment recreation and the next rotation
     * starts from where the bottle was left.
     */
    private static int lastAngle = 0;
    /**
     * Whole degrees from the last temperature broadcast, after the raw value is divided by ten; it
     * is static and shared across instances.
     */
    private static int temp = 0;
    private ObjectAnimator roteAnim, feedAnim;

    private ImageView bottleImageView, babyImageView, bgImageView;
    /**
     * Holds the progress dialog of whichever command is pending; handler steps 1, 3 and 5 dismiss
     * it, so it must be set before the first delayed message is posted.
     */
    private Dialog pdialog;
    private LinearLayout connect_tip_layout, status_tip_layout;
    private TextView warm_tipTextView, feed_tipTextView;
    /**
     * Runs a two-step check for each command: the even message sends a status query, and the odd
     * message posted 400 ms later reads the static flag that BLEService updated. Pairs are 0/1 for
     * UV, 2/3 for feed mode and 4/5 for brew mode. For example, after OK on brew mode, message 4
     * arrives at 600 ms and message 5 at about 1000 ms.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                // Step 0 of the UV pair: asks the device for UV status after Open_UV was sent,
                // then schedules the check.
                if (msg.what == 0) {
                    mBleService.sendDataToBle(CommandType.Get_UV_Status);
                    handler.sendEmptyMessageDelayed(1, 400);
                } else if (msg.what == 1) {
                    // A uv_status of 1 means the lamp came on; any other value is reported as
                    // failure.
                    if (BLEService.uv_status == 1) {
                        pdialog.dismiss();
                        DialogUtils du = new DialogUtils();
                        du.showPrompt(getActivity(), R.mipmap.success,
                                getResources().getString(R.string.uv_open_success));
                    } else {
                        pdialog.dismiss();
                        DialogUtils du = new DialogUtils();
                        du.showPrompt(getActivity(), R.mipmap.fail,
                                getResources().getString(R.string.uv_open_fail));
                    }
                } else if (msg.what == 2) {
                    // Step 2 of the feed-mode pair: re-reads the work status after
                    // Set_Work_Status_Feed.
                    mBleService.sendDataToBle(CommandType.Get_Work_Status);
                    handler.sendEmptyMessageDelayed(3, 400);
                } else if (msg.what == 3) {
                    // Feed mode is work_status 1; any other reading counts as failure.
                    if (BLEService.work_status == 1) {
                        pdialog.dismiss();
                        DialogUtils du = new DialogUtils();
                        du.showPrompt(getActivity(), R.mipmap.success,
                                getResources().getString(R.string.change_mode_ok));

                    } else {
                        pdialog.dismiss();
                        DialogUtils du = new DialogUtils();
                        du.showPrompt(getActivity(), R.mipmap.fail,
                                getResources().getString(R.string.change_mode_fail));
                    }
                } else if (msg.what == 4) {
                    // Step 4 of the brew-mode pair, which re-reads the work status after
                    // Set_Work_Status_Brew.
                    mBleService.sendDataToBle(CommandType.Get_Work_Status);
                    handler.sendEmptyMessageDelayed(5, 400);
                } else if (msg.what == 5) {
                    // Brew mode is work_status 0, the reverse of steps 2 and 3.
                    if (BLEService.work_status == 0) {
                        pdialog.dismiss();
                        DialogUtils du = new DialogUtils();
                        du.showPrompt(getActivity(), R.mipmap.success,
                                getResources().getString(R.string.change_mode_ok));
                    } else {
                        pdialog.dismiss();
                        DialogUtils du = new DialogUtils();
                        du.showPrompt(getActivity(), R.mipmap.fail,
                                getResources().getString(R.string.change_mode_fail));
                    }
                }
            } catch (Exception e) {
                // Any exception here is only printed, for example when the fragment is detached
                // and getResources fails, so the progress dialog may then stay open.
                e.printStackTrace();
            }

        }

    };
    /**
     * Receives the local broadcasts registered in onCreate and maps each action to a view update;
     * the pairing with onDestroy keeps this receiver from outliving the fragment.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The plain layout of other versions has none of the views updated here.
            if (AppContext.feederVer != 1) return;
            String action = intent.getAction();
            if (action.equals("ACTION_TEMP_COMING")) {
                String data = intent.getStringExtra("content");
                // The content is the temperature times ten, and integer division truncates it:
                // "385" becomes 38, which updataStatus then classes as fit to feed.
                temp = Integer.parseInt(data) / 10;
                updataStatus();
            } else if (action.equals("ACTION_ANGLE_COMING")) {
                // Ends any running rotation first, so the new animation starts from lastAngle
                // rather than fighting the old one.
                if (roteAnim != null) roteAnim.end();
                showRoteAnim();
            } else if (action.equals("ACTION_UV_OPEN")) {
                uv_time_text.setText(R.string.isgoing);
                uv_time_text.setTextSize(12);
                uv_time_unit.setVisibility(View.GONE);
            } else if (action.equals("ACTION_UV_CLOSE")) {
                uv_time_text.setText(R.string.recent);
                uv_time_text.setTextSize(12);
                uv_time_unit.setVisibility(View.GONE);
            } else if (action.equals("ACTION_FEED_COMING")) {
                // A feed event replaces the "last feed" time with the time sent, clears the
                // secondary text and shakes the tile.
                String time = intent.getStringExtra("content");
                timeTextView.setText(time);
                timeTextView2.setText("");
                timeTextView_t.setText(R.string.current_feed);
                showFeedAnim();
            } else if (action.equals("iPINTO.Waterever.ACTION_CONNECT_FAIL")) {
                updateConnectStatus(false);
            } else if (action.equals("iPINTO.Waterever.ACTION_CONNECT_SUCCESS")) {
                updateConnectStatus(true);
            } else if (action.equals("ACTION_WARM_STATUS")) {
                updateWarmStatus();
            } else if (action.equals("ACTION_WORK_STATUS")) {
                updateWorkStatus();
            }

        }
    };

    /**
     * 创建fragment视图内容
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates the frame; setContentView then places the chosen layout inside
        // it, so findViewById on this view reaches the home1 children.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Log.d("lx", "HomeFragment onCreateView  ");
        // Only layout home1 has these views; under any other version every view field stays null,
        // which is why other methods test feederVer first.
        if (AppContext.feederVer == 1) {
            setContentView(R.layout.home1);
            setTitle(R.string.app_name);
            setTitleColor(R.color.black);//设置字体颜色
            setTopLayoutColor(getResources().getColor(R.color.white));//设置背景颜色
            last_layout = view.findViewById(R.id.last_layout);
            uv_layout = view.findViewById(R.id.uv_layout);
            next_layout = view.findViewById(R.id.next_layout);
            last_layout.setOnClickListener(this);
            uv_layout.setOnClickListener(this);
            next_layout.setOnClickListener(this);
            bottlelayout =
                    view.findViewById(R.id.bottlelayout);
            bottleImageView = view
                    .findViewById(R.id.bottleImageView);
            bgImageView = view.findViewById(R.id.bgImageView);
            temp_tv = view.findViewById(R.id.temp_tv);
            timeTextView = view.findViewById(R.id.timeTextView);
            timeTextView2 = view.findViewById(R.id.timeTextView2);
            timeTextView_t = view.findViewById(R.id.timeTextView_t);
            modeTextView = view.findViewById(R.id.modeTextView);

            uv_time_text = view.findViewById(R.id.uv_time_text);
            nextTimeTv = view.findViewById(R.id.nextTimeTv);
            uv_time_unit = view.findViewById(R.id.uv_time_unit);
            nextTimeTv_unit = view.findViewById(R.id.nextTimeTv_unit);
            notice_tv = view.findViewById(R.id.notice_tv);
            connect_tip_layout = view.findViewById(R.id.connect_tip_layout);
            status_tip_layout = view.findViewById(R.id.status_tip_layout);
            warm_tipTextView = view.findViewById(R.id.warm_tipTextView);
            feed_tipTextView = view.findViewById(R.id.feed_tipTextView);
        } else {
            // The plain layout binds no views and no tile listeners here.
            setContentView(R.layout.home);
        }

        // Opens a full-screen dialog showing the last scanned milk brand and offering a switch
        // between brew and feed modes.
        if (AppContext.feederVer == 1) modeTextView.setOnClickListener(new View.OnClickListener() { //点击切换模式
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity(), R.style.popupDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
                View dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.change_mode, null);
                dialog.setContentView(dialog_view);
                final TextView brand_tv = dialog_view.findViewById(R.id.brand_tv);
                final TextView other_tv = dialog_view.findViewById(R.id.other_tv);
                final TextView brew_tv = dialog_view.findViewById(R.id.brew_tv);
                ImageView imageView = dialog_view.findViewById(R.id.exit_iv);
                LinearLayout layout_brew = dialog_view.findViewById(R.id.layout_brew);
                LinearLayout layout_feed = dialog_view.findViewById(R.id.layout_feed);
                //扫码后获取brandcode 奶粉信息
                CloudDao.getInstance(getActivity()).getScanMilkBrandCode(new CloudDao.DataCallback() {
                    @Override
                    public void getData(String result) {
                        // An empty result is ignored and the dialog keeps its layout defaults.
                        if (!result.equals("")) {
                            try {
                                JSONObject jsonObj = new JSONObject((result));
                                String status = jsonObj.getString("status");// 返回1
                                if (status.equals("1")) {
                                    String data = jsonObj.getString("data");// 数据
                                    // Any data string shorter than 10 characters, such as "[]", is
                                    // treated as no scan history.
                                    if (data.length() < 10) {
                                        other_tv.setText(R.string.no_milk_history);
                                    } else {
                                        JSONArray jsonArray = new JSONArray(data);// 将data加载成JSON数组格式
                                        int len = jsonArray.length();
                                        if (len > 0) {
                                            // Only the first array entry is shown.
                                            JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                                            String Code = jsonObject.getString("Code");// 拿到code
                                            String Brand = jsonObject.getString("Brand");// 品牌

                                            String Segment = jsonObject.getString("Segment");// 段

                                            String Category = jsonObject.getString("Category");// 种类

                                            String BrewingTemp = jsonObject.getString("BrewingTemp");// 温度
                                            String Specification = jsonObject.getString("Specification");// 规格

                                            String Capacity = jsonObject.getString("Capacity");// 数量

                                            String Description = jsonObject.getString("Description");//描述
                                            String CreateDate = jsonObject.getString("CreateDate");// 时间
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
                                            brand_tv.setText(milkInfo.getBrand());
                                            // Example: Segment "2" with Specification "900g" shows
                                            // as "2" plus the segment label, a space, and then
                                            // "900g".
                                            other_tv.setText(milkInfo.getSegment() + getResources().getString(R.string.segment) + " " + milkInfo.getSpecification());
                                            brew_tv.setText(getResources().getString(R.string.advice_brewingTemp)
                                                    + milkInfo.getBrewingTemp() + "℃");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                layout_brew.setOnClickListener(new View.OnClickListener() { //点击冲奶模式
                    @Override
                    public void onClick(View view) {
                        DialogUtils du = new DialogUtils();
                        Dialog d = du.showHint(getActivity(), R.mipmap.ask, getString(R.string.change_brew_mode));
                        d.show();
                        du.setDialogLinstener(new DialogUtils.OnDialogClickListener() {
                            @Override
                            public void onCancleClickListener(View v) {
                            }

                            @Override
                            public void onOkClickListener(View v) {
                                // The connection is checked again at confirm time, because it can
                                // drop while the question dialog is open.
                                if (mBleService.isConnected()) {

                                    pdialog = new DialogUtils().showProgress(getActivity());
                                    pdialog.show();
                                    mBleService.sendDataToBle(CommandType.Set_Work_Status_Brew);
                                    // Waits 600 ms for the device to apply the mode, then message
                                    // 4 starts the brew check.
                                    handler.sendEmptyMessageDelayed(4, 600);
                                } else {
                                    DialogUtils du = new DialogUtils();
                                    du.showPrompt(getActivity(), R.mipmap.please, getString(R.string.not_connect));
                                }
                            }
                        });
                    }
                });
                layout_feed.setOnClickListener(new View.OnClickListener() { //点击喂奶
                    @Override
                    public void onClick(View view) {
                        DialogUtils du = new DialogUtils();
                        Dialog d = du.showHint(getActivity(), R.mipmap.ask, getString(R.string.change_feed_mode));
                        d.show();
                        du.setDialogLinstener(new DialogUtils.OnDialogClickListener() {
                            @Override
                            public void onCancleClickListener(View v) {
                            }

                            @Override
                            public void onOkClickListener(View v) {
                                if (mBleService.isConnected()) {

                                    pdialog = new DialogUtils().showProgress(getActivity());
                                    pdialog.show();
                                    mBleService.sendDataToBle(CommandType.Set_Work_Status_Feed);
                                    // Message 2 begins the feed-mode check, the counterpart of
                                    // message 4 above.
                                    handler.sendEmptyMessageDelayed(2, 600);
                                } else {
                                    DialogUtils du = new DialogUtils();
                                    du.showPrompt(getActivity(), R.mipmap.please, getString(R.string.not_connect));
                                }
                            }
                        });
                    }
                });

                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The dialog closes only through the exit icon or the mode actions, not through a
                // touch outside it.
                dialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
                //获取屏幕宽、高用
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                Rect rect = new Rect();
                View decorView = getActivity().getWindow().getDecorView();
                decorView.getWindowVisibleDisplayFrame(rect);
                // Height is the screen height minus the top of the visible frame, which leaves
                // room for the status bar; for example 1920 minus 63 gives 1857.
                lay.height = dm.heightPixels - rect.top;
                lay.width = dm.widthPixels;
                dialog.getWindow().setLayout(lay.width, lay.height);
                dialog.show();
            }
        });
        // leftImageView comes from the base class; it opens the device connection screen and also
        // shows the link state set in updateConnectStatus.
        leftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConnectingequipmentActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // rightImageView, also inherited, opens the QR scanner, and the scan result feeds the milk
        // data that the mode dialog reads.
        rightImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳到扫描界面扫码二维code
                Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }


    /**
     * 创建fragment，注册广播
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("lx", "HomeFragment onCreate  ");
        // Asks the user to turn on Bluetooth when it is off, because all device features depend on
        // it.
        if (!BluetoothUtils.isBluttoothEnable()) {
            BluetoothUtils.enableBluetooth(getActivity());
        }

        // The action names must match exactly the strings that the receiver compares against.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("iPINTO.Waterever.ACTION_CONNECT_SUCCESS");//蓝牙连接成功
        intentFilter.addAction("iPINTO.Waterever.ACTION_CONNECT_FAIL");//蓝牙断开连接
        intentFilter.addAction("ACTION_FEED_COMING");//喂奶
        intentFilter.addAction("ACTION_TEMP_COMING");//温度
        intentFilter.addAction("ACTION_ANGLE_COMING");
        intentFilter.addAction("ACTION_UV_OPEN");
        intentFilter.addAction("ACTION_UV_CLOSE");
        intentFilter.addAction("ACTION_WARM_STATUS");//加热状态
        intentFilter.addAction("ACTION_WORK_STATUS");//工作状态，是在喂奶还是冲奶
        // The receiver is registered in onCreate and released in onDestroy, so it stays active
        // while the fragment is in the back stack, and the receiver's version check covers layouts
        // without views.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mReceiver, intentFilter);
    }

    /**
     * Rotates the bottle layout from the last drawn angle to the angle BLEService holds, over one
     * second at constant speed. For example, 0 to 30 and then 30 to 45 on the next update.
     */
    private void showRoteAnim() {
        roteAnim = ObjectAnimator.ofFloat(bottlelayout, "rotation",
                lastAngle, BLEService.angle_current);//bottlelayout在旋转
        roteAnim.setDuration(1000);
        roteAnim.setInterpolator(new LinearInterpolator());//线性
        // The target is stored before start, so the next broadcast begins from this target even if
        // the animation is cut short.
        lastAngle = BLEService.angle_current;
        roteAnim.start();
    }

    /**
     * Colours the last-feed time orange and shakes its tile, then resets the colours to gray when
     * the shake ends.
     */
    private void showFeedAnim() {//喂奶动画
        timeTextView.setTextColor(getResources().getColor(R.color.orange));
        timeTextView_t.setTextColor(getResources().getColor(R.color.orange));
        // Moves left and right by 10 px three times around the rest position and ends at 0, all
        // within the 1000 ms duration.
        feedAnim = ObjectAnimator.ofFloat(last_layout, "translationX", 0,
                -10, 0, 10, 0, -10, 0, 10, 0, -10, 0, 10, 0);
        feedAnim.setDuration(1000);
        feedAnim.start();
        feedAnim.addListener(new AnimatorListenerAdapter() {

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                timeTextView.setTextColor(getResources().getColor(
                        R.color.gray_setting));
                timeTextView_t.setTextColor(getResources().getColor(
                        R.color.gray_setting));
            }

        });
    }

    /**
     * Spins the background image counterclockwise about its centre, once every two seconds, with
     * no end.
     */
    private void showUVRoteAnim() {
        RotateAnimation rotateAnim = new RotateAnimation(0, -360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnim.setDuration(2000);
        rotateAnim.setFillAfter(true);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        bgImageView.startAnimation(rotateAnim);
    }

    /**
     * Redraws the temperature, the feeding advice, the heating and mode labels and the UV state
     * from the static values. A null view under the plain layout throws inside the try and is
     * silently ignored.
     */
    private void updataStatus() {
        AppContext.logInfo("temp:" + temp);
        try {
            temp_tv.setText(temp + "°");

            // Thresholds: below 37 is too cold, 37 to 41 inclusive is fit, and above 41 is too
            // hot; for example 42 shows the too-hot text.
            if (temp < 37) {
                feed_tipTextView.setText(R.string.fit_code_not_feed);
            } else if (temp >= 37 && temp <= 41) {
                feed_tipTextView.setText(R.string.fit_feed);
            } else {
                feed_tipTextView.setText(R.string.fit_hot_not_feed);
            }

            updateWarmStatus();
            updateWorkStatus();
            // Only the running state is drawn here; the idle UV text comes from onResume.
            if (BLEService.uv_status == 1) {
                uv_time_text.setText(R.string.isgoing);
                uv_time_text.setTextSize(12);
                uv_time_unit.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 加热状态
     */
    private void updateWarmStatus() {
        // warm_status 1 shows heating and 0 shows cooling; any other value clears the label, for
        // example before the first report arrives.
        if (BLEService.warm_status == 1) {
            warm_tipTextView.setText(R.string.warming);
        } else if (BLEService.warm_status == 0) {
            warm_tipTextView.setText(R.string.coding);
        } else {
            warm_tipTextView.setText("");
        }
    }

    /**
     * 工作状态
     */
    private void updateWorkStatus() {
        // Values other than 1 and 0 leave the mode label and background as they were.
        if (BLEService.work_status == 1) {
            modeTextView.setText(R.string.feed_mode);
            modeTextView.setBackgroundResource(R.drawable.btn_shape);
        } else if (BLEService.work_status == 0) {
            modeTextView.setText(R.string.brew_mode);
            modeTextView.setBackgroundResource(R.drawable.btn_shape_orange);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("lx", "HomeFragment onActivityCreated  ");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("lx", "HomeFragment onViewCreated  ");
    }

    /**
     * Connected shows the linked icon and the status tips; disconnected swaps in the connect
     * prompt. The two tip layouts are always in opposite visibility.
     */
    private void updateConnectStatus(boolean isConnect) {
        if (isConnect) {
            leftImageView.setImageResource(R.mipmap.link_connected);
            connect_tip_layout.setVisibility(View.GONE);
            status_tip_layout.setVisibility(View.VISIBLE);
        } else {
            leftImageView.setImageResource(R.mipmap.link_notconnected);
            connect_tip_layout.setVisibility(View.VISIBLE);
            status_tip_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("lx", "HomeFragment onResume  ");
        // The plain layout has none of these views, so it skips the whole refresh.
        if (AppContext.feederVer != 1) return;
        updataStatus();
        // The shake plays on each resume, which draws attention to the last feed time.
        showFeedAnim();
        if (null != mBleService && mBleService.isConnected()) {
            updateConnectStatus(true);
        } else {
            updateConnectStatus(false);
        }
        // Overwrites the temperature drawn by updataStatus with the service's current reading,
        // divided by ten in the same way as the broadcast.
        temp_tv.setText((BLEService.temperature_current / 10) + "°");
        long end = System.currentTimeMillis();
        long start = end / 2;
        // Loads this user's feeds between start and end, up to the current time.
        List<Feed> feedList = SyravanSQLiteDao.getInstance(getActivity()).getFeeds(start, end, user.getId(), null);
        if (feedList.size() == 0) {
            timeTextView.setText("");
            timeTextView2.setText(getResources().getString(R.string.start_use));
        } else if (feedList.size() > 0) {
            // The last element of the list gives the time shown as hours and minutes.
            long time = feedList.get(feedList.size() - 1).getTime();
            String t = AppContext.getDateStr(AppContext.DATE_FORMAT_HOUR_MIN, time);
            timeTextView.setText(t);
            timeTextView2.setText("");
        }

        // The switch reads 1 for on; any other stored value, including an unset key, shows off.
        if (AppContext.getSharedPreferencesIntKey(getActivity(), "NOTICE_SWITCH") == 1) {
            notice_tv.setText(R.string.notice_open);
        } else {
            notice_tv.setText(R.string.notice_close);
        }
        int nextTime = AppContext.getSharedPreferencesIntKey(getActivity(), "NOTICE_TIME");
        // A stored value of 0 shows "half hour", so 0 stands for the half-hour setting. Any other
        // value n shows as n hours.
        if (nextTime == 0) {
            nextTimeTv.setText("");
            nextTimeTv_unit.setText(getString(R.string.half) + getString(R.string.hour));
        } else {
            nextTimeTv.setText(nextTime + "");
            nextTimeTv_unit.setText(getString(R.string.hour));
        }

        // While the lamp runs, the label set by updataStatus stays; otherwise this shows the time
        // since the last disinfection.
        if (BLEService.uv_status == 0) {//  uv_status =0 未打开
            Disinfection disinfection = SyravanSQLiteDao.getInstance(getActivity()).getRecentDisinfection(user.getId());
            if (disinfection == null) {
                uv_time_text.setText("--");
                uv_time_text.setTextSize(22);
                uv_time_unit.setVisibility(View.VISIBLE);
            } else {
                // Whole hours since the record began, truncated: 5 400 000 ms gives 1, and
                // anything under 3 600 000 ms gives 0, which shows the "recent" text instead of a
                // number.
                int hour = (int) ((System.currentTimeMillis() - disinfection.getStart_time()) / (3600 * 1000));
                Log.d("lx", "hour:" + hour);
                uv_time_text.setText(hour + "");
                uv_time_text.setTextSize(22);
                uv_time_unit.setVisibility(View.VISIBLE);
                if (hour < 1) {
                    uv_time_text.setText(R.string.recent);
                    uv_time_text.setTextSize(12);
                    uv_time_unit.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 销毁fragment的时候在此进行取消广播等操作
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the bottle rotation so it does not keep animating a destroyed view.
        if (roteAnim != null) {
            roteAnim.end();
        }
        // Releases the receiver registered in onCreate, using the same LocalBroadcastManager
        // instance.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                    mReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the three home1 tiles registered in onCreateView; other ids fall through without
        // action.
        switch (v.getId()) {
            case R.id.last_layout:      //上次喂奶
                Intent last_intent = new Intent(getActivity(), FeedStat2Activity.class);
                startActivity(last_intent);
                break;
            case R.id.uv_layout:        //点击消毒
                // A running lamp or a lost link shows a prompt instead of the question dialog.
                if (mBleService.isConnected()) {
                    if (BLEService.uv_status == 1) {
                        DialogUtils du = new DialogUtils();
                        du.showPrompt(getActivity(), R.mipmap.please, getString(R.string.uv_is_going));
                    } else {
                        DialogUtils du = new DialogUtils();
                        Dialog d = du.showHint(getActivity(), R.mipmap.ask, getString(R.string.uv_help_tip));
                        d.show();
                        du.setDialogLinstener(new DialogUtils.OnDialogClickListener() {
                            @Override
                            public void onCancleClickListener(View v) {
                            }

                            @Override
                            public void onOkClickListener(View v) {
                                // The connection is checked again because the user may confirm
                                // long after the dialog opened.
                                if (mBleService.isConnected()) {
                                    pdialog = new DialogUtils().showProgress(getActivity());
                                    pdialog.show();
                                    mBleService.sendDataToBle(CommandType.Open_UV);
                                    // After 600 ms, message 0 queries the UV status and message 1
                                    // reports the result.
                                    handler.sendEmptyMessageDelayed(0, 600);
                                } else {
                                    DialogUtils du = new DialogUtils();
                                    du.showPrompt(getActivity(), R.mipmap.please, getString(R.string.not_connect));
                                }
                            }
                        });

                    }
                } else {
                    DialogUtils du = new DialogUtils();
                    du.showPrompt(getActivity(), R.mipmap.please, getString(R.string.not_connect));
                }
                break;
            case R.id.next_layout:      //     下次喂奶
                Intent intent = new Intent(getActivity(), NoticeSetting2Activity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
