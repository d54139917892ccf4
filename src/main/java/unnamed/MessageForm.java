/*
 * Full-screen keypad text entry: digit, star and hash keys edit a StringBuffer at a cursor,
 * cycling through letter groups in "TEXT" mode or typing single digits in "NUM" mode. A thread
 * started in the constructor blinks the cursor. It also sets freshInput once repeatDelay ms pass
 * with no key, which commits the character being cycled. The left soft key, or a tap on the
 * lower-left strip, hands the text to the ChallengeListener and shows returnScreen. The right soft
 * key deletes a character, or goes back when the text is empty. Touches are resolved by KeypadGrid
 * into key codes and fed through keyPressed, so touch and hardware keys share one path.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageForm extends Canvas implements Runnable {

	/**
	 * Multi-tap groups: each quick repeat of a key steps one entry further and wraps at the end.
	 * For example, key 2 pressed three times gives 'c', a fourth press gives '2' and a fifth gives
	 * 'a' again.
	 */
	private static char[] keysOne = {'.', '?', '!', '1'};
	private static char[] keysTwo = {'a', 'b', 'c', '2'};
	private static char[] keysThree = {'d', 'e', 'f', '3'};
	private static char[] keysFour = {'g', 'h', 'i', '4'};
	private static char[] keysFive = {'j', 'k', 'l', '5'};
	private static char[] keysSix = {'m', 'n', 'o', '6'};
	private static char[] keysSeven = {'p', 'q', 'r', 's', '7'};
	private static char[] keysEight = {'t', 'u', 'v', '8'};
	private static char[] keysNine = {'w', 'x', 'y', 'z', '9'};
	private static char[] keysZero = {'0', '+'};
	private static char[] keysStar = {'*', '@'};
	private static char[] keysHash = {'#', ' '};

   /**
    * One-entry groups for "NUM" mode, so repeatCount always wraps to 0. A quick second press of
    * the same digit rewrites it in place, and only a press after repeatDelay adds a new one.
    */
   private static char[] numOne = {'1'};
   private static char[] numTwo = {'2'};
   private static char[] numThree = {'3'};
   private static char[] numFour = {'4'};
   private static char[] numFive = {'5'};
   private static char[] numSix = {'6'};
   private static char[] numSeven = {'7'};
   private static char[] numEight = {'8'};
   private static char[] numNine = {'9'};
   private static char[] numZero = {'0'};
   

	private ChallengeListener callback;
	private StringBuffer buffer = new StringBuffer();
	private String mode;
	private String text = new String();
	/**
	 * Starts at a value no key code uses, so the first press can never count as a repeat.
	 */
	private int lastKey = Integer.MIN_VALUE;
	private int repeatCount = 0;
	private int spacing = 0;
	private Font font = null;
	private int maxWidth = 0;
	private int lineHeight = 0;
	/**
	 * Horizontal pixel offset that paint applies to the text. updateScroll keeps cursorX + scrollX
	 * within 0..maxWidth.
	 */
	private int scrollX = 0;
	private long lastKeyTime = 0;
	private long repeatDelay = 500;
	private int cursorIndex = 0;
	private int cursorX = 0;
	private boolean cursorOn = true;
	private long blinkPeriod = 500;
	private long lastBlinkTime = 0;
	/**
	 * True when the next key press starts a new character; false while the last inserted character
	 * is still open for cycling. paint also shows the cursor only while this is true.
	 */
	private boolean freshInput = true;
	private KeypadGrid keypad;
	private Displayable returnScreen;
	private Display display;
	/**
	 * Set when Ok or Back leaves the form, which ends the blink thread.
	 */
	private volatile boolean closed = false;
   public MessageForm(Display display, Displayable returnScreen, final String mode,ChallengeListener callback,String currentText){
   super.setFullScreenMode(true);
   this.returnScreen=returnScreen;
   this.display=display;
   this.callback = callback;
   this.mode = mode;

		// run loops until Ok or Back leaves the form, blinking the cursor and timing out multi-tap input every 50 ms.
		new Thread(this).start();

		font = Fonts.smallFont;
		// Two 'A' widths; used below as the starting left indent of the text.
		spacing = font.charWidth('A') * 2;
		maxWidth = getWidth();
		lineHeight = font.getHeight();
		keypad = new KeypadGrid(getWidth(), getHeight());
		text = currentText;
		this.buffer.insert(0, text);
		// The cursor starts after any text passed in, so typing appends.
		this.cursorIndex = text.length();
		scrollX = spacing;
		updateScroll();
	}
    /**
     * Removes the character before the cursor, like backspace. Nothing happens when the cursor is
     * at 0 or the buffer is empty.
     */
    private void deleteChar() {
		if (buffer.length() > 0) {
			if (cursorIndex > 0) {
				cursorIndex--;
				buffer.deleteCharAt(cursorIndex);
				text = buffer.toString();
			}
		}
	}
/**
 * Measures the text before the cursor in pixels and shifts scrollX only as far as needed to bring
 * the cursor back on screen. Example: maxWidth 240, cursorX 250, scrollX 10 gives 260 > 240, so
 * scrollX becomes -10.
 */
private void updateScroll() {
		cursorX = font.substringWidth(text, 0, cursorIndex);

		if (cursorX + scrollX < 0) {
			scrollX = -cursorX;
		} else if (cursorX + scrollX > maxWidth) {
			scrollX = maxWidth - cursorX;
		}
	}
public final void keyPressed(int key){
   int action = getGameAction(key);

		// -8 is the clear key
		if (key == -8) {
			deleteChar();
			updateScroll();
			freshInput = true;
		} else if ((key >= KEY_NUM0 && key <= KEY_NUM9 || key == KEY_STAR || key == KEY_POUND)) {
			boolean newChar = false;

			// A different key, or any key after the previous character was committed, starts a new
			// character. So 2 then 3 pressed quickly insert two characters.
			if (freshInput || key != lastKey) {
				newChar = true;
				freshInput = true;
				repeatCount = 0;
			} else {
				repeatCount++;
			}

			lastKey = key;
			char[] chars = null;

			// Any mode other than "TEXT" or "NUM" leaves chars null, so key presses add nothing.
			if (mode.equals("TEXT")) switch (key) {
				case KEY_NUM1:
					chars = keysOne; 
				break;

				case KEY_NUM2:
					chars = keysTwo; 
				break;

				case KEY_NUM3:
					chars = keysThree; 
				break;

				case KEY_NUM4:
					chars = keysFour; 
				break;

				case KEY_NUM5:
					chars = keysFive; 
				break;

				case KEY_NUM6:
					chars = keysSix; 
				break;

				case KEY_NUM7:
					chars = keysSeven; 
				break;

				case KEY_NUM8:
					chars = keysEight; 
				break;

				case KEY_NUM9:
					chars = keysNine; 
				break;

				case KEY_NUM0:
					chars = keysZero; 
				break;

				case KEY_STAR:
					chars = keysStar; 
				break;

				case KEY_POUND:
					chars = keysHash; 
				break;
			}
			else if (mode.equals("NUM")) {
               switch(key){
               case KEY_NUM1:
					chars = numOne; 
				break;

				case KEY_NUM2:
					chars = numTwo; 
				break;

				case KEY_NUM3:
					chars = numThree; 
				break;

				case KEY_NUM4:
					chars = numFour; 
				break;

				case KEY_NUM5:
					chars = numFive; 
				break;

				case KEY_NUM6:
					chars = numSix; 
				break;

				case KEY_NUM7:
					chars = numSeven; 
				break;

				case KEY_NUM8:
					chars = numEight; 
				break;

				case KEY_NUM9:
					chars = numNine; 
				break;

				case KEY_NUM0:
					chars = numZero; 
				break;

				case KEY_STAR:
					chars = keysStar; 
				break;

				case KEY_POUND:
					chars = keysHash; 
				break;
               }}
           
			if (chars != null) {
				// One subtraction is enough because repeatCount grows by one per press. With
				// keysTwo (length 4), count 4 becomes 0.
				if (repeatCount >= chars.length) {
					repeatCount -= chars.length;
				}

				if (newChar) {
					buffer.insert(cursorIndex, chars[repeatCount]);
					cursorIndex++;
				} else {
					// Replaces the character inserted by the first press of this sequence; the
					// cursor already sits just after it.
					buffer.setCharAt(cursorIndex - 1, chars[repeatCount]);
				}

				text = buffer.toString();
				updateScroll();
				// run compares this timestamp against repeatDelay to decide when to commit.
				lastKeyTime = System.currentTimeMillis();
				freshInput = false;
			}
		} 
     
		
	else if (action == LEFT) {
			if (cursorIndex > 0) {
				cursorIndex--;
				updateScroll();
				freshInput = true;
			}
		} else if (action == RIGHT) {
			if (cursorIndex < buffer.length()) {
				// While a character is still open, RIGHT only commits it, because the cursor
				// already sits after that character.
				if (freshInput) {
					cursorIndex++;
				}
				updateScroll();
				freshInput = true;
			}
		}
      // -6 is the left soft key, -7 the right soft key
      if(text.length()>0){
         if(key==-6){
            
               // The text is delivered and the screen switched only when a listener is set.
               if(callback!=null){
                  callback.onText(text);
                  closed = true;
                  display.setCurrent(returnScreen);
         
            }
         }
         else if(key==-7){
         
               deleteChar();
               updateScroll();
               freshInput = true;
            
         }
      }
      else if(key==-7){
         closed = true;
         display.setCurrent(returnScreen);
       
      }	

}
public final void run(){
   while(!closed){
   long now = System.currentTimeMillis();

			// Flips the cursor every blinkPeriod (500 ms).
			if (lastBlinkTime + blinkPeriod < now) {
				cursorOn = !cursorOn;
				lastBlinkTime = now;
			}

			if (!freshInput && lastKeyTime + repeatDelay < now) {
				freshInput = true;
			}

			repaint();

			try {
				// wait must hold this object's monitor; the 50 ms timeout paces the loop.
				synchronized (this) {
					wait(50);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
   }
   }
public final void paint(Graphics g){
   g.setFont(font);
 g.setColor(0x000000);
 g.fillRect(0,0,getWidth(),getHeight());
 ImageRenderer.drawImage(g,Images.keysBackground, 0,getHeight(), Graphics.LEFT|Graphics.BOTTOM);
 g.setColor(0x000000);
 g.translate(scrollX,0);
 g.setColor(0xFFFFFF);
 g.fillRoundRect(0,5,getWidth()-scrollX*2,font.getHeight()/2+font.getHeight(),5,5);
 g.setColor(0x000000);
 g.drawString(text,0,font.getHeight()/2,Graphics.LEFT|Graphics.TOP);
 
 			// The cursor is hidden while a multi-tap character is open, so the open character
 			// shows without a bar after it.
 			if (cursorOn && freshInput) {
				g.drawLine(cursorX, 0 + font.getHeight()/2, cursorX, lineHeight + font.getHeight()/2);
			}
         g.translate(-scrollX,0);
         g.setColor(0xFFFFFF);
         
         if(text.length()==0){
            if(mode.equals("NUM")){
               g.drawString("Please enter number(10)*",5,2*Fonts.smallFont.getHeight(),0);
               
         }
            else if(mode.equals("TEXT")){
             g.drawString("Please enter text*",5,2*Fonts.smallFont.getHeight(),0);
            
         }
         }
              
                 
      
         keypad.paint(g);
         g.setColor(0xFFFFFF);
         // Labels match the soft-key behaviour in keyPressed: only Back for empty text, otherwise
         // Ok on the left and Clear on the right.
         if (text.length() == 0) {
				
				g.drawString("Back",getWidth(),getHeight(),Graphics.RIGHT|Graphics.BOTTOM);
			} else {
				
				g.drawString("Ok",0,getHeight(),Graphics.LEFT|Graphics.BOTTOM);
				g.drawString("Clear",getWidth(),getHeight(),Graphics.RIGHT|Graphics.BOTTOM);
			}
}
/**
 * Only records the touch; the key is resolved and fired when the pointer is released.
 */
public final void pointerPressed(int x, int y){
keypad.setTouchPoint(x, y);
}
public final void pointerReleased(int x,int y){
// A key code of -2 is treated as no keypad key under the touch.
if (keypad.getKeyCode() != -2) {
System.out.println(keypad.getKeyCode());
	keyPressed(keypad.getKeyCode());

}
// The bottom strip, font height plus 5 pixels tall, acts as the soft keys: the right half is Clear
// or Back.
if(x>getWidth()/2&&x<getWidth()&&y>getHeight()-font.getHeight()-5&&y<getHeight()){
if(text.length()>0){
deleteChar();
updateScroll();
freshInput = true;
}
else{
closed = true;
display.setCurrent(returnScreen);

}
}
else if(text.length()>0&&x>0&&x<getWidth()/2&&y>getHeight()-font.getHeight()-5&&y<getHeight()){
if(callback!=null){
callback.onText(text);
closed = true;
display.setCurrent(returnScreen);

}
else{
System.out.println("call back is null "+callback);

}
}
else if(x>getWidth()/2&&x<getWidth()&&y>getHeight()-font.getHeight()-5&&y<getHeight()){
if(callback!=null){
callback.onText(text);
display.setCurrent(returnScreen);

}


}
// Clears the recorded touch so the next press starts fresh.
keypad.reset();

repaint();

}}
