/*
 * Static holder for the MIDlet, Display and return screen. When online is true, start saves them,
 * builds one MainCanvas, loads screen17 with the score and shows the canvas in state 17. Otherwise
 * it shows a "Connection Error" alert over the saved back screen. restoreScreen and
 * showConnectionError log out through ZapakManager. reset clears the stored token, profile and key
 * fields.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class DisplayHolder{
public static String gameName;
	private static Displayable backScreen;
	private static MIDlet midlet;
	private static Display display;
private static MainCanvas mainScreen;
public static boolean online = true;

	public static void start(MIDlet midlet, Display display, Displayable prevScreen, long score, String gameName) {
      if(online == true){

		DisplayHolder.midlet = midlet;
		DisplayHolder.display = display;
		ZapakManager.getInstance().setMidlet(midlet);
		DisplayHolder.backScreen = prevScreen;
		DisplayHolder.gameName = gameName;
		// Built once and reused by every later start call.
		if (mainScreen == null) {
			mainScreen = new MainCanvas();
		}

		// The score is set before sign-in starts, and the screen only changes when screen17 exists.
		if (DisplayHolder.mainScreen.screen17!= null){
         DisplayHolder.mainScreen.screen17.setScore(score);
			DisplayHolder.mainScreen.screen17.startSignIn();
   
         DisplayHolder.mainScreen.setState((byte)17);
			DisplayHolder.display.setCurrent(DisplayHolder.mainScreen);
}}
else{
   showNote("Connection Error",DisplayHolder.backScreen);
   
   
}
	}

	public static Display getDisplay() {
		return display;
	}
 /**
  * Always returns to the screen saved by start, then logs out.
  */
 public static void restoreScreen(Displayable screen) {
		display.setCurrent(DisplayHolder.backScreen);
      ZapakManager.getInstance().logout();
	}
   public static void showConnectionError(){
         ZapakManager.getInstance().logout();
         showNote("Connection Error",DisplayHolder.backScreen);
   }

	public static MIDlet getMidlet() {
		return midlet;
	}
   private static void showNote(String message, Displayable screen) {
		
		Alert a = new Alert("Note", message, null, AlertType.INFO);
		// The alert stays until dismissed, then Display shows the given screen.
		a.setTimeout(Alert.FOREVER);
		
		display.setCurrent(a, screen);
	}
   public static void reset(){
   RmsStorage.getInstance().saveToken("");
   RmsStorage.getInstance().saveProfile("","","");
   UserContext.userId = "";
	UserContext.displayName = "";
	UserContext.picUrl = "";
	ZapakManager.accessToken = "";
   }
}
