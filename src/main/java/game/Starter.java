/*
 * Returns a StageScreen as the game, and its empty URL makes destroyApp skip platformRequest.
 */
package game;

import bbs.framework.starter.BBSStarter;

import unnamed.BaseGameCanvas;

public class Starter extends BBSStarter {

	@Override
	public BaseGameCanvas getGame() {
		return new StageScreen(this);
	}

	@Override
	public String getUrl() {
		return "";
	}
}
