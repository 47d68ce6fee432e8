/*
 * Base fragment that puts each screen inside one shared frame: a title bar plus a content area.
 * For the fragment's lifetime, it binds BLEService and CloudService on its host activity. onCreate
 * reads the application and user and starts both bindings. The service fields stay null until
 * their connection callbacks run, so subclasses must check them before use. onCreateView inflates
 * the frame once and reuses it; the title and content helpers need that frame. onDestroy unbinds
 * both connections through the same activity.
 */
package com.syravan.feeder.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.ble.BLEService;
import com.syravan.feeder.model.User;
import com.syravan.feeder.service.CloudService;

public class BaseFragment extends Fragment {

	protected MyApplication pintoApp;
	protected User user;
	private View mMainView;
	private TextView title_tv;
	/** 头部标题栏 */
	private RelativeLayout topLayout;
	/** 左侧图标 */
	protected ImageView leftImageView;
	/** 右侧图标 */
	protected ImageView rightImageView;
	/** 内容布局 */
	private RelativeLayout relativeLayout;
	/**
	 * Null until onServiceConnected runs. onServiceDisconnected does nothing, so after a
	 * disconnect this still holds the old service.
	 */
	protected BLEService mBleService = null;
	protected CloudService mcloudService = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("lx", "BaseFragment onCreate  ");
		pintoApp = (MyApplication) getActivity().getApplication();
		user = pintoApp.getCurrentUser();
		Intent intent = new Intent(getActivity(), BLEService.class);
		Intent cloudIntent = new Intent(getActivity(), CloudService.class);
		// The binding belongs to the host activity, not the fragment, so onDestroy unbinds through
		// getActivity() too. BIND_AUTO_CREATE creates the service if it is not already running.
		getActivity().bindService(intent, mBLEServiceConnection, Activity.BIND_AUTO_CREATE);
		getActivity().bindService(cloudIntent, mCloudServiceConnection, Activity.BIND_AUTO_CREATE);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("lx", "BaseFragment onCreateView  ");
		// 界面view已经初始化完成了，就不去再绑定view了，直接返回已经初始化好的
		if (mMainView != null) {
			// 当初始化了view之后再次进入要将mMainView的parent去掉，否则再次将会报已经有parent的异常
			ViewGroup parent = (ViewGroup) mMainView.getParent();
			if (parent != null) {
				parent.removeView(mMainView);
			}
		} else {
			// 为Fragment加载布局
			mMainView = inflater.inflate(R.layout.fragment_base, null);
			title_tv = mMainView.findViewById(R.id.title);
			topLayout = mMainView.findViewById(R.id.topLayout);
			leftImageView = mMainView.findViewById(R.id.leftImageView);
			rightImageView = mMainView.findViewById(R.id.rightImageView);
			relativeLayout = mMainView.findViewById(R.id.contentLayout);
			
		}

		return mMainView;
	}

	/*
	 * Activity与Fragment已经绑定完成
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("lx", "BaseFragment onActivityCreated  ");
	}
	@Override
	public void onResume() {
		super.onResume();
		// The user is read again each time the fragment resumes, so a user replaced meanwhile (for
		// example by UserInfoActivity) is picked up.
		user = pintoApp.getCurrentUser();						//获取上下文的user对象
	}
	/** A plain title bar: the title only. */
	public void initTitleBar() {
		// These views are assigned in onCreateView, so this and the other title helpers throw if
		// called before it.
		leftImageView.setVisibility(View.GONE);
		rightImageView.setVisibility(View.GONE);
	}
	/** 设置标题 */
	public void setTitle(int resourceId) {
		// getText keeps any styling from the string resource.
		title_tv.setText(getResources().getText(resourceId));
	}
	/** 设置标题 */
	public void setTitle(String text) {
		title_tv.setText(text);
	}
	/** 设置标题颜色 */
	public void setTitleColor(int resourceId) {
		title_tv.setTextColor(getResources().getColor(resourceId));
	}
	/** 设置内容Layout */
	public void setContentView(int layout_Id) {
		// Clearing first makes each call replace the content instead of stacking views. The new
		// view fills the area.
		relativeLayout.removeAllViews();
		View view = LayoutInflater.from(getActivity()).inflate(layout_Id, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.addView(view, lp);
	}

	/** 设置内容布局 */
	public void setContentView(View view) {
		relativeLayout.removeAllViews();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		relativeLayout.addView(view, lp);
	}

	// service 连接管理
	private ServiceConnection mBLEServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// The cast assumes BLEService returns its LocalBinder. isConnected here only adds a
			// log line.
			mBleService = ((BLEService.LocalBinder) rawBinder).getService();
			if (mBleService != null) {
				if (mBleService.isConnected()) {
					AppContext.logInfo("BaseFragment is connected");
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
		}
	};
	
	private ServiceConnection mCloudServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mcloudService = ((CloudService.ServiceBinder) rawBinder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
		}
	};
	@Override
	public void onPause() {
		super.onPause();
		Log.d("lx", "BaseFragment onPause  ");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("lx", "BaseFragment onDestroy  ");
		// unbindService is called for both connections, matching the two bindService calls made in
		// onCreate.
		if (mBLEServiceConnection != null)
			getActivity().unbindService(mBLEServiceConnection);
		if (mCloudServiceConnection != null)
			getActivity().unbindService(mCloudServiceConnection);
		
	}
    /** 设置头部背景颜色 */
    public void setTopLayoutColor(int colorId) {
    	// colorId goes straight to setBackgroundColor, so it must be a color value, not a resource
    	// id.
    	topLayout.setBackgroundColor(colorId);
    }
}
