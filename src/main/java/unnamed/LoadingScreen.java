/*
 * Shows a full-screen "Please Wait..." frame and holds a ready flag and cached images, which
 * checkTimeout clears once the canvas's lastFrameTime passes the timeout.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen {
	
	private short state;
	private int timeout = 4000;
	
	private Font messageFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	@SuppressWarnings("unused")
	private Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	@SuppressWarnings("unused")
	private Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private Image background;
	@SuppressWarnings("unused")
	private short counter = 0;
	private Image cachedImage;
	
	public LoadingScreen() {
		this.state = 0;
	}
	
	public final boolean isReady() {
		return !(state == 0);
	}
	
	public final void checkTimeout(BaseGameCanvas canvas) {
		// Past the 4000 timeout the flag returns to 0 and both images are dropped, so isReady
		// reports false afterwards.
		if (canvas.lastFrameTime > timeout) {
			state = 0;
			background = null;
			cachedImage = null;
		}
	}
	
	public final void draw(BaseGameCanvas canvas, Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.width, canvas.height);
		
		g.setColor(255, 255 , 255);
		g.setColor(255, 255, 255);
		g.setFont(messageFont);
		// Centres the text in a 22-pixel band starting 25 pixels above the bottom; height 320 with
		// a 16-pixel font gives y = 320 - 25 + 3 = 298.
		g.drawString("Please Wait...", canvas.width / 2, canvas.height - 25 + (22 - g.getFont().getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
	}
}
