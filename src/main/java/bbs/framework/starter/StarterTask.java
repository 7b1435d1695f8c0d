package bbs.framework.starter;

/**
 * Runs the starter's real start-up off the thread that called startApp().
 */
public final class StarterTask implements Runnable {

	private BBSStarter starter;

	public StarterTask(BBSStarter starter) {
		this.starter = starter;
	}

	public void run() {
		starter.startApp0123456789();
	}
}
