package cn.galridor.common.push;

import java.io.Serializable;

/**
 * A push message as the push service hands it over. type: "1" text dialog, "2" open url, "3" the
 * page url_dig in a dialog then url_det, "4" text dialog then url_det, "5" nothing.
 */
public class PushModel implements Serializable {
	private final String type;
	private final String text;
	private final String url;
	private final String url_dig;
	private final String url_det;

	public PushModel(String type, String text, String url, String url_dig, String url_det) {
		this.type = type;
		this.text = text;
		this.url = url;
		this.url_dig = url_dig;
		this.url_det = url_det;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getUrl_dig() {
		return url_dig;
	}

	public String getUrl_det() {
		return url_det;
	}
}
