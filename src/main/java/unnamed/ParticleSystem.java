/*
 * Runs a fixed pool of sprite particles around an origin point. The constructor builds frame sets
 * and applies a preset by mode number, start derives the emission and animation periods, update
 * revives free rows on emission ticks and moves live ones, and render draws every live row with
 * one shared sprite. A row whose slot 7 (life left) is at or below zero counts as free.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem {
	
	/**
	 * Row layout: 0/1 position in tenths of a pixel, 2/3 velocity, 4/5 wave phase, 6 scale
	 * percent, 7 life left, 8 frame, 9 frame set, 10/11 wave base position.
	 */
	private int[][] particles;
	private Sprite sprite;

	public int originX;
	public int originY;

	private int spreadX = 0;
	private int spreadY = 0;
	private int emitMode = 0;
	
	private int speed = 0;
	private int gravity = 0;
	
	private boolean randomSpeed = false;
	private boolean randomGravity = false;
	
	private int accelX = 0;
	private int accelY = 0;
	
	private int burstCount = 1;
	private int capacity = 10;
	
	private int lifetime = 100;
	private int animStep;
	private int frameCount = 1;
	private int frameVariants;
	
	private int moveModeX = 0;
	private int moveModeY = 0;
	
	private boolean randomScale = false;
	
	private boolean active = false;
	private boolean oneShot;
	private int emitPeriod;
	private int emitted;
	private int lastIndex;
	
	public ParticleSystem(BaseGameCanvas canvas, int originX, int originY, String spriteName, int[] frames, int frameVariations, int mode, int hSpread, int capacity) {
		/*
		(0) spriteName			- name of the particle sprite
		(1) frames 	 	    	- not used
		(2) frameVariations	- frames per animation set (0 for a single looping set)
		(3) mode					- type of particle effect
		(4) hSpread				- not used
		(5) capacity				- number of particles
		*/
		
		this.originX = originX;
		this.originY = originY;
		
		this.burstCount = 1;
		this.capacity = capacity;
		this.particles = new int[capacity][12];
		
		sprite = new Sprite(canvas, spriteName, 0, 0, 0, 0, 0, 0);
		int[] indexes = new int[sprite.sheet.frameCount];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = i;
		}

		if (frameVariations == 0) {
			sprite.addFrameSet(indexes, 30, true);
			frameVariants = 1;
		} else {
			// Create custom frame sets
			frameVariants = indexes.length / frameVariations;
			
			// Groups consecutive frames into sets of frameVariations and never adds trailing
			// frames that do not fill a set: with 7 frames and 3 per set, {0,1,2} and {3,4,5} are
			// added, frame 6 is dropped, and only the i = 5 set gets true because 5 + 3 >= 7.
			int[] frameSet = null;
			for (int i = 0; i < indexes.length; i++) {
				if ((i % frameVariations) == 0) {
					frameSet = new int[frameVariations];
				}
				
				frameSet[i % frameVariations] = indexes[i];
				
				if ((i % frameVariations) == (frameVariations - 1)) {
					sprite.addFrameSet(frameSet, 0, ((i + frameVariations >= indexes.length))); // the last whole set
				}
			}
		}
		
		sprite.selectSequence(1, 0);
		
		// Preset effects
		switch (mode) {
			// Modes with no case, such as 0 or 8, keep the field defaults: no spread, no speed,
			// lifetime 100.
			case 0:
				break;
				
			case 1:
				configure(20, 10, 1, 4, -12, true, false, 0, 1, 1, capacity, 0, 0, false, 10000);
				break;
				
			case 2:
				configure(10, 0, 0, 2, -4, true, true, 0, -2, 1, capacity, 0, 0, false, 3000);
				break;

			case 3:
				configure(40, 10, 1, 2, -4, true, false, 0, 4, 1, capacity, 0, 0, false, 4000);
				break;

			case 4:
				configure(300, 80, 1, 2, 0, true, false, 0, 20, 1, capacity, 0, 0, false, 3000);
				break;

			case 5:
				configure(40, 60, 0, 8, -40, true, true, 0, -10, 1, capacity, 0, 1, true, 4000);
				break;
								
			case 6:
				configure(50, 10, 1, 8, -15, true, false, 0, 2, 1, capacity, 0, 0, false, 7000);
				break;
		
			case 7:
				configure(60, 10, 0, 10, -10, true, false, 0, 5, 1, capacity, 0, 0, false, 2000);
				break;
				
			case 9:
				configure(0, 0, 0, 14, -10, true, false, 0, 8, 1, capacity, 0, 0, false, 1000);
				break;

			case 10:
				configure(0, 0, 0, 20, 20, true, true, 8, 8, 1, capacity, 10, 15, true, 3000);
				break;
			
			case 11:
				configure(0, 20, 0, 40, -5, false, false, 4, 0, 1, capacity, 4, 0, false, 21000);
				break;

			case 12:
				configure(150, 150, 0, 40, 40, true, true, 0, 0, 1, capacity, 4, 4, true, 10000);
				break;
		}
	}
	
	// For internal use
	private void configure(int spreadX, int spreadY, int emitMode, int speed, int gravity, boolean randomSpeed, boolean randomGravity, int accelX, int accelY, int burstCount, int capacity, int moveModeX, int moveModeY, boolean randomScale, int lifetime) {
		this.spreadX = spreadX;
		this.spreadY = spreadY;
		this.emitMode = emitMode;
		this.speed = speed;
		this.gravity = gravity;
		this.randomSpeed = randomSpeed;
		this.randomGravity = randomGravity;
		this.accelX = accelX;
		this.accelY = accelY;
		this.burstCount = burstCount;
		this.capacity = capacity;
		this.moveModeX = moveModeX;
		this.moveModeY = moveModeY;
		this.randomScale = randomScale;
		this.lifetime = lifetime;
	}
	
	public final void start(boolean oneShot) {
		this.oneShot = oneShot;
		this.emitted = 0;
		
		if (this.sprite != null) {
			this.frameCount = this.sprite.frames.length;
			// animStep is life per frame rounded down to a multiple of 30, at least 30; lifetime
			// 3000 over 5 frames gives 600.
			this.animStep = Math.max(30, (int)(this.lifetime / this.frameCount / 30) * 30);
		}
		
		// Spaces emissions so about capacity particles live at once; burst 1, lifetime 3000,
		// capacity 10 gives (3000/10/30 + 1) * 30 = 330. A capacity of zero would divide by zero
		// here.
		this.emitPeriod = Math.max(30, ((this.burstCount * this.lifetime / this.capacity / 30) + 1) * 30);
		this.active = true;
	}
	
	public final void stop() {
		active = false;
	}
	
	/**
	 * Returns the number emitted in this call. Periods are multiples of 30, so time must step in
	 * multiples of 30 to ever match them; live rows lose 30 life per call.
	 */
	public final int update(BaseGameCanvas canvas, int time) {
		int emitting = 0;
		for (int i = this.particles.length - 1; i >= 0; i--) {
			// Visits each slot once per call, from lastIndex downward with wrap; with 10 slots and
			// lastIndex 3 the order is 3, 2, 1, 0, 9, ..., 4.
			int index = (lastIndex + i + 1) % particles.length;
			if (this.particles[index][7] <= 0) {
				// Free rows are refilled only while active, on ticks divisible by emitPeriod, and
				// at most burstCount per call.
				if (this.active && isDivisible(time, this.emitPeriod) && (emitting < this.burstCount)) {
					int x = 0;
					int y = 0;
					
					switch (this.emitMode) {
						case 0: // Random anywhere in ellipse
							int angle = MathUtil.random(0, 359);
							// Offsets are in tenths of a pixel because render divides by 10;
							// spreadX 20 allows up to 100, which is 10 pixels.
							int radius = MathUtil.random(0, this.spreadX * 5);
							int radiusVert = MathUtil.random(0, this.spreadY * 5);
							x = radius * MathUtil.sin(angle) / 100;
							y = radiusVert * MathUtil.cos(angle) / 100;
							break;
							
						case 1: // Random in box
							// Uniform in a box from -spread*5 to +spread*5 per axis; any other
							// emitMode leaves the particle on the origin.
							x = -(this.spreadX * 5) + (MathUtil.random(0, this.spreadX * 10));
							y = -(this.spreadY * 5) + (MathUtil.random(0, this.spreadY * 10));
							break;
					}
					
					if (this.randomSpeed) {
						int angle = MathUtil.random(0, 359);
						this.particles[index][2] = this.speed * MathUtil.sin(angle) / 100;
					} else {
						this.particles[index][2] = this.speed;
					}
					
					if (this.randomGravity) {
						int angle = MathUtil.random(0, 359);
						this.particles[index][3] = this.gravity * MathUtil.cos(angle) / 100;
					} else {
						this.particles[index][3] = this.gravity;
					}
					
					this.particles[index][4] = 0;
					this.particles[index][5] = 0;
					
					if (this.randomScale) {
						this.particles[index][6] = MathUtil.random(60, 140);
					} else {
						this.particles[index][6] = 100;
					}
					
					this.particles[index][7] = this.lifetime;
					this.particles[index][8] = 0;
					
					// Random Animation Frame
					this.particles[index][9] = MathUtil.random(1, this.frameVariants);
							
					// Calculate Movement
					if (this.moveModeX == 0) {
						this.particles[index][0] = x;
						this.particles[index][10] = 0;
					} else {
						// In wave mode the emit offset becomes a fixed base and the position
						// swings around it by velocity * sin(phase/10) / 10.
						this.particles[index][10] = x;
						this.particles[index][0] = this.particles[index][10] + (this.particles[index][2] * MathUtil.sin(this.particles[index][4] / 10) / 10);
					}
					
					if (this.moveModeY == 0) {
						this.particles[index][1] = y;
						this.particles[index][11] = 0;
					} else {
						this.particles[index][11] = y;
						this.particles[index][1] = this.particles[index][11] + (this.particles[index][3] * MathUtil.cos(this.particles[index][5] / 10) / 10);
					}
					
					this.lastIndex = index;
					emitting++;
				}
			} else {
				if (isDivisible(time, 600)) {
					this.particles[index][2] += this.accelX;
					this.particles[index][3] += this.accelY;
				}
				
				if (this.moveModeX == 0) {
					this.particles[index][0] += this.particles[index][2];
				} else {
					this.particles[index][0] = this.particles[index][10] + (this.particles[index][2] * MathUtil.sin(this.particles[index][4] / 10) / 10);
				}
				
				if (this.moveModeY == 0) {
					this.particles[index][1] += this.particles[index][3];
				} else {
					this.particles[index][1] = this.particles[index][11] + (this.particles[index][3] * MathUtil.cos(this.particles[index][5] / 10) / 10);
				}
				
				// Phase grows by moveMode * scale / 10 and wraps at 3600, keeping phase/10 in
				// 0..359; moveMode 10 at scale 100 adds 100 per call, a full swing in 36 calls.
				this.particles[index][4] = (this.particles[index][4] + (this.moveModeX * this.particles[index][6] / 10)) % 3600;
				this.particles[index][5] = (this.particles[index][5] + (this.moveModeY * this.particles[index][6] / 10)) % 3600;
				this.particles[index][7] -= 30;
				
				if (isDivisible(time, this.animStep)) {
					this.particles[index][8] = Math.min(this.particles[index][8] + 1, this.frameCount - 1);
				}
			}
		}
		
		this.emitted += emitting;
		// A one-shot run stops emitting after capacity particles in total; those already alive
		// keep moving until their life runs out.
		if (this.oneShot && (this.emitted >= this.capacity)) {
			this.active = false;
		}
		
		return emitting;
	}
	
	public final void render(BaseGameCanvas canvas, Graphics graphics) {
		for (int i = 0; i < this.particles.length; i++) {
			if (this.particles[i][7] > 0) {
				// The single sprite is reset for each particle, choosing its frame set and passing
				// 1 or -1 by the sign of its x velocity.
				this.sprite.selectSequence(this.particles[i][9], ((this.particles[i][2] >= 0) ? 1 : -1));
				this.sprite.setFrame(this.particles[i][8]);
				this.sprite.posX = this.originX + (this.particles[i][0] / 10);
				this.sprite.posY = this.originY + (this.particles[i][1] / 10);
				this.sprite.paint(canvas, graphics);
			}
		}
	}
	
	/**
	 * Emission needs active, which only start sets after raising both periods to at least 30, so
	 * the zero defaults never reach here.
	 */
	private static boolean isDivisible(long t, int k) {
		return t % k == 0;
	}
	
}
