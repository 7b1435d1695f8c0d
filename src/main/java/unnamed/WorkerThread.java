package unnamed;

public final class WorkerThread extends Thread {
	
	private BaseGameCanvas canvas;
	private int mode;
	
	public static int MODE_ONE = 1;
	public static int MODE_TWO = 2;
	public static int MODE_WAIT = 3;
	
	public WorkerThread(BaseGameCanvas canvas, int mode) {
		this.canvas = canvas;
		this.mode = mode;
		
		this.start();
	}
	
	public final void run() {
		if (mode == MODE_ONE) {
			canvas.runUpdateLoop();
		} else if (mode == MODE_TWO) {
			canvas.runRenderLoop();
		} else if (mode == MODE_WAIT) {
			BaseGameCanvas c = canvas;
			// Keep the sound updated until the canvas reaches state 10
			while (true)	{
				if (c.state == 10) {
					break;
				}
				
				SoundPlayer.update(c);
				try {Thread.sleep(30);} catch (Exception e) {}
			}
		}
	}
	
	
}
