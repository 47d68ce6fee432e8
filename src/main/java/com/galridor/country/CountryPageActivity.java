/*
 * onCreate wires the search box, the clear icon and the list, then calls filter("") to fill rows
 * with every country. Each edit of the box reruns filter over all 26 arrays and rebuilds the rows
 * list that CountryAdapter reads. Header rows report isEnabled false, so the list does not deliver
 * taps on them to onItemClick, and its cast to String[] relies on that.
 */
package com.galridor.country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Country picker. Lists the "name,code" records of arrays smssdk_country_group_a..z under their
 * initial letters and filters them by name, or by dialling code when the search text is digits.
 * A tap returns result 1 with extra "country" = {name, code without "+"}; back returns RESULT_CANCELED.
 * raw/smssdk_pydb is not used: the names are English, so no pinyin table is needed.
 */
public class CountryPageActivity extends Activity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Index i holds the countries whose header letter is 'A' + i, and filter derives the letter
	 * from that position, so the order must stay A to Z.
	 */
	private static final int[] GROUPS = { R.array.smssdk_country_group_a, R.array.smssdk_country_group_b,
			R.array.smssdk_country_group_c, R.array.smssdk_country_group_d, R.array.smssdk_country_group_e,
			R.array.smssdk_country_group_f, R.array.smssdk_country_group_g, R.array.smssdk_country_group_h,
			R.array.smssdk_country_group_i, R.array.smssdk_country_group_j, R.array.smssdk_country_group_k,
			R.array.smssdk_country_group_l, R.array.smssdk_country_group_m, R.array.smssdk_country_group_n,
			R.array.smssdk_country_group_o, R.array.smssdk_country_group_p, R.array.smssdk_country_group_q,
			R.array.smssdk_country_group_r, R.array.smssdk_country_group_s, R.array.smssdk_country_group_t,
			R.array.smssdk_country_group_u, R.array.smssdk_country_group_v, R.array.smssdk_country_group_w,
			R.array.smssdk_country_group_x, R.array.smssdk_country_group_y, R.array.smssdk_country_group_z };

	/** A String is a group header (its letter), a String[] a country {name, code}. */
	private final List<Object> rows = new ArrayList<Object>();
	private EditText et_put_identify;
	private View iv_clear;
	private CountryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_list_page);
		et_put_identify = findViewById(R.id.et_put_identify);
		et_put_identify.addTextChangedListener(this);
		iv_clear = findViewById(R.id.iv_clear);
		iv_clear.setOnClickListener(this);
		ListView clCountry = findViewById(R.id.clCountry);
		adapter = new CountryAdapter();
		clCountry.setAdapter(adapter);
		clCountry.setOnItemClickListener(this);
		filter("");
	}

	private void filter(String text) {
		// Digits with an optional leading '+' search by code, so "+86" and "86" both give key
		// "86"; anything else, such as "86a", searches names ignoring case. Empty text is a name
		// search with key "", which every name contains.
		boolean byCode = text.matches("\\+?\\d+");
		String key = byCode ? text.replace("+", "") : text.toLowerCase(Locale.ROOT);
		rows.clear();
		for (int i = 0; i < GROUPS.length; i++) {
			// Marks where this letter's countries begin, so its header can be inserted in front of
			// them once any match.
			int start = rows.size();
			for (String item : getResources().getStringArray(GROUPS[i])) {
				String[] country = item.split(",");
				// Each array item must read "name,code": a code search does a prefix match on
				// country[1], and a name search does a substring match on country[0].
				if (byCode ? country[1].startsWith(key) : country[0].toLowerCase(Locale.ROOT).contains(key)) {
					rows.add(country);
				}
			}
			// Letters with no match get no header. Inserting at start shifts that letter's
			// countries down by one: if group C matched rows 5 and 6, "C" takes row 5 and they
			// move to 6 and 7.
			if (rows.size() > start) {
				rows.add(start, String.valueOf((char) ('A' + i)));
			}
		}
		// rows is changed in place and CountryAdapter reads it directly, so the list must be told
		// before it lays out again.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The icon shows for any text, even spaces alone, while filter receives the trimmed text.
		iv_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		filter(s.toString().trim());
	}

	@Override
	public void onClick(View v) {
		// Setting empty text fires afterTextChanged, which hides this icon and restores the full
		// list.
		et_put_identify.setText("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes rows directly because onCreate adds no header views to the list;
		// headers are disabled, so this row is a String[] {name, code}.
		setResult(1, new Intent().putExtra("country", (String[]) rows.get(position)));
		finish();
	}

	private class CountryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Header (0) and country (1) rows are kept apart, so a recycled convertView always
			// matches its row's kind; getView's one-time styling depends on this.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof String ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers can be neither tapped nor selected.
			return getItemViewType(position) == 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			Object row = rows.get(position);
			// Styling is applied only when a view is created; a recycled view keeps it because the
			// two kinds are never mixed.
			if (tv == null) {
				boolean header = row instanceof String;
				float dp = getResources().getDisplayMetrics().density;
				// Horizontal padding is 16dp; vertical padding is 4dp for headers and 12dp for
				// countries. At density 2.0, a country row gets 32px by 24px.
				int h = (int) (16 * dp), v = (int) ((header ? 4 : 12) * dp);
				tv = new TextView(CountryPageActivity.this);
				tv.setPadding(h, v, h, v);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, header ? 14 : 16);
				tv.setTextColor(getResources().getColor(header ? R.color.smssdk_lv_title_color : R.color.smssdk_lv_tv_color));
				if (header) {
					tv.setTypeface(Typeface.DEFAULT_BOLD);
					tv.setBackgroundResource(R.color.smssdk_gray);
				}
			}
			// A country shows as its name, two spaces, '+' and its code; {"Name", "44"} shows
			// "Name  +44".
			tv.setText(row instanceof String ? (String) row : ((String[]) row)[0] + "  +" + ((String[]) row)[1]);
			return tv;
		}
	}
}
