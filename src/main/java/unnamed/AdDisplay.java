/*
 * Shows a full-screen ad on one shared canvas. showAd remembers the current screen, shows a
 * loading view with a logo and a progress bar, builds an AdEngine and requests an ad. It then
 * blocks on lock until notifyLoaded clears loading, reports the engine state to the callback, adds
 * the open and close commands and shows the ad, which paint draws from engine.getImage, either
 * stretched or centred. Commands, keys and taps lead to openAdLink or closeAd, which restore the
 * saved screen. The repaint threads running run share displayMode, animating and the other static
 * flags with the UI thread.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AdDisplay extends Canvas implements Runnable, CommandListener
{
  private static AdDisplay instance = new AdDisplay();
  private static int width;
  private static int height;
  protected static MIDlet midlet;
  private AdEngine engine;
  /**
   * Monitor shared by the wait in showAd and by notifyLoaded; loading is cleared while holding it.
   */
  private static Object lock = new Object();

  protected Displayable screen;
  private static Displayable previous;
  private Command openCommand;
  private Command closeCommand;
  /**
   * Static, so the two commands are added to the shared canvas on the first successful showAd
   * only, and later calls do not add them again.
   */
  private static boolean addCommands = true;

  private int pointerX;
  private int pointerY;
  private Image adImage;
  protected Vector items;
  private int imageWidth;
  private int imageHeight;
  private int imageX;
  private int imageY;
  private static boolean loading = false;
  private SegmentBar progressBar;
  static boolean animatedAd = false;
  static boolean animating = false;
  private static Image logo;
  /**
   * 1 picks open and 2 picks close, set by keyPressed; showAd does not reset it, so a pick carries
   * over to the next ad.
   */
  private int selection;
  /**
   * Volatile because the UI thread writes it while repaint threads loop on it; 1 keeps the
   * static-ad loop in run going and 0 ends it.
   */
  private static volatile int displayMode;

  /**
   * Stores the canvas size in the static fields; the instance is built during class
   * initialization, so every showAd reuses that first measurement.
   */
  private AdDisplay()
  {
    width = getWidth();
    height = getHeight();
  }

  public static void showAd(MIDlet parent, String appId, Hashtable meta, AdCallback callback)
  {
    try {
      midlet = parent;

      getInstance().items = null;
      // Each call starts with an empty two-slot items vector.
      getInstance().items = new Vector(2);
 
      animatedAd = false;

      // Set before the first repaint thread starts, so run enters its static-ad loop.
      displayMode = 1;

      // Captured before this canvas is made current, so closeAd and showPrevious return to the
      // caller's screen.
      previous = Display.getDisplay(midlet).getCurrent();

      // A missing resource throws here, before the engine exists, so the catch reports the failure
      // to the callback passed in.
      logo = Image.createImage("/ia_logo.jpg");
      // The bar is 40 pixels narrower than the screen, which matches the 20-pixel translate in
      // paint and leaves equal margins.
      getInstance().progressBar = new SegmentBar(width - 40, 30, 5, 10, 12211667);
      getInstance().progressBar.start();
      new Thread(instance).start();

      // While loading is true, paint draws the logo and the bar instead of the ad.
      loading = true;

      instance.setTitle("loading...");

      getInstance().screen = instance;
      getInstance().screen.setCommandListener(instance);

      Display.getDisplay(midlet).setCurrent(getInstance().screen);

      getInstance().engine = new AdEngine(midlet, appId, width, height, meta);

      // A non-positive timeout selects the untimed wait loop below.
      long timeOut = -1L;
      // State 4 ends the call at once; the callback used here is the engine's own, because the one
      // passed in is installed only further down.
      if (getInstance().engine.getState() == 4) {
        System.out.println("YOUR APP ID IS INVALID!!");

        getInstance().engine.getCallback().onFailedToReceiveAd();
        getInstance();
        notifyLoaded();
        return;
      }

      if ((null != callback) && (null != getInstance().engine))
      {
        getInstance().engine.setCallback(callback);
      }

      getInstance().engine.requestAd(true);
      // Wait until the ad request reports back
      synchronized (lock)
      {
        try {
          if (timeOut > 0L)
            lock.wait(timeOut);
          else
            // notifyLoaded clears loading, so a report that came before this wait is not missed.
            while (loading)
              lock.wait();
        } catch (Exception ex) {
          ex.printStackTrace();
        }

      }

      // Second repaint thread; the first thread keeps looping too, since its static-ad loop ends
      // only when the ad closes.
      new Thread(instance).start();

      // Only states 0 and 3 go on to the callbacks, the commands and the final title; any other
      // state returns with the screen left as it is.
      if ((getInstance().engine.getState() != 0) && (getInstance().engine.getState() != 3))
      {
        return;
      }

      if ((null != getInstance().engine.getCallback()) && (getInstance().engine.getState() == 0))
        getInstance().engine.getCallback().onReceiveAd();
      if ((null != getInstance().engine.getCallback()) && (getInstance().engine.getState() == 3))
      {
        getInstance().engine.getCallback().onReceiveDefaultAd();
      }

      if (addCommands)
      {
        // commandAction dispatches on the OK and EXIT types, so these types decide which command
        // opens the link and which one closes the ad.
        getInstance().openCommand = new Command(AdEngine.openLabel, Command.OK, 1);
        getInstance().closeCommand = new Command(AdEngine.closeLabel, Command.EXIT, 1);

        instance.addCommand(getInstance().openCommand);
        instance.addCommand(getInstance().closeCommand);

        addCommands = false;
      }

      instance.setTitle("Ads by inneractive");

      getInstance().screen = instance;
      getInstance().screen.setCommandListener(instance);

      Display.getDisplay(midlet).setCurrent(getInstance().screen);
    }
    catch (Exception ex)
    {
      // Before the engine is made, the failure goes to the callback given.
      AdCallback failed = (null != getInstance().engine) ? getInstance().engine.getCallback() : callback;
      if (null != failed)
        failed.onFailedToReceiveAd();
    }
  }

  static AdDisplay getInstance() {
    if (instance == null)
    {
      instance = new AdDisplay();
    }

    return instance;
  }

  public final void commandAction(Command c, Displayable d) {
    if (c.getCommandType() == Command.OK)
    {
      openAdLink();
    } else if (c.getCommandType() == Command.EXIT)
    {
      closeAd();
    }
  }

  /**
   * Stops the frame loop, reports the click, then asks the platform to open the click URL. A true
   * result from platformRequest means the MIDlet must exit before the request is handled, so
   * notifyDestroyed is called; showPrevious runs in either case. A ConnectionNotFoundException
   * skips showPrevious and leaves the ad screen up.
   */
  private void openAdLink()
  {
    animating = false;

    String uri = engine.getClickUrl();
    try
    {
      if (null != getInstance().engine.getCallback())
      {
        getInstance().engine.getCallback().onClickAd();
      }

      boolean suc = midlet.platformRequest(uri);
      if (suc) {
        midlet.notifyDestroyed();
      }
      showPrevious();
    }
    catch (ConnectionNotFoundException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Ends both repaint loops (animating stops the animated loop, displayMode stops the static one),
   * reports the skip and restores the saved screen. It reads engine, so it must not run before
   * showAd has created one.
   */
  private static void closeAd()
  {
    animating = false;
    displayMode = 0;

    if (null != getInstance().engine.getCallback())
    {
      getInstance().engine.getCallback().onSkipAd();
    }

    Display.getDisplay(midlet).setCurrent(previous);
  }

  /**
   * Wakes the waiter in showAd and ends the loading screen.
   */
  protected static void notifyLoaded()
  {
    // The notify and the write to loading happen under lock, so the waiter in showAd sees loading
    // as false when it wakes.
    synchronized (lock)
    {
      try {
        lock.notify();
        loading = false;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public final void pointerDragged(int x, int y)
  {
    pointerX = x;
    pointerY = y;

    repaint();
  }

  /**
   * Saves the caller's clip, fills the whole canvas, draws either the ad or the loading view, and
   * puts the clip back at the end.
   */
  public final void paint(Graphics g2)
  {
    int[] clip = { g2.getClipX(), g2.getClipY(), g2.getClipWidth(), g2.getClipHeight() };

    g2.setColor(16119285);
    g2.setClip(0, 0, getWidth(), getHeight());

    g2.fillRect(0, 0, getWidth(), getHeight());

    if (!loading)
    {
      if (null != getInstance().engine)
      {
        // The image is read on every paint, so a frame set by the animation loop in run shows on
        // the next repaint.
        getInstance().adImage = getInstance().engine.getImage();

        if (null != getInstance().adImage)
        {
          imageWidth = getInstance().adImage.getWidth();
          imageHeight = getInstance().adImage.getHeight();
          Image dst_img;
          // Ads taller than 100 pixels are stretched to fill the screen
          if (imageHeight > 100) {
            Image src2 = getInstance().adImage;

            int src_w = src2.getWidth();
            int src_h = src2.getHeight();

            Image img = Image.createImage(width, src_h);

            Graphics img_g = img.getGraphics();

            // Column scale in 16.16 fixed point, starting half a step in, so each target column
            // samples the nearest source column. For src_w 120 and width 240, stepX is 32768
            // (0.5): columns 0 and 1 take source column 0, column 2 takes source column 1, and so
            // on. Each draw shifts the source left by that index inside a one-pixel clip.
            int stepX = (src_w << 16) / width;
            int indxX = stepX / 2;
            for (int x = 0; x < width; x++) {
              img_g.setClip(x, 0, 1, src_h);
              img_g.drawImage(src2, x - (indxX >> 16), 0, 20);
              indxX += stepX;
            }

            Image img2 = Image.createImage(width, height);
            Graphics img_g2 = img2.getGraphics();

            // Same scheme on rows, reading from the width-scaled image, so the result is exactly
            // width by height.
            int stepY = (src_h << 16) / height;
            int indxY = stepY / 2;
            for (int y = 0; y < height; y++) {
              img_g2.setClip(0, y, width, 1);
              img_g2.drawImage(img, 0, y - (indxY >> 16), 20);
              indxY += stepY;
            }

            dst_img = img2;

            imageWidth = dst_img.getWidth();
            imageHeight = dst_img.getHeight();
          } else {
            dst_img = getInstance().adImage;
          }

          // Top-left corner of the drawn ad, used only by the hit test in pointerPressed; the draw
          // itself uses anchor 3, which centres the image on the canvas middle.
          imageX = ((width - imageWidth) / 2);
          imageY = ((height - imageHeight) / 2);

          g2.drawImage(dst_img, getWidth() >> 1, getHeight() >> 1, 3);
        } else {
          // With no image once loading is over, the user goes back to the saved screen.
          showPrevious();
        }
      }
    }
    else {
      g2.setColor(16119285);
      g2.fillRect(0, 0, width, height);
      try
      {
        // Anchor 3 centres the logo on this point; any drawing error is ignored so the bar still
        // shows.
        g2.drawImage(logo, 110, 65, 3);
      }
      catch (Exception e) {
      }
      // Moves the origin to the bar's position and back again before the clip is restored, because
      // setClip works in translated coordinates.
      g2.translate(20, height / 2);
      progressBar.paint(g2);
      g2.translate(-20, -(height / 2));
    }
    g2.setClip(clip[0], clip[1], clip[2], clip[3]);
  }

  protected final void pointerPressed(int x, int y)
  {
    pointerX = x;
    pointerY = y;

    // Inclusive bounds checked against the last ad box that paint computed; until an ad has been
    // painted, the box is all zeros.
    boolean bInAdImage = (pointerX >= imageX) && (pointerX <= imageX + imageWidth) && (pointerY >= imageY) && (pointerY <= imageY + imageHeight);

    if (bInAdImage) {
      openAdLink();
    }
    repaint();
  }

  protected final void pointerReleased(int x, int y) {
    pointerX = x;
    pointerY = y;

    repaint();
  }

  protected final void keyReleased(int keyCode)
  {
  }

  protected final void keyPressed(int keyCode) {
    switch (getGameAction(keyCode)) {
    // RIGHT and LEFT pick open or close, and FIRE carries out the pick; with no pick made, FIRE
    // closes.
    case RIGHT:
      selection = 1;
      break;
    case LEFT:
      selection = 2;
      break;
    case FIRE:
      if (selection == 1)
        openAdLink();
      else {
        closeAd();
      }
      break;
    }

    repaint();
  }

  /**
   * Sets displayMode to 0, ending the static repaint loop even when there is no saved screen to
   * return to.
   */
  private static void showPrevious()
  {
    displayMode = 0;
    if (null != previous)
    {
      Display.getDisplay(midlet).setCurrent(previous);
    }
  }

  /**
   * Two of these threads can run at once, one started before the wait in showAd and one after it,
   * and both read the same flags.
   */
  public final void run()
  {
    try
    {
      // Static ad: keep repainting the screen until the ad closes
      if (!animatedAd && displayMode == 1) {
        while (displayMode == 1) {
          try {
            repaint();
            synchronized (this) {
              // wait on this needs its monitor; the 100 ms timeout paces about ten repaints a
              // second.
              wait(100L);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
      // Animated ad: cycle through the frames with their delays
      if (animatedAd && engine != null && getInstance().engine.getImage() != null) {
        // animating is checked only after a full pass over the frames, so a stop takes effect at
        // the end of the cycle.
        while (animating) {
          int size = engine.animation.getFrameCount();
          for (int i = 0; i < size; i++) {
            engine.setFrame(engine.animation.getFrame(i));

            int delay = engine.animation.getFrameDelay(i);

            repaint();
            // serviceRepaints blocks until this frame has been painted, so each delay counts from
            // a frame that is already drawn.
            serviceRepaints();
            try {
              Thread.sleep(delay);
            } catch (Exception ex) {
            }
          }
        }
      }
    } catch (Exception ex) {
    }
  }
}
