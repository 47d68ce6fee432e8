package cn.galridor.common.util;

/** utils.ScreenUtils under the library's name. */
public class ScreenUtils extends com.syravan.feeder.utils.ScreenUtils {
}
