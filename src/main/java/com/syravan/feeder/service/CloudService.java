/*
 * Background service that uploads locally stored feed, disinfection and error-posture records
 * still at status "0" to the server through CloudDao, and sends device details with a location
 * fix. onCreate takes the current user from MyApplication and gives it to CloudDao, registers a
 * connectivity receiver, starts location, and schedules the three upload runnables at 1, 2 and 3
 * seconds. The shared start flag keeps the receiver from scheduling a second round while one is
 * on. Losing every network clears the flag and drops pending uploads, and reconnecting schedules
 * them again. onStartCommand lets other components ask for one upload kind through an "op" extra,
 * and each upload marks its rows as sent only when the reply's status is "1".
 */
package com.syravan.feeder.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.Disinfection;
import com.syravan.feeder.model.Feed;
import com.syravan.feeder.model.FeedPosture;
import com.syravan.feeder.model.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudService  extends Service {
    /**
     * Returned by onBind, so bound clients reach this instance through getService.
     */
    public ServiceBinder mBinder = new ServiceBinder();
    private AMapLocationClient mlocationClient;
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class ServiceBinder extends Binder {
        public CloudService getService() {
            return CloudService.this;
        }
    }

    /**
     * Created while the service is constructed, so it binds to that thread's Looper and every
     * upload runnable runs there. handleMessage adds nothing; the handler only serves postDelayed
     * and removeCallbacks.
     */
    private Handler jobHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // user must be set before any upload runs, since each one reads user.getId(). CloudDao
        // receives the same user here before its first call.
        user = ((MyApplication) this.getApplication()).getCurrentUser();
        CloudDao.getInstance(this).setUser(user);
        IntentFilter intentFilter = new IntentFilter();
        //注册网络连接变化广播接受者
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionReceiver, intentFilter);
        initLocation();

        // The thread only sets start and posts. The 1000, 2000 and 3000 ms delays space the three
        // uploads a second apart on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!start){
                    start=true;
                    jobHandler.postDelayed(uploadFeed,1000);
                    jobHandler.postDelayed(uploadDisinfection,2000);
                    jobHandler.postDelayed(uploadErrorPos,3000);
                }
            }
        }).start();
    }

    private void initLocation(){
        //初始化client
        mlocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // After the first fix with error code 0 the client is stopped, so device info is sent once
        // per service creation. Failed fixes keep repeating at the 2000 ms interval until onDestroy.
        mlocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        double latitude = amapLocation.getLatitude();//纬度
                        double longitude = amapLocation.getLongitude();//经度
                        String address = amapLocation.getAddress();//地址
                        Log.d("lx","经度："+amapLocation.getLongitude()+
                                " 纬度 ："+amapLocation.getLatitude()+
                                " 城市："+amapLocation.getCity()+amapLocation.getCityCode()+
                                " 国家 ："+amapLocation.getCountry()+
                                " 地址 ："+amapLocation.getAddress()
                        );
                        //将经纬度和地址上传到服务器
                        putDeviceInfo(latitude,longitude,address);


                        if (mlocationClient!=null){
                            //停止定位
                            mlocationClient.stopLocation();
                            Log.d("lx","停止定位");
                        }
                    } else {
                        //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                        Log.e("AmapError","location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }

            }
        });
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔 单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
        Log.d("lx","开启定位");

    }

    /**
     * Builds device text from the manufacturer and model and from "Android" plus the release,
     * reads the ROM_VER preference, and sends these with the fix. Latitude becomes x and longitude
     * becomes y by string concatenation, so 31.5 becomes "31.5". The reply is ignored.
     */
    private void putDeviceInfo(double latitude, double longitude,String address){
        String mobileType= android.os.Build.MANUFACTURER+" " + android.os.Build.MODEL;
        String mobileSystem="Android "+android.os.Build.VERSION.RELEASE;
        String appVersion = AppContext.getAppVersionName(this);
        String rom_ver = AppContext.getSharedPreferencesStringKey(this, "ROM_VER");
        String  x= latitude+"";
        String y =longitude+"";
        CloudDao.getInstance(this).setUserDeviceInfo(mobileType, mobileSystem, appVersion,
                rom_ver,  x,y,address,
                new CloudDao.DataCallback() {
            @Override
            public void getData(String data) {
            }
        });
    }

    /**
     * A restart after START_STICKY arrives with a null intent, which the first check turns into a
     * no-op. Each known op posts its runnable after 1000 ms regardless of start or network state.
     * An unknown op does nothing. Posting while the same runnable is pending queues a second run.
     */
    public int onStartCommand(Intent intent, int flags, int startId){
        if(intent==null || intent.getStringExtra("op")==null){
            return START_STICKY;
        }
        String op = intent.getStringExtra("op");
        Log.d("lx","onStartCommand "+op);
        if(op.equals("save_feed")){
            jobHandler.postDelayed(uploadFeed,1000);
        } else  if(op.equals("save_disinfection")){
            jobHandler.postDelayed(uploadDisinfection,1000);
        } else  if(op.equals("save_error_pos")){
            jobHandler.postDelayed(uploadErrorPos,1000);
        }
        return START_STICKY;
    }

    /**
     * Reads the current user's rows with status "0" and a time between 0 and the bound from
     * getDateLong_end, and sends only each row's formatted Time. It runs once per post, and
     * nothing reposts it.
     */
    Runnable uploadFeed = new Runnable() {
        @Override
        public void run() {
            // Only the rows read here are marked in the callback, so a row saved while the upload
            // awaits its reply stays at "0" for the next one.
            final long currentTime = AppContext.getDateLong_end(System.currentTimeMillis());
            final List<Feed> feeds = SyravanSQLiteDao.getInstance(CloudService.this).getFeeds(0,currentTime,user.getId(),"0");
            JSONArray js = new JSONArray();
            try {
                for(Feed feed:feeds) {
                    JSONObject Data = new JSONObject();
                    Data.put("Time", AppContext.getDateStr(AppContext.DATE_FORMAT, feed.getTime()));
                    js.put(Data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty batch makes no request, so a round with nothing pending makes no network
            // call.
            if(js.length()!=0){
                CloudDao.getInstance(CloudService.this).uploadFeedInfo(js.toString(), new CloudDao.DataCallback() {
                    @Override
                    public void getData(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            // A status other than "1", an unparsable reply or a missing status key
                            // leaves the rows at "0", so the next run sends them again.
                            if(json.getString("status").equals("1")){
                                // Each row is marked in t_feed by its time and the user id, the
                                // same pair used to read it above.
                                for(Feed feed:feeds) SyravanSQLiteDao.getInstance(CloudService.this).updateStatus("t_feed",feed.getTime(),user.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Same flow as uploadFeed, for disinfection rows, which are marked in t_disinfection by their
     * start time.
     */
    Runnable uploadDisinfection = new Runnable() {
        @Override
        public void run() {
            // As for feeds, only the rows read here are marked below.
            final long currentTime = AppContext.getDateLong_end(System.currentTimeMillis());
            final List<Disinfection> disinfections = SyravanSQLiteDao.getInstance(CloudService.this).getDisinfections(0,currentTime,user.getId(),"0");

            JSONArray js = new JSONArray();
            try {
                for(Disinfection disinfection:disinfections) {
                    JSONObject Data = new JSONObject();
                    Data.put("StartTime",AppContext.getDateStr( AppContext.DATE_FORMAT,disinfection.getStart_time()));
                    // DurationTime carries the end time formatted with DATE_FORMAT, in the same
                    // way as StartTime.
                    Data.put("DurationTime",AppContext.getDateStr( AppContext.DATE_FORMAT,disinfection.getEnd_time()));
                    js.put(Data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(js.length()!=0){
                CloudDao.getInstance(CloudService.this).uploadDisinfectionInfo(js.toString(), new CloudDao.DataCallback() {
                    @Override
                    public void getData(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            if(json.getString("status").equals("1")){
                                for(Disinfection disinfection:disinfections) SyravanSQLiteDao.getInstance(CloudService.this).updateStatus("t_disinfection",disinfection.getStart_time(),user.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    /**
     * Same flow again, for error-posture rows, which are marked in t_angle by their time.
     */
    Runnable uploadErrorPos = new Runnable() {
        @Override
        public void run() {
            final long currentTime = AppContext.getDateLong_end(System.currentTimeMillis());
            final List<FeedPosture> feedPostures = SyravanSQLiteDao.getInstance(CloudService.this).getErrorPos(0,currentTime,user.getId(),"0");

            JSONArray js = new JSONArray();
            try {
                for(FeedPosture feedPosture:feedPostures) {
                    JSONObject Data = new JSONObject();
                    Data.put("Time",AppContext.getDateStr( AppContext.DATE_FORMAT,feedPosture.getTime()));
                    js.put(Data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(js.length()!=0){
                CloudDao.getInstance(CloudService.this).uploadErrorposeInfo(js.toString(), new CloudDao.DataCallback() {
                    @Override
                    public void getData(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            if(json.getString("status").equals("1")){
                                for(FeedPosture feedPosture:feedPostures) SyravanSQLiteDao.getInstance(CloudService.this).updateStatus("t_angle",feedPosture.getTime(),user.getId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };
    /**
     * Current user, read in onCreate. Every upload filters and marks rows by its id.
     */
    User user;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending uploads are removed so that no queued one runs after the service is gone.
        // Location is stopped as well, although a good fix may already have stopped it.
        jobHandler.removeCallbacks(uploadFeed);
        jobHandler.removeCallbacks(uploadDisinfection);
        jobHandler.removeCallbacks(uploadErrorPos);
        mlocationClient.stopLocation();
        //注销网络监听
        if(connectionReceiver!=null){
            unregisterReceiver(connectionReceiver);
        }
    }

    /**
     * Treats the device as offline only when neither the mobile nor the Wi-Fi network reports
     * connected. A missing NetworkInfo counts as not connected.
     */
    BroadcastReceiver connectionReceiver =new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) CloudService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                // unconnect network
                Log.d("lx","no net");
                // Clearing start lets the next connected broadcast schedule a fresh round of all
                // three uploads.
                start=false;
                jobHandler.removeCallbacks(uploadFeed);
                jobHandler.removeCallbacks(uploadDisinfection);
                jobHandler.removeCallbacks(uploadErrorPos);
            }else{
                // connect network
                Log.d("lx","net isConnected");
                // start keeps repeated connected broadcasts from stacking extra rounds. It is set
                // only here and in the onCreate thread.
                if(!start){
                    start=true;
                    jobHandler.postDelayed(uploadFeed,1000);
                    jobHandler.postDelayed(uploadDisinfection,2000);
                    jobHandler.postDelayed(uploadErrorPos,3000);
                }

            }
        }
    };
    /**
     * Shared by the onCreate thread and the receiver. It is true once a round has been scheduled,
     * until the network is lost.
     */
    boolean start=false;

}
