/*
 * Shows the user's stored inbox as a scrollable list beneath a Logout and a Go Back item, and lets
 * the user delete a row through an alert. reload() clears the buffered messages and starts a
 * MessageFetchTask thread. The onMessages and onChallenges callbacks add their results to the
 * shared messages vector and bump pendingLoads. After two callbacks, showMessages appends the new
 * entries to RMS storage, reads back the whole stored list and rebuilds the parallel sender, text
 * and avatar arrays the list draws from. Deleting removes the stored entry at the chosen row and
 * rebuilds the list from storage the same way.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageInboxScreen implements MessageCallback, CommandListener{

	private int screenWidth, screenHeight;
	private MainCanvas controller;

	private Alert deleteAlert;
	private Command deleteCommand, backCommand;
	
	
	private ListListener menu;
	private MenuList messageList;
	
	
	
	private Vector messages;
	/**
	 * Callbacks received since the last rebuild; maybeShowMessages resets it to 0 after it reaches
	 * 2.
	 */
	private int pendingLoads = 0;
	private int listTop = 0;
	/**
	 * Parallel arrays: slot i of avatars, senderNames and messageTexts all describe stored entry
	 * i; all three are null when storage holds nothing.
	 */
	private Image[] avatars;
	private String[] senderNames;
	private String[] messageTexts;
	
	/**
	 * Row awaiting a Delete or Back answer from the alert, or -1 when no alert is pending.
	 */
	private int selectedIndex = -1;
	
	public MessageInboxScreen( MainCanvas controller, int screenWidth, int screenHeight) {
		super();
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.controller = controller;
		
		messages = new Vector( );
		
		
		menu = new ListListener();
		messageList = new MenuList( menu, controller );

		menu.stopAtEnds(true);

		// The list starts 20 px below the bottom of the logo background.
		listTop = MainCanvas.originY  + Images.logoTopBackground.getHeight() + 20;
		
		// Logout sits in the logo band: half the band height down, then a quarter of the font
		// height back up.
		menu.addItem( 0, "logout", new TextItem("Logout", 0x00000000, 0, 0x00A4A9F7,0x008C93F7, Fonts.smallFont,screenWidth / 2, MainCanvas.originY  + (Images.logoTopBackground.getHeight() / 2) - (Fonts.smallFont.getHeight() / 4), false) );
		menu.addItem( 1, "close", new TextItem("Go Back", 0x00656262, 0, 0x00A4A9F7, 0x008C93F7, Fonts.boldFont, screenWidth / 2, MainCanvas.originY  + MainCanvas.gameHeight - ( Fonts.boldFont.getHeight() / 2) - 5, false ) );
		
		
		menu.commitItems();
		
		
	}

	public void reload(){
		// Cleared first because showMessages appends this vector to storage, so leftover entries
		// would be stored a second time.
		messages.removeAllElements();
		controller.showFetching();
		MessageFetchTask messageLoader = new MessageFetchTask( this );
		new Thread( messageLoader ).start();
	}

	private void showMessages( Vector msgList ){
		
		// Only freshly fetched entries are appended; a null argument, as passed after a delete,
		// skips straight to reading storage.
		if( msgList != null && msgList.size() > 0 )
			RmsStorage.getInstance().appendList(UserContext.userId, msgList);

		
		// The list is rebuilt from everything stored, not from this fetch alone.
		msgList  = RmsStorage.getInstance().loadList(UserContext.userId);
		
		if( msgList != null && msgList.size() > 0 ){
			senderNames = new String[msgList.size()];
			 messageTexts = new String[msgList.size()];
			 avatars = new Image[ msgList.size() ];
			 
			// One try per entry: an exception on entry i leaves only that entry's later slots null.
					for( int i = 0; i < msgList.size(); i++ ){
					try {
						JsonObject m = (JsonObject) msgList.elementAt( i);
						JsonObject senderData = m.getJsonObject("sender");
						// Entries with a "message" key show that text; any other entry is read as
						// a challenge and shows its "challenge" text.
						if( m.has( "message" )){
							messageTexts[i] = m.getString("message");
						}
						else{
							 messageTexts[i] = m.getString("challenge");
						}
						
						 senderNames[i] = senderData.getString( "displayName");
						// Each avatar is a blocking HTTP download, fetched one entry after another
						// before the list is set up.
						avatars[i] = loadAvatar( senderData.getString( "picUrl"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
		}
		else{
			avatars = null;
			 senderNames = null;
			 messageTexts = null;
		}
		
		// Runs on the empty branch too, so the list is reset with null arrays when nothing is
		// stored.
		messageList.setup(screenWidth, screenHeight, listTop, listTop+150, 0x00E1E1E1, 0x00FFFFFF, avatars,  senderNames, messageTexts, MainCanvas.gameWidth, 50 );
		
		// Hides the fetching indicator on every path, including a delete, which never showed it.
		controller.hideFetching();
		controller.refresh();
	}
	

	/**
	 * Reads the whole response into memory in 1024-byte chunks and then decodes it as an image.
	 * The finally block closes the connection and the stream even when reading fails. An
	 * IOException goes back to the caller, where the per-entry catch absorbs it.
	 */
	private static Image loadAvatar( String s ) throws IOException {
		HttpConnection h = null;
		DataInputStream dataIn = null;
		try {
			h =(HttpConnection) Connector.open( s );
			dataIn = new DataInputStream( h.openInputStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while( (read = dataIn.read( buffer )) != -1 )
				out.write( buffer, 0, read );
			byte[] data = out.toByteArray();

			return ResourceLoader.createImage( data, 0, data.length );

		}
		finally{
			if( h != null )
				h.close();
			if( dataIn != null )
				dataIn.close();
		}
	}

	public void paint(Graphics g) {
		menu.paint( g );
		messageList.paint(g );
	}

	public void pointerPressed(int x, int y) {
		menu.setPointer( x, y );
		messageList.press(x, y);
		
	}

	/**
	 * On pointer release: runs the touched menu command and any touched list row, then clears
	 * both touches.
	 */
	public void pointerReleased( int x, int y ){
		handleMenuAction( menu.getSelectedLabel() );
		// getSelectedIndex() is negative when no row was touched, and showDeleteAlert then does
		// nothing.
		showDeleteAlert(  messageList.getSelectedIndex() );
		menu.clearPointer();
		messageList.clearTouch();
	}

	public void pointerDragged( int x, int y ){
		messageList.drag(x, y);
	}

	public void onSent(int status) {
	}
	
	public void keyPressed(int keyCode) {
		// Up key: a focused list row moves up inside the list. Otherwise menu focus steps back,
		// and once the menu is at its start, focus passes to the list.
		switch( keyCode  ){
			case -1:
			case Canvas.KEY_NUM2:{
				if( messageList.getFocusIndex() >= 0 )
					messageList.moveUp();
				else{
					if( !menu.isAtStart() ) {
						messageList.resetFocus( -1 );
						menu.focusPrevious();
					}
					if( menu.isAtStart() ){
						menu.setFocusIndex( -1 );
						messageList.moveUp();
					}
				}
				return;
			}
			
			case -2:
			case Canvas.KEY_NUM8:{
				// Down key: menu focus moves forward until the menu's end, then focus passes to
				// the list.
				if( !menu.isAtEnd() ) menu.focusNext();
				if( menu.isAtEnd() ){
					menu.setFocusIndex( -1 );
					messageList.moveDown();
				}
				return;
			}			

			case -5:
			case Canvas.KEY_NUM5:{
				
				// An empty label means no menu item is selected, so the fire key acts on the list
				// row instead.
				if( menu.getSelectedLabel().length() > 0 ){
					handleMenuAction( menu.getSelectedLabel() );
				}
				else{
					showDeleteAlert(  messageList.getSelectedIndex());
					return;	
				}
				break;
			}
			
			case -6:{
				// This key puts focus back on the first menu item and takes it off the list.
				menu.setFocusIndex(0);
				messageList.resetFocus( -1 );	
				menu.resetAtEnd( false );
				break;
			}
		}
	}

	public void onChallengeCount(int count) {
	}

	public void onMessageCount(int count) {
	}
	
	private void handleMenuAction( String id ){
		
		if( id.equals( "close" )){
				controller.screen11.resetCounts();
				controller.setState( (byte) 11 );
				controller.refresh();
		}
		else if( id.equals( "logout" ))
			controller.showLogoutDialog();
	}

	private void showDeleteAlert(  int index ){
		if( index >= 0 ){
			selectedIndex = index;
			deleteAlert = null;
			// Reads the parallel arrays at index, so index must lie within the arrays built by the
			// last showMessages.
			deleteAlert = new Alert("Delete", "Name:\n"+senderNames[index]+"\nMessage:"+messageTexts[index], avatars[index], AlertType.INFO);
			
			// Fresh Command objects are made for each alert, and commandAction compares by
			// identity, so only this alert's Delete matches deleteCommand.
			backCommand = deleteCommand = null;
			deleteCommand = new Command("Delete", Command.OK, 1);
			backCommand = new Command("Back", Command.BACK, 1);
			
			deleteAlert.addCommand(deleteCommand);
			deleteAlert.addCommand(backCommand);
			
			deleteAlert.setCommandListener(this);
			
			DisplayHolder.getDisplay().setCurrent( deleteAlert );
		}
	}
	
	public void onMessages( Vector list){
		if(list != null && list.size() > 0){
			for( int i = 0; i < list.size(); i++ )
				messages.addElement( list.elementAt(i));
		}
		// Counted even for a null or empty list, so an empty reply still counts toward the two the
		// rebuild waits for.
		pendingLoads++;
		maybeShowMessages();
	}

	public void onChallenges(Vector list) {
		if(list != null && list.size() > 0){
			for( int i = 0; i < list.size(); i++ )
				messages.addElement( list.elementAt(i));
		}
		pendingLoads++;
		
		maybeShowMessages();
	}
	
	// Both requests must have answered before the list is rebuilt.
	private void maybeShowMessages(){
		if(  pendingLoads >= 2 ){
			showMessages(messages);
			// Reset after the rebuild so the next pair of callbacks triggers it again.
			pendingLoads = 0;
		}
	}

	public void commandAction(Command c, Displayable d) {
		if(c == deleteCommand){
			if( selectedIndex >= 0 ){
				// selectedIndex lines up with storage order because the arrays were built from the
				// same stored list.
				RmsStorage.getInstance().removeAt(UserContext.userId, selectedIndex);
				showMessages( null );
			}
			// Both Delete and Back return the display to the main canvas and clear the pending
			// row.
			DisplayHolder.getDisplay().setCurrent(controller);
			selectedIndex = -1;
		
		}
		else{
			DisplayHolder.getDisplay().setCurrent(controller);
			selectedIndex = -1;
		}
		
	}

	/**
	 * Starts two fetches whose replies come back through onMessages and onChallenges, giving the
	 * two callbacks maybeShowMessages waits for.
	 */
	static void loadMessages( MessageInboxScreen screen ){
		ZapakManager.getInstance().fetchMessages( screen );
		ZapakManager.getInstance().fetchChallenges( screen );
	}
}
