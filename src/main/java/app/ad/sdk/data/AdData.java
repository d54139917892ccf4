/*
 * Holds the six string fields of one ad behind plain getters and setters. It does no checking or
 * parsing of its own, so every value comes back exactly as it was stored.
 */
package app.ad.sdk.data;

/**
 * The fields of one ad, as read from the ad server's XML.
 */
public final class AdData {

	/**
	 * Every field starts as the empty string, so a getter returns "" for a field that was never
	 * set. A setter given null does store null.
	 */
	private String adFormat = "";
	private String creativeUrl = "";
	private String impressionUrl = "";
	private String clickUrl = "";
	private String landingPage = "";
	private String supportiveText = "";

	public String getAdFormat() {
		return adFormat;
	}

	public void setAdFormat(String adFormat) {
		this.adFormat = adFormat;
	}

	public String getCreativeUrl() {
		return creativeUrl;
	}

	public void setCreativeUrl(String creativeUrl) {
		this.creativeUrl = creativeUrl;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getLandingPage() {
		return landingPage;
	}

	public void setLandingPage(String landingPage) {
		this.landingPage = landingPage;
	}

	public String getSupportiveText() {
		return supportiveText;
	}

	public void setSupportiveText(String supportiveText) {
		this.supportiveText = supportiveText;
	}
}
