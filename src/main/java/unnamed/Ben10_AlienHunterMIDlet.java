/*
 * Drives the MIDlet lifecycle around an ad screen that runs before the game. The first startApp
 * creates an AdCanvas once. Once AdCanvas.gameLaunched is set, startApp calls showScreen, which
 * builds the game canvas, copies two application properties into static fields and makes the
 * canvas current. pauseApp and destroyApp forward to the canvas, and the ad callbacks only print
 * to standard output.
 */
package unnamed;

import app.ad.sdk.AdCanvas;
import app.ad.sdk.AdListener;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Ben10_AlienHunterMIDlet extends MIDlet implements AdListener, AdCallback{
  
    private ImageRenderer canvas;
    public static boolean activeDgames;
	static Ben10_AlienHunterMIDlet midletInstance;
	public static String appId;
	private Display display;

	private static Ben10_AlienHunterMIDlet instance = null;
	 public final void showScreen()
	    {
	        new Images();
	        try {
	            display = Display.getDisplay(this);
	        } catch (Exception e) {
	        }
	        // Only the first call builds the canvas and reads the properties; later calls, such as
	        // a resume, just call showNotify on the existing canvas. registerInstance must have
	        // set midletInstance first, since it is read here.
	        if (canvas == null) {
	            canvas = new AlienHunterCanvas(this);
	            String activeValue = midletInstance.getAppProperty("ActiveDgames");
	            // The flag is set only for the exact text "true" and is never cleared here, so
	            // once set it stays true.
	            if(activeValue != null && activeValue.equals("true"))
	            {
	            	activeDgames = true;
	            }

	            appId = midletInstance.getAppProperty("IA-X-appID");
	            
	            Display.getDisplay(this).setCurrent(canvas);
	        } else {
	            canvas.showNotify();
	        }
	    }

	public final void onClickAd()
	{
		System.out.println("inneractive sample application - inneractiveOnClickAd event occurs");
	}

	public final void onSkipAd()
	{
		System.out.println("inneractive sample application - inneractiveOnSkipAd event occurs");
	}

	public final void onFailedToReceiveAd()
	{
		System.out.println("inneractive sample application - inneractiveOnFailedToReceiveAd event occurs");
	}

	public final void onReceiveAd()
	{
		System.out.println("inneractive sample application - inneractiveOnReceiveAd event occurs");
	}

	public final void onReceiveDefaultAd()
	{
		System.out.println("inneractive sample application - inneractiveOnReceiveDefaultAd event occurs");
	}

	public final Display getDisplay() {
		return display;
	}

	public static Ben10_AlienHunterMIDlet getInstance() {
		return instance;
	}

	public final void registerInstance()
	{
		midletInstance = this;
		instance = this;
	}
	
	 public void startApp() {
		  String wrapper_portal_id="0";
		  String Wraper_Game_Id="YOUR_GAME_ID";
		  if(AdCanvas.gameLaunched)
	      {         
	            showScreen();
	          return;     
	      }
		  
		  // launched is static, so a repeated startApp before the game starts does not create a
		  // second AdCanvas.
		  if(launched)   
		  {
		        return;   
		  }
		  launched=true;
	      new AdCanvas(this, wrapper_portal_id,"http://www.gameportal.example/zcw/index.php/wrapper/glog",Wraper_Game_Id);	
	     }

	private static boolean launched;
	    public void pauseApp() {
	        // Before the game is launched the canvas may still be null, so pausing then does
	        // nothing.
	        if(!AdCanvas.gameLaunched)
	            return;
	            canvas.hideNotify();
        	    AlienHunterCanvas.log+=":PA:";
	        }

	    public void destroyApp(boolean unconditional) {
	    	if (canvas != null) {
	    		canvas.onEvent(3);
	    	}
	    }

}
