/*
 * Shows the settings screen: a header with the current user's picture, nickname, age in years and
 * months and the battery level, above six rows that each open another settings activity. Views are
 * looked up once in onCreateView. Each time the screen returns, onResume refills the header from
 * the application's current user, the stored serial number and BLEService's battery value. Tapping
 * the header opens the baby profile screen. A local receiver for four connection actions is
 * registered in onCreate and removed in onDestroy.
 */
package com.syravan.feeder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.act.setting.AboutActivity;
import com.syravan.feeder.act.BabyViewActivity;
import com.syravan.feeder.act.ConnectingequipmentActivity;
import com.syravan.feeder.act.FeedbackActivity;
import com.syravan.feeder.act.setting.MessageActivity;
import com.syravan.feeder.act.setting.UseHelperActivity;
import com.syravan.feeder.act.setting.WarmSetActivity;
import com.syravan.feeder.base.BaseFragment;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.utils.ExternalStorageUtil;
import com.syravan.feeder.view.BatteryView;
import com.syravan.feeder.view.CircleImageView;
import com.syravan.feeder.view.ListItem;

import java.util.Calendar;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Header views. All view fields are assigned in onCreateView and stay null until then, so
     * onResume relies on that order.
     */
    private RelativeLayout top_rl = null;
    private CircleImageView ico_civ = null;
    private TextView cup_name_txt = null;
    private TextView birthday = null;

    /**
     * Rows of the settings list. Each one uses this fragment as its click listener, and onClick
     * tells them apart by view id.
     */
    private ListItem connecting_equipment_rl = null;
    private ListItem hightemp_rl = null;
    private ListItem message_rl = null;
    private ListItem use_instructions_rl = null;
    private ListItem question_feedback_rl = null;
    private ListItem about_rl = null;

    private BatteryView batteryView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Every findViewById below searches the root view returned by the base class.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.settings);
        // leftImageView and rightImageView are not declared here, so they are inherited; both are
        // hidden because this screen has no title-bar actions.
        leftImageView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
        setContentView(R.layout.settings);

        setTopLayoutColor(getResources().getColor(R.color.mainColor));

        this.top_rl = view.findViewById(R.id.top_rl);
        // The whole header area is the tap target for the baby profile, separate from the row
        // listener in onClick.
        this.top_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent top_intent = new Intent(getActivity(),BabyViewActivity.class);
                startActivity(top_intent);
            }
        });
        ico_civ = view.findViewById(R.id.ico_civ);
        cup_name_txt = view.findViewById(R.id.cup_name_txt);
        birthday = view.findViewById(R.id.birthday);

        connecting_equipment_rl = view.findViewById(R.id.connecting_equipment_rl);
        hightemp_rl = view.findViewById(R.id.hightemp_rl);
        message_rl = view.findViewById(R.id.message_rl);
        use_instructions_rl = view.findViewById(R.id.use_instructions_rl);
        question_feedback_rl = view.findViewById(R.id.question_feedback_rl);
        about_rl = view.findViewById(R.id.about_rl);
        batteryView = view.findViewById(R.id.batteryView);

        connecting_equipment_rl.setOnClickListener(this);
        hightemp_rl.setOnClickListener(this);
        message_rl.setOnClickListener(this);
        use_instructions_rl.setOnClickListener(this);
        question_feedback_rl.setOnClickListener(this);
        about_rl.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("iPINTO.Waterever.ACTION_CONNECTING");
        intentFilter.addAction("iPINTO.Waterever.ACTION_CONNECT_FAIL");
        intentFilter.addAction("iPINTO.Waterever.ACTION_CONNECT_SUCCESS");
        intentFilter.addAction("iPINTO.Waterever.ACTION_BLE_NOT_ENABLE");
        // Registration uses getActivity(), so the fragment must already be attached; onDestroy
        // removes the same receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // user and pintoApp are inherited fields. The user is fetched again on every resume so
        // that edits made on other screens show when the user comes back.
        user = pintoApp.getCurrentUser();
        // characters 3 to 5 of the serial number select the custom icon

        String sn=AppContext.getSharedPreferencesStringKey(getActivity(),"SN");
        String iconFolder="";
        // An empty SN leaves iconFolder as "". A non-empty SN must have at least 6 characters, or
        // substring throws.
        if(!sn.equals(""))
        {
            iconFolder=sn.substring(3,6);
        }

        // Both lookups come back null when no image is stored; the user's id keys the personal
        // picture.
        Drawable user_d=ExternalStorageUtil.getImageExist(getActivity(),"head_portrait_" + user.getId());
        Drawable costom_d=ExternalStorageUtil.getImageExist(getActivity(), iconFolder, "Icon");

        // Precedence is the user's own picture, then the icon for the serial-number folder, then
        // the bundled baby image.
        if(user_d!=null)
        {
            ico_civ.setImageDrawable(user_d);
        }
        else if(costom_d!=null)
        {
            ico_civ.setImageDrawable(costom_d);
        }
        else
        {
            ico_civ.setImageResource(R.mipmap.baby);
        }

        String user_name = user.getNickName();

        cup_name_txt.setText(user_name);

        // This string is used only for the log line; the displayed age is computed separately
        // below.
        String user_birthday = user.getYear() + "-" + user.getMonth() + "-" + user.getDay();
        Log.d("feeder","Set onResume"+user_birthday);
        Calendar c = Calendar.getInstance();
        int now_year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), which is why the month difference below
        // adds 1.
        int now_month =  c.get(Calendar.MONTH);
        int now_day =  c.get(Calendar.DAY_OF_MONTH);

        String userBirthday = "";
        try
        {

            // Both dates are counted in months. Example: birth year 2020 and month 3 give 24243;
            // now 2021 with Calendar.MONTH 4 (May) gives 2021*12+4+1 = 24257; the difference 14
            // makes userYear 1 and userMonths 2.
            int userMonth = Integer.parseInt(user.getYear()) *12 + Integer.parseInt(user.getMonth());

            int userYear =(now_year*12 + now_month + 1 - userMonth)/12;
            int userMonths = (now_year*12 + now_month + 1 - userMonth)%12;

            if(userYear > 0) {
                userBirthday = userYear + getResources().getString(R.string.year);
            }
            // Outcomes: 1 year 2 months gives "1"+year+"2"+month; 1 year 0 months gives only
            // "1"+year; 0 years 5 months gives only "5"+month.
            if(userMonths == 0 && userYear >0){
                userBirthday = userYear + getResources().getString(R.string.year);
            }else{
                userBirthday += userMonths + getResources().getString(R.string.month);
            }
        }catch (Exception e)
        {
            // A year or month that is not numeric fails in parseInt before any assignment, so
            // userBirthday stays empty and the age text is cleared.
            e.printStackTrace();
        }

        birthday.setText(userBirthday);

        // The static battery value is read once per resume, so the view does not follow later
        // changes while the screen stays visible.
        batteryView.setBattery(BLEService.bat_current);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = null;

        // Maps each row id to the activity it opens. Any other id leaves intent null, and nothing
        // starts.
        switch (v.getId())
        {
            case R.id.connecting_equipment_rl:
                intent = new Intent(getActivity(),ConnectingequipmentActivity.class);
                break;
            case R.id.hightemp_rl:
                intent = new Intent(getActivity(),WarmSetActivity.class);
                break;
            case R.id.message_rl:
                intent = new Intent(getActivity(),MessageActivity.class);
                break;
            case R.id.use_instructions_rl:
                intent = new Intent(getActivity(),UseHelperActivity.class);
                break;
            case R.id.question_feedback_rl:
                intent = new Intent(getActivity(),FeedbackActivity.class);
                break;
            case R.id.about_rl:
                intent = new Intent(getActivity(),AboutActivity.class);
                break;
            default:
                break;
        }

        if(intent != null)
        {
            getActivity().startActivity(intent);
        }

    }

    /**
     * The same final instance is passed to register and unregister, which keeps the pair matched.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (receiver != null)
        {
            // Unregistering in onDestroy pairs with registering in onCreate; both need
            // getActivity() to still be available.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

}
