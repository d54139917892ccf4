/*
 * On each timer tick this repaints the canvas, and serviceRepaints blocks until that paint has
 * finished.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask extends TimerTask
{
  private MainCanvas canvas;

  RepaintTask(MainCanvas canvas)
  {
    this.canvas = canvas;
  }

  public final void run()
  {
    canvas.repaint();
    canvas.serviceRepaints();
  }
}
