/*
 * Lists the current user's feeding reminders and keeps each reminder's database row and scheduled
 * alarm in step with what the user does. The list is rebuilt from FeedRecordDao every time the
 * activity resumes, so adds and edits made in FeedNoticeEditActivity show up on return without any
 * result handling. The toolbar add icon opens the editor without an id, and tapping a row opens it
 * with the record id. A long press deletes the reminder after confirmation, and each row's switch
 * turns it on or off. The activity and its adapter share one list object, so removing from
 * feedItems also removes the row the adapter draws.
 */
package com.syravan.feeder.act.expand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.common.view.DefaultTipDialog;
import cn.galridor.common.view.TipDialog;

import com.syravan.feeder.R;
import com.syravan.feeder.db.FeedRecordDao;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.service.FeedAlarmScheduler;
import com.syravan.feeder.view.SwitchView;

import java.util.List;

public class FeedNoticeActivity extends BleBaseActivity {
	
	private ListView listView;
	/**
	 * Passed to the adapter by reference and replaced on every refreshList call.
	 */
	private List<FeedItem> feedItems;
	private FeedNoticeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_notice2);
		setTitle(R.string.feed_notice);
		setRightImageViewResource(R.drawable.add);
		setRightImageViewClickLis(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedNoticeActivity.this, FeedNoticeEditActivity.class);
				// Request code 0 marks an add; no id extra is passed, and that is what puts the
				// editor into add mode.
				startActivityForResult(intent,0);
			}
		});
		listView = findViewById(R.id.listView);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are not read here; the refresh in onResume picks up any change the editor saved.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void refreshList(){

		// Reloads only the current user's rows; a fresh adapter and fresh listeners are installed
		// below on every call.
		feedItems = FeedRecordDao.getInstance(this).findByUserId(user.getId());
		
		for(int i =0; i < feedItems.size(); i++){
			Log.d("lx", "id " + feedItems.get(i).getId()  + feedItems.get(i).getTitle());
		}
		
		adapter = new FeedNoticeAdapter(FeedNoticeActivity.this, feedItems);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {

				// The position indexes feedItems directly, since getItemId returns the position
				// and not the record id.
				int id =   feedItems.get(pos).getId();
				
				Intent intent = new Intent(FeedNoticeActivity.this, FeedNoticeEditActivity.class);
				intent.putExtra("id", id);
				// The id extra switches the editor into edit mode, and request code 1 marks an
				// edit.
				startActivityForResult(intent, 1);
				
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long rowId) {
				TipDialog alert = new DefaultTipDialog();
				alert.show(FeedNoticeActivity.this, 0, getString(R.string.del_tips));
				alert.setOnDialogClickListener(new TipDialog.OnDialogClickListener() {
					
					@Override
					public void onConfirm(View v) {
						//cancel 
						FeedItem item = feedItems.get(pos);
						int id = item.getId();
						// Cancels the alarm, deletes the row by id string and user, then removes
						// the item from the shared list so notifyDataSetChanged redraws without
						// it.
						FeedAlarmScheduler.cancel(FeedNoticeActivity.this, item);
						FeedRecordDao.getInstance(FeedNoticeActivity.this).delete(id + "", user.getId());		
						feedItems.remove(pos);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onCancel(View v) {
						
						
					}
				});
				
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}});
	}
	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
		
	}
	
	 /**
	  * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
	  */
	 public final class FeedViewHolder {
		    public ImageView icon;
		    public TextView title;
		    public TextView subtitle;
		    public SwitchView switchView;
		}
	
	class FeedNoticeAdapter extends BaseAdapter{

		public FeedNoticeAdapter(Context context, List<FeedItem> items) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		Context context;
		LayoutInflater inflater;
		List<FeedItem> items;
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the position, not the FeedItem id; the click handlers read the id from the
			// list instead.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			 final FeedViewHolder holder;
		        // Only a new row is inflated and given a holder; a recycled convertView already
		        // carries its holder in the tag.
		        if (convertView == null) {      
		            holder = new FeedViewHolder();  
		            convertView = inflater.inflate(R.layout.feeder_notice_list_item, null);   
		            holder.icon = convertView.findViewById(R.id.item_icon1);
		            holder.title = convertView.findViewById(R.id.item_title1);
		            holder.subtitle = convertView.findViewById(R.id.item_title2);
		            holder.switchView = convertView.findViewById(R.id.item_icon2);
		            convertView.setTag(holder);
		           
		        }else {
		        	
		            holder = (FeedViewHolder)convertView.getTag();
		        }  
		        
		        
		        // init item 
		        final FeedItem feedItem = items.get(position);
		        
		        holder.icon.setImageResource(R.drawable.feedingbottle4);
		        holder.title.setText(feedItem.getTitle());
		        holder.subtitle.setText(feedItem.getAlarm_time());
		        
		        // A used value of 1 means enabled; any other value shows the switch off.
		        if (feedItem.getUsed() == 1){
		        	holder.switchView.setOn(true);
		        	
		        }else{
		        	holder.switchView.setOn(false);
		        }  	
		        
		        // A new listener is attached on every bind, so it always refers to the item now
		        // shown in this recycled row.
		        holder.switchView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// update 
						if( feedItem.getUsed() == 1){
							feedItem.setUsed(0);
						}else{
							feedItem.setUsed(1);
						}
						// The flag is flipped first so that the database update and the
						// schedule-or-cancel choice both see the new state; for example, used 1
						// becomes 0, the row is saved with 0 and its alarm is cancelled.
						holder.switchView.toggle();
						FeedRecordDao.getInstance(FeedNoticeActivity.this).update(feedItem);
						
						
						//cancel if used == 0
						if (feedItem.getUsed() == 1){
							FeedAlarmScheduler.schedule(FeedNoticeActivity.this, feedItem);
						}else{
							FeedAlarmScheduler.cancel(FeedNoticeActivity.this, feedItem);
						}
					}
		        	
				});
			 return convertView;
		}
		
	}

}
