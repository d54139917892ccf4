/*
 * Timer task that calls advance on its SegmentBar each time it runs.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {

	private final SegmentBar segmentBar;

	RefreshTimerTask(SegmentBar segmentBar) {
		this.segmentBar = segmentBar;
	}

	public final void run() {
		segmentBar.advance();
	}

}
