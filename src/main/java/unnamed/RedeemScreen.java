package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Confirmation screen for redeeming points for a reward; confirming forwards rewardId to screen4.
 */
public final class RedeemScreen {
	
	private MenuContainer menu;
	private int screenWidth;
	private GameController controller;
	private int pointsToRedeem = 0;
	private String rewardId;
	
	private TiledLayer background;
	private int tileY = 0;
	private int charsPerLine = 0;
	
	public RedeemScreen( GameController controller, int screenWidth, int screenHeight ) {
		super();
		this.screenWidth = screenWidth;
		this.controller = controller;
		
		menu = new MenuContainer();
		int y = GameController.originY  + AppImages.headerImage.getHeight();
		int delta = 10;
		y +=  ( delta );
		menu.addButton( 0, "logout", new MenuButton("Logout", 0x00000000, 0, 0x00A4A9F7,0x008C93F7, FontSet.normalFont,screenWidth / 2, GameController.originY  + (AppImages.headerImage.getHeight() / 2) - (FontSet.normalFont.getHeight() / 4), false) );
		
		// Both lines use id "str1", so setButtonText("str1") in showRedemption acts on whatever
		// MenuContainer keeps under that id.
		menu.addButton( -2, "str1", new MenuButton("You are redeeming z points", 0, 0, 0x00A4A9F7, 0x008C93F7, FontSet.normalFont, screenWidth / 2, y, false ) );
		y += FontSet.normalFont.getHeight();
		menu.addButton( -2, "str1", new MenuButton("for the following reward", 0, 0, 0x00A4A9F7, 0x008C93F7, FontSet.normalFont, screenWidth / 2, y, false ) );
		// The tile strip sits just below the second text line, 10 pixels above the reward name.
		tileY = y + FontSet.normalFont.getHeight();
		y += FontSet.normalFont.getHeight() + 10;
		menu.addButton( -2, "reward", new MenuButton("", 0, 0, 0x00F9C05F, 0x00F9C05F, FontSet.normalFont, screenWidth / 2, y, false ) );
		y += FontSet.normalFont.getHeight() + 10;
		menu.addButton( 1, "redeen_now", new MenuButton("", 0x00FFFFFF, 0x00FFFFFF, 0x00E4513D, 0x00CF3A26, FontSet.normalFont, screenWidth / 2, y, true));
		y += FontSet.normalFont.getHeight() + 10;
		menu.addButton( -2, "your_bal", new MenuButton("Your zapper point balance", 0, 0, 0x00A4A9F7, 0x008C93F7, FontSet.normalFont, screenWidth / 2, y, false ) );
		y += FontSet.normalFont.getHeight();
		menu.addButton( -2, "deduct", new MenuButton("after redemption would be", 0, 0, 0x00A4A9F7, 0x008C93F7, FontSet.normalFont, screenWidth / 2, y, false ) );
		y += FontSet.normalFont.getHeight() + 2;
		menu.addButton( -2, "tip1", new MenuButton("Tip:Accumulate points to", 0, 0, 0x00A4A9F7, 0x008C93F7, FontSet.normalFont, screenWidth / 2, y, false ) );
		y += FontSet.normalFont.getHeight();
		menu.addButton( -2, "tip2", new MenuButton("win bigger rewards", 0, 0, 0x00A4A9F7, 0x008C93F7, FontSet.normalFont, screenWidth / 2, y, false ) );
		y += FontSet.normalFont.getHeight();
		menu.addButton( 2, "close", new MenuButton("Go Back", 0x00656262, 0, 0x00A4A9F7, 0x008C93F7, FontSet.buttonFont, screenWidth / 2, GameController.originY + GameController.gameHeight - ( FontSet.buttonFont.getHeight() / 2) - 2, false ) );
		
		menu.build();
		
		menu.setButtonImages( "redeen_now", AppImages.redeemButtonImage, AppImages.redeemButtonImage);
		
		buildBackground();
		
	}
	
	private void buildBackground(){
		// Tiles fill the game width minus 10 pixels each side; with 240 width and 20-pixel tiles
		// that is 11 tiles.
		int noOfTilesHor = (GameController.gameWidth - 20) / AppImages.tileImage.getWidth();
		// Line length counted in widths of 'A'; with 240 width and 7-pixel glyphs that gives 30
		// characters.
		charsPerLine = (GameController.gameWidth - 30) / FontSet.normalFont.charWidth('A');
		background = new TiledLayer( noOfTilesHor, 1, AppImages.tileImage, AppImages.tileImage.getWidth(), AppImages.tileImage.getHeight() );
		// The layer has a single row, so this loop runs only for y = 0.
		for( int y = 0; y <= 0; y++ ){
			for( int x = 0; x < noOfTilesHor; x++ )
				background.setCell( x, y, 1 );
		}
	}
	
	public void showRedemption( int points, String reward, String rewardId )
	{
		this.pointsToRedeem = points;
		this.rewardId = rewardId;
		menu.setButtonText( "str1", "You are redeeming " + points + " points" );
		// Longer names are cut to charsPerLine - 1 characters plus "..", one character over the
		// limit: 30 becomes 29 + 2 = 31.
		if( reward.length() > charsPerLine )
			reward = reward.substring( 0, charsPerLine - 1 ) + "..";
		System.out.println( "noOfChar " + charsPerLine );
		System.out.println( "name     " + reward );
		menu.setButtonText( "reward", reward );
		// Shows the balance minus the redeemed points with no space before the number; it can be
		// negative.
		menu.setButtonText("deduct", "after redemption would be" + (AccountData.pointBalance - this.pointsToRedeem)  );
	}
	
	
	public void paint(Graphics g) {
		// Position is set on each paint so the strip follows originX.
		background.setPosition( GameController.originX + 10 , tileY );
		background.paint( g );
		menu.paint(g);
	}
	
	public void pointerPressed(int x, int y)
	{
		menu.sizeChanged( x, y );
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
		// Selecting the reward name acts like the redeem button.
		if( subCommand.equals( "redeen_now" ) || subCommand.equals( "reward" ) ){
			controller.screen4.setRewardId( rewardId );
			controller.setState( (byte) 4 );
		}
		else if( subCommand.equals( "close" ))
				controller.setState( (byte) 16 );
		else if( subCommand.equals( "logout" ) )
			controller.showLogoutDialog();
	}
}
