/*
 * Converts dp to pixels by handing the work to WidgetUtil.Dp2Px.
 */
package cn.galridor.common.util;

import android.content.Context;

import com.syravan.feeder.utils.WidgetUtil;

public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		return WidgetUtil.Dp2Px(context, dp);
	}
}
