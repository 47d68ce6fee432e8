package com.syravan.feeder.net;

import cn.galridor.common.BaseApplication;

import com.syravan.feeder.service.CloudDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The other versions' network client, on CloudDao's feeder endpoints. Each reply is handed on as
 * its status ("1" success, "" no reply) and its data as JSON text, with the milk fields named as
 * those versions name them (brand, brewTemp, ..., createdTime; barcode and mpiID for the code).
 * Callbacks run on the main thread.
 */
public class ApiClient {
	private static ApiClient instance;
	private static final String[][] MILK_KEYS = { { "Code", "barcode" }, { "Code", "mpiID" },
			{ "Brand", "brand" }, { "Segment", "segment" }, { "Category", "category" },
			{ "BrewingTemp", "brewTemp" }, { "Specification", "specification" },
			{ "Capacity", "capacity" }, { "Description", "description" }, { "CreateDate", "createdTime" } };
	private final List<ResponseCallback> listeners = new ArrayList<ResponseCallback>();

	/** Both methods hear each reply: (status, data); added listeners hear (interface name, data). */
	public abstract static class ResponseCallback {
		public void onResult(String code, Object data) {
		}

		public void onResponse(String code, Object data) {
		}
	}

	protected ApiClient() {
	}

	public static synchronized ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/** The listener also hears later milk history replies, as interface "1". */
	public void addCallback(ResponseCallback listener) {
		listeners.add(listener);
	}

	public void removeCallback(ResponseCallback listener) {
		listeners.remove(listener);
	}

	private CloudDao cloud() {
		return CloudDao.getInstance(BaseApplication.getInstance());
	}

	/** Feed times per day from start up to end (not included): {"yyyy-MM-dd": "HH:mm,HH:mm", ...}. */
	public void requestRange(String startDate, String endDate, ResponseCallback callback) {
		cloud().getFeedInfo(startDate, endDate, reply(callback, "data", null));
	}

	/** The milks scanned before, newest first. */
	public void fetchMilkInfo(ResponseCallback callback) {
		cloud().getScanMilkBrandCode(reply(callback, "data", "1"));
	}

	public void getMilkInfo(String barcode, ResponseCallback callback) {
		cloud().getMilkBrandByCode(barcode, reply(callback, "entity", null));
	}

	/** Adds the scanned milk to the user's history. */
	public void uploadMilkBarcode(String barcode, ResponseCallback callback) {
		cloud().addMilakBrandByCode(barcode, reply(callback, null, null));
	}

	/** Milks of the catalogue whose brand holds the text. */
	public void searchMilk(String text, ResponseCallback callback) {
		cloud().searchMilk(text, reply(callback, "data", null));
	}

	/** Adds a milk by hand to the user's history. */
	public void uploadMilk(String brand, String temp, String segment, ResponseCallback callback) {
		cloud().addMilk(brand, temp, segment, reply(callback, null, null));
	}

	private CloudDao.DataCallback reply(final ResponseCallback callback, final String field, final String name) {
		return new CloudDao.DataCallback() {
			@Override
			public void getData(String json) {
				String status = "";
				String data = null;
				try {
					JSONObject reply = new JSONObject(json);
					status = reply.getString("status");
					Object value = field == null ? null : reply.opt(field);
					if (value != null) {
						data = rename(value).toString();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onResult(status, data);
				callback.onResponse(status, data);
				if (name != null) {
					for (ResponseCallback listener : new ArrayList<ResponseCallback>(listeners)) {
						listener.onResponse(name, data);
					}
				}
			}
		};
	}

	/** Milk records (an object or an array of them) with the other versions' names; anything else as it is. */
	private static Object rename(Object value) throws JSONException {
		if (value instanceof JSONArray) {
			JSONArray in = (JSONArray) value;
			JSONArray out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				out.put(rename(in.get(i)));
			}
			return out;
		}
		if (value instanceof JSONObject && ((JSONObject) value).has("Brand")) {
			JSONObject in = (JSONObject) value;
			JSONObject out = new JSONObject();
			for (String[] key : MILK_KEYS) {
				if (in.has(key[0])) {
					out.put(key[1], in.get(key[0]));
				}
			}
			return out;
		}
		return value;
	}
}
