package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Inbox screen fed by two fetches (messages and challenges); the list is rebuilt only after both
 * have answered, counted in pendingLoads.
 */
public final class MessageInboxScreen implements ScreenCallback, CommandListener{

	private int screenWidth, screenHeight;
	private GameController controller;

	private Alert deleteAlert;
	private Command deleteCommand, backCommand;
	
	
	private MenuContainer menu;
	private MessageListView messageList;
	
	
	
	private Vector messages;
	/**
	 * Number of fetch callbacks received since the last rebuild; reset to 0 once it reaches 2.
	 */
	private int pendingLoads = 0;
	private int listTop = 0;
	private Image[] avatars;
	private String[] senderNames;
	private String[] messageTexts;
	
	/**
	 * Index of the message shown in the delete alert, or -1 when no alert is pending.
	 */
	private int selectedIndex = -1;
	
	public MessageInboxScreen( GameController controller, int screenWidth, int screenHeight) {
		super();
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.controller = controller;
		
		messages = new Vector( );
		
		
		menu = new MenuContainer();
		messageList = new MessageListView( menu, controller );

		menu.setWrapping(true);

		// The list starts 20 pixels below the header image.
		listTop = GameController.originY  + AppImages.headerImage.getHeight() + 20;
		
		menu.addButton( 0, "logout", new MenuButton("Logout", 0x00000000, 0, 0x00A4A9F7,0x008C93F7, FontSet.normalFont,screenWidth / 2, GameController.originY  + (AppImages.headerImage.getHeight() / 2) - (FontSet.normalFont.getHeight() / 4), false) );
		menu.addButton( 1, "close", new MenuButton("Go Back", 0x00656262, 0, 0x00A4A9F7, 0x008C93F7, FontSet.buttonFont, screenWidth / 2, GameController.originY  + GameController.gameHeight - ( FontSet.buttonFont.getHeight() / 2) - 5, false ) );
		
		
		menu.build();
		
		
	}

	/**
	 * Clears the merged buffer before starting a new fetch so entries from the previous round are
	 * not shown twice.
	 */
	public void reload(){
		messages.removeAllElements();
		controller.showFetching();
		MessageFetchTask messageLoader = new MessageFetchTask( this );
		new Thread( messageLoader ).start();
	}

	/**
	 * Stores newly fetched entries, then rebuilds the arrays from the full stored list, so a null
	 * or empty argument just redraws what is already stored.
	 */
	private void showMessages( Vector msgList ){
		
		if( msgList != null && msgList.size() > 0 )
			SessionStore.getInstance().appendList(AccountData.messagesKey, msgList);

		
		// Reads back from the store rather than using msgList, so the arrays always match the
		// stored indexes that removeAt works on.
		msgList  = SessionStore.getInstance().loadList(AccountData.messagesKey);
		
		if( msgList != null && msgList.size() > 0 ){
			senderNames = new String[msgList.size()];
			 messageTexts = new String[msgList.size()];
			 avatars = new Image[ msgList.size() ];
			 
			// One try around the whole loop: an exception on entry i leaves later slots null while
			// earlier ones stay filled.
			try {
					for( int i = 0; i < msgList.size(); i++ ){
						JsonObject m = (JsonObject) msgList.elementAt( i);
						JsonObject senderData = m.getJsonObject("sender");
						// Entries without a "message" key take their text from "challenge".
						if( m.hasKey( "message" )){
							messageTexts[i] = m.getString("message");
						}
						else{
							 messageTexts[i] = m.getString("challenge");
						}
						
						// Downloads each avatar on the calling thread, one request per entry.
						avatars[i] = loadAvatar( senderData.getString( "picUrl"));
						 senderNames[i] = senderData.getString( "displayName");
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			avatars = null;
			 senderNames = null;
			 messageTexts = null;
		}
		
		// With no entries the view receives null arrays.
		messageList.setItems(screenWidth, screenHeight, listTop, listTop+150, 0x00E1E1E1, 0x00FFFFFF, avatars,  senderNames, messageTexts, GameController.gameWidth, 50 );
		
		controller.hideFetching();
		controller.refresh();
	}
	

	/**
	 * Reads the whole response into memory in 1024-byte chunks, then decodes it as an image; the
	 * connection and stream are closed even when decoding throws.
	 */
	private static Image loadAvatar( String s ) throws IOException {
		HttpConnection h = null;
		DataInputStream dataIn = null;
		try {
			h =(HttpConnection) Connector.open( s );
			dataIn = new DataInputStream( ((InputConnection) h).openInputStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while( (read = dataIn.read( buffer )) != -1 )
				out.write( buffer, 0, read );
			byte[] data = out.toByteArray();

			return ImageDecoder.decode( data, 0, data.length );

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

	public void sizeChanged(int w, int h) {
		menu.sizeChanged( w, h );
		messageList.sizeChanged(w, h);
		
	}

	/**
	 * Replays the pending menu command and any list selection when the screen is shown again, then
	 * lays both views out.
	 */
	public void showNotify( int callCount, int serverTimeout){
		handleMenuAction( menu.getSelectedCommand() );
		showDeleteAlert(  messageList.getSelectedIndex() );
		menu.layout();
		messageList.relayout();
	}

	public void pointerReleased( int x, int y ){
		messageList.pointerReleased(x, y);
	}

	public void pointerPressed(int arg0) {
	}
	
	public void keyPressed(int keyCode) {
		switch( keyCode  ){
			// -1 and -2 are handled like KEY_NUM2 and KEY_NUM8 for moving up and down.
			case -1:
			case Canvas.KEY_NUM2:{
				// Up scrolls the list while a row has focus; otherwise it opens the menu and
				// clears its selection.
				if( messageList.getFocusedIndex() >= 0 )
					messageList.scrollUp();
				else{
					if( !menu.isOpen() ) {
						messageList.setFocusedIndex( -1 );
						menu.open();
					}
					if( menu.isOpen() ){
						menu.setSelectedIndex( -1 );
						messageList.scrollUp();
					}
				}
				return;
			}
			
			case -2:
			case Canvas.KEY_NUM8:{
				if( !menu.isExpanded() ) menu.expand();
				if( menu.isExpanded() ){
					menu.setSelectedIndex( -1 );
					messageList.scrollDown();
				}
				return;
			}			

			case -5:
			case Canvas.KEY_NUM5:{
				
				// An empty command means no menu button is selected, so the select key acts on the
				// focused message instead.
				if( menu.getSelectedCommand().length() > 0 ){
					handleMenuAction( menu.getSelectedCommand() );
				}
				else{
					showDeleteAlert(  messageList.getSelectedIndex());
					return;	
				}
				break;
			}
			
			// -6 resets the selection to the first button, clears list focus and hides the menu.
			case -6:{
				menu.setSelectedIndex(0);
				messageList.setFocusedIndex( -1 );	
				menu.setVisible( false );
				break;
			}
		}
	}

	public void keyReleased(int arg0) {
	}

	public void keyRepeated(int arg0) {
	}
	
	private void handleMenuAction( String id ){
		
		if( id.equals( "close" )){
				controller.screen11.hide();
				controller.setState( (byte) 11 );
				controller.refresh();
		}
		else if( id.equals( "logout" ))
			controller.showLogoutDialog();
	}

	/**
	 * Negative index means nothing selected and no alert is shown; a non-negative index must be
	 * within the arrays built by showMessages.
	 */
	private void showDeleteAlert(  int index ){
		if( index >= 0 ){
			// Remembered so commandAction deletes the same entry even if the list selection
			// changes meanwhile.
			selectedIndex = index;
			deleteAlert = null;
			deleteAlert = new Alert("Delete", "Name:\n"+senderNames[index]+"\nMessage:"+messageTexts[index], avatars[index], AlertType.INFO);
			
			backCommand = deleteCommand = null;
			deleteCommand = new Command("Delete", Command.OK, 1);
			backCommand = new Command("Back", Command.BACK, 1);
			
			deleteAlert.addCommand(deleteCommand);
			deleteAlert.addCommand(backCommand);
			
			deleteAlert.setCommandListener(this);
			
			DisplayManager.getInstance().setCurrent( deleteAlert );
		}
	}
	
	public void onMessagesLoaded( Vector list){
		if(list != null && list.size() > 0){
			for( int i = 0; i < list.size(); i++ )
				messages.addElement( list.elementAt(i));
		}
		// Counted even when the list is empty or null, so a failed fetch still lets the other
		// result be shown.
		pendingLoads++;
		maybeShowMessages();
	}

	public void onMoreMessages(Vector list) {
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
			pendingLoads = 0;
		}
	}

	public void commandAction(Command c, Displayable d) {
		if(c == deleteCommand){
			if( selectedIndex >= 0 ){
				// Deletes by position in the stored list, which matches the arrays because
				// showMessages rebuilds them from that list.
				SessionStore.getInstance().removeAt(AccountData.messagesKey, selectedIndex);
				showMessages( null );
			}
			DisplayManager.getInstance().setCurrent(controller);
			selectedIndex = -1;
		
		}
		else{
			DisplayManager.getInstance().setCurrent(controller);
			selectedIndex = -1;
		}
		
	}

	/**
	 * Starts both requests; each answers through its own callback, and maybeShowMessages waits for
	 * both.
	 */
	static void loadMessages( MessageInboxScreen screen ){
		PortalManager.getInstance().fetchMessages( screen );
		PortalManager.getInstance().fetchChallenges( screen );
	}
}
