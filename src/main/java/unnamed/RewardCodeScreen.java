/*
 * setRewardCode prefills the number field from the stored mobile number. Choosing the field opens
 * a MessageForm whose text comes back through onText. Confirm checks the number (at least 10
 * characters that parse as a long), saves it and starts sendGiftAsync. onResult hides the fetching
 * indicator, shows a note, clears the field and moves to state 5.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Asks for a mobile number and sends the reward code to it through ZapakManager.
 */
public final class RewardCodeScreen implements GiftCallback, ChallengeListener{

	private int screenWidth;

	private ListListener menu;
	private MessageForm inputForm;
	
	private MainCanvas controller;
	/**
	 * Both start empty; rewardCode is set only by setRewardCode.
	 */
	private String mobileNumber = "", rewardCode = "";
	
	public RewardCodeScreen( MainCanvas controller, int screenWidth, int screenHeight) {
		super();
		this.screenWidth = screenWidth;
		this.controller = controller;
		menu = new ListListener();
		int y = MainCanvas.originY  + Images.logoTopBackground.getHeight();
		int delta =  30;
		int gap = 5;
		y +=  delta;

		menu.addItem(0, "logout", new TextItem("Logout", 0x00000000, 0, 0x00A4A9F7,0x008C93F7, Fonts.smallFont,screenWidth / 2, MainCanvas.originY  + (Images.logoTopBackground.getHeight() / 2) - (Fonts.smallFont.getHeight() / 4), false) );
		menu.addItem(-2, "1", new TextItem("Your reward code would be", 0, 0, 0x00A4A9F7, 0x008C93F7, Fonts.smallFont, screenWidth / 2, y, false) );
		y += Fonts.smallFont.getHeight();
		menu.addItem( -2, "2", new TextItem("sent to you by SMS", 0, 0, 0x00A4A9F7, 0x008C93F7, Fonts.smallFont, screenWidth / 2, y, false) );
		y += Fonts.smallFont.getHeight() + gap;
		menu.addItem( -2, "3", new TextItem("Please enter mobile number", 0, 0, 0x00A4A9F7, 0x008C93F7, Fonts.smallFont, screenWidth / 2, y, false) );
		// Advances by two text lines, for example 28 px for a 14 px font, to make room for the
		// field image.
		y += Fonts.smallFont.getHeight() << 1;

		menu.addItem( 1, "number", new TextItem("", 0, 0, 0x00585757, 0x00585757, Fonts.smallFont, screenWidth / 2, y, false) );

		// Two text lines plus the 5 px gap before the confirm button.
		y += (Fonts.smallFont.getHeight() << 1 ) + gap;
		menu.addItem( 2, "confirm", new TextItem("", 0x00FFFFFF, 0x00FFFFFF, 0x00E4513D, 0x00CF3A26, Fonts.smallFont, screenWidth / 2, y, true) );
		y += Fonts.smallFont.getHeight();
		
		menu.addItem( 3, "close", new TextItem("Go Back", 0x00656262, 0, 0x00A4A9F7, 0x008C93F7, Fonts.boldFont, screenWidth / 2, MainCanvas.originY + MainCanvas.gameHeight - ( Fonts.boldFont.getHeight() / 2) - 5, false ) );
		
		menu.commitItems();
		
		menu.setItemImages( "number", Images.mobileTextField,  Images.mobileTextField );
		menu.setItemImages( "confirm", Images.confirmButton,  Images.confirmButton );
		
	}
	
	public void setRewardCode( String rewardCode ){
		this.rewardCode = rewardCode;
		// The stored number, trimmed, is both shown and taken as the current value.
		menu.setItemText( "number", RmsStorage.getInstance().mobile.trim() );
		mobileNumber = RmsStorage.getInstance().mobile.trim();
	}
	
	public void paint(Graphics g) {
		menu.paint( g );
	}

	public void pointerPressed(int x, int y) {
		menu.setPointer( x, y );
	}
	
	public void activateSelected(){
		handleCommand( menu.getSelectedLabel() );
		menu.clearPointer();
	}
	
	public void keyPressed(int keyCode) {
		menu.handleKey( keyCode );
		if( keyCode == -5 || keyCode == Canvas.KEY_NUM5 ){
			if( menu.getSelectedLabel().length() > 0 ){
				handleCommand( menu.getSelectedLabel() );
			}
		}
	}

	private void handleCommand( String subCommand ){
		if( subCommand.equals( "number" )){
				// The form opens with the stored number, not the one currently shown, and its
				// result arrives in onText.
				inputForm = new MessageForm( DisplayHolder.getDisplay(), controller, "NUM", this, RmsStorage.getInstance().mobile );
			DisplayHolder.getDisplay().setCurrent(inputForm);
		}
		else if( subCommand.equals( "confirm" )){
			System.out.println( "Mobile number: " + mobileNumber );
			// Anything shorter than 10 characters is cleared with a note; longer input is allowed.
			if( mobileNumber.length() < 10 ) { 
				mobileNumber = "";
				menu.setItemText( "number",""+  mobileNumber);
				showNote("Please enter valid mobile number.");
				return;
			}
			else{
				try {
					// Parsing is only a check: "98765abcde" fails, and the field is cleared with
					// no note.
					Long.parseLong( mobileNumber.trim() );
				} catch (Exception e) {
					e.printStackTrace();
					mobileNumber = "";
					menu.setItemText( "number",""+  mobileNumber);
					return;
				}
				
			}
			if( mobileNumber.length() > 0  ){
				inputForm = null;
				controller.showFetching();
				// The number is saved before the request is sent, whatever the outcome.
				RmsStorage.getInstance().saveMobile(mobileNumber);
				ZapakManager.getInstance().sendGiftAsync( rewardCode, mobileNumber ,this );
			}
		}
		else if( subCommand.equals( "close" ))
			controller.setState( (byte) 16 );
		else if( subCommand.equals( "logout" ) )
			controller.showLogoutDialog();
	}
	
	private static void showNote( String message ){
		Alert a = new Alert( "Note", message, null, AlertType.INFO );
		DisplayHolder.getDisplay().setCurrent( a );
	}
	
	/**
	 * Called when sendGiftAsync finishes; on failure, screen5 is told through
	 * onRequestFailed(false) before the state change.
	 */
	public void onResult(boolean result) {
		if( result == true ){		
			controller.hideFetching();
			controller.setState( (byte) 5 );
			showNote( "Request completed successfully" );
		}else{
			controller.hideFetching();
			controller.screen5.onRequestFailed( false );
			showNote( "Request not completed" );
		}
		
		// The field is cleared whatever the result, so the next visit starts from setRewardCode's
		// stored value.
		mobileNumber = "";
		menu.setItemText( "number",""+  mobileNumber); 
		controller.setState( (byte) 5 );
		controller.refresh();
		
	}

	public void onListLoaded(Vector vList) {
		
	}

	/**
	 * Entered text is stored unchecked; validation happens only on confirm.
	 */
	public void onText( String mobileNumber ){
		this.mobileNumber = mobileNumber;
		menu.setItemText( "number",""+  mobileNumber);
		inputForm = null;
		controller.refresh();
	}
}
