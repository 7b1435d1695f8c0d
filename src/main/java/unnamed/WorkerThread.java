/*
 * Runs one of the canvas's update loop, render loop or a sound poll on its own thread, chosen by
 * mode.
 */
package unnamed;

public final class WorkerThread extends Thread {
	
	private BaseGameCanvas canvas;
	private int mode;
	
	public static int MODE_UPDATE = 1;
	public static int MODE_RENDER = 2;
	public static int MODE_SOUND = 3;
	
	public WorkerThread(BaseGameCanvas canvas, int mode) {
		this.canvas = canvas;
		this.mode = mode;
		
		// The thread starts inside the constructor, after both fields are set, so run sees them.
		this.start();
	}
	
	public final void run() {
		if (mode == MODE_UPDATE) {
			canvas.runUpdateLoop();
		} else if (mode == MODE_RENDER) {
			canvas.runRenderLoop();
		} else if (mode == MODE_SOUND) {
			// Keep the sound updated until the canvas reaches state 10
			while (true)	{
				if (canvas.state == BaseGameCanvas.STATE_EXIT) {
					break;
				}
				
				SoundPlayer.update(canvas);
				try {Thread.sleep(30);} catch (Exception e) {}
			}
		}
	}
	
	
}
