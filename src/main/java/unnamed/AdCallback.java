package unnamed;

/**
 * Receives events from an ad.
 */
public interface AdCallback {
	
	public void onFailedToReceiveAd();
	
	public void onReceiveAd();
	
	public void onReceiveDefaultAd();
	
	public void onClickAd();
	
	public void onSkipAd();
}
