/*
 * Runs under Robolectric and checks three results: the per-row count a ColumnChartView derives,
 * the text size a ListItem attribute gives its first title, and that scaling an immutable bitmap
 * to its own width returns one not recycled.
 */
package com.syravan.feeder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.syravan.feeder.R;
import com.syravan.feeder.utils.ExternalStorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules of views and a bitmap helper that no screen reaches with these inputs. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aChartOf100Over20RowsCountsFiveARow() {
		ColumnChartView chart = new ColumnChartView(app);
		// Expects everyone to come out as 100 divided by 20, that is 5.
		chart.initData(7, 20, 100, 0.2f, Color.RED, true, "12-12");
		assertEquals(5, chart.everyone);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void aRowsLaidOutTextSizeIsKept() {
		ListItem item = new ListItem(app, Robolectric.buildAttributeSet().addAttribute(R.attr.item_text1_size, "20sp").build());
		// Under the xxhdpi qualifier scaledDensity is 3 at the default font scale, so 20sp is 60
		// px; the 0.5 tolerance allows for rounding to whole pixels.
		float px = 20 * app.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(px, ((TextView) item.findViewById(R.id.item_title1)).getTextSize(), 0.5f);
	}

	@Test
	public void anImmutableBitmapScaledToItsOwnWidthStaysUsable() {
		// A bitmap built from a pixel array is immutable; this one is 2 pixels wide, so 2 is its
		// own width.
		Bitmap photo = Bitmap.createBitmap(new int[4], 2, 2, Bitmap.Config.ARGB_8888);
		assertFalse(ExternalStorageUtil.scaleBitamp(photo, 2).isRecycled());
	}
}
