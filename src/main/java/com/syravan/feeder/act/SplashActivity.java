/*
 * Startup screen that shows the splash layout and, after two seconds, routes the user. If no login
 * user id is stored, it opens LoginActivity. Otherwise it calls AppContext.login and opens
 * MainActivity. Either way the splash finishes, so it is not left on the back stack. The back key
 * is consumed while the splash is showing.
 */
package com.syravan.feeder.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.act.user.LoginActivity;

public class SplashActivity extends Activity {

    String s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // substring(3, 6) takes the characters at indexes 3 to 5. It throws if a non-empty SN is
        // shorter than six characters.
        String sn = AppContext.getSharedPreferencesStringKey(this, "SN");
        if (!sn.equals("")){
            s = sn.substring(3, 6);
        }
        // An empty string means no user is logged in. The value is final so the delayed Runnable
        // can read it.
        final String userId = AppContext.getLoginUserId(this);
        // Routing waits 2000 ms on the main thread's Handler, and the splash layout stays visible
        // until then.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (userId.equals("")) {
                        Intent intent = new Intent(SplashActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    } else {
                        AppContext.login(SplashActivity.this);
                        Intent intent_main = new Intent(SplashActivity.this,
                                MainActivity.class);
                        startActivity(intent_main);
                    }
                    // Removes the splash from the back stack, so pressing back in the next screen
                    // does not return here.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the user cannot leave during the delay. Other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
