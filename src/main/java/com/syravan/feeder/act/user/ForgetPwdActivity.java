/*
 * Password-reset screen. The user picks a country dialing code, requests a verification code for
 * the phone number, and then submits a new password with that code. The chosen code is kept in
 * country_id and is put in front of the trimmed phone number for both cloud calls. Each cloud
 * reply is parsed as JSON, and a "status" of "1" means success. When the reset succeeds,
 * confirming the dialog opens the login screen and closes this one.
 */
package com.syravan.feeder.act.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galridor.country.CountryPageActivity;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BaseActivity;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.view.DialogUtils;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
    public EditText login_name_et,code_et,pwd_et,confirm_pwd_et;
    private TextView send_code_tv,next_tv,country_tv;
    private Dialog dialog;
    /**
     * Text for the last reset result; it is filled from the server's "msg" and then always
     * replaced with a local string before being shown.
     */
    private String msg="";
    /**
     * Dialing prefix with its "+" sign, put directly in front of the phone number, e.g. "+86"
     * followed by the typed digits, with no separator.
     */
    private String country_id="+86";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		setTitle(R.string.forget_pwd);
		init();
	}
    
    public void init(){
    	login_name_et=findViewById(R.id.login_name_et);//username
    	code_et=findViewById(R.id.code_et);//Enter authentication code
    	pwd_et=findViewById(R.id.pwd_et);//Enter a new password
    	confirm_pwd_et=findViewById(R.id.confirm_pwd_et);//Enter a new password again
    	send_code_tv=findViewById(R.id.send_code_tv);//send code
    	next_tv=findViewById(R.id.next_tv);//confirm
    	country_tv=findViewById(R.id.country_tv);//Select country
    	country_tv.setOnClickListener(this);
    	send_code_tv.setOnClickListener(this);
		next_tv.setOnClickListener(this);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The country picker is started with request code 0 and reports a selection with result
		// code 1, as an array holding the country name at index 0 and the dialing code without "+"
		// at index 1.
		if(requestCode==0&&resultCode==1){
			String[] country=data.getStringArrayExtra("country");
			country_id="+"+country[1];
			country_tv.setText(country[0]+"  +"+country[1]);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_code_tv://Send the authentication code
			String mobile = login_name_et.getText().toString().trim();
			if (mobile.equals("")) {
				Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
			}else{
				// A non-empty number is sent with the country prefix; a reply that cannot be
				// parsed is shown the same way as a reported failure.
				CloudDao.getInstance(this).sendCode(country_id+mobile, new CloudDao.DataCallback() {
					
					@Override
					public void getData(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("status").equals("1")) {
								Toast.makeText(ForgetPwdActivity.this,R.string.code_success, Toast.LENGTH_SHORT).show();
							} else {
								new DialogUtils().showPrompt(ForgetPwdActivity.this, R.mipmap.fail,getString(R.string.code_fail));
							}
						} catch (Exception e) {
							e.printStackTrace();
							new DialogUtils().showPrompt(ForgetPwdActivity.this, R.mipmap.fail,getString(R.string.code_fail));
						}
					}
				});
			}
			break;
		case R.id.next_tv:
			resetPassword();
			break;
		case R.id.country_tv:
			startActivityForResult(new Intent(this,CountryPageActivity.class), 0);
			break;

		default:
			break;
		}
	}
	public void resetPassword() {
		String mobile = login_name_et.getText().toString().trim();
		String pwd= pwd_et.getText().toString().trim();
		String confirm_pwd = confirm_pwd_et.getText().toString().trim();
		String code=code_et.getText().toString().trim();
		// Checks run in order and stop at the first failure: phone, code, password length, then
		// whether the two entries match.
		if (mobile.equals("")) {
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
		} else if (code.equals("")) {
			Toast.makeText(this, R.string.input_code, Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			Toast.makeText(getApplicationContext(), R.string.input_pwds,Toast.LENGTH_SHORT).show();
		} else if (!confirm_pwd.equals(pwd)) {
			Toast.makeText(this, R.string.pwd_not_equal, Toast.LENGTH_SHORT).show();
		} else {
			// An indeterminate progress dialog that the user can cancel; every outcome of the
			// reply dismisses it.
			dialog = ProgressDialog.show(this,"",getResources().getString(R.string.watting),true,true);
			// The confirmation entry is sent as the new password; the checks above have made it
			// equal to pwd.
			CloudDao.getInstance(this).modifyPassword(country_id+mobile, confirm_pwd,code,new CloudDao.DataCallback() {
				@Override
				public void getData(String result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						String status = jsonObj.getString("status");
						 // getString throws if "msg" is missing, so a reply without it goes to the
						 // catch and is shown as a failure, even when status is "1".
						 msg = jsonObj.getString("msg");
						if (status.equals("1")) {//Modify the success
							dialog.dismiss();
							msg = getResources().getString(R.string.pwd_success);
							DialogUtils du=new DialogUtils();									
							du.showEnsure(ForgetPwdActivity.this, R.mipmap.success, msg).show();
							// The login screen opens only when the user confirms the success
							// dialog, and this screen is then closed.
							du.setDialogSureLinstener(new DialogUtils.onDialogSureLinstener() {
								
								@Override
								public void onSureClickListener(View v) {
									startActivity(new Intent(ForgetPwdActivity.this,LoginActivity.class));
									finish();
								}
							});
						}else{
							dialog.dismiss();
							dialog.dismiss();
							// Codes -6 and -7 share one message, and any status not listed falls
							// back to pwd_fail.
							if (status.equals("-4")) msg = getResources().getString(R.string.code_not);
							else if(status.equals("-5")) msg = getResources().getString(R.string.code_past);
							else if(status.equals("-6")) msg = getResources().getString(R.string.code_not_correct);
							else if(status.equals("-7")) msg = getResources().getString(R.string.code_not_correct);
							else if(status.equals("-1")) msg = getResources().getString(R.string.no_existed);
							else if(status.equals("-2")) msg = getResources().getString(R.string.no_verified);
							else msg = getResources().getString(R.string.pwd_fail);
							new DialogUtils().showPrompt(ForgetPwdActivity.this, R.mipmap.fail,msg);
						}
					} catch (Exception e) {
						// Reached when the reply is not JSON or lacks "status" or "msg"; it shows
						// the generic reset failure.
						dialog.dismiss();
						msg = getResources().getString(R.string.pwd_fail);
						new DialogUtils().showPrompt(ForgetPwdActivity.this, R.mipmap.fail,msg);
					}
				}
			});
		}
	}
}
