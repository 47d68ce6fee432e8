/*
 * Lists the user's daily feeding reminders and lets the user add, edit, delete and switch them on
 * or off. Adding and editing happen in FeedNoticeEditActivity; this screen ignores its result and
 * instead reloads everything from SyravanSQLiteDao in onResume through init, so changes appear
 * when the user returns. Deletes and switch toggles are applied here directly to the alarm, the
 * database and the adapter's list, which is the same List object as feedItems.
 */
package com.syravan.feeder.act;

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

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;
import com.syravan.feeder.db.SyravanSQLiteDao;
import com.syravan.feeder.model.FeedItem;
import com.syravan.feeder.view.DialogUtils;
import com.syravan.feeder.view.SwitchView;

import java.util.List;

public class FeedNotice2Activity extends BleBaseActivity {
	private List<FeedItem> feedItems;
	private MyAdapter myAdapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_notice2);
		setTitle(R.string.feed_notice);
		setRightImageViewResource(R.mipmap.add);
		setRightImageViewClickLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 with no extra adds an item; row taps use code 1 and pass the
				// item's id.
				Intent intent = new Intent(FeedNotice2Activity.this,
						FeedNoticeEditActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		listView = findViewById(R.id.listView);
	}

	/**
	 * Called from every onResume: it re-reads all items, builds a new adapter and reattaches both
	 * listeners, replacing what the previous pass set up.
	 */
	private void init() {
		feedItems = SyravanSQLiteDao.getInstance(this).getFeedItems(
				user.getId());
		for (int i = 0; i < feedItems.size(); i++) {
			Log.d("lx", "id " + feedItems.get(i).getId()
					+ feedItems.get(i).getTitle());
		}
		myAdapter = new MyAdapter(this, feedItems);
		listView.setAdapter(myAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the item's database id is passed to the editor, as the "id" extra.
				FeedItem feedItem = feedItems.get(position);
				int itemId = feedItem.getId();
				Intent intent = new Intent(FeedNotice2Activity.this,
						FeedNoticeEditActivity.class);
				intent.putExtra("id", itemId);
				startActivityForResult(intent, 1);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				DialogUtils dialogUtils = new DialogUtils();
				dialogUtils.showHint(FeedNotice2Activity.this, 0, "删除吗？")
						.show();
				dialogUtils.setDialogLinstener(new DialogUtils.OnDialogClickListener() {
					@Override
					public void onOkClickListener(View v) {
						// The alarm is cancelled and the row deleted before the item leaves
						// feedItems, so position still points at the same element; the cancel is
						// skipped when alarmService is null.
						FeedItem feedItem = feedItems.get(position);
						int id = feedItem.getId();
						if (alarmService != null) {
							alarmService.cancelFeedItemDailyAlarmClock(feedItem);
						}
						SyravanSQLiteDao.getInstance(FeedNotice2Activity.this)
								.deleteFeedItem("" + id, user.getId());
						feedItems.remove(position);
						myAdapter.notifyDataSetChanged();
					}

					@Override
					public void onCancleClickListener(View v) {
					}
				});
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code falls to default; the refresh after returning from the editor comes
		// from onResume.
		switch (requestCode) {
		default:
			break;
		}
	}

	public final class ViewHolder {
		public ImageView imageView1;
		public SwitchView imageView2;
		public TextView title1;
		public TextView title2;
	}

	class MyAdapter extends BaseAdapter {
		Context context;
		List<FeedItem> feedItems;
		LayoutInflater inflater;

		public MyAdapter(Context context, List<FeedItem> feedItems) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.feedItems = feedItems;
		}

		@Override
		public int getCount() {
			return feedItems.size();
		}

		@Override
		public Object getItem(int position) {
			return feedItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, not database ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item1, null);
				holder.imageView1 = convertView
						.findViewById(R.id.item_icon1);
				holder.title1 = convertView
						.findViewById(R.id.item_title1);
				holder.title2 = convertView
						.findViewById(R.id.item_title2);
				holder.imageView2 = convertView
						.findViewById(R.id.item_icon2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Held as final so the switch listener below acts on this row's item; a row rebound to
			// another position gets a new listener.
			final FeedItem feedItem = feedItems.get(position);
			holder.imageView1.setImageResource(R.mipmap.feedingbottle4);
			holder.title1.setText(feedItem.getTitle());
			holder.title2.setText(feedItem.getAlarm_time());
			if (feedItem.getUsed() == 1) {
				holder.imageView2.setOn(true);
			} else {
				holder.imageView2.setOn(false);
			}

			final ViewHolder holder1 = holder;
			holder.imageView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is flipped, the switch is toggled to match, and the item is saved;
					// then the alarm is set or cancelled from the new flag, a step skipped when
					// alarmService is null.
					if (feedItem.getUsed() == 1) {
						feedItem.setUsed(0);
					} else {
						feedItem.setUsed(1);
					}
					holder1.imageView2.toggle();
					SyravanSQLiteDao.getInstance(FeedNotice2Activity.this)
							.updateFeedItem(feedItem);
					if (alarmService != null) {
						if (feedItem.getUsed() == 1) {
							alarmService.setFeedItemDailyAlarmClock(feedItem);
						} else {
							alarmService.cancelFeedItemDailyAlarmClock(feedItem);
						}
					}
				}
			});
			return convertView;
		}
	}
}
