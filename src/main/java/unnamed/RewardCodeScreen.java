package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Asks for a mobile number and sends the reward code to it through PortalManager.
 */
public final class RewardCodeScreen implements ResponseListener, RequestListener{

	private int screenWidth;

	private MenuContainer menu;
	private TextInputScreen inputForm;
	
	private GameController controller;
	private String mobileNumber = "", rewardCode = "";
	
	public RewardCodeScreen( GameController controller, int screenWidth, int screenHeight) {
		super();
		this.screenWidth = screenWidth;
		this.controller = controller;
		menu = new MenuContainer();
		int y = GameController.originY  + AppImages.headerImage.getHeight();
		int delta =  30;
		int gap = 5;
		y +=  delta;

		menu.addButton(0, "logout", new MenuButton("Logout", 0x00000000, 0, 0x00A4A9F7,0x008C93F7, FontSet.normalFont,screenWidth / 2, GameController.originY  + (AppImages.headerImage.getHeight() / 2) - (FontSet.normalFont.getHeight() / 4), false) );
		menu.addButton(-2, "1", new MenuButton("Your reward code would be", 0, 0, 0x00A4A9F7, 0x008C93F7, FontSet.normalFont, screenWidth / 2, y, false) );
		y += FontSet.normalFont.getHeight();
		menu.addButton( -2, "2", new MenuButton("sent to you by SMS", 0, 0, 0x00A4A9F7, 0x008C93F7, FontSet.normalFont, screenWidth / 2, y, false) );
		y += FontSet.normalFont.getHeight() + gap;
		menu.addButton( -2, "3", new MenuButton("Please enter mobile number", 0, 0, 0x00A4A9F7, 0x008C93F7, FontSet.normalFont, screenWidth / 2, y, false) );
		// Shift left by one doubles the font height, leaving room for the number field image.
		y += FontSet.normalFont.getHeight() << 1;

		menu.addButton( 1, "number", new MenuButton("", 0, 0, 0x00585757, 0x00585757, FontSet.normalFont, screenWidth / 2, y, false) );

		y += (FontSet.normalFont.getHeight() << 1 ) + gap;
		menu.addButton( 2, "confirm", new MenuButton("", 0x00FFFFFF, 0x00FFFFFF, 0x00E4513D, 0x00CF3A26, FontSet.normalFont, screenWidth / 2, y, true) );
		y += FontSet.normalFont.getHeight();
		
		menu.addButton( 3, "close", new MenuButton("Go Back", 0x00656262, 0, 0x00A4A9F7, 0x008C93F7, FontSet.buttonFont, screenWidth / 2, GameController.originY + GameController.gameHeight - ( FontSet.buttonFont.getHeight() / 2) - 5, false ) );
		
		menu.build();
		
		menu.setButtonImages( "number", AppImages.numberFieldImage,  AppImages.numberFieldImage );
		menu.setButtonImages( "confirm", AppImages.confirmButtonImage,  AppImages.confirmButtonImage );
		
	}
	
	/**
	 * Prefills the number field from the stored session mobile, trimmed.
	 */
	public void setRewardCode( String rewardCode ){
		this.rewardCode = rewardCode;
		menu.setButtonText( "number", SessionStore.getInstance().mobile.trim() );
		mobileNumber = SessionStore.getInstance().mobile.trim();
	}
	
	public void paint(Graphics g) {
		menu.paint( g );
	}

	public void sizeChanged(int w, int h) {
		menu.sizeChanged( w, h );
	}
	
	public void refresh(){
		handleCommand( menu.getSelectedCommand() );
		menu.layout();
	}
	
	public void keyPressed(int keyCode) {
		menu.keyPressed( keyCode );
		if( keyCode == -5 || keyCode == Canvas.KEY_NUM5 ){
			if( menu.getSelectedCommand().length() > 0 ){
				handleCommand( menu.getSelectedCommand() );
			}
		}
	}

	private void handleCommand( String subCommand ){
		if( subCommand.equals( "number" )){
				// Opens numeric entry; the entered value returns through setMobileNumber.
				inputForm = new TextInputScreen( DisplayManager.getInstance(), controller, "NUM", this, SessionStore.getInstance().mobile );
			DisplayManager.getInstance().setCurrent(inputForm);
		}
		else if( subCommand.equals( "confirm" )){
			System.out.println( "Mobile number: " + mobileNumber );
			// Numbers shorter than 10 characters are cleared and rejected with a note.
			if( mobileNumber.length() < 10 ) { 
				mobileNumber = "";
				menu.setButtonText( "number",""+  mobileNumber);
				showNote("Please enter valid mobile number.");
				return;
			}
			else{
				try {
					// Only checks that the trimmed text parses as a long; the value itself is not
					// kept.
					Long.parseLong( mobileNumber.trim() );
				} catch (Exception e) {
					e.printStackTrace();
					mobileNumber = "";
					menu.setButtonText( "number",""+  mobileNumber);
					return;
				}
				
			}
			if( mobileNumber.length() > 0  ){
				inputForm = null;
				controller.showFetching();
				// Saves the number before the request, so it is stored even if sending fails.
				SessionStore.getInstance().saveMobile(mobileNumber);
				PortalManager.getInstance().sendGiftAsync( rewardCode, mobileNumber ,this );
			}
		}
		else if( subCommand.equals( "close" ))
			controller.setState( (byte) 16 );
		else if( subCommand.equals( "logout" ) )
			controller.showLogoutDialog();
	}
	
	private static void showNote( String message ){
		Alert a = new Alert( "Note", message, null, AlertType.INFO );
		DisplayManager.getInstance().setCurrent( a );
	}
	
	/**
	 * Both outcomes clear the number and end in state 5; on failure screen5 is disabled first.
	 */
	public void onRequestResult(boolean result) {
		if( result == true ){		
			controller.hideFetching();
			controller.setState( (byte) 5 );
			showNote( "Request completed successfully" );
		}else{
			controller.hideFetching();
			controller.screen5.setEnabled( false );
			showNote( "Request not completed" );
		}
		
		mobileNumber = "";
		menu.setButtonText( "number",""+  mobileNumber); 
		controller.setState( (byte) 5 );
		controller.refresh();
		
	}

	public void onListLoaded(Vector vList) {
		
	}

	public void setMobileNumber( String mobileNumber ){
		this.mobileNumber = mobileNumber;
		menu.setButtonText( "number",""+  mobileNumber);
		inputForm = null;
		controller.refresh();
	}
}
