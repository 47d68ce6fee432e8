/*
 * Hosts a sign-in web page in a WebView and feeds it data fetched through UserRequestor. On
 * creation a waiting dialog is shown and a sign-in request starts; its callback always triggers
 * the signed-days fetch and, on success, a calendar fetch for the current month. The dialog is
 * dismissed only once all three Boolean flags are true. Results reach the page through
 * runJavascript, which posts each script to the main thread. The page calls back through the
 * JsBridge registered as "android" to ask for month data, show waiting or redeem a gift. The
 * signed-day count is cached so it can be pushed again whenever a page finishes loading.
 */
package cn.galridor.common.user.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.galridor.common.R;
import cn.galridor.common.TipHelper;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.user.UserRequestor;
import cn.galridor.common.util.NetUtil;
import cn.galridor.common.util.WebViewUtil;
import cn.galridor.common.view.CommonDialogHelper;
import cn.galridor.common.view.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class BaseSignInActivity extends BaseActivity {


    /**
     * Goes false when a page starts or any resource error arrives, and true on page finish;
     * updateSignDay only talks to the page while this is true.
     */
    private Boolean pageLoaded;
    public Boolean calendarLoaded;
    public Boolean rewardLoaded;
    public Boolean signInDone;
    public DialogHelper dialog;
    /**
     * Last count given to updateSignDay, replayed by onPageFinished so a freshly loaded page gets
     * it; null until the first update.
     */
    private Integer signedDays;

    private WebView webView;

    private WebViewClient webViewClient=new WebViewClient(){


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoaded=false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            pageLoaded=false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoaded=true;
            updateSignDay(signedDays);
            // Only the sign-in index URL triggers the subclass hook; pages reached from it do not.
            if(view.getUrl().equals("https://api.service.example/Documents/Common/Web/SignIn/index.html")){
                onSignInPageLoaded();
            }
        }
    };

    /**
     * Every flag is set to false and the dialog is shown before the request starts, so the
     * callbacks that call dismissWaitingIfReady never unbox a null.
     */
    private void initState(){
        pageLoaded=false;
        calendarLoaded=false;
        rewardLoaded=false;
        signInDone=false;
        dialog = new CommonDialogHelper();
        dialog.showWaiting(this, getResources().getString(R.string.watting));
        doSignIn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_sign_in);
        setTitle(R.string.sign_in);
        initState();
        webView=new WebView(getApplicationContext());
        LinearLayout layWebview=findViewById(R.id.webVeiw_wrap);
        layWebview.addView(webView);
        // Registered before loadUrl so scripts on the first page can already call window.android.
        webView.addJavascriptInterface(new JsBridge(),"android");
        webView.loadUrl("https://api.service.example/Documents/Common/Web/SignIn/index.html");
        webView.setWebViewClient(webViewClient);
        WebViewUtil.init(webView);
        //监听返回按钮点击,webview返回上一页面
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On the index page any key press closes the screen; elsewhere back walks the
                // WebView history, and returning false lets other keys pass on.
                if(event.getAction()== KeyEvent.ACTION_DOWN){
                    if(webView.getUrl().equals("https://api.service.example/Documents/Common/Web/SignIn/index.html")){
                        finish();
                    }
                    if(keyCode==KeyEvent.KEYCODE_BACK&&webView.canGoBack()){
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        //监听title变化
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each received title is handed over as JSON; a title that does not parse ends in
                // that method's catch.
                updateRewardStatus2(title);
            }
        });
        /**
         * 返回键监听
         */
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the index page the screen closes; elsewhere back walks history and closes
                // only when none is left.
                if(webView.getUrl().equals("https://api.service.example/Documents/Common/Web/SignIn/index.html")){
                    finish();
                }
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
            }
        });
    }


    //签到页加载完成，供子类重写
    protected void onSignInPageLoaded(){
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放内存
        webView.removeAllViews();
        // Nulling the view makes runJavascript posts still queued return early instead of touching
        // a destroyed WebView.
        webView.destroy();
        webView=null;
        if(dialog!=null){
            dialog.dismiss();
        }
        dialog=null;
    }

    /**
     * Methods exposed to page script as window.android; WebView runs them on its own background
     * thread, not the main thread.
     */
    public class JsBridge{
        @JavascriptInterface
        public void getActiveData(String monthStr) {
            // The range is used without a null check, so monthStr must hold a year and a month
            // from 1 to 12.
            String[] range = getMonthRange(monthStr);
            fetchSignedCalendar(range[0], range[1]);
        }

        @JavascriptInterface
        public void getDetailData(){
            showWaiting();
        }

        @JavascriptInterface
        public void redeemGifts(int index){
            // The page's zero-based index is shifted to one-based, so index 0 becomes gift 1.
            confirmRedeem(index + 1);
        }
    }

    public void confirmRedeem(final int index){
        final String giftIndex=String.valueOf(index);
        // A local dialog, separate from the field, so dismissWaitingIfReady and onDestroy never
        // close it; cancel just leaves it to close.
        DialogHelper dialog=new CommonDialogHelper();
        dialog.showConfirm(this, R.drawable.ask,getString(R.string.check_redeem),
                getString(R.string.cancel), getString(R.string.ok));
        dialog.setOnButtonClickListener(new DialogHelper.OnButtonClickListener() {
            @Override
            public void onCancel(View v) {

            }

            @Override
            public void onConfirm(View v) {
                showWaitingDialog(giftIndex);
            }
        });
    }

    protected void showWaitingDialog(String value){
        // The earlier waiting dialog is dismissed first, as dismissWaitingIfReady and onDestroy
        // only reach the newest one.
        if(dialog!=null) dialog.dismiss();
        dialog = new CommonDialogHelper();
        dialog.showWaiting(this, getResources().getString(R.string.watting));
    }

    /**
     * Same replacement as showWaitingDialog, used when the page asks for detail data.
     */
    protected void showWaiting(){
        if(dialog!=null) dialog.dismiss();
        dialog = new CommonDialogHelper();
        dialog.showWaiting(this, getResources().getString(R.string.watting));
    }

    public void dismissWaitingIfReady(){
        // All three Boolean fields are unboxed here, so each must be set before this runs. The
        // dialog is gone once the screen is destroyed.
        if(calendarLoaded&& rewardLoaded&&signInDone&&dialog!=null){
            dialog.dismiss();
        }
    }

    public void doSignIn(){
        // When offline, only a toast is shown and no callback runs, so signInDone stays false and
        // the waiting dialog from initState stays up.
        if (!NetUtil.isConnected(this)) {
            Toast.makeText(this, R.string.no_net_str, Toast.LENGTH_SHORT).show();
            return;
        }
        UserRequestor.getInstance().signIn(new UserRequestor.Callback() {
            @Override
            public void onResult(String status, Object result) {
                // Set before the status check, so any answer counts toward dismissing the dialog.
                signInDone=true;
                if (status.equals("1")) {
                    TipHelper.show(BaseSignInActivity.this, R.drawable.success, BaseSignInActivity.this.getResources().getString(R.string.sign_in_success));
                    String[] range = getMonthRange(getToday());
                    fetchSignedCalendar(range[0], range[1]);
                } else if(!status.equals("-1")){
                    TipHelper.show(BaseSignInActivity.this, R.drawable.fail, BaseSignInActivity.this.getResources().getString(R.string.sign_in_fail));
                }
                //获取签到状态
                fetchSignDays();
            }
        });
    }

    /**
     * Requests signed dates between the two bounds and passes the result into the page;
     * rewardLoaded is set whether or not the call succeeded.
     */
    public void fetchSignedCalendar(String firstDay,String lastDay){
        if (!NetUtil.isConnected(this)) {
            Toast.makeText(this, R.string.no_net_str, Toast.LENGTH_SHORT).show();
            return;
        }
        UserRequestor.getInstance().getSignedCalendar(firstDay, lastDay, new UserRequestor.Callback() {
            @Override
            public void onResult(String status, Object result) {
                rewardLoaded=true;
                dismissWaitingIfReady();
                if (status.equals("1")) {
                    updateSignedCalendar((String) result);
                } else {
                    TipHelper.show(BaseSignInActivity.this, R.drawable.fail, BaseSignInActivity.this
                            .getResources().getString(R.string.get_info_failure));
                }
            }
        });
    }



    public void updateSignedCalendar(String signedDays){
        try{
            // The result string is spliced in as it stands, so it must already be a valid
            // JavaScript argument.
            runJavascript("javascript:update_signed_calendar("+signedDays+")");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the signed-day count; calendarLoaded is set for any status, and a result that is not
     * an Integer fails the cast inside the try.
     */
    public void fetchSignDays(){
        if (!NetUtil.isConnected(this)) {
            Toast.makeText(this, R.string.no_net_str, Toast.LENGTH_SHORT).show();
            return;
        }
        UserRequestor.getInstance().getSignDays(new UserRequestor.Callback() {
            @Override
            public void onResult(String status, Object result) {
                calendarLoaded=true;
                dismissWaitingIfReady();
                if (status.equals("1")) {
                    try{
                        updateSignDay((Integer)result);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    TipHelper.show(BaseSignInActivity.this, R.drawable.fail, BaseSignInActivity.this
                            .getResources().getString(R.string.get_info_failure));
                }
            }

        });
    }

    /**
     * Reads level_1 to level_3, treating a missing or null key as "0". Per index: "0" sends status
     * 3 and counts as complete, "1" sends 1, any other value is read as a yyyyMMdd date, sending 2
     * if it is before today and 0 otherwise. For {"level_1":"1"} indexes get 1, 3, 3 and
     * completeCnt ends at 2, so updateRewardStatusNone is not called; it runs only when all three
     * are "0".
     */
    public void updateRewardStatus2(Object json){
        try{
            String[] levels=new String[]{"level_1","level_2","level_3"};
            JSONObject jsonObject=new JSONObject(json.toString());
            int completeCnt=0;
            int index=0;
            for(String levelKey:levels){
                String level="0";
                if(!jsonObject.isNull(levelKey)){
                    level=jsonObject.getString(levelKey);
                }
                if(level.equals("0")){
                    runJavascript("javascript:updateRewardStatus('"+index+"','3')");
                    completeCnt++;
                }else{
                    if(level.equals("1")){
                        runJavascript("javascript:updateRewardStatus('"+index+"','1')");
                    }else if(!isDateNotPast(level)){
                        runJavascript("javascript:updateRewardStatus('"+index+"','2')");
                    }else{
                        runJavascript("javascript:updateRewardStatus('"+index+"','0')");
                    }
                }
                index++;
            }
            if(completeCnt==levels.length){
                runJavascript("javascript:updateRewardStatusNone()");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The count is cached even before the page is ready so onPageFinished can replay it; only a
     * count above zero is sent.
     */
    public void updateSignDay(Integer signedDays){
        try{
            this.signedDays=signedDays;
            if(pageLoaded){
                if(signedDays>0)
                runJavascript("javascript:update_sign_day(" + signedDays + ")");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateActivityModule2(String arrType,String arrData){
        try{
            // Both arguments go into single-quoted string literals as they stand.
            runJavascript("javascript:updateActivityModule('"+arrType+"','"+arrData+"')");
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Posts to the main looper because WebView calls belong on the UI thread and callers may be on
     * other threads; KitKat and later evaluate the script, older versions load it as a javascript:
     * URL.
     */
    public void runJavascript(final String cmd){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(cmd, null);
                } else {
                    webView.loadUrl(cmd);
                }
            }
        });
    }

    /**
     * Each call shows a new result dialog with a success or failure icon and text.
     */
    public void showRedeemResult(boolean status){
        if(status){
            new CommonDialogHelper().showResult(this, R.drawable.success, getString(R.string.redeem_success));
        }else{
            new CommonDialogHelper().showResult(this, R.drawable.fail, getString(R.string.redeem_failure));
        }
    }

    /**
     * Compares yyyyMMdd values as integers, which keeps date order; today counts as not past, and
     * a non-numeric value throws NumberFormatException.
     */
    public boolean isDateNotPast(String date){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
        String today=sdf.format(new Date(System.currentTimeMillis()));
        Integer value=Integer.parseInt(date);
        Integer curValue=Integer.parseInt(today);
        return value>=curValue;
    }

    /**
     * Builds year-month-day without zero padding; getMonthRange only reads the first two parts.
     */
    public String getToday(){
        Calendar calendar=Calendar.getInstance();
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(calendar.get(Calendar.YEAR));stringBuilder.append("-");
        stringBuilder.append(calendar.get(Calendar.MONTH)+1);stringBuilder.append("-");
        stringBuilder.append(calendar.get(Calendar.DAY_OF_MONTH));
        return stringBuilder.toString();
    }

    /**
     * Returns the first and last day of the month named at the start of monthStr, which needs at
     * least one "-". It returns null for null input, a year of zero or less, or a month outside 1
     * to 12. A century year is leap only if divisible by 400, others if divisible by 4, so month 2
     * of a year divisible by 400 ends on 29, and a century not divisible by 400 ends on 28. The
     * month is not padded but the first day is always "01".
     */
    public String[] getMonthRange(String monthStr){
        if(null==monthStr) return null;
            String[] arr = monthStr.split("-");
            Integer year = Integer.parseInt(arr[0]);
            Integer month = Integer.parseInt(arr[1]);
            if (year > 0&&month>0&&month<13) {
                Boolean leapYear = false;
                if(year%100==0){
                    leapYear=(year%400)==0;
                }else{
                    leapYear = (year%4)==0;
                }
                Integer febDay=28;
                if(leapYear){
                    febDay+=1;
                }
                Integer[] days = {31, febDay, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
                StringBuilder firstDay = new StringBuilder();
                firstDay.append(year);firstDay.append("-");firstDay.append(month);firstDay.append("-");firstDay.append("01");

                StringBuilder lastDay = new StringBuilder();
                lastDay.append(year);lastDay.append("-");lastDay.append(month);lastDay.append("-");lastDay.append(days[month - 1]);
                return new String[]{firstDay.toString(), lastDay.toString()};
            }
        return null;
    }

}
