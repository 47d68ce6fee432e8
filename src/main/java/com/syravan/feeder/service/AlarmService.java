/*
 * Schedules feed reminders with the system AlarmManager; each reminder is delivered as a broadcast
 * to AlarmReceiver. Alarm ids join a type digit ("1" for day-feed slots, "2" for night feed, "3"
 * for feed items), the item id and, for slot or weekday alarms, an index. The id is also the
 * PendingIntent request code, so setting the same id again replaces that alarm, and cancelling
 * must rebuild the same id. onStartCommand either re-arms one alarm from the extras AlarmReceiver
 * sends or arms every feed item's daily alarm. Every alarm that is set can also lower the stored
 * NEXT_FEED_TIME.
 */
package com.syravan.feeder.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.DayFeedItem;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.model.NightFeedItem;
import com.syravan.feeder.model.User;

import java.util.Calendar;
import java.util.List;

public class AlarmService extends Service {

    protected MyApplication pintoApp;
    /**
     * The current user is read once in onCreate; startAllAlarm and cancelDayFeedItemAlarmClock use
     * its id for their database queries.
     */
    private User user;

    /**
     * 86,400,000 milliseconds. It is declared as a long so that multiples of it, such as 7 days,
     * are computed without int overflow.
     */
    public static final long ONE_DAY = (long)24*60*60*1000;

    public static final String DayFeed = "1";
    public static final String NightFeed = "2";
    public static final String OrderFeed = "3";

    private MyBinder mBinder;
    private Notification notification;

    /**
     * Lets a bound client get this service and call its public set and cancel methods directly.
     */
    public class MyBinder extends Binder {
        public AlarmService getService() {
            return AlarmService.this;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.logInfo("AlarmService onCreate");
        mBinder = new MyBinder();
        notification = new Notification.Builder(this)
                .setWhen(System.currentTimeMillis())
                .build();
        // Notification id 1 keeps the service in the foreground for as long as it runs.
        startForeground(1,notification);

        pintoApp = (MyApplication) getApplication();
        user = pintoApp.getCurrentUser();
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        AppContext.logInfo("AlarmService onStartCommand");
        // A name extra marks a re-arm request from AlarmReceiver. A null intent or an intent
        // without a name, such as after boot, re-arms all feed items.
        if(intent != null && intent.getStringExtra("name") != null)
        {
            AppContext.logInfo("AlarmService onStartCommand update");
            String name = intent.getStringExtra("name");
            int id = intent.getIntExtra("id", 0);
            int repeat = intent.getIntExtra("repeat", 0);
            long time = intent.getLongExtra("time", 0L);

            setAlarmClock(name,time,repeat,id);
        }
        else
        {
            startAllAlarm();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        AppContext.logInfo("AlarmService onDestroy");
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void startAllAlarm()
    {
        // Only the daily variant is used here, so weekday-based alarms from setFeedItemAlarmClock
        // are not restored by this path.
        List<FeedItem> list = SyravanSQLiteDao.getInstance(this).getFeedItems(user.getId());
        for (FeedItem item : list) {
            setFeedItemDailyAlarmClock(item);
        }
    }

    //if 1: Alarm(to feed), else:Not
    public void setDayFeedItemAlarmClock(DayFeedItem item)
    {
        // Only items with used equal to 1 get alarms; any other value skips the item.
        if(item.getUsed() == 1) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            String start_time = item.getStart_time();
            String end_time = item.getEnd_time();
            int interval = item.getInterval();

            String[] s_times = start_time.split(":");
            int s_hour = Integer.parseInt(s_times[0]);
            int s_min = Integer.parseInt(s_times[1]);

            String[] e_times = end_time.split(":");
            int e_hour = Integer.parseInt(e_times[0]);
            int e_min = Integer.parseInt(e_times[1]);

            long sTime = AppContext.getDateLong(year, month, day, s_hour, s_min, 0);
            long eTime = AppContext.getDateLong(year, month, day, e_hour, e_min, 0);

            // Slots run from start to end every interval hours, inclusive. Example: 08:00 to 20:00
            // every 3 hours gives 12h/3h + 1 = 5 slots, at 8, 11, 14, 17 and 20.
            int size = (int) ((eTime - sTime) / (interval * 60 * 60 * 1000)) + 1;
            long[] setTime = new long[size];

            for (int i = 0; i < size; i++)
            {
                setTime[i] = sTime + i * interval * 60 * 60 * 1000;
                // A slot that has already passed today is moved to the same time tomorrow, so no
                // alarm is set in the past.
                if (setTime[i] < System.currentTimeMillis()) {
                    setTime[i] += ONE_DAY;
                }
                // Example: item id 2 and slot 3 form "123", which is id 123.
                int id = Integer.parseInt("1" + item.getId() + i);
                setAlarmClock("day feed", setTime[i], 1, id);
            }
        }
    }

    /**
     * The slot ids are rebuilt from the item now stored in the database, so this must run before
     * its start, end or interval change, or the count and ids will not match the alarms that were
     * set.
     */
    public void cancelDayFeedItemAlarmClock()
    {
        DayFeedItem item = SyravanSQLiteDao.getInstance(this).getDayFeedItem(user.getId());
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        String start_time = item.getStart_time();
        String end_time = item.getEnd_time();
        int interval = item.getInterval();

        String[] s_times = start_time.split(":");
        int s_hour = Integer.parseInt(s_times[0]);
        int s_min = Integer.parseInt(s_times[1]);

        String[] e_times = end_time.split(":");
        int e_hour = Integer.parseInt(e_times[0]);
        int e_min = Integer.parseInt(e_times[1]);

        long sTime = AppContext.getDateLong(year, month, day, s_hour, s_min, 0);
        long eTime = AppContext.getDateLong(year, month, day, e_hour, e_min, 0);

        int size = (int)((eTime - sTime) /(interval * 60 * 60 * 1000)) +1;
        long[] setTime = new long[size];

        for(int i=0;i<size;i++){
            setTime[i] = sTime + i *interval * 60 * 60 * 1000;
            int id = Integer.parseInt("1" + item.getId() + i);
            cancelAlarmClock(id);
        }
    }

    public void play()
    {

    }

    public void stopPlay()
    {

    }

    public void setNightFeedItemAlarmClock(NightFeedItem item)
    {
        if(item.getUsed() == 1)
        {
            Calendar c = Calendar.getInstance();
            String times[] =  item.getAlarm_time().split(":");
            int hour = Integer.parseInt(times[0]);
            int min = Integer.parseInt(times[1]);
            // The id is "2" plus the item id, and cancelNightFeedItemAlarmClock rebuilds the same
            // value.
            int id = Integer.parseInt("2" + item.getId());
            long setTime = AppContext.getDateLong(c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, min,0);
            // A time earlier today is pushed to tomorrow. A repeat of 1 makes the next occurrence
            // daily.
            if(setTime<System.currentTimeMillis()){
                setAlarmClock("night feed",setTime+ONE_DAY,1,id);
            }
            else{
                setAlarmClock("night feed",setTime,1,id);
            }
        }
    }

    public void setFeedItemDailyAlarmClock(FeedItem item)
    {
        if(item.getUsed() == 1)
        {
            Calendar c = Calendar.getInstance();
            String times[] = item.getAlarm_time().split(":");
            int hour = Integer.parseInt(times[0]);
            int min = Integer.parseInt(times[1]);
            // Same scheme with prefix "3" and no weekday digit; cancelFeedItemDailyAlarmClock uses the
            // same id.
            int id = Integer.parseInt("3" + item.getId());
            long setTime = AppContext.getDateLong(c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, min,0);
            // Same rule as the night feed: a time already past today goes to tomorrow, with a
            // daily repeat.
            if(setTime<System.currentTimeMillis()){
                setAlarmClock(item.getTitle(),setTime+ONE_DAY,1,id);
            }
            else{
                setAlarmClock(item.getTitle(),setTime,1,id);
            }
        }
    }

    public void setFeedItemAlarmClock(FeedItem item)
    {
        if(item.getUsed() == 1) {
            Calendar c = Calendar.getInstance();
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            // Turns Calendar's DAY_OF_WEEK (Sunday 1, Monday 2, and so on) into Monday 0 through
            // Sunday 6, the order of alarm_days. Example: Wednesday (4) gives 2.
            int ww = (weekday - 2 + 7) % 7;

            String days= item.getAlarm_days();
            for (int j=0;j<7;j++)
            {
                // alarm_days must have at least 7 characters; index j is a weekday starting from
                // Monday, and "1" marks an alarm day.
                String s = days.substring(j, j+1);
                if(s.equals("1")){
                    // t is the number of days from today to weekday j. Example: today Wednesday
                    // (ww 2) and j 0 (Monday) give t -2, which becomes +5 days below.
                    int t = j - ww;
                    String[] times = item.getAlarm_time().split(":");
                    int hour = Integer.parseInt(times[0]);
                    int min = Integer.parseInt(times[1]);
                    //id like 321,means item id=2,alarm day=1
                    int id = Integer.parseInt("3" + item.getId() + j);

                    long setTime = AppContext.getDateLong(c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, min,0);
                    if(t < 0){
                        setAlarmClock(item.getTitle(),setTime+(t+7)*ONE_DAY, 7,id);
                    }
                    else if(t > 0){
                        setAlarmClock(item.getTitle(),setTime+t*ONE_DAY, 7,id);
                    }
                    else{
                        // The alarm falls on today's weekday. If the time has passed it goes one
                        // week ahead; otherwise it fires today. A repeat of 7 makes it weekly.
                        if(setTime<System.currentTimeMillis()){
                            setAlarmClock(item.getTitle(),setTime+7*ONE_DAY,7,id);
                        }
                        else{
                            setAlarmClock(item.getTitle(),setTime,7,id);
                        }
                    }
                }
            }
        }
    }

    public void cancelNightFeedItemAlarmClock(NightFeedItem item)
    {
        int id = Integer.parseInt("2" + item.getId());
        cancelAlarmClock(id);
    }

    public void cancelFeedItemDailyAlarmClock(FeedItem item)
    {
        int id = Integer.parseInt("3" + item.getId());
        cancelAlarmClock(id);
    }

    public void cancelFeedItemAlarmClock(FeedItem item)
    {
        AppContext.logInfo("cancelAlarmClock:"+item.getTitle());
        String days = item.getAlarm_days();
        for(int j=0;j<7;j++)
        {
            // Only days currently marked "1" are cancelled, so this must run before alarm_days is
            // changed, or some old weekday alarms stay set.
            String s = days.substring(j, j + 1);
            if (s.equals("1"))
            {
                int id = Integer.parseInt("3" + item.getId() + j);
                cancelAlarmClock(id);
            }
        }
    }

    private void setAlarmClock(String name,long time,int repeatDay,int id)
    {
        // NEXT_FEED_TIME holds the earliest alarm time set so far, and 0 means unset. This method
        // only lowers it and never raises it.
        long t = AppContext.getSharedPreferencesLongKey(this, "NEXT_FEED_TIME");
        if (t == 0 || time < t) {
            AppContext.putSharedPreferencesLongKey(this, "NEXT_FEED_TIME", time);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        //取得系统AlarmManager服务对应的管理者
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        //创建一个Intent,用于在某个时间进行执行
        Intent intent = new Intent(this,AlarmReceiver.class);
        intent.putExtra("id",id);
        intent.putExtra("time",time);
        intent.putExtra("repeat",repeatDay);
        intent.putExtra("name", name);
        //创建一个延迟的Intent对象
        PendingIntent sender = PendingIntent
                .getBroadcast(this, id,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //进行系统AlarmManage的设置
        AppContext.logInfo("setAlarmClock:" + name + AppContext.getDateStr(AppContext.DATE_FORMAT, time) + ",id:" + id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // KitKat and later use a one-shot alarm within a one-minute window; the repeat is
            // rebuilt by AlarmReceiver, which asks this service to set the next occurrence.
            am.setWindow(AlarmManager.RTC_WAKEUP, time, 1000 * 60, sender);
        }
        else
        {
            // Before KitKat the system repeats every repeatDay days. A time in the past is skipped
            // entirely, as it is for one-shot alarms.
            if (repeatDay > 0) {
                if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
                    AppContext.logInfo(name+",time:"+ AppContext.getDateStr(AppContext.DATE_FORMAT_INT, time)+",id:" + id + ",repeatDay:" + repeatDay);
                    am.setRepeating(AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis(), repeatDay * ONE_DAY,
                            sender);
                }
            } else {
                if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
                    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                }
            }
        }
    }

    private void cancelAlarmClock(int id)
    {
        AppContext.logInfo("cancelAlarmClock id:"+id);
        try{
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(this,AlarmReceiver.class);
            // PendingIntent matching ignores extras, so a bare intent to AlarmReceiver with the
            // same request code finds the alarm that setAlarmClock created.
            PendingIntent pi = PendingIntent.getBroadcast(this, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pi);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
