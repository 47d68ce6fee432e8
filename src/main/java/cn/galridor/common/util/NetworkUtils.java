package cn.galridor.common.util;

import com.syravan.feeder.utils.NetWorkUtils;

/** NetWorkUtils under the library's name. */
public class NetworkUtils extends NetWorkUtils {
}
