/*
 * Runnable that asks the loader's target, if one is set, to refresh using that loader.
 */
package unnamed;

final class ReloadRunnable implements Runnable {
	
	private MessageLoader loader;

	ReloadRunnable( MessageLoader loader ){
		this.loader = loader;
	}
	
	
	@Override
	public void run() {
		if( MessageLoader.getTarget( loader ) != null )
			MessageLoader.getTarget( loader ).refresh(loader);
	}
}
