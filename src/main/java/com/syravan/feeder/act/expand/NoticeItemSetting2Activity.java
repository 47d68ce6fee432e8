/*
 * Shows one row per entry in the shared FeedNoticeEditActivity.ringtones list, drawing the
 * selected row in black with a check icon and the others in gray. The selected position lives in
 * the activity's selectedIndex, which the inner adapter both sets and reads, so a tap only has to
 * update it and redraw. Only one preview plays at a time, and any preview still playing is stopped
 * when the activity is destroyed.
 */
package com.syravan.feeder.act.expand;

import android.content.Context;
import android.media.Ringtone;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

import java.util.List;

/**
 * Lets the user pick from the device ringtones loaded by FeedNoticeEditActivity, previews the
 * tapped one and hands its index back as the activity result code.
 */
public class NoticeItemSetting2Activity extends BleBaseActivity {
	private ListView listView;
	/**
	 * Shared by the activity and RingtoneAdapter; the row at this position is drawn as selected.
	 */
	private int selectedIndex = 0;
	private RingtoneAdapter adapter;
	/**
	 * The ringtone now being previewed, kept so that the next tap or onDestroy can stop it.
	 */
	private Ringtone player;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_item_setting);
		setTitle(R.string.notice_song);
		listView = findViewById(R.id.notice_listView);
		
		// If the list has not been loaded, no adapter is set and the list stays empty.
		if(FeedNoticeEditActivity.ringtones != null){
			adapter = new RingtoneAdapter(this, FeedNoticeEditActivity.ringtones);
			// The first selection comes from the ALARM_SOUND preference, not from an intent extra.
			adapter.setSelected(PrefUtils.getIntPref(this, "ALARM_SOUND"));
			listView.setAdapter(adapter);
		}
	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				// The previous preview is stopped before the tapped one starts, so two never
				// overlap.
				if(player != null && player.isPlaying()){
					player.stop();
				}
				selectedIndex = pos;
				// The result code is the tapped position itself; tapping the third row, for
				// example, returns 2.
				setResult(selectedIndex);
				adapter.notifyDataSetChanged();
				 player = FeedNoticeEditActivity.ringtones.get(pos);
				player.play();
				
			}
		});
	}
	
	static class RingtoneViewHolder{
        ImageView icon;
        TextView title;
        TextView subtitle;
        ImageView checkIcon;
	}

	
	class RingtoneAdapter extends BaseAdapter{
		
		private Context context;
		private List<Ringtone> ringtones;
		
		
		public RingtoneAdapter(Context context, List<Ringtone> ringtones) {
			this.context = context;
			this.ringtones = ringtones;
		}
		
		public void setSelected(int pos){
			selectedIndex = pos;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return ringtones.size();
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
			RingtoneViewHolder holder = null;
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.feeder_notice_setting_list_item, null);
				
				holder = new RingtoneViewHolder();
				
	            holder.icon = view.findViewById(R.id.item_icon1);
	            holder.title = view.findViewById(R.id.item_title1);
	            holder.subtitle = view.findViewById(R.id.item_title2);
	            holder.checkIcon = view.findViewById(R.id.item_icon2);
	            
	            view.setTag(holder);
			}else{
				holder = (RingtoneViewHolder) view.getTag();
			}
			// Icon and subtitle are hidden on every bind, since the rows show only a title and the
			// check mark.
			holder.icon.setVisibility(View.GONE);
			holder.subtitle.setVisibility(View.GONE);
			holder.title.setText(ringtones.get(pos).getTitle(context));
			if(pos == selectedIndex){
				holder.title.setTextColor(context.getResources().getColor(R.color.black));
				holder.checkIcon.setVisibility(View.VISIBLE);
			}else{
				holder.title.setTextColor(context.getResources().getColor(R.color.gray));
				holder.checkIcon.setVisibility(View.GONE);
			}
			return view;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(player != null && player.isPlaying()){
			player.stop();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
