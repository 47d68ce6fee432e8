/*
 * Base activity that, after the framework's onCreate, keeps the application object and the current
 * user it holds for subclasses to read.
 */
package com.syravan.feeder.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syravan.feeder.MyApplication;
import com.syravan.feeder.model.User;

public class BaseActivity extends AppCompatActivity {

    protected MyApplication pintoApp;
    protected User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pintoApp = (MyApplication) getApplication();
        user = pintoApp.getCurrentUser();// 获取当前用户信息
    }
}
