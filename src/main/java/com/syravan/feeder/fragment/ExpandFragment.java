/*
 * Builds the "expand" tab page: a titled screen with three list entries. Clicks go to one
 * listener, which opens the feeding-reminder screen or the feeding-knowledge screen. Other ids
 * leave the intent null, so nothing starts.
 */
package com.syravan.feeder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syravan.feeder.R;
import com.syravan.feeder.act.expand.FeedKnowleageActivity;
import com.syravan.feeder.act.expand.FeedNoticeActivity;
import com.syravan.feeder.base.BaseFragment;
import com.syravan.feeder.view.ListItem;

public class ExpandFragment extends BaseFragment implements View.OnClickListener {
    private ListItem remindItem;
    private ListItem acknowledgeItem;
    private ListItem feedingBottleItem;
    /**
     * Stores the argument under the key "argument"; nothing in this class reads it back.
     */
    public static ExpandFragment newInstance(String argument) {
        ExpandFragment fragment = new ExpandFragment();
        Bundle bundle = new Bundle();
        bundle.putString("argument", argument);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The lookups below search the view returned by the base class, so setContentView has to
        // run before them for the items to be found.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.expand);
        setContentView(R.layout.feeder_expand2);
        setTopLayoutColor(getResources().getColor(R.color.mainColor));
        remindItem = view.findViewById(R.id.remind_rl); // 喂奶提醒
        acknowledgeItem = view.findViewById(R.id.acknowledge_rl); // 喂养知识
        feedingBottleItem = view.findViewById(R.id.feedingbottle1_rl); //喂奶瓶
        remindItem.setOnClickListener(this);
        acknowledgeItem.setOnClickListener(this);
        feedingBottleItem.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Stays null for any id not matched below; the null check then skips startActivity.
        Intent intent = null;
        int id = view.getId();
        if (id == R.id.remind_rl) {
            intent = new Intent(getActivity(), FeedNoticeActivity.class);
        } else if (id == R.id.acknowledge_rl) {
            intent = new Intent(getActivity(), FeedKnowleageActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
