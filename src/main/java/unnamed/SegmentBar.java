package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * The ad's loading bar: a row of segments that fill one by one in the colour and start over.
 * A RefreshTimerTask advances it; the canvas that paints it repaints on its own.
 */
final class SegmentBar {

	private static final Timer timer = new Timer();
	private static RefreshTimerTask task;

	private final int width;
	private final int height;
	private final int gap;
	private final int count;
	private final int colour;
	private int filled;

	/** count segments with gap pixels between them, together width wide. */
	SegmentBar(int width, int height, int gap, int count, int colour) {
		this.width = width;
		this.height = height;
		this.gap = gap;
		this.count = count;
		this.colour = colour;
	}

	/** Advances the bar every 150 ms; the bar started before it stops. */
	void start() {
		if (task != null) {
			task.cancel();
		}
		task = new RefreshTimerTask(this);
		timer.schedule(task, 150, 150);
	}

	void advance() {
		filled = (filled + 1) % (count + 1);
	}

	/** Paints at (0, 0) of the graphics' translation. */
	void paint(Graphics g) {
		int step = (width + gap) / count;
		g.setColor(colour);
		for (int i = 0; i < count; i++) {
			if (i < filled) {
				g.fillRect(i * step, 0, step - gap, height);
			} else {
				g.drawRect(i * step, 0, step - gap - 1, height - 1);
			}
		}
	}
}
