package cn.galridor.common.util;

/** utils.ScreenUtils under the library's other name. */
public class ScreenUtil extends com.syravan.feeder.utils.ScreenUtils {
}
