/*
 * Three-tab data screen: a row of three text tabs sits over a ViewPager that holds the first,
 * second and third data fragments, and an indicator image slides one third of the screen width per
 * tab. Tapping a tab and swiping a page both end in setView, which recolours the tabs, and a page
 * change also animates the indicator. currIndex records the selected tab, and the page listener
 * reads and updates it to pick the animation's start point.
 */
package com.syravan.feeder.fragment;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.syravan.feeder.MyApplication;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DataFragment1 extends BaseFragment {

	private ViewPager viewPager; // 页卡内容
	private ImageView imageView; // 动画图片
	private TextView textViewOne, textViewTwo, textViewThree;
	private int offset;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private Animation animation;// 动画对象
	private List<Fragment> fragmentList;
	private List<TextView> textViewList;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		leftImageView.setVisibility(View.GONE);
		rightImageView.setVisibility(View.GONE);
		setTitle(R.string.data);
		setContentView(R.layout.data1);

		viewPager = view.findViewById(R.id.viewpager);
		imageView = view.findViewById(R.id.imageView);
		textViewOne = view.findViewById(R.id.textViewOne);
		textViewTwo = view.findViewById(R.id.textViewTwo);
		textViewThree = view.findViewById(R.id.textViewThree);
		// List order is the tab index used by setView and by each click listener.
		textViewList = new ArrayList<TextView>();
		textViewList.add(textViewOne);
		textViewList.add(textViewTwo);
		textViewList.add(textViewThree);

		textViewOne.setOnClickListener(new MyTextClickLis(0));
		textViewTwo.setOnClickListener(new MyTextClickLis(1));
		textViewThree.setOnClickListener(new MyTextClickLis(2));

		fragmentList = new ArrayList<Fragment>();
		Fragment fOne = new DataOneFragment();
		Fragment fTwo = new DataTwoFragment();
		Fragment fThree = new DataThreeFragment();
		fragmentList.add(fOne);
		fragmentList.add(fTwo);
		fragmentList.add(fThree);

		// Uses the child fragment manager, since the pages live inside this fragment rather than
		// directly in the activity.
		PagerAdapter pagerAd = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAd);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
		viewPager.setCurrentItem(0);// 设置当前显示标签页为第一页
		// Colours the first tab directly rather than waiting for a page-change callback.
		setView(0);

		// One tab slot is a third of the screen width; e.g. a 1080 px screen gives an offset of
		// 360. The indicator starts under the current tab, the first one.
		offset = MyApplication.screenW / 3;
		// Keeps the indicator at least one tab slot wide.
		imageView.setMinimumWidth(offset);
		Matrix matrix = new Matrix();
		matrix.postTranslate(currIndex * offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Colours tab pos orange and all others gray; a pos outside 0 to 2 leaves every tab gray.
	 */
	private void setView(int pos) {
		for (int i = 0; i < textViewList.size(); i++) {
			if (i == pos) {
				textViewList
						.get(i)
						.setTextColor(
								getActivity().getResources().getColor(
										R.color.orange));
			} else {
				textViewList.get(i).setTextColor(
						getActivity().getResources().getColor(R.color.gray));
			}
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The animation runs from the neighbouring slot to the new one. With an offset of 360,
			// moving from tab 1 to 2 slides from 360 to 720, and moving from 2 to 1 slides from
			// 720 to 360.
			if (position > currIndex) {
				currIndex = position;
				animation = new TranslateAnimation((currIndex - 1) * offset,
						currIndex * offset, 0, 0);
			} else {
				currIndex = position;
				animation = new TranslateAnimation((currIndex + 1) * offset,
						currIndex * offset, 0, 0);
			}
			currIndex = position;
			animation.setFillAfter(true);// true:图片停在动画结束位置
			animation.setDuration(200);
			imageView.startAnimation(animation);
			setView(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	/**
	 * Serves pages straight from the fixed fragment list built in onViewCreated, in tab order.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		// Fragment列表
		List<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {// 得到相应位置的Fragment
			return list.get(position);
		}

		@Override
		public int getCount() {// Fragment总个数
			return list.size();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Each tab carries its fixed index. A click recolours the tabs at once and moves the pager,
	 * whose listener then animates the indicator when the page actually changes.
	 */
	class MyTextClickLis implements View.OnClickListener {

		private int index = 0;

		public MyTextClickLis(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			Log.d("lx", "onClick " + index);
			setView(index);
			viewPager.setCurrentItem(index);

		}

	}

}
