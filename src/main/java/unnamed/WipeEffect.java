/*
 * Adds a screen-wipe transition to a text page: begin arms it, update shrinks the uncovered gap to
 * zero, then switches page or leaves, then grows the gap back, and render paints black covers with
 * white edges around it. phase 0 is idle, 1 closing, 2 opening; offset is the gap's half-size and
 * equals maxOffset when fully open. handleKey moves the 1-based highlightLine within the current
 * page and selects it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class WipeEffect extends TextPage 
{
	
	private int phase = 0;
	
	private int pendingLevel = 1;
	private int pendingStage = 1;

	private int wipeType;
	private int maxOffset;
	private int offset;
	
	private boolean active = false;
	
	/**
	 * Centre of the type 4 wipe, derived from lastFrameTime and kept inside the screen; it is
	 * re-picked after each opening finishes.
	 */
	private int centerX;
	private int centerY;
	
	public WipeEffect(BaseGameCanvas canvas) {
		super(canvas);
		
		centerX = (int)(canvas.lastFrameTime % 9731) % canvas.width;
		centerY = (int)(canvas.lastFrameTime % 11327) % canvas.height;
		maxOffset = Math.max(canvas.width, canvas.height);
		// Starting fully open means render draws nothing until a wipe begins.
		offset = maxOffset;
	}
	
	public final void begin(int targetLevel, int type) { 
		// Prevent overlapping wipe sequences
		if (phase != 0) return;

		pendingLevel = 1; 
		pendingStage = targetLevel; 
		phase = 1; 
		wipeType = type;
	}

	public void handleKey(BaseGameCanvas canvas, InputState inputState, int action) {
		// pageIndex is 1-based, so the current page's lines are pages[pageIndex - 1].
		if (inputState.down && (highlightLine < pages[(pageIndex - 1)].length)) {
			highlightLine++;
		}
		
		if (inputState.up && highlightLine > 1) {
			highlightLine--;
		}
		
		if (inputState.fire || inputState.doubleFire) {
			select(canvas, highlightLine);
		}
	}
	
	public void update(BaseGameCanvas canvas, int tick) {
		// Early return: effect not active
		if (phase == 0) return;
		
		// Single switch: update animation + transitions
		switch (phase) {
			case 1:  // Closing
				// Each step removes a quarter of the gap, at least 3 pixels: from 240 it goes 180,
				// 135, 102, ... down to 0.
				offset = Math.max(0, offset + Math.min(-3, -offset / 4));
				if (offset == 0) {
					if (pendingStage > 0) {
						pageIndex = pendingStage;
						highlightLine = pendingLevel;
						phase = 2;
					} else {
						phase = 0;
					}
					BaseGameCanvas.sleep(240);
				}
				break;
			
			case 2:  // Opening
				// Opening grows the gap by a quarter, at least 3, capped at maxOffset; reaching it
				// ends the wipe.
				offset = Math.min(maxOffset, offset + Math.max(3, offset / 4));
				if (offset == maxOffset) {
					phase = 0;
					centerX = (int)(canvas.lastFrameTime % 9731) % canvas.width;
					centerY = (int)(canvas.lastFrameTime % 11327) % canvas.height;
				}
				break;
		}
		
		// Wipe finished without a target page: restore, then activate (0) or exit (< 0)
		if (phase == 0 && pendingStage <= 0) {
			// Reached only right after a close with no target page, because update returns early
			// when idle and an opening leaves pendingStage positive.
			active = false;
			restoreState(canvas);
			if (pendingStage == 0) {
				activate(canvas);
				return;
			}
			canvas.exit();
		}
	}
	
	public void render(BaseGameCanvas canvas, Graphics graphics) 
	{
		// Nothing is drawn once offset reaches the larger screen side; wipe types other than 1 to
		// 5 draw nothing.
		if (offset < Math.max(canvas.width, canvas.height)) {
			graphics.setColor(0,0,0);
			switch (wipeType) {
				case 1: // HORIZONTAL CLOSE (From Left & Right)
					// Black bars cover everything farther than offset from the middle; width 240
					// and offset 40 cover 0..80 and 160..240, with white edge lines at 80 and 160.
					graphics.fillRect(0, 0, Math.max(0, (canvas.width / 2) - offset), canvas.height);
					graphics.fillRect(Math.min(canvas.width, (canvas.width / 2) + offset), 0, Math.max(0, canvas.width - Math.min(canvas.width, (canvas.width / 2) + offset)), canvas.height);	
					
					graphics.setColor(255, 255, 255);
					graphics.drawRect(Math.max(0, (canvas.width / 2) - offset), 0, 1, canvas.height);
					graphics.drawRect(Math.min(canvas.width, (canvas.width / 2) + offset), 0, 1, canvas.height);
					break;
				case 2: // VERTICAL CLOSE (From Top & Bottom)
					graphics.fillRect(0, 0, canvas.width, Math.max(0, (canvas.height / 2) - offset));
					graphics.fillRect(0, Math.min(canvas.height, (canvas.height / 2) + offset), canvas.width, Math.max(0, canvas.height - Math.min(canvas.height, (canvas.height / 2) + offset)));	
					
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, Math.max(0, (canvas.height / 2) - offset), canvas.width, 1);
					graphics.fillRect(0, Math.min(canvas.height, (canvas.height / 2) + offset), canvas.width, 1);
					break;
				case 3: // DIAGONAL TOP LEFT (from Top) and BOTTOM RIGHT (from Bottom)
					// Each half-screen triangle is shifted off screen by offset, so at 0 they meet
					// along the diagonal.
					graphics.fillTriangle(0, 0 - offset, canvas.width, -offset, 0, canvas.height - offset);
					graphics.fillTriangle(canvas.width, canvas.height + offset, 0, canvas.height + offset, canvas.width, offset);

					graphics.setColor(255, 255, 255);
					graphics.drawLine(canvas.width, -offset, 0, canvas.height - offset);
					graphics.drawLine(0, canvas.height + offset, canvas.width, offset);
					break;
				case 4: // MINIMIZE OPEN/CLOSE (around a random center point)
					// Four bars leave a rectangle of half-size offset around the centre open,
					// clipped to the screen.
					graphics.fillRect(0, 0, Math.max(0, centerX - offset), canvas.height);
					graphics.fillRect(Math.min(canvas.width, centerX + offset), 0, Math.max(0, canvas.width - Math.min(canvas.width, centerX + offset)), canvas.height);	
					graphics.fillRect(0, 0, canvas.width, Math.max(0, centerY - offset));
					graphics.fillRect(0, Math.min(canvas.height, centerY + offset), canvas.width, Math.max(0, canvas.height - Math.min(canvas.height, centerY + offset)));	

					graphics.setColor(255, 255, 255);
					graphics.drawRect(Math.max(0, centerX - offset), Math.max(0, centerY - offset), Math.min(canvas.width, centerX + offset) - Math.max(0, centerX - offset), Math.min(canvas.height, centerY + offset) - Math.max(0, centerY - offset));
					break;
				case 5: // TRIANGLE CLOSE (from 4 sides)
					// Four triangles point inward from each side, pushed outward by offset; at 0
					// their tips meet at the screen centre.
					graphics.fillTriangle(0, -offset, canvas.width, -offset, canvas.width / 2, (canvas.height / 2) - offset);
					graphics.fillTriangle(0, canvas.height + offset, canvas.width, canvas.height + offset, canvas.width / 2, (canvas.height / 2) + offset);
					graphics.fillTriangle(-offset, 0, -offset, canvas.height, (canvas.width / 2) - offset, canvas.height / 2);
					graphics.fillTriangle(canvas.width + offset, 0, canvas.width + offset, canvas.height, (canvas.width / 2) + offset, canvas.height / 2);

					graphics.setColor(255, 255, 255);
					graphics.drawLine(0, -offset, canvas.width / 2, (canvas.height / 2) - offset);
					graphics.drawLine(canvas.width, -offset, canvas.width / 2, (canvas.height / 2) - offset);
					graphics.drawLine(0, canvas.height + offset, canvas.width / 2, (canvas.height / 2) + offset);
					graphics.drawLine(canvas.width, canvas.height + offset, canvas.width / 2, (canvas.height / 2) + offset);
					
					graphics.drawLine(-offset, 0, (canvas.width / 2) - offset, canvas.height / 2);
					graphics.drawLine(-offset, canvas.height, (canvas.width / 2) - offset, canvas.height / 2);
					graphics.drawLine(canvas.width + offset, 0, (canvas.width / 2) + offset, canvas.height / 2);
					graphics.drawLine(canvas.width + offset, canvas.height, (canvas.width / 2) + offset, canvas.height / 2);
					break;
			}
		}

	}

}
