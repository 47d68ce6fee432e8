package cn.galridor.common.db;

import android.content.Context;

import com.syravan.feeder.db.SyravanSQLiteDao;

/** The library's name for the app's database. */
public class DbManager {

	public static SyravanSQLiteDao getInstance(Context context) {
		return SyravanSQLiteDao.getInstance(context);
	}
}
