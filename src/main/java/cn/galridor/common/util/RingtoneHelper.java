package cn.galridor.common.util;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's ringtones. The context is only kept here, since callers make this before their
 * activity is attached.
 */
public class RingtoneHelper {
	private final Context context;

	public RingtoneHelper(Context context) {
		this.context = context;
	}

	/** type: a RingtoneManager TYPE_ constant. */
	public List<Ringtone> getRingtones(int type) {
		RingtoneManager manager = new RingtoneManager(context);
		manager.setType(type);
		Cursor cursor = manager.getCursor();
		List<Ringtone> ringtones = new ArrayList<Ringtone>();
		for (int i = 0; i < cursor.getCount(); i++) {
			ringtones.add(manager.getRingtone(i));
		}
		return ringtones;
	}

	public Ringtone getDefaultRingtone(int type) {
		return RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(type));
	}
}
