/*
 * Plays a sprite's frames tick by tick while tweening its position, horizontal and vertical scale
 * and alpha. Frames come from cropping one strip image into equal slices or from a given array.
 * start() sets running and resets the frame and loop counters. update() steps each active tween,
 * then moves to the next frame every frameDelay ticks and clears running once the loop limit is
 * met. draw() and drawTransformed() paint the current frame at the tweened position and then call
 * update() themselves, so a stopped sprite is neither drawn nor advanced. Each tween's mode picks
 * whether its end fires a listener, restarts it or reverses it.
 */
package com.game.core;

import javax.microedition.graphics.Graphics;
import javax.microedition.graphics.Picture;

public class AnimatedSprite {
	public int type;

	/**
	 * Ticks each frame is shown; a value of 1 or less advances the frame on every update.
	 */
	public int frameDelay = 1;
	private int frameCount = 1;
	/**
	 * Full passes through the frames before update clears running; -1 never stops. With a limit of
	 * 1 the stop also waits until no tween has ticks left.
	 */
	private int loopLimit = 1;
	private int loopCount = 0;
	private boolean flipped = false;
	private int anchor = 3;
	private final boolean initialized = true;
	public boolean running = false;
	/**
	 * At -1 a finished move runs onMoveEnd, at 0 it restarts from the same start, and at 1 it runs
	 * back the other way; the scale and alpha modes use the same codes.
	 */
	private int moveMode = -1;

	private boolean shaking = false;
	private int shakePeriod = 1;
	private int shakeCounter = 1;
	private int shakeAmplitude = 3;

	private boolean shakeDirection = false;
	private float scaleX = 1;
	private float scaleXFrom = 1;
	private float scaleXTo = 1;
	private float scaleY = 0;
	private float scaleYFrom = 0;
	private float scaleYTo = 0;
	private int alpha = 255;
	private int alphaFrom = 255;
	private int alphaTo = 255;

	private Action onMoveEnd = null;

	private int scaleXMode = -1;
	/**
	 * Counts reversals only while positive; when it reaches zero the mode becomes -1, so the
	 * following end snaps and fires onScaleXEnd. At -1, mode 1 reverses without end.
	 */
	private int scaleXRepeat = -1;

	private Action onScaleXEnd = null;

	private int scaleYMode = -1;

	private Action onScaleYEnd = null;

	private int alphaMode = -1;

	private Action onAlphaEnd = null;
	private Picture image;
	private Picture[] frames;
	private int frame;
	private int frameCounter;
	private int elapsed;

	private int startX;
	private int startY;

	private int moveDuration;
	private int moveTicks;

	private int targetX;
	private int targetY;

	private float currentX;

	private float currentY;

	private float stepX;

	private float stepY;

	private float scaleXStep;

	private int scaleXTicks;

	private int scaleXDuration;
	private float scaleYStep;

	private int scaleYDuration;
	private int scaleYTicks;

	private int alphaStep;

	private int alphaTicks;

	private int alphaDuration;

	public AnimatedSprite() {
		this.frameCount = 1;
	}

	public static void release(AnimatedSprite me) {
		if (me != null) {
			me.releaseImages();
		}
	}

	public static void drawSprite(Graphics g, AnimatedSprite me) {
		if (me != null) {
			me.draw(g);
		}
	}

	/**
	 * Each slice takes image.getWidth() / count along the strip, and the integer-division remainder
	 * is dropped. The source image reference is cleared once it has been split.
	 */
	private void splitFrames(int count) {
		frameCount = count;
		frames = new Picture[frameCount];

		for (int i = 0; i < this.frameCount; i++) {
			frames[i] = Picture.crop(image, image.getWidth() / frameCount * i, 0,
					image.getWidth() / frameCount, image.getHeight(), 10);
		}

		image = null;
	}

	/**
	 * Each tick adds one float step; when the countdown hits zero the position is set exactly to
	 * the target, so rounding never leaves it off by a fraction. Mode 1 swaps the ends, and
	 * because the new start is the old target the move goes back and forth.
	 */
	private void updateMove() {
		if (moveTicks > 0) {
			moveTicks--;
			currentX += stepX;
			currentY += stepY;
			if (moveTicks <= 0) {
				currentX = targetX;
				currentY = targetY;

				switch (moveMode) {
				case 0:
					moveToThen((int) currentX, (int) currentY, startX, startY, moveDuration, 0);
					break;
				case 1:
					moveToThen(startX, startY, (int) currentX, (int) currentY, moveDuration, 1);
					break;
				default:
					if (onMoveEnd != null) {
						onMoveEnd.run();
					}
					break;
				}
			}
		}
	}

	/**
	 * Stepping stops once scaleX equals scaleXTo exactly, but float steps may never land on it, so
	 * only the default mode's snap guarantees the end value. Mode 1 reverses by starting a new
	 * tween from scaleXTo back to scaleXFrom.
	 */
	private void updateScaleX() {
		if (scaleXTicks > 0) {
			scaleXTicks--;
			if (scaleX != scaleXTo) {
				scaleX += scaleXStep;
			}
			if (scaleXTicks <= 0) {
				switch (scaleXMode) {
				case 0:
					tweenScaleX(scaleXFrom, scaleXTo, scaleXDuration);
					break;
				case 1:
					float tempFrom = scaleXFrom;
					tweenScaleX(scaleXTo, tempFrom, scaleXDuration);
					if (scaleXRepeat > 0) {
						scaleXRepeat--;
						if (scaleXRepeat == 0) {
							setScaleXMode(-1 );
						}
					}
					break;

				default:
					scaleX = (float) (scaleXTo);
					if (onScaleXEnd != null) {
						onScaleXEnd.run();
					}
					break;
				}
			}
		}
	}

	private void updateScaleY() {
		if (scaleYTicks > 0) {
			scaleYTicks--;
			if (scaleY != scaleYTo) {
				scaleY += scaleYStep;
			}
			if (scaleYTicks <= 0) {
				switch (scaleYMode) {
				case 0:
					tweenScaleY(scaleYFrom, scaleYTo, scaleYDuration);
					break;
				case 1:
					float tempFrom = scaleYFrom;
					tweenScaleY(scaleYTo, tempFrom, scaleYDuration);
					break;

				default:
					scaleY = (float) (scaleYTo);
					if (onScaleYEnd != null) {
						onScaleYEnd.run();
					}
					break;
				}
			}
		}
	}

	/**
	 * alphaStep is an int, so the change is truncated: 255 to 0 over 10 ticks steps -25 and
	 * reaches 5, then the default mode snaps it to 0. Modes 0 and 1 do no snap; the next tween
	 * restarts from its start value.
	 */
	private void updateAlpha() {
		if (alphaTicks > 0) {
			alphaTicks--;
			if (alpha != alphaTo) {
				alpha += alphaStep;
			}
			if (alphaTicks <= 0) {
				switch (alphaMode) {
				case 0:
					tweenAlpha(alphaFrom, alphaTo, alphaDuration);
					break;
				case 1:
					int tempFrom = alphaFrom;
					tweenAlpha(alphaTo, tempFrom, alphaDuration);
					break;

				default:
					alpha = (int) (alphaTo);
					if (onAlphaEnd != null) {
						onAlphaEnd.run();
					}
					break;
				}
			}
		}
	}

	/**
	 * Example: 4 frames with frameDelay 2 wrap to frame 0 every 8 calls. Each wrap adds one loop,
	 * so with loopLimit 3 running clears on the third wrap and frame is left at 0.
	 */
	public void update() {
		if (this.running) {
			updateMove();

			updateScaleX();

			updateScaleY();

			updateAlpha();


			frameCounter++;
			if (frameCounter >= frameDelay) {
				frameCounter = 0;
				if ((frame + 1) >= frameCount) {
					loopCount++;
					if (loopCount >= loopLimit && loopLimit != -1) {

						if (loopLimit == 1) {
							// A single-pass sprite keeps cycling its frames while any move, scale
							// or alpha tween still counts down, and it stops at the first wrap
							// after all of them are done.
							if (moveTicks <= 0 && scaleXTicks <= 0 && scaleYTicks <= 0 && alphaTicks <= 0) {
								this.running = false;
							}
						} else {
							this.running = false;
						}
					}
				}
				frame = frame + 1 < frameCount ? frame + 1 : 0 ;
			}
		}
	}

	public static final void drawImage(Graphics g, Picture image, int sx, int sy, int sw, int sh, float x, float y,
			int transform, int anchor, float scaleX, float scaleY) {
		g.drawRegion(image, sx, sy, sw, sh ,
				anchor, x, y, transform, scaleX, scaleY);
	}

	public static void drawAll(Graphics g, AnimatedSprite[] sprites) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] != null) {
				sprites[i].draw(g);
			}
		}
	}

	public static void updateAll(AnimatedSprite[] sprites) {
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] != null) {
				sprites[i].update();
			}
		}
	}

	public static void releaseAll(AnimatedSprite[] sprites) {
		for (int i = 0; i < sprites.length; i++) {
			release(sprites[i]);
			sprites[i] = null;
		}
	}

	public void setScaleY(float scale) {
		scaleYFrom = scale;
		scaleYTo = scaleYFrom;
		scaleY = scaleYFrom;
	}

	/**
	 * Jumps scaleX to the start and spreads the difference over time ticks: 1.0 to 2.0 over 4
	 * ticks steps 0.25. A time of 0 divides by zero in float and sets no ticks, so the tween never
	 * steps.
	 */
	public void tweenScaleX(float startScale, float endScale, int time) {
		scaleXFrom = startScale;
		scaleX = startScale;
		scaleXTo = endScale;
		scaleXDuration = time;
		scaleXTicks = scaleXDuration;
		scaleXStep = (float) (scaleXTo - scaleX) / scaleXDuration;
	}

	public void tweenScaleXThen(float startScale, float endScale, int time, int mode) {
		tweenScaleX(startScale, endScale, time);
		setScaleXMode(mode);
	}

	public void tweenScaleY(float startScale, float endScale, int time) {
		scaleYFrom = startScale;
		scaleY = startScale;
		scaleYTo = endScale;
		scaleYDuration = time;
		scaleYTicks = scaleYDuration;
		scaleYStep = (scaleYTo - scaleY) / scaleYTicks;
	}

	public void tweenScaleYThen(float startScale, float endScale, int time, int mode) {
		tweenScaleY(startScale, endScale, time);
		setScaleYMode(mode);
	}

	public AnimatedSprite(int count) {
		frameCount = count;
	}

	public AnimatedSprite(Picture picture, int count) {
		super();
		image = picture;
		splitFrames(count);
	}

	public AnimatedSprite(Picture[] pictures) {
		super();
		frameCount = pictures.length;
		frames = pictures;
	}

	public void setFrameDelay(int duration) {
		frameDelay = duration;
	}

	public void setPosition(int startX, int startY) {
		this.startX = startX;
		this.currentX = this.startX;

		this.startY = startY;
		this.currentY = this.startY;

		this.targetX = startX;
		this.targetY = startY;

		this.moveMode = -1 ;
		this.moveDuration = 0;
		this.moveTicks = 0;
	}

	/**
	 * The step uses integer division: a time of 0 throws ArithmeticException, and a difference
	 * smaller than time gives a step of 0.
	 */
	public void tweenAlpha(int startAlpha, int endAlpha, int time) {
		alphaFrom = startAlpha;
		alpha = startAlpha;
		alphaTo = endAlpha;
		alphaDuration = time;

		alphaTicks = alphaDuration;

		alphaStep = (alphaTo - alpha) / alphaDuration;
	}

	public void tweenAlphaThen(int startAlpha, int endAlpha, int time, int mode) {
		tweenAlpha(startAlpha, endAlpha, time);
		setAlphaMode(mode);
	}

	/**
	 * Puts the sprite at the start at once; the end point comes first in the arguments. Moving
	 * from 0 to 100 over 3 ticks steps 33.33 per tick, and the third tick snaps to 100.
	 */
	public void moveTo(int endX, int endY, int startX, int startY, int time) {
		this.startX = startX;
		this.startY = startY;
		this.currentX = this.startX;
		this.currentY = this.startY;

		this.targetX = endX;
		this.targetY = endY;

		this.moveDuration = time;
		this.moveTicks = this.moveDuration;
		stepX = (this.targetX - this.currentX) / this.moveTicks;
		stepY = (this.targetY - this.currentY) / this.moveTicks;
	}

	public void moveToThen(int endX, int endY, int startX, int startY, int time, int mode) {
		moveTo(endX, endY, startX, startY, time);
		setMoveMode(mode);
	}

	public void releaseImages() {
		this.image = null;
		this.frames = null;
	}

	public void setMoveEndListener(Action am) {
		this.onMoveEnd = am;
	}

	public void setFlipped(boolean state) {
		this.flipped = state;
	}

	public void setLoopLimit(int limit) {
		loopLimit = limit;
	}

	/**
	 * Paints and then advances one tick, so also calling update for the same sprite advances it
	 * twice per frame.
	 */
	public void draw(Graphics g) {
		if (this.running) {
			this.drawAt(g, this.currentX, this.currentY);
			AnimatedSprite.this.update();
		}
	}

	public void drawAt(Graphics g, float _x, float _y) {
		drawFramesAt(g, _x, _y, flipped, anchor);
	}

	public void drawAtTransform(Graphics g, float _x, float _y, int _transform) {
		drawFramesAt(g, _x, _y, flipped, _transform);
	}

	public void drawTransformed(Graphics g, int _transform) {
		if (this.running) {
			this.drawAtTransform(g, this.currentX, this.currentY, _transform);
			AnimatedSprite.this.update();
		}
	}

	public void drawFrameArrayAt(Graphics g, Picture[] frameArray, float _x,
			float _y) {
		drawFrameArray(g, frameArray, _x, _y, flipped, anchor);
	}

	public void drawFrameArray(Graphics g, Picture[] frameArray, float _x, float _y,
			boolean flg, int tf) {
		// The flip flag becomes 2 or 0 and goes into drawImage's anchor parameter, which drawImage
		// passes to drawRegion right after the source size. tf goes into drawImage's transform
		// parameter, which is passed to drawRegion after the position.
		if (this.running) {

			int tempOffset = nextShakeOffset();
			int mirror = flg ? 2 : 0;


			// The stroke alpha is changed only when the sprite is faded, and it is set back to 255
			// afterwards, so the Graphics leaves this call at 255 again.
			if (alpha != 255) {
				g.setStrokeAlpha(alpha);
			}

			drawImage(g, frameArray[this.frame], 0, 0, frameArray[this.frame].getWidth(),
					frameArray[this.frame].getHeight(), _x, _y + tempOffset, tf, mirror, scaleX, scaleY);


			if (alpha != 255) {
				g.setStrokeAlpha(255);
			}
		}
	}

	public void drawFramesAt(Graphics g, float x, float y, boolean flipped, int transform) {
		drawFrameArray(g, this.frames, x, y, flipped, transform);
	}

	/**
	 * Mode 0 resets the countdown to moveDuration + 1, so it must come after moveTo has set
	 * moveDuration.
	 */
	public void setMoveMode(int mode) {
		this.moveMode = mode;
		switch (moveMode) {
		case 0:
			this.moveTicks = this.moveDuration + 1;
			break;
		default:
			break;
		}
	}

	public boolean isAtTarget() {
		return this.currentX == this.targetX && this.currentY == this.targetY;
	}

	public int getX() {
		return (int) this.currentX;
	}

	public void setScaleXMode(int mode) {
		this.scaleXMode = mode;
	}

	public int getY() {
		return (int) this.currentY;
	}

	public void setScaleYMode(int mode) {
		this.scaleYMode = mode;
	}

	public int getTargetX() {
		return this.targetX;
	}

	public void setAlphaMode(int mode) {
		alphaMode = mode;
	}

	public int getTargetY() {
		return this.targetY;
	}

	/**
	 * Leaves the position and tweens untouched, so tweens set up before start run from the first
	 * update.
	 */
	public void start() {
		this.running = true;
		this.frameCounter = 0;
		this.frame = 0;
		this.elapsed = 0;
		this.loopCount = 0;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public int getAlpha() {
		return alpha;
	}

	/**
	 * Returns the amplitude, up or down, only while shaking, and 0 otherwise. The counter runs
	 * either way and flips direction every shakePeriod calls; drawFrameArray calls this once per
	 * draw.
	 */
	public int nextShakeOffset() {
		int offsetY = 0;

		if (shaking) {
			offsetY = shakeDirection ? -shakeAmplitude : shakeAmplitude;
		}
		shakeCounter--;

		if (shakeCounter <= 0) {
			shakeCounter = shakePeriod;
			shakeDirection = !shakeDirection;
		}
		return offsetY;
	}
}
