/*
 * Shows a full-screen guide that advances to the next guide image on each tap and removes itself
 * after the last one. setLayoutRes must be called before the view is created.
 */
package com.syravan.feeder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syravan.feeder.AppConfig;
import com.syravan.feeder.R;

public class FullFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays 0 unless setLayoutRes is called before onCreateView inflates it.
     */
    private int layoutRes;
    private int[] guideImages = {
            R.drawable.feeder_guide_1,
            R.drawable.feeder_guide_2,
            R.drawable.feeder_guide_3,
            R.drawable.feeder_guide_4,
            R.drawable.feeder_guide_5,
            R.drawable.feeder_guide_6,
    };

    /**
     * One-based number of the image on screen, which is also the array index of the next image;
     * page 1 is what the inflated layout shows.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** 获取fragment的布局 */
        View view = inflater.inflate(layoutRes, null);
        view.setOnClickListener(this);
        if (!AppConfig.shortGuide) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // With "HASOPEN" set in the full guide, the guide starts at the fifth image, so
                // one tap shows the sixth and the next removes it.
                boolean hasOpen = bundle.getBoolean("HASOPEN");
                if (hasOpen) {
                    view.setBackgroundResource(guideImages[4]);
                    currentPage = 5;
                }
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 传递布局
     */
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public void onClick(View view) {
        // The full guide has 6 pages and the short one 4: in the short guide, taps on pages 1 to 3
        // show images 2 to 4, and the fourth tap removes the fragment.
        int totalPages = guideImages.length;
        if (AppConfig.shortGuide) {
            totalPages = guideImages.length - 2;
        }
        if (currentPage < totalPages) {
            // touch to next
            view.setBackgroundResource(guideImages[currentPage]);
            currentPage++;
        } else { // 点击结束引导页
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
