/*
 * Builds the login form, fills in the saved USER_NAME and USER_PWD from Store, and routes four
 * taps through onClick. A login tap trims both fields and stops with a toast if either is empty.
 * For a phone login it prefixes the country code, then shows loadingDialog and calls the login
 * hook. The register and forgot-password taps call their own hooks. All three hooks are empty
 * here, so a subclass must override login and close loadingDialog itself.
 */
package cn.galridor.common.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.view.BaseDialog;
import cn.galridor.common.view.CommonDialog;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BaseActivity;
import com.syravan.feeder.utils.Store;

/**
 * The library's login page on this app's activity_login: the name and password remembered from
 * the last login, phone ("0", with the country code of the last login, +86 at first) or account
 * ("1") login, and the hooks a subclass fills in. Login shows loadingDialog, which the subclass
 * closes.
 */
public class BaseLoginActivity extends BaseActivity implements View.OnClickListener {
	public View rootLayout;
	public EditText userNameEdit;
	public EditText userPwdEdit;
	public String tipMessage;
	public BaseDialog loadingDialog;
	/**
	 * Starts as phone login, which matches the region row the layout shows at first.
	 */
	private String loginType = "0";
	private TextView typeText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		rootLayout = findViewById(R.id.bg);
		userNameEdit = findViewById(R.id.login_name_et);
		userPwdEdit = findViewById(R.id.login_pwd_et);
		typeText = findViewById(R.id.login2_tv);
		typeText.setOnClickListener(this);
		findViewById(R.id.login_tv).setOnClickListener(this);
		findViewById(R.id.regist_tv).setOnClickListener(this);
		findViewById(R.id.forget_pwd_tv).setOnClickListener(this);
		userNameEdit.setText(Store.getInstance(this).getString("USER_NAME", ""));
		userPwdEdit.setText(Store.getInstance(this).getString("USER_PWD", ""));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_tv) {
			String name = userNameEdit.getText().toString().trim();
			String pwd = userPwdEdit.getText().toString().trim();
			// Fields are trimmed first, so input made only of spaces counts as empty and no dialog
			// is shown.
			if (name.equals("") || pwd.equals("")) {
				Toast.makeText(this, R.string.input_name_pwd, Toast.LENGTH_SHORT).show();
				return;
			}
			if (loginType.equals("0")) {
				String country = AppContext.getSharedPreferencesStringKey(this, "CURRENT_COUNTRY_ID");
				// The code is glued straight onto the number: with no saved CURRENT_COUNTRY_ID, a
				// name of 5551234 becomes +865551234. Account logins keep the name as typed.
				name = (country.equals("") ? "+86" : country) + name;
			}
			// A new dialog is made on each tap, so loadingDialog always points to the latest one;
			// the login hook is called right after it appears.
			loadingDialog = new CommonDialog();
			loadingDialog.showWaiting(this, getString(R.string.watting));
			login(loginType, name, pwd);
		} else if (id == R.id.login2_tv) {
			// phone is true when switching from account to phone. In that case the type becomes
			// "0", the region views show and the hint asks for a phone number; the other way
			// round, they hide and the hint asks for an account name.
			boolean phone = loginType.equals("1");
			loginType = phone ? "0" : "1";
			typeText.setText(phone ? R.string.common_login : R.string.phone_login);
			findViewById(R.id.region_layout).setVisibility(phone ? View.VISIBLE : View.GONE);
			findViewById(R.id.region_v).setVisibility(phone ? View.VISIBLE : View.GONE);
			userNameEdit.setHint(phone ? R.string.phone : R.string.account_name);
		} else if (id == R.id.regist_tv) {
			toRegister();
		} else if (id == R.id.forget_pwd_tv) {
			toForgetPwd();
		}
	}

	/** loginType "0" phone, "1" account; userName carries the country code for a phone. */
	public void login(String loginType, String userName, String userPwd) {
	}

	/**
	 * Called by the regist_tv tap; empty until a subclass fills it in.
	 */
	public void toRegister() {
	}

	/**
	 * Called by the forget_pwd_tv tap; empty until a subclass fills it in.
	 */
	public void toForgetPwd() {
	}
}
