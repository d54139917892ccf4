/*
 * Confirmation screen for spending points on a reward. The constructor lays out fixed menu items
 * from top to bottom with a running y. showRedemption fills in the point count, a shortened reward
 * name and the balance after redemption. Choosing the redeem button or the reward line hands
 * rewardId to screen4 and switches to state 4, so showRedemption must run first. A one-row tiled
 * strip is drawn behind the reward line.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

public final class RedeemScreen {
	
	private ListListener menu;
	private int screenWidth;
	private MainCanvas controller;
	private int pointsToRedeem = 0;
	/**
	 * Set only by showRedemption and passed on unchanged to screen4.
	 */
	private String rewardId;
	
	private TiledLayer background;
	/**
	 * Top of the background strip, one text line below the second "str1" line.
	 */
	private int tileY = 0;
	/**
	 * How many 'A'-wide characters fit in gameWidth minus 30; longer reward names are cut to fit.
	 */
	private int charsPerLine = 0;
	
	public RedeemScreen( MainCanvas controller, int screenWidth, int screenHeight ) {
		super();
		this.screenWidth = screenWidth;
		this.controller = controller;
		
		menu = new ListListener();
		int y = MainCanvas.originY  + Images.logoTopBackground.getHeight();
		int delta = 10;
		y +=  ( delta );
		menu.addItem( 0, "logout", new TextItem("Logout", 0x00000000, 0, 0x00A4A9F7,0x008C93F7, Fonts.smallFont,screenWidth / 2, MainCanvas.originY  + (Images.logoTopBackground.getHeight() / 2) - (Fonts.smallFont.getHeight() / 4), false) );
		
		// Both lines use id "str1", so setItemText("str1") in showRedemption acts on whatever
		// ListListener keeps under that id.
		menu.addItem( -2, "str1", new TextItem("You are redeeming z points", 0, 0, 0x00A4A9F7, 0x008C93F7, Fonts.smallFont, screenWidth / 2, y, false ) );
		y += Fonts.smallFont.getHeight();
		menu.addItem( -2, "str1", new TextItem("for the following reward", 0, 0, 0x00A4A9F7, 0x008C93F7, Fonts.smallFont, screenWidth / 2, y, false ) );
		// The reward text goes 10 px below the strip's top edge, so it is drawn over the strip.
		tileY = y + Fonts.smallFont.getHeight();
		y += Fonts.smallFont.getHeight() + 10;
		menu.addItem( -2, "reward", new TextItem("", 0, 0, 0x00F9C05F, 0x00F9C05F, Fonts.smallFont, screenWidth / 2, y, false ) );
		y += Fonts.smallFont.getHeight() + 10;
		// The id "redeen_now" must match the string handleCommand compares against.
		menu.addItem( 1, "redeen_now", new TextItem("", 0x00FFFFFF, 0x00FFFFFF, 0x00E4513D, 0x00CF3A26, Fonts.smallFont, screenWidth / 2, y, true));
		y += Fonts.smallFont.getHeight() + 10;
		menu.addItem( -2, "your_bal", new TextItem("Your zapper point balance", 0, 0, 0x00A4A9F7, 0x008C93F7, Fonts.smallFont, screenWidth / 2, y, false ) );
		y += Fonts.smallFont.getHeight();
		menu.addItem( -2, "deduct", new TextItem("after redemption would be", 0, 0, 0x00A4A9F7, 0x008C93F7, Fonts.smallFont, screenWidth / 2, y, false ) );
		y += Fonts.smallFont.getHeight() + 2;
		menu.addItem( -2, "tip1", new TextItem("Tip:Accumulate points to", 0, 0, 0x00A4A9F7, 0x008C93F7, Fonts.smallFont, screenWidth / 2, y, false ) );
		y += Fonts.smallFont.getHeight();
		menu.addItem( -2, "tip2", new TextItem("win bigger rewards", 0, 0, 0x00A4A9F7, 0x008C93F7, Fonts.smallFont, screenWidth / 2, y, false ) );
		y += Fonts.smallFont.getHeight();
		menu.addItem( 2, "close", new TextItem("Go Back", 0x00656262, 0, 0x00A4A9F7, 0x008C93F7, Fonts.boldFont, screenWidth / 2, MainCanvas.originY + MainCanvas.gameHeight - ( Fonts.boldFont.getHeight() / 2) - 2, false ) );
		
		menu.commitItems();
		
		// Images are set after commitItems, once the item exists under that id.
		menu.setItemImages( "redeen_now", Images.redeemNowButton, Images.redeemNowButton);
		
		buildBackground();
		
	}
	
	private void buildBackground(){
		// Whole tiles that fit in gameWidth minus 20; for example, gameWidth 240 and a 20 px tile
		// give 11 tiles. paint places the strip 10 px in from originX.
		int noOfTilesHor = (MainCanvas.gameWidth - 20) / Images.redeemNowBackground.getWidth();
		charsPerLine = (MainCanvas.gameWidth - 30) / Fonts.smallFont.charWidth('A');
		background = new TiledLayer( noOfTilesHor, 1, Images.redeemNowBackground, Images.redeemNowBackground.getWidth(), Images.redeemNowBackground.getHeight() );
		for( int y = 0; y <= 0; y++ ){
			for( int x = 0; x < noOfTilesHor; x++ )
				background.setCell( x, y, 1 );
		}
	}
	
	public void showRedemption( int points, String reward, String rewardId )
	{
		this.pointsToRedeem = points;
		this.rewardId = rewardId;
		menu.setItemText( "str1", "You are redeeming " + points + " points" );
		// Keeps charsPerLine-1 characters plus "..". For example, with charsPerLine 21, a
		// 30-character name becomes 20 characters plus "..", 22 in all.
		if( reward.length() > charsPerLine )
			reward = reward.substring( 0, charsPerLine - 1 ) + "..";
		System.out.println( "noOfChar " + charsPerLine );
		System.out.println( "name     " + reward );
		menu.setItemText( "reward", reward );
		// Shows the balance minus the redeemed points; it can be negative.
		menu.setItemText("deduct", "after redemption would be " + (UserContext.points - this.pointsToRedeem)  );
	}
	
	
	public void paint(Graphics g) {
		// The position is set on every paint, so originX changes take effect on the next frame.
		background.setPosition( MainCanvas.originX + 10 , tileY );
		background.paint( g );
		menu.paint(g);
	}
	
	public void pointerPressed(int x, int y)
	{
		menu.setPointer( x, y );
	}

	/**
	 * Pointer path: runs whichever item the last press selected, then drops the pointer.
	 */
	public void activateSelected(){
		handleCommand( menu.getSelectedLabel() );
		menu.clearPointer();
	}
	
	public void keyPressed(int keyCode) {
		// handleKey runs first, so the fire-key check reads the selection after any focus move.
		menu.handleKey( keyCode );
		if( keyCode == -5 || keyCode == Canvas.KEY_NUM5 ){
			if( menu.getSelectedLabel().length() > 0 ){
				handleCommand( menu.getSelectedLabel() );
			}
		}
	}

	private void handleCommand( String subCommand ){
		// Either the redeem button or the reward line starts redemption.
		if( subCommand.equals( "redeen_now" ) || subCommand.equals( "reward" ) ){
			controller.screen4.setRewardCode( rewardId );
			controller.setState( (byte) 4 );
		}
		else if( subCommand.equals( "close" ))
				controller.setState( (byte) 16 );
		else if( subCommand.equals( "logout" ) )
			controller.showLogoutDialog();
	}
}
