/*
 * Plays sounds through a SoundEngine held in the dataSource field of a ScreenBinding; initPlayer
 * must run before any play, stop, release or playTrack call. playSound passes the two numbers from
 * its codeTable row to the engine, so sound must be 0 to 9.
 */
package unnamed;

public final class SoundController {
	private ScreenBinding engine;
	private boolean started = false;
	private boolean ready = false;
	private static int[][] codeTable = new int[][] { 
										  { 47104, 1 }, 
										  { 48128, 1 }, 
										  { 47105, 1 },
										  { 48129, 1 }, 
										  { 41984, -1 }, 
										  { 43008, -1 }, 
										  { 44032, -1 }, 
										  { 45056, -1 }, 
										  { 46080, -1 }, 
										  { 49152, -1 }, };

	public SoundController(ImageRenderer canvas) {
		engine = new ScreenBinding(canvas);
	}
	
	public final void initPlayer() {
		engine.dataSource = new SoundEngine(engine.handler, 10);
	}
	
	public final void playSound(int sound) {
		engine.dataSource.play(sound, codeTable[sound][0], codeTable[sound][1], 0);
	}
	
	public final void stopSound(int sound) {
		// The stop is passed on only after setStarted or setReady has set a flag; otherwise the
		// call does nothing.
		if ((started) || (ready))
			engine.dataSource.stop(sound);
	}
	
	public final void release() {
		engine.dataSource.release();
	}
	
	public final boolean getStarted() {
		return started;
	}
	
	public final void setStarted(boolean started) {
		this.started = started;
	}
	
	public final boolean getReady() {
		return ready;
	}
	
	public final void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public final void playTrack(int index) {
		engine.dataSource.playTrack(index);
	}
}
