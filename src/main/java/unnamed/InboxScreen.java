/*
 * Shows a friends screen: a header menu (logout, a message and challenge counter, and a back
 * button) above a scrolling list of friends. open() starts an InboxTask thread, and the friends
 * come back through setFriends. setFriends keeps only entries whose installed flag is set and
 * passes them to populateFriends, which fills parallel arrays by index, starts image and item
 * threads and lays out the list. The count callbacks rewrite the counter label and repaint. Touch
 * and key input move focus between the menu and the list, and choosing a friend opens an Alert
 * whose commands reach commandAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InboxScreen implements MessageCallback, CookieSink, ChallengeListener, SessionCallback, CommandListener{

    private MenuList list;
    private ListListener menu;
    /**
     * Row of the friend whose alert is open, indexing ids, subtitles, images and detailsAvailable;
     * -1 means none. It is set by showDetails and cleared by open, resetSelection and each
     * command.
     */
    private int selectedIndex = -1;
    private MainCanvas canvas;
	/**
	 * ids, subtitles, images and statuses are parallel: index i describes the same friend and list
	 * row i. populateFriends sizes them.
	 */
	private String[] ids;
	private String[] subtitles;
	private Image[] images;
	private String[] statuses;
	/**
	 * Height in pixels of the friend list, which spans listBottom to listBottom + listHeight.
	 */
	private int listHeight = 110; 
	private int width;
	private int top;
	private int listBottom;
	private int pendingMessages;
	private int pendingChallenges;
	private Alert alert;
	private Command detailsCommand;
	private Command backCommand;
	/**
	 * Holds each entry's installed flag; showDetails and commandAction index it with the selected
	 * row, so it must be filled before any selection.
	 */
	private boolean[] detailsAvailable;
	public InboxScreen(MainCanvas playCanvas, int width, int top) {
		this.width = width;
		this.top = top;
		this.canvas = playCanvas;
		menu = new ListListener();
		list = new MenuList(menu, playCanvas);
		menu.stopAtEnds(true);
		// y starts just below the logo background; the counter item sits 12 pixels lower, and the
		// list starts at the counter's bottom edge.
		int y = MainCanvas.originY + Images.logoTopBackground.getHeight() ;
		// The logout label is placed at half the logo background's height, less a quarter of the
		// font height.
		menu.addItem(0, "logout", new TextItem("Logout", 0, 0, 0xA4A9F7, 0x8C93F7, Fonts.smallFont, this.width /2, MainCanvas.originY + Images.logoTopBackground.getHeight()/2 - Fonts.smallFont.getHeight()/4, false));
		y += 12;
		menu.addItem(1, "inbox", new TextItem("Messages(0)|Challenges(0)", 0 , 0, 0xFFB31A, 0xFFB31A,Fonts.smallFont, this.width / 2, y, true));
		listBottom = y+Fonts.smallFont.getHeight();
		
		// The back button sits 5 pixels plus half a font height above the bottom of the game area.
		menu.addItem(2, "close", new TextItem("Go Back", 0x656262, 0x0, 0xA4A9F7, 0x8C93F7, Fonts.smallFont, this.width / 2, MainCanvas.originY+MainCanvas.gameHeight - Fonts.smallFont.getHeight() / 2 - 5, false));
		menu.commitItems();
	}

	public final void open() {
		// Cleared before the reload because the arrays it indexes are about to be replaced.
		selectedIndex = -1;
		canvas.showFetching();
		DebugLog.logMessage("Friends List Progress Bar start");
		// The fetch runs off the UI thread; friends and counts return later through setFriends and
		// the count callbacks.
		new Thread(new InboxTask(this)).start();
	}
	

    public final void resetCounts() {
    	menu.setItemText("inbox","Messages(0)|Challenges(0)");
    	
    }
    /**
     * Images and statuses are reused when the friend count is unchanged, so pictures and statuses
     * already loaded survive a refresh; ids, subtitles and flags are always rebuilt.
     */
    private void populateFriends(Vector userData)
    {
    	ids = new String[userData.size()];
        subtitles = new String[userData.size()];
        // Example: a refresh from 5 friends to 5 keeps the loaded images; a refresh from 5 to 6
        // allocates a new array whose slots are all null, so every row falls back to the
        // placeholder.
        if(images == null || userData.size() != images.length)
        	images = new Image[userData.size()];
        if(statuses == null || userData.size() != statuses.length)
        	statuses = new String[userData.size()];
        detailsAvailable = new boolean[userData.size()];
        for (int i = 0; i < ids.length; i++) {
            ListEntry card = (ListEntry) userData.elementAt(i);
            ids[i] = card.id;
            subtitles[i] = card.name;
            // Only empty slots get the default picture, so an image already loaded at this index
            // by an earlier ImageLoadTask is kept.
            if(images[i] == null)//use placeholder
            {  
            	images[i] = Images.defaultProfile; 
            }
            detailsAvailable[i] = card.installed;
            if(detailsAvailable[i])
            {
            	// Only rows with no status yet get the fetching text. setFriends passes only
            	// installed entries here, so the flag is true for every row.
            	if(statuses[i] == null)
    			{
    				statuses[i] = "fetching messages..";
    			}
            }
        }
        
        
        // Both tasks get the same vector and run on their own threads, so they may update rows
        // after this method returns.
        ImageLoadTask task = new ImageLoadTask(this,userData,list);
            Thread t2 = new Thread(task);
            t2.start(); 
            
            {
            	ItemDispatchTask itemTask = new ItemDispatchTask(this, userData,this);
            	(new Thread(itemTask)).start();
            }
        
         
        canvas.hideFetching();
        // Redraws the counter with the counts already received, since the count callbacks may have
        // fired before the friends arrived.
        menu.setItemText("inbox", "Messages(" + pendingMessages + ")|Challenges("+pendingChallenges+")");
        list.setup(width, top, listBottom, listBottom + listHeight, 0xE1E1E1, 0xFFFFFF, images, subtitles, statuses ,MainCanvas.gameWidth, 50);
        canvas.refresh();
        DebugLog.logMessage("Friends List ProgressBar Stop");
    }
    public final void paint(Graphics g) {
        menu.paint(g);
        list.paint(g);
    }

    public final void pointerPressed(int x, int y) {
    	menu.setPointer(x, y);
        list.press(x, y);
    }

    public final void pointerReleased(int x, int y) {
    	// onMenuAction matches none of its labels for an empty label, and showDetails does nothing
    	// when no row is selected, so both can run on every release.
    	String a = menu.getSelectedLabel();
        onMenuAction(a);
        showDetails();
        menu.clearPointer();
        list.clearTouch();
    }
    public final void pointerDragged(int x, int y) {
       list.drag(x, y);    
    }
    public final void keyPressed(int keyCode) {
    	switch (keyCode) {
    	case -6:
    		menu.setFocusIndex(0);
    		// The menu takes its first item and the list loses focus.
    		list.resetFocus(-1);
    		menu.resetAtEnd(false);
    		break;
      	case 56:
	    case -2:	    	
	    		// Down walks through the menu items until the menu's end. At that point the menu
	    		// loses focus and the list moves down, so further presses scroll the list.
	    		if(!menu.isAtEnd())
	    			menu.focusNext();
	    		if(menu.isAtEnd())
	    		{
	    			menu.setFocusIndex(-1);
	    			list.moveDown();
	    		}
	        break;
        case 53:
        case -5:
        	// An empty label means no menu item has focus, so the select key acts on the list row
        	// instead.
        	if(menu.getSelectedLabel().length() > 0)//a menu button is selected
        		onMenuAction(menu.getSelectedLabel());
        	else //show details of selection
        		showDetails();
        	break;	
	    case 50:
	    case -1:
	    	// While a list row has focus, up stays in the list. Otherwise it steps back through
	    	// the menu, and at the menu's start it clears menu focus and calls list.moveUp.
	    	if(list.getFocusIndex() >= 0)
	    	{
	    		list.moveUp();	  
	    	}
	    	else
	    	{
	    		if(!menu.isAtStart())
	    		{
	    			list.resetFocus(-1);
	    			menu.focusPrevious();
	    		}
	    		if(menu.isAtStart())
	    		{
	    			menu.setFocusIndex(-1);
	        		list.moveUp();
	    		}
	    	} 
    	}		
    }
    private void onMenuAction(String a)
	{
    	// These labels are the keys given to addItem in the constructor.
    	if (a.equals("inbox")) 
    	{
    		// screen14 is reloaded before the state switch so that it opens with fresh data.
    		canvas.screen14.reload();
            canvas.setState((byte) 14);
        } 
    	else if (a.equals("close")) 
    	{
    		canvas.setState((byte) 2);
        }
    	else if (a.equals("logout")) 
    	{
    		canvas.showLogoutDialog();
        }
	}
	private void showDetails()
    {
    	int selIndex = list.getSelectedIndex();
    	if(selIndex >= 0)
    	{
    		selectedIndex = selIndex;
    		// Rows without the installed flag open no alert.
    		if(!detailsAvailable[selIndex])
    			return;
    		// The alert text is the name, a blank line, then the current status.
    		String detail = "Name:\n" + subtitles[selIndex] + "\n \n" + statuses[selIndex];
    		showAlert(detail, selIndex);
    	}
    }
	public final void onSent(int status) {
	}

	public final void onMessages(Vector messages) {
	}

	public final void onChallenges(Vector challenges) {
	}

	public final void onChallengeCount(int count) {
		DebugLog.logMessage("onGetPendingChallengeCount");
		// Both counts are kept in fields so that each callback can rebuild the whole label with
		// the other count.
		pendingChallenges = count;
		menu.setItemText("inbox", "Messages("+pendingMessages+")|Challenges("+pendingChallenges+")");
		canvas.refresh();
	}
	public final void onMessageCount(int count) {
		DebugLog.logMessage("onGetPendingMessageCount");
		pendingMessages = count;
		menu.setItemText("inbox", "Messages("+pendingMessages+")|Challenges("+pendingChallenges+")");
		canvas.refresh();
	}
	public final void addHeaders(Vector namesOnly) {
	}	
	/**
	 * Requests the friends, the challenge count and the inbox count; results arrive through this
	 * screen's callbacks. If fetchFriends throws CloudException, the fetching indicator is hidden
	 * and a connection error is shown, but both count requests are still sent.
	 */
	static void registerListeners(InboxScreen inbox)
	{
		try
		{
			
			ZapakManager.getInstance().fetchFriends(inbox);
			
		}catch(CloudException e)
		{
			e.printStackTrace();
			inbox.canvas.hideFetching();
			DisplayHolder.getDisplay().setCurrent(inbox.canvas);
			DisplayHolder.showConnectionError();
		}
		ZapakManager.getInstance().fetchChallengeCount(inbox);
		ZapakManager.getInstance().fetchInboxCount(inbox);
	}
	static void resetSelection(InboxScreen inbox, int selection)
	{
		inbox.selectedIndex = -1;
		
	}
	static MainCanvas getCanvas(InboxScreen inbox)
	{
		return inbox.canvas;	
	}
	private void showAlert(String data, final int sel) {
		alert = null;
		detailsCommand = null;
		backCommand = null;
		// showDetails calls this only after checking the same flag for this row, so the Details
		// command is added each time.
		if(detailsAvailable[selectedIndex])
			detailsCommand = new Command("Details", Command.OK,1);
		// The alert shows the friend's current picture, either the placeholder or a loaded image.
		alert = new Alert("Details:", data, images[sel], AlertType.INFO);
		backCommand = new Command("Back", Command.BACK,1);
		if(detailsCommand != null)
			alert.addCommand(detailsCommand);
		alert.addCommand(backCommand);
		alert.setCommandListener(this);
		DisplayHolder.getDisplay().setCurrent(alert);
	}
	public final void onLastScore(String gameName, String score, String time, int friendIndex) {
		int points = 0;
		// Example: "123.9" parses and truncates to 123; an empty or unparsable score gives 0.
		if (score.length() > 0) {
			try {
				points = (int) Double.parseDouble(score);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String status = "last scored " + points + " points in " + gameName;
		list.setSubtitle(friendIndex, status);
		canvas.refresh();
	}

	public final void removeHeaders(Vector messages) {
	}

	public final void onRank(int rank) {
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c == detailsCommand) 
		{    
			// With the flag set, Details opens screen 12 for this friend's id, name and image when
			// that screen exists, and clears the selection either way. Without the flag it falls
			// through to a text form whose input arrives in onText.
			if(detailsAvailable[selectedIndex])
			{
				if(canvas.screen12 != null)
				{
					canvas.screen12.setProfile(ids[selectedIndex], subtitles[selectedIndex], images[selectedIndex],false);
					canvas.screen12.reload();
					canvas.setState((byte) 12);
					DisplayHolder.getDisplay().setCurrent(canvas);
				}
				selectedIndex = -1;
				return;
			}
			MessageForm screen = new MessageForm(DisplayHolder.getDisplay(), canvas, "TEXT", this,"");
			DisplayHolder.getDisplay().setCurrent(screen);
		} 
		else if(c == backCommand)
		{
			// Back returns the canvas to state 11 and clears the selection.
			canvas.setState((byte) 11);
			DisplayHolder.getDisplay().setCurrent(canvas);
			selectedIndex = -1;
		}
	}
	static void showTextAlert(InboxScreen inbox, String text) {
		Alert textAlert = new Alert("Detail", text, null, AlertType.INFO);
		DisplayHolder.getDisplay().setCurrent(textAlert);
	}
	static String[] getIds(InboxScreen inboxScreen) {
		return inboxScreen.ids;
	}
	static int getSelectedIndex(InboxScreen inboxScreen) {
		return inboxScreen.selectedIndex;
	}
	public final void onText(String text) {
		String message = text;
		System.out.println("send message called ");
		// Sending runs on its own thread; the display returns to the canvas and shows the fetching
		// indicator.
		new Thread(new SmsSendTask(this, message)).start();
		DisplayHolder.getDisplay().setCurrent(canvas);
		canvas.showFetching();
	}
	public final void setFriends(Vector friendsList) {
		DebugLog.logMessage("onGetFacebookFriendsList");
		// Only installed entries are kept, so row indices follow the filtered vector. Example:
		// with friends [A not installed, B installed], B becomes row 0.
		Vector hasStatuses = new Vector();
		for(int i = 0; i < friendsList.size(); i++)
        {	
			ListEntry card = (ListEntry) friendsList.elementAt(i);
			if(card.installed)
				hasStatuses.addElement(card);
			
        }
		populateFriends(hasStatuses);
	}
}
