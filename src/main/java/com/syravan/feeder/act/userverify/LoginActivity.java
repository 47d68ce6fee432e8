/*
 * Runs the app's login screen on top of a shared base login activity. login() hands the
 * credentials to UserManager, and its callback either stores the returned user or shows a failure
 * tip. On success the user is written to the database, user-id storage, application state and
 * preferences. A background data sync then starts, and navigateAfterLogin() routes to profile
 * completion or the main screen depending on the stored year. The loading dialog is dismissed
 * after either outcome.
 */
package com.syravan.feeder.act.userverify;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.CommonUtil;
import cn.galridor.common.db.DbManager;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.user.ui.BaseLoginActivity;
import cn.galridor.common.util.SpUtil;
import cn.galridor.common.util.StatusBarUtil;

import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.act.user.ForgetPwdActivity;
import com.syravan.feeder.act.user.RegistActivity;
import com.syravan.feeder.model.User;

public class LoginActivity extends BaseLoginActivity {

    /**
     * Set inside the login callback before navigateAfterLogin() reads it, so navigation must stay
     * after this assignment.
     */
    User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), true);
        rootLayout.setBackgroundResource(R.drawable.feeder_login_bg);
    }

    @Override
    public void login(final String loginType, String userName, String userPwd) {
        UserManager.getInstance().login(loginType, userName, userPwd, new UserManager.Callback() {
            @Override
            public void onResult(String code, Object result) {
                if (code.equals("1")) {
                    LoginActivity.this.user = (User) result;
                    DbManager.getInstance(LoginActivity.this).saveUser(LoginActivity.this.user);
                    CommonUtil.saveUserId(LoginActivity.this, LoginActivity.this.user.getId());
                    // Read back from the database, so the application holds the stored copy rather
                    // than the object the server callback returned.
                    User storedUser = DbManager.getInstance(LoginActivity.this).getUser(LoginActivity.this.user.getId());
                    BaseApplication.getInstance().setUser(storedUser);
                    PrefUtils.saveUser(LoginActivity.this, LoginActivity.this.user);
                    SpUtil.getInstance(LoginActivity.this).put("LOGIN_TYPE", loginType);
                    // Username and password saved here come from the input fields, trimmed, rather
                    // than from the method parameters.
                    SpUtil.getInstance(LoginActivity.this).put("USER_NAME", userNameEdit.getText().toString().trim());
                    SpUtil.getInstance(LoginActivity.this).put("USER_PWD", userPwdEdit.getText().toString().trim());
                    // Started without waiting: the callback ignores its result and navigation
                    // proceeds at once.
                    UserManager.getInstance().syncUserData(LoginActivity.this, new UserManager.Callback() {
                        @Override
                        public void onResult(String s, Object o) {
                        }
                    });
                    navigateAfterLogin();
                } else {
                    // An empty code shows the generic login failure; any other code except "1"
                    // shows the account error.
                    tipMessage = code.equals("") ? getResources().getString(R.string
                            .login_fail) : getResources().getString(R.string
                            .account_error);
                    CommonUtil.showTip(LoginActivity.this, R.drawable.fail, tipMessage);
                }
                // Reached on both branches, so the dialog closes whether login succeeded or not.
                loadingDialog.dismiss();
            }
        });
    }

    private void navigateAfterLogin() {
        Intent intent;
        // A year that is null, empty or the literal text "null" in any letter case counts as
        // missing and sends the user to fill in the profile.
        if (user.getYear() == null || user.getYear().equals("") || user.getYear()
                .equalsIgnoreCase("null")) {
            intent = new Intent(this, UserInfoActivity.class);
        } else {
            // Preferences are initialised only on the path to the main screen; UserInfoActivity
            // does the same after saving.
            PrefUtils.init(this);
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing removes the login screen, so Back from the next screen does not return here.
        finish();
    }

    @Override
    public void toRegister() {
        startActivity(new Intent(this, RegistActivity.class));
    }

    @Override
    public void toForgetPwd() {
        startActivity(new Intent(this, ForgetPwdActivity.class));
    }
}
