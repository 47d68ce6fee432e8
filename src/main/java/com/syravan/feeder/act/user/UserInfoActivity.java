/*
 * Collects a baby's name, sex and birth date for the current user and uploads them to the cloud.
 * The edits are made on tempUser, a clone of the inherited user. tempUser replaces user only when
 * CloudDao reports status "1". On that success, the activity stores tempUser as the current user,
 * saves it locally, starts CloudService, opens MainActivity and finishes. The birth date stays
 * 2016-1-1 unless the date dialog's OK button is pressed.
 */
package com.syravan.feeder.act.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syravan.feeder.R;
import com.syravan.feeder.act.MainActivity;
import com.syravan.feeder.base.BaseActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.User;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.service.CloudService;
import com.syravan.feeder.utils.ScreenUtils;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

	public EditText baby_name_et;
	private TextView birth_et;
	private TextView next_tv;
	private RadioButton radioButton1,radioButton2;
	private User tempUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		setTitle(R.string.user_info);
		// user is set in BaseActivity.onCreate, so the super call above must run first. Otherwise
		// clone() is called on null.
		tempUser =(User) user.clone();
		// Default birth date, used if the dialog is never confirmed. The month is 1-based,
		// matching what the dialog writes with getMonth()+1.
		tempUser.setYear("2016");
		tempUser.setMonth("1");
		tempUser.setDay("1");
		init();
	}
	
	/**   
	 * 初始化控件
	 */
	public void init(){
		baby_name_et = findViewById(R.id.baby_name_et);
		birth_et = findViewById(R.id.birth_et);
		birth_et.setOnClickListener(this);
		radioButton1 = findViewById(R.id.radioButton1);
		radioButton2 = findViewById(R.id.radioButton2);
		next_tv = findViewById(R.id.next_tv);
		next_tv.setOnClickListener(this);

	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.birth_et:
			showTimeDialog();
			break;
		case R.id.next_tv:
			String baby_name = baby_name_et.getText().toString().trim();
			// Sex is "1" only when radioButton2 is checked; in every other case it is "0".
			// radioButton1's state is never read.
			String sex = "0";
			if(radioButton2.isChecked()){
				sex = "1";
			}
			// The name was trimmed, so a name of only spaces counts as empty. In that case nothing
			// is uploaded and the activity stays open.
			if(baby_name.equals("")){
				Toast.makeText(this, R.string.input_baby_name, Toast.LENGTH_SHORT).show();
				return;
			}
			tempUser.setNickName(baby_name);
			tempUser.setSex(sex);
			CloudDao.getInstance(this).uploadUserInfo(tempUser, new CloudDao.DataCallback() {

				@Override
				public void getData(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws if "status" is absent. The catch below then shows the
						// same failure toast as a non-"1" status.
						if(jsonObject.getString("status").equals("1"))
						{
							// The order is: field, then application, then local database. That way
							// MainActivity's BaseActivity.onCreate reads the new user from
							// pintoApp.
							user = tempUser;
							pintoApp.setCurrentUser(user);
							SyravanSQLiteDao.getInstance(UserInfoActivity.this).saveUser(user);
							//启动云端操作服务
							startService(new Intent(UserInfoActivity.this, CloudService.class));
							//进入首页
							startActivity(new Intent(UserInfoActivity.this, MainActivity.class));
							// Finishing removes this screen, so going back from MainActivity does
							// not return to it.
							finish();
						}
						else {
							Toast.makeText(UserInfoActivity.this, R.string.upload_info_fail, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(UserInfoActivity.this, R.string.upload_info_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			break;
		}
	}
	/**
	 * 显示时间选择器
	 */
	private void showTimeDialog() {
		// 加载视图
		View view = getLayoutInflater().inflate(R.layout.select_time, null);
		final Dialog dialog = new Dialog(this,R.style.transparentFrameWindowStyle);
		dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.popup_window_animstyle);
		//设置窗口布局属性
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		// The window's y offset is set to the full screen height, and its width spans the screen.
		params.y = ScreenUtils.getScreenHeight(this);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		final DatePicker datePicker = view.findViewById(R.id.datePicker);
		TextView ok_tv = view.findViewById(R.id.ok_tv);
		
		ok_tv.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// DatePicker.getMonth is 0-based. For example, picking 5 March 2016 gives 2, which
				// is stored as "3" and shown as "2016-3-5". Numbers are not zero-padded.
				tempUser.setYear(datePicker.getYear()+"");
				tempUser.setMonth((datePicker.getMonth()+1)+"");
				tempUser.setDay(datePicker.getDayOfMonth()+"");
				String time = "";
				time += datePicker.getYear()+"-";
				time += datePicker.getMonth()+1+"-";
				time += datePicker.getDayOfMonth()+"";
				birth_et.setText(time);
				dialog.dismiss();
			}
		});
		
		// The edited attributes are applied to the window before show().
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();// 显示窗口
	}
}
