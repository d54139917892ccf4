package unnamed;

/**
 * Receives events from an ad.
 */
public interface AdCallback {
	
	public void onNext();
	
	public void onPrevious();
	
	public void onShow();
	
	public void onHide();
	
	public void onDismiss();
}
