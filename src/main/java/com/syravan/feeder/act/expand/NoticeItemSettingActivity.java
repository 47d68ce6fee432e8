/*
 * Lets the user pick one of the app's built-in notification sounds, listed by the names in
 * PrefUtils.soundNameIds, and returns its index as the activity result code. The starting index
 * comes from the sound_pos extra, and the result is set to it at once, so leaving without a tap
 * returns it unchanged. Tapping position 0 previews the system default alarm ringtone, while any
 * other position plays the matching entry of PrefUtils.soundResIds through SoundPlayer. Each
 * branch stops the other kind of preview first, and onDestroy stops both.
 */
package com.syravan.feeder.act.expand;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.common.util.SoundPlayer;
import cn.galridor.common.util.RingtoneHelper;

import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NoticeItemSettingActivity extends BleBaseActivity {

	private ListView listView;
	private int selectedIndex = 0;
	private SoundAdapter adapter;
	private List<String> titles;
	private SoundPlayer soundHelper;
	RingtoneHelper ringtoneHelper = new RingtoneHelper(this);
	/**
	 * The ringtone preview used for position 0; SoundPlayer plays every other position.
	 */
	Ringtone previewPlayer = null;
	
	private void stopPreview(){
		// Stops only a ringtone preview that is still playing; sounds started through soundHelper
		// are handled separately.
		if(previewPlayer != null && previewPlayer.isPlaying()){
			previewPlayer.stop();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_item_setting);

		if(getIntent() != null){
			selectedIndex = getIntent().getIntExtra("sound_pos",0);
		}
		setTitle(R.string.notice_song);
		soundHelper = new SoundPlayer(this);
		setResult(selectedIndex);
		
		titles = new ArrayList<String>();
		// Row positions follow PrefUtils.soundNameIds, so position n also selects soundResIds[n]
		// and is the index the caller stores.
		for (int i =0; i < PrefUtils.soundNameIds.length ; i ++) {
			titles.add(getString(PrefUtils.soundNameIds[i]));
		}

		listView = findViewById(R.id.notice_listView);

		adapter = new SoundAdapter(this,titles);
		adapter.setSelected(selectedIndex);
		listView.setAdapter(adapter);

	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedIndex = position;
			adapter.notifyDataSetChanged();
			
			if(position == 0){
				stopPreview();
				// Any ringtone preview is stopped and the built-in sound player released before
				// the default alarm ringtone is fetched and played.
				soundHelper.release();
				previewPlayer = ringtoneHelper.getDefaultRingtone(RingtoneManager.TYPE_ALARM);
				previewPlayer.play();
			}else{
				stopPreview();
				// For position 3, for example, this plays PrefUtils.soundResIds[3], after stopping
				// any ringtone preview.
				soundHelper.play(PrefUtils.soundResIds[position]);	
			}
			
			// Updated on every tap, so whichever row was tapped last is the index returned.
			setResult(selectedIndex);
		}
	});
}
	
	static class SoundViewHolder{
        ImageView icon;
        TextView title;
        TextView subtitle;
        ImageView checkIcon;
	}

	class SoundAdapter extends BaseAdapter {

		private Context context;
		private List<String> titles;

		public SoundAdapter(Context context, List<String> titles) {
			this.context = context;
			this.titles = titles;
		}

		public void setSelected(int pos) {
			// Writes the activity's selectedIndex, which getView compares with each position.
			selectedIndex = pos;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			SoundViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.feeder_notice_setting_list_item, null);

				holder = new SoundViewHolder();

				holder.icon = view.findViewById(R.id.item_icon1);
				holder.title = view.findViewById(R.id.item_title1);
				holder.subtitle = view.findViewById(R.id.item_title2);
				holder.checkIcon = view
						.findViewById(R.id.item_icon2);

				view.setTag(holder);
			} else {
				holder = (SoundViewHolder) view.getTag();
			}
			holder.icon.setVisibility(View.GONE);
			holder.subtitle.setVisibility(View.GONE);
			holder.title.setText(titles.get(pos));
			if (pos == selectedIndex) {
				holder.title.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.title.setTextColor(context.getResources().getColor(
						R.color.gray));
				holder.checkIcon.setVisibility(View.GONE);
			}
			return view;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPreview();
		soundHelper.release();
	}
}
