package unnamed;

/**
 * Runs the ad request off the calling thread; any failure sets state 1, reports onFailedToReceiveAd and wakes
 * showAd.
 */
final class InitThread extends Thread
{
  private final boolean requestFlag;
  private final AdEngine engine;

  InitThread(AdEngine engine, boolean requestFlag)
  {
    this.engine = engine;
    this.requestFlag = requestFlag;
  }

  public final void run() {
    try {
      // Request type 2 when requestFlag is true, else 1.
      if (!this.requestFlag)
        AdEngine.setRequestType(this.engine, 1);
      else
        AdEngine.setRequestType(this.engine, 2);
      AdEngine.runRequest(this.engine, this.requestFlag);
    }
    catch (Exception ex)
    {
      AdEngine.setState(this.engine, 1);
      if (null != AdEngine.callbackOf(this.engine)) {
        AdEngine.callbackOf(this.engine).onFailedToReceiveAd();
      }
      AdDisplay.getInstance();
      AdDisplay.notifyLoaded();
    }
  }
}
