/*
 * Edits the baby profile and avatar of the logged-in user. Field edits and the date chosen in the
 * date dialog go into tempUser, a clone of the inherited user, and the Save button uploads that
 * copy. Only a reply with status "1" makes the copy replace user, the application's current user
 * and the SQLite row. Avatar changes run through request codes: album (1) or camera (2) leads to
 * the crop screen (3), whose bitmap is saved, shown and uploaded at once.
 */
package com.syravan.feeder.act;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.User;
import com.syravan.feeder.service.CloudDao;
import com.syravan.feeder.utils.ExternalStorageUtil;
import com.syravan.feeder.utils.ScreenUtils;
import com.syravan.feeder.view.CircleImageView;

import java.io.File;

import org.json.JSONObject;

public class BabyInfoActivity extends BleBaseActivity implements View.OnClickListener {

	private CircleImageView ico_civ;
	private EditText login_name_et;
	private TextView birth_et;
	private EditText height_et;
	private EditText weight_et;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	/**
	 * Working copy that collects edits; user stays as last confirmed until an upload succeeds.
	 */
	private User tempUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_info);
		setTitle(R.string.baby_info);
		setRightTextViewText(getResources().getString(R.string.save));
		// Cloning here keeps unsaved edits off the shared user, so leaving without saving leaves
		// it unchanged.
		tempUser = (User) user.clone();
		/**
		 * 宝宝头像控件
		 */
		ico_civ = this.findViewById(R.id.ico_civ);
		
		ico_civ.setOnClickListener(this);
		/**
		 * 宝宝登录名控件
		 */
		login_name_et = this.findViewById(R.id.login_name_et);
		/**
		 * 宝宝生日控件
		 */
		birth_et = this.findViewById(R.id.birth_et);
		birth_et.setOnClickListener(this);
		/**
		 * 宝宝身高控件
		 */
		height_et = this.findViewById(R.id.height_et);
		/**
		 * 宝宝体重控件
		 */
		weight_et = this.findViewById(R.id.weight_et);
		
		
		login_name_et.setText(user.getNickName());
		// Joins the stored year, month and day with dashes, e.g. "2020-3-7"; months are one-based,
		// as the date dialog stores them.
		birth_et.setText(user.getYear()+"-"+user.getMonth()+"-"+user.getDay());
		
		
		// A height stored as null, or as the text "null" in any letter case, leaves the field
		// empty instead of printing it.
		if(user.getHeight()!=null && !user.getHeight().equalsIgnoreCase("null")){
			height_et.setText(user.getHeight());
		}
		if(user.getWeight()!=null && !user.getWeight().equalsIgnoreCase("null")){
			weight_et.setText(user.getWeight());
		}
		
        radioButton1 = this.findViewById(R.id.radioButton1);
		radioButton2 = this.findViewById(R.id.radioButton2);
        // Sex "0" checks the first button; any other value, including "1", checks the second.
        if(user.getSex().equals("0")){
        	radioButton1.setChecked(true);
        }else{
        	radioButton2.setChecked(true);
        }
        
        setRightTextViewClickLis(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String babyNick = login_name_et.getText().toString().trim();//宝宝昵称
				String birth = birth_et.getText().toString().trim();//宝宝生日
				String height = height_et.getText().toString().trim();//宝宝身高
			    String weight = weight_et.getText().toString().trim();//宝宝体重
			    // Stays "0" when neither button is checked.
			    String sex = "0";
	     		if (radioButton1.isChecked()) {
	     			sex = "0";
				}else if (radioButton2.isChecked()) {
					sex = "1";
				}
				tempUser.setNickName(babyNick);
				tempUser.setSex(sex);
				tempUser.setHeight(height);
				tempUser.setWeight(weight);
				// The birth date is not read back from birth_et; tempUser already holds the year,
				// month and day set by the date dialog, or the cloned values.
				CloudDao.getInstance(BabyInfoActivity.this).uploadUserInfo(tempUser, new CloudDao.DataCallback(){

					@Override
					public void getData(String data) {
						try{
						JSONObject jsonObj = new JSONObject(data);
						// Any reply other than status "1", or one that fails to parse, shows the
						// failure toast and leaves user untouched.
						if(jsonObj.getString("status").equals("1")){
							// A fresh clone is stored, so later edits to tempUser do not reach the
							// saved user.
							user = (User) tempUser.clone();
							pintoApp.setCurrentUser(user);
							SyravanSQLiteDao.getInstance(BabyInfoActivity.this).saveUser(user);
							Toast.makeText(BabyInfoActivity.this, R.string.upload_info_success, Toast.LENGTH_SHORT).show();
							JSONObject userJson = new JSONObject(jsonObj.getString("user"));
							userJson.getString("NickName");
							userJson.getString("Sex");
							userJson.getString("Day");
							userJson.getString("Year");
							userJson.getString("Month");
							userJson.getString("Height");
							userJson.getString("Weight");
							userJson.getString("Address");
			            }else{
			            	Toast.makeText(BabyInfoActivity.this, R.string.upload_info_fail, Toast.LENGTH_SHORT).show();
			            }
		            }catch(Exception e){
		            	Toast.makeText(BabyInfoActivity.this, R.string.upload_info_fail, Toast.LENGTH_SHORT).show();
		            	e.printStackTrace();
		            }
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		String consumer_number = "";
		String serial = AppContext.getSharedPreferencesStringKey(this, "SN");
		// Takes the characters at indexes 3 to 5 of the stored serial, e.g. "ABC123XYZ" gives
		// "123"; a non-empty serial must therefore hold at least six characters. An empty serial
		// leaves the consumer number empty.
		if (!serial.equals("")) {
			consumer_number = serial.substring(3, 6);
		}
		
		Drawable user_d = ExternalStorageUtil.getImageExist(this, "head_portrait_" + AppContext.getLoginUserId(BabyInfoActivity.this));
		Drawable costom_d = ExternalStorageUtil.getImageExist(BabyInfoActivity.this, consumer_number, "Icon");
		
		// Picks the avatar in order: a saved head portrait for the login id, then a custom icon
		// for the consumer number, then the bundled default.
		if (user_d != null) {
			ico_civ.setImageDrawable(user_d);
		} else if (costom_d != null) {
			ico_civ.setImageDrawable(costom_d);
		} else {
			ico_civ.setImageResource(R.mipmap.baby);
		}
		
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		// The birth field opens the date dialog; the avatar opens the photo source dialog.
		switch (v.getId()) {
		case R.id.birth_et:
			showTimeDialog();
			break;
        case R.id.ico_civ:
			
			showAvatarDialog();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Album result: the picked image's URI goes to the crop screen; a pick that returns no
		// data crops nothing.
		case 1:
			// 从相册返回的数据
			if (data != null) {
				// 得到图片的全路径
				startPhotoZoom(data.getData());
			}
			break;

		// The camera wrote to this fixed file through EXTRA_OUTPUT, so data is not read here. The
		// path must stay the same as in showAvatarDialog. Nothing is cropped when no photo was taken.
		case 2:// 调用照相机返回图片文件
			if (resultCode != RESULT_OK) break;
			startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/syravan_img")));
			break;
		// The crop screen hands back its bitmap in the intent extras because startPhotoZoom asks
		// for return-data.
		case 3:// 裁剪结果
			if (data != null) {
				setPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 时间选择弹出框
	 */
	private void showTimeDialog() {
		View view = getLayoutInflater().inflate(R.layout.select_time, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.popup_window_animstyle);
		// 设置显示位置
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A y equal to the screen height, with full width and wrapped height, places the dialog at
		// the bottom edge; these attributes take effect through onWindowAttributesChanged before
		// show.
		wl.y = ScreenUtils.getScreenHeight(this);
		// 设置显示宽度和高度
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		final DatePicker datePicker = view.findViewById(R.id.datePicker);
		TextView ok_tv = view.findViewById(R.id.ok_tv);
		ok_tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only tempUser and the label change here; the date reaches the server with the
				// next save.
				tempUser.setYear(""+datePicker.getYear());
				// DatePicker months start at 0, so one is added: March gives getMonth() 2 and is
				// stored and shown as 3.
				tempUser.setMonth(""+(datePicker.getMonth()+1));
				tempUser.setDay(""+datePicker.getDayOfMonth());
				birth_et.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
				dialog.dismiss();
			}
			
		});
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	

	/**
	 * 头像选择
	 */
	private void showAvatarDialog() {
		View view = getLayoutInflater().inflate(R.layout.wing_avatar_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.popup_window_animstyle);
		// 设置显示位置
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = ScreenUtils.getScreenHeight(this);
		// 设置显示宽度和高度
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		TextView photograph = view.findViewById(R.id.photograph);
		TextView photoalbum = view.findViewById(R.id.photoalbum);
		TextView go_default = view.findViewById(R.id.go_default);
		TextView cancel = view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full photo to this file; case 2 of onActivityResult crops
				// the same path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "syravan_img")));
				// 2：拍照
				startActivityForResult(intent, 2);
			}
		});

		photoalbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// 1：相册
				startActivityForResult(intent, 1);
			}
		});

		go_default.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Resetting deletes any head portrait stored at this path, then shows and uploads
				// the bundled default image.
				File file = new File(Environment.getExternalStorageDirectory() + "/xuxukou/head_portrait_" + user.getId());
				if (file.exists()) {
					file.delete();
				}
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
			    // With inJustDecodeBounds off the resource is fully decoded, so a bitmap is
			    // returned and not only its size.
			    opts.inJustDecodeBounds = false;
			    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.baby,opts);
			    ico_civ.setImageBitmap(bitmap);
			    uploadImg(bitmap);
			}
		});

		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks a crop activity for a square 150 by 150 pixel image, aspect 1:1, returned in the
		// result intent rather than written to a file; the result arrives as request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		// 3：裁剪
		startActivityForResult(intent, 3);
	}

	/**
	 * 在图标上显示剪切后通道LOGO图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// Without extras nothing is saved, shown or uploaded.
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			// The cropped bitmap is written as JPEG under the app's storage directory, named by
			// user id, before it is shown and uploaded.
			ExternalStorageUtil.saveJpegPic(ExternalStorageUtil.getAppExternalStorageDir() + "/head_portrait_" + user.getId(), bitmap);
			ico_civ.setImageDrawable(new BitmapDrawable(bitmap));
			uploadImg(bitmap);
		}
	}

	/**
	 * 上传用户头像
	 * @param bitmap
	 */
	private void uploadImg(Bitmap bitmap) {

		// The avatar is set on user, and on tempUser that a later save puts in its place, before
		// the upload result is known.
		user.setAvatar(AppContext.bitmapToString(bitmap));
		tempUser.setAvatar(user.getAvatar());
		// The reply only chooses the toast; the avatar already set on user and tempUser stays
		// either way.
		CloudDao.getInstance(this).uploadUserAvatar(user, new CloudDao.DataCallback() {

			@Override
			public void getData(String data) {
				try {
					JSONObject jsonObj = new JSONObject(data);
					if (jsonObj.getString("status").equals("1")) {
						Toast.makeText(BabyInfoActivity.this, R.string.upload_img_success, Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(BabyInfoActivity.this, R.string.upload_img_fail, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(BabyInfoActivity.this, R.string.upload_img_fail, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}
	
}
