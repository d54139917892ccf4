/*
 * Shows a confirmation screen after a deal request as a vertical menu of TextItems, and routes the
 * chosen label to other screens of the owning MainCanvas. Items added with id -2 carry text only,
 * while the others have labels that handleAction maps to changes of the owner's state. Key and
 * pointer input both end in handleAction.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CongratsScreen {

    private int width;
    private ListListener menu;
    private MainCanvas owner;


    public CongratsScreen(MainCanvas owner, int width, int height) {
        this.width = width;

        this.owner = owner;
        menu = new ListListener();
       
        // Content starts just under the logo band. With originY 0, a logo height of 40 and a bold
        // font height of 20, the heading sits at y 50 and the first text line at 85.
        int y = MainCanvas.originY + Images.logoTopBackground.getHeight();
        
        y += 10;

		// Logout is placed inside the logo band, at its vertical middle raised by a quarter of the
		// small font height.
		menu.addItem(0, "logout", new TextItem("Logout", 0, 0x000000,
                        0xa4a9f7, 0x8c93f7, Fonts.smallFont, (width / 2),
                        (MainCanvas.originY
                         + (Images.logoTopBackground.getHeight() / 2) -
                         Fonts.smallFont.getHeight() / 4), false));
        
        menu.addItem(-2, "congrats", new TextItem("Congratulation", 0xf6781d, 0xf6781d,
                        0xa4a9f7, 0x8c93f7, Fonts.boldFont, (width / 2), y, false));
		y += Fonts.boldFont.getHeight() + 15;
        menu.addItem(-2, "str1", new TextItem("We have sent you deal code", 0, 0,
                        0xa4a9f7, 0x8c93f7, Fonts.smallFont, (width / 2), y, false));
		y += Fonts.smallFont.getHeight();
        menu.addItem(-2, "str2", new TextItem("by SMS Please check inbox", 0, 0,
                        0xa4a9f7, 0x8c93f7, Fonts.smallFont, (width / 2), y, false));
		y += Fonts.smallFont.getHeight() + 15;
        menu.addItem(1, "checkscore", new TextItem("Check High Score & Win", 0xd70808,
                        0xa10404, 0xe4513d, 0xcf3a26, Fonts.boldFont, (width / 2),
                        y, false));
        
        y += Fonts.boldFont.getHeight() + 5;        
        menu.addItem(2, "redeeem", new TextItem("Redeem Rewards", 0xd70808, 0xa10404,
                        0xe4513d, 0xcf3a26, Fonts.boldFont, (width / 2), y,
                        false));
        
        y += Fonts.boldFont.getHeight() + 5;
        menu.addItem(3, "friends", new TextItem("My Friends", 0xd70808,
                        0xa10404, 0xe4513d, 0xcf3a26, Fonts.boldFont, (width / 2),
                        y, false));
                        

        Fonts.boldFont.getHeight();

        // Go Back is anchored to the bottom of the game area rather than to the running y, so it
        // stays put whatever the height of the list above it.
        menu.addItem(4, "close", new TextItem("Go Back", 0x656262, 0x000000,
                        0xa4a9f7, 0x8c93f7, Fonts.boldFont, (width / 2),
                        (MainCanvas.originY + MainCanvas.gameHeight
                         - Fonts.boldFont.getHeight() / 2) - 5, false));
        menu.commitItems();
    }
    


    /**
     * Replaces the heading and blanks both SMS lines; the items keep their positions.
     */
    public final void onRequestFailed(boolean fromInitScreen) {
        menu.setItemText("congrats", "Request not completed");
        menu.setItemText("str1", "");
        menu.setItemText("str2", "");
        
    }

    public final void paint(Graphics g) {
        menu.paint(g);
    }

    public final void handlePointer(int x, int y) {
        menu.setPointer(x, y);
    }

    public final void activateSelected() {
    	handleAction(menu.getSelectedLabel());
        menu.clearPointer();
    }

    public final void handleKey(int keyCode) {
    	menu.handleKey(keyCode);
        // menu.handleKey runs first, so the selection moves before this check; an item whose label
        // is empty triggers no action.
        if ((keyCode == -5) || (keyCode == Canvas.KEY_NUM5)) {
            if (menu.getSelectedLabel().length() > 0) {
            	handleAction(menu.getSelectedLabel());
            }
        }

    }

    /**
     * Each target screen is reloaded or opened before setState, so it shows fresh content when it
     * becomes current; labels not listed here, such as those of the text-only items, do nothing.
     */
    private void handleAction(String action) {
        if (action.equals("redeeem")) {
            owner.screen7.reload();
            owner.setState((byte)7);
        } else if (action.equals("friends")) {
            owner.screen11.open();
            owner.setState((byte)11);
        }  else if (action.equals("checkscore")) {
            owner.screen6.reload();
            owner.setState((byte)6);
        }else if (action.equals("close")) {
            owner.setState((byte)16);
            owner.refresh();
        }else if(action.equals("logout")){
			owner.showLogoutDialog();    	
        }


    }
}
