/*
 * MIDlet base that leaves building the game canvas and the exit URL to subclasses. startApp hands
 * this MIDlet to a StarterTask on a new thread. startApp0123456789 builds and shows the canvas
 * full screen on its first call and resumes it on later calls. destroyApp opens the stored URL
 * through platformRequest when it is non-empty.
 */
package bbs.framework.starter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseGameCanvas;

public abstract class BBSStarter extends MIDlet {

	private String url;
	private BaseGameCanvas game;

	public abstract BaseGameCanvas getGame();

	public abstract String getUrl();

	@Override
	protected void pauseApp() {
		this.game.pause();
	}

	@Override
	protected void startApp() {
		Thread startThread = new Thread(new StarterTask(this));
		startThread.start();
	}

	public void quitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	@Override
	protected void destroyApp(boolean unconditional) {
		System.gc();
		try {
			// An empty url skips the request. Any exception from platformRequest is swallowed so
			// shutdown still goes on.
			if (this.url.length() > 0)
				this.platformRequest(this.url);
		} catch (Exception e) {
		}
	}

	/**
	 * Nao esquecer de substituir startApp por startApp0123456789
	 */
	public void startApp0123456789() {
		// A null game marks the first start. Later calls resume the existing canvas instead of
		// building a new one.
		if (this.game == null) {
			this.url = getUrl();
			this.game = getGame();
			Display.getDisplay(this).setCurrent(this.game);
			this.game.setFullScreenMode(true);
			this.game.initialize();
		} else {
			this.game.resume();
		}
	}

	/**
	 * Substituir pauseApp por pauseApp0123456789
	 */
	public void pauseApp0123456789() {
		pauseApp();
	}

	/**
	 * Substituir destroyApp por destroyApp0123456789
	 */
	public void destroyApp0123456789(boolean unconditional) {
		destroyApp(unconditional);
	}

}
