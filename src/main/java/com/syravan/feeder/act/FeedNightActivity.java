/*
 * Manages the user's night feeding alarms, each a NightFeedItem holding a time and an on/off flag.
 * onCreate loads the items from SyravanSQLiteDao into list and passes that same List object to
 * MyAdapter, so each add, remove or edit made through list appears after notifyDataSetChanged.
 * Tapping a row edits its time, a long press deletes it after confirmation, the title-bar add
 * button creates an item, and each row's icon switches it on or off. Every path updates
 * alarmService and the database together.
 */
package com.syravan.feeder.act;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.feeder.AppContext;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.NightFeedItem;
import com.syravan.feeder.view.DialogUtils;
import com.syravan.feeder.view.TimeSetDialog;

import java.util.List;

public class FeedNightActivity extends BleBaseActivity {

	private MyAdapter myAdapter;
	private ListView listView;
	/**
	 * Same List instance the adapter renders, so any change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<NightFeedItem> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_night);
		setTitle(R.string.night_feed);

		listView = findViewById(R.id.nightListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The dialog opens preset to the row's time; on OK the new time is written into
				// the list element itself, the alarm is set, and the row is saved to the database,
				// in that order.
				final TimeSetDialog start_dialog = new TimeSetDialog(
						FeedNightActivity.this, R.style.dialog);
				start_dialog.show();
				start_dialog.setValue(list.get(position).getAlarm_time());
				start_dialog.setDialogMsg(R.string.set_start_time);
				start_dialog
						.setDialogOnClickListener(new TimeSetDialog.dialogButtonClick() {
							@Override
							public void buttonOkClick() {
								NightFeedItem nightFeedItem = list
										.get(position);
								nightFeedItem.setAlarm_time(start_dialog
										.getTimeValue());
								alarmService
										.setNightFeedItemAlarmClock(nightFeedItem);
								SyravanSQLiteDao
										.getInstance(FeedNightActivity.this)
										.updateNightFeedItem(nightFeedItem);
								myAdapter.notifyDataSetChanged();
							}

							@Override
							public void buttonCancelClick() {
							}
						});
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				DialogUtils dialogUtils = new DialogUtils();
				dialogUtils.showHint(FeedNightActivity.this, 0, "删除吗？")
						.show();
				dialogUtils.setDialogLinstener(new DialogUtils.OnDialogClickListener() {

					@Override
					public void onOkClickListener(View v) {
						// The item is held before it is removed so its alarm can still be
						// cancelled and its id used for the delete; position is the one captured
						// at long-press time.
						NightFeedItem feedItem = list.get(position);
						int id = feedItem.getId();
						list.remove(position);
						// If alarmService is null the cancel is skipped, but the row is still
						// deleted from the list and the database.
						if (alarmService != null) {
							alarmService.cancelNightFeedItemAlarmClock(feedItem);
						}
						SyravanSQLiteDao.getInstance(FeedNightActivity.this)
								.deleteNightFeedItem("" + id,
										user.getId());
						myAdapter.notifyDataSetChanged();
					}

					@Override
					public void onCancleClickListener(View v) {
					}
				});
				return true;
			}
		});

		// Loaded after the listeners are set; they run only after onCreate returns, when list and
		// myAdapter are assigned.
		list = SyravanSQLiteDao.getInstance(this).getNightFeedItems(
				user.getId());
		myAdapter = new MyAdapter(this, list);
		listView.setAdapter(myAdapter);

		setRightImageViewResource(R.mipmap.add);
		setRightImageViewClickLis(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final TimeSetDialog start_dialog = new TimeSetDialog(
						FeedNightActivity.this, R.style.dialog);
				start_dialog.show();
				start_dialog.setDialogMsg(R.string.set_start_time);
				start_dialog
						.setDialogOnClickListener(new TimeSetDialog.dialogButtonClick() {
							@Override
							public void buttonOkClick() {
								NightFeedItem feedItem = new NightFeedItem();
								feedItem.setAlarm_time(start_dialog
										.getTimeValue());
								feedItem.setUser_id(user.getId());
								// New items start switched on.
								feedItem.setUsed(1);
								SyravanSQLiteDao
										.getInstance(FeedNightActivity.this)
										.saveNightFeedClock(feedItem);
								// After saving, the items are re-read and the last one is taken as
								// the new item, so this depends on getNightFeedItems returning the
								// most recently saved row last. That re-read copy, not feedItem,
								// is scheduled and appended to list.
								List<NightFeedItem> lists = SyravanSQLiteDao
										.getInstance(FeedNightActivity.this)
										.getNightFeedItems(user.getId());
								alarmService
										.setNightFeedItemAlarmClock(lists
												.get(lists.size() - 1));
								list.add(lists.get(lists.size() - 1));
								myAdapter.notifyDataSetChanged();
							}

							@Override
							public void buttonCancelClick() {
							}
						});
			}
		});
	}

	/**
	 * Caches a row's child views in the tag of the recycled convertView so getView does not repeat
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView icon1;
		ImageView icon2;
		TextView itemName1;
		TextView itemName2;
	}

	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<NightFeedItem> list;

		public MyAdapter(Context context, List<NightFeedItem> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item2, null);
				holder = new ViewHolder();
				holder.icon1 = convertView
						.findViewById(R.id.item_icon1);
				holder.itemName1 = convertView
						.findViewById(R.id.item_title1);
				holder.itemName2 = convertView
						.findViewById(R.id.item_title2);
				holder.icon2 = convertView
						.findViewById(R.id.item_icon2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Night rows show only the time, so the second title of list_item2 is hidden.
			holder.itemName2.setVisibility(View.GONE);
			holder.itemName1.setText(AppContext.setTime(list.get(position)
					.getAlarm_time()));

			if (list.get(position).getUsed() == 1) {
				holder.icon2.setImageResource(R.mipmap.on);
			} else {
				holder.icon2.setImageResource(R.mipmap.off);
			}
			// The listener captures position and this holder; because getView rebinds on every
			// call, a recycled row gets a new listener for its new position.
			final ViewHolder holder1 = holder;
			holder.icon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips used between 1 and 0, with any value other than 1 becoming 1, then
					// sets or cancels the alarm to match, swaps the icon and saves the item.
					int used = list.get(position).getUsed();
					used = used == 1 ? 0 : 1;
					list.get(position).setUsed(used);
					if (list.get(position).getUsed() == 1) {
						alarmService.setNightFeedItemAlarmClock(list
								.get(position));
						holder1.icon2.setImageResource(R.mipmap.on);
					} else {
						alarmService.cancelNightFeedItemAlarmClock(list
								.get(position));
						holder1.icon2.setImageResource(R.mipmap.off);
					}
					SyravanSQLiteDao.getInstance(FeedNightActivity.this)
							.updateNightFeedItem(list.get(position));
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
