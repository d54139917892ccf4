/*
 * Shows a leaderboard result screen as a vertical menu. It holds two message lines filled by
 * showMessage, three navigation items, Logout in the logo band and a close item fixed at the
 * bottom. Pointer release and the select keys both pass the chosen label to handleAction, which
 * switches the owner's state or restores the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LeaderBoardScreen {

    private int width;
    private ListListener menu;
    private MainCanvas owner;


    public LeaderBoardScreen(MainCanvas owner, int width, int height) {
        this.width = width;

        this.owner = owner;
        menu = new ListListener();
       
        int y = MainCanvas.originY + Images.logoTopBackground.getHeight();
        
        y += 30;

		menu.addItem(0, "logout", new TextItem("Logout", 0, 0x000000,
                        0xa4a9f7, 0x8c93f7, Fonts.smallFont, (width / 2),
                        (MainCanvas.originY
                         + (Images.logoTopBackground.getHeight() / 2) -
                         Fonts.smallFont.getHeight() / 4), false));
        
        menu.addItem(-2, "message1", new TextItem("", 0, 0,
                        0xa4a9f7, 0x8c93f7, Fonts.smallFont, (width / 2), y, false));
        
		y+=Fonts.smallFont.getHeight();
        menu.addItem(-2, "message2", new TextItem("", 0, 0,
                        0xa4a9f7, 0x8c93f7, Fonts.smallFont, (width / 2), y, false));
		// The nested assignment simply adds two small font heights, leaving one empty line between
		// the messages and the first button.
		y=(y+=Fonts.smallFont.getHeight()*2);

        
        
        menu.addItem(1, "leader_board", new TextItem("Check High Score & Win", 0xd70808, 0xa10404,
                        0xa4a9f7, 0x8c93f7, Fonts.boldFont, (width / 2), y,
                        false));
        
        y += Fonts.boldFont.getHeight() + 5;        
        menu.addItem(2, "redeem", new TextItem("Redeem Rewards", 0xd70808, 0xa10404,
                        0xa4a9f7, 0x8c93f7, Fonts.boldFont, (width / 2), y,
                        false));
        
        y += Fonts.boldFont.getHeight() + 5;
        menu.addItem(3, "friends", new TextItem("My Friends", 0xd70808,
                        0xa10404, 0xa10404, 0x8c93f7, Fonts.boldFont, (width / 2),
                        y, false));
                        

        Fonts.boldFont.getHeight();

        menu.addItem(4, "close", new TextItem("Close & Back to Game", 0x656262, 0x000000,
                        0x00ff00, 0x8c93f7, Fonts.boldFont, (width / 2),
                        (MainCanvas.originY + MainCanvas.gameHeight
                         - Fonts.boldFont.getHeight() / 2) - 5, false));
        menu.commitItems();
    }

    /**
     * Splits the text at the first " - " into two lines, so "Score saved - Rank 5" shows "Score
     * saved" and "Rank 5". For text without that separator, indexOf returns -1 and substring
     * throws StringIndexOutOfBoundsException.
     */
    public final void showMessage(String message) {
        int pos = message.indexOf(" - ");
        String message1 = message.substring(0, pos);
        String message2 = message.substring(pos + 3, message.length());
        menu.setItemText("message1", message1);
        menu.setItemText("message2", message2);
    }

    public final void paint(Graphics g) {
        menu.paint(g);
    }

    public final void handlePointer(int x, int y) {
        menu.setPointer(x, y);
    }

    public final void pointerReleased() {
    	// The label is trimmed on this path but not on the key path.
    	String s = menu.getSelectedLabel().trim();
    	handleAction(s);
    	menu.clearPointer();
    }

    public final void handleKey(int keyCode) {
    	menu.handleKey(keyCode);
        // 53 is the key code of the 5 key, so this matches the same keys as the congratulations
        // screen.
        if ((keyCode == -5) || (keyCode == 53)) {
            if (menu.getSelectedLabel().length() > 0) {
            	handleAction(menu.getSelectedLabel());
            }
        }

    }

    private void handleAction(String action) {
        if (action.equals("leader_board")) {
            owner.screen6.reload();
            owner.setState((byte)6);
        } else if (action.equals("redeem")) {
            owner.screen7.reload();
            owner.setState((byte)7);
        } else if (action.equals("friends")) {
            owner.screen11.open();
            owner.setState((byte)11);
        } else if (action.equals("close")) {
            // Close hands control to DisplayHolder to restore the earlier screen instead of
            // setting a state.
            DisplayHolder.restoreScreen(owner);
        }else if(action.equals("logout")){
        	owner.showLogoutDialog();    	
        }


    }
}
