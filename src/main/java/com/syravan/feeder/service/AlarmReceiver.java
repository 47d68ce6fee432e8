/*
 * Handles the boot broadcast and the alarm broadcasts that AlarmService schedules. After boot it
 * starts AlarmService; with no name extra, that service re-arms every feed item's daily alarm. On
 * KitKat and later, where AlarmService sets one-shot alarms, each alarm posts a notification,
 * sends an "Alarm_Start" update and asks AlarmService to schedule the next occurrence from the id,
 * time, repeat and name extras. Older versions only notify, because AlarmService set repeating
 * alarms there.
 */
package com.syravan.feeder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.act.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            // This intent has no name extra, so AlarmService goes down its re-arm-everything path.
            context.startService(new Intent(context, AlarmService.class));
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            AppContext.logInfo("onReceive Alarm_Start1");
            String name = intent.getStringExtra("name");
            showNotify(context, name);
            AppContext.broadcastUpdate(context,"Alarm_Start",name);
            int id = intent.getIntExtra("id", 0);
            int repeat = intent.getIntExtra("repeat", 0);
            long time = intent.getLongExtra("time", 0);
            // ONE_DAY is a long, so the product is computed in long. Example: repeat 1 moves the
            // time one day ahead, and repeat 7 moves it one week ahead.
            time += repeat * AlarmService.ONE_DAY;

            // The same id is passed back, and AlarmService uses it as the request code, so the new
            // alarm replaces the slot of the one that just fired.
            Intent rearmIntent = new Intent(context, AlarmService.class);
            rearmIntent.putExtra("id",id);
            rearmIntent.putExtra("time",time);
            rearmIntent.putExtra("repeat",repeat);
            rearmIntent.putExtra("name",name);
            context.startService(rearmIntent);
        }
        else if(intent.getStringExtra("name") != null){
            String name = intent.getStringExtra("name");
            AppContext.logInfo("onReceive Alarm_Start2");
            showNotify(context, name);
            AppContext.broadcastUpdate(context,"Alarm_Start", intent.getStringExtra("name"));
        }
    }
    public void showNotify(final Context context, String content)
    {
        Intent msgIntent = new Intent(context, MainActivity.class);
        msgIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, msgIntent, 0);

        Notification notification = new Notification.Builder(context)
                .setAutoCancel(true)
                .setContentTitle("Tips")
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setVibrate(new long[]{100, 100, 100, 100})
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis()).build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed notification id 10000 makes each new reminder replace the previous one instead
        // of stacking.
        manager.notify(10000, notification);
    }
}
