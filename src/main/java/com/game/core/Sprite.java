/*
 * Models a touchable on-screen button whose bounds are centred on its x,y; it can glide between
 * two points and reacts to press and release. Each draw call picks an image from the hidden,
 * pressed and selected flags, draws any effects, then advances movement by one step, so movement
 * runs at frame rate. tryPress and tryRelease work as a pair: a press inside the bounds marks the
 * sprite, and a release inside them, when onFinish is set, replays the movement and fires onFinish
 * when it ends. Static helpers apply these operations across arrays, and a static HUD draws a
 * title along with the shared sprites array.
 */
package com.game.core;

public class Sprite {
	private javax.microedition.graphics.Picture image;
	private javax.microedition.graphics.Picture flippedImage;
	private javax.microedition.graphics.Picture altImage;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int x;
	private int y;
	private int stepX;
	private int stepY;
	private float scale;
	private short bounds[]; // x, y, width, height
	private boolean pressed;
	private boolean selected;
	private boolean hidden;
	private int duration;
	private int remaining;
	private int mode;
	private boolean blinking;
	private int blinkPeriod;
	private int blinkCounter;
	private int blinkAmplitude;
	private boolean blinkPhase;
	public boolean disabled;
	private AnimatedSprite frontEffect;
	private AnimatedSprite backEffect;
	private Callback onFinish;
	private boolean finishing;
	public static Sprite sprites[] = new Sprite[2];
	public static javax.microedition.graphics.Picture titleImage;
	public static String titleText = "";
	public static boolean hudVisible = false;
	
	private Sprite()
	{
		scale = 1.0F;
		bounds = new short[4];
		pressed = false;
		selected = false;
		hidden = false;
		duration = -1;
		remaining = -1;
		mode = -1;
		blinking = false;
		blinkPeriod = 1;
		blinkCounter = 1;
		blinkAmplitude = 3;
		blinkPhase = false;
		disabled = false;
		frontEffect = null;
		backEffect = null;
		onFinish = null;
		finishing = false;
	}
	
	/**
	 * Selects index i and deselects every other non-null sprite in j..k, then returns i. Returns
	 * -1 with nothing changed when the range is invalid or i lies outside it.
	 */
	public static int selectInRange(int i, Sprite sprites[], int j, int k)
	{
		int l;
		if(i < j || i > k || j < 0 || k >= sprites.length)
		{
			l = -1;
			return l;
		}
		for(l = j; l <= k; l++)
			if(sprites[l] != null)
				if(i == l)
				{
					sprites[l].setSelected(true);
				} else
				{
					sprites[l].setSelected(false);
				}

		l = i;
		return l;
	}
	
	/**
	 * Returns the first selected index in i..j, or -1 if none is selected or the range falls
	 * outside the array.
	 */
	public static int findSelectable(Sprite sprites[], int i, int j)
	{
		int k;
		if(i < 0 || j >= sprites.length)
		{
			k = -1;
			return k;
		}
		for(int l = i; l <= j; l++)
			if(sprites[l] != null && sprites[l].isSelected())
			{
				k = l;
				return k;
			}

		k = -1;
		return k;
	}
	
	static Sprite create(javax.microedition.graphics.Picture picture)
	{
		// The left half of the picture becomes the normal image, and the right half becomes the
		// alternate one shown when pressed, selected or hidden.
		return createCustom(picture, 0, 0, picture.getWidth() / 2, picture.getHeight(), picture, picture.getWidth() / 2, 0, picture.getWidth() / 2, picture.getHeight());
	}
	
	static Sprite createCustom(javax.microedition.graphics.Picture picture, int startX, int startY, int width, int height, javax.microedition.graphics.Picture altImage, int startX2, int startY2, int width2, int height2)
	{
		Sprite sprite = new Sprite();
		sprite.image = javax.microedition.graphics.Picture.crop(picture, startX, startY, width, height, 0);
		// Only the width and height entries are read later, by getBounds; the first two hold the
		// crop offset.
		sprite.bounds = (new short[] {
			(short)startX, (short)startY, (short)width, (short)height
		});
		sprite.flippedImage = javax.microedition.graphics.Picture.crop(altImage, startX2, startY2, width2, height2, 0);
		sprite.altImage = sprite.flippedImage;
		return sprite;
	}
	
	static Sprite createSimple(javax.microedition.graphics.Picture picture, javax.microedition.graphics.Picture altImage)
	{
		Sprite sprite = new Sprite();
		sprite.image = picture;
		sprite.bounds = (new short[] {
			0, 0, (short)picture.getWidth(), (short)picture.getHeight()
		});
		sprite.flippedImage = altImage;
		sprite.altImage = altImage;
		return sprite;
	}
	
	public static void drawAll(javax.microedition.graphics.Graphics g, Sprite sprites[])
	{
		for(int i = 0; i < sprites.length; i++)
			if(sprites[i] != null)
				sprites[i].draw(g);

	}
	
	public static void disposeAll(Sprite sprites[])
	{
		for(int i = 0; i < sprites.length; i++)
			if(sprites[i] != null)
			{
				sprites[i].release();
				sprites[i] = null;
			}

	}
	
	/**
	 * sh holds x, y, width, height, and the edges are inclusive, so a 40-wide box at 0 accepts x
	 * from 0 to 40.
	 */
	private static boolean contains(int i, int j, short sh[])
	{
		return inRect(i, j, sh[0], sh[1], sh[0] + sh[2], sh[1] + sh[3]);
	}
	
	/**
	 * Stops at the first sprite that accepts the press, so later overlapping sprites are not
	 * pressed.
	 */
	public static int findHit(Sprite sprites[], int i, int j)
	{
		for(int k = 0; k < sprites.length; k++)
			if(sprites[k] != null && sprites[k].tryPress(i, j))
				return k;

		return -1;
	}
	
	public static void drawHud(javax.microedition.graphics.Graphics g)
	{
		if(hudVisible)
		{
			g.setFont(javax.microedition.graphics.Font.getFont(0, 1, 8));
			g.drawImage(titleImage, 240, 400, 3);
			g.drawString(titleText, 240, 380, 17);
			drawAll(g, sprites);
		}
	}

	/**
	 * Either corner order is accepted, so a reversed range still tests the span between the two
	 * values.
	 */
	private static final boolean inRect(int x, int y, int x0, int y0, int x1, int y1)
	{
		if(x0 > x1)
		{
			if(x > x0 || x < x1)
				return false;
		} else
		if(x < x0 || x > x1)
			return false;
		if(y0 > y1)
		{
			if(y > y0 || y < y1)
				return false;
		} else
		if(y < y0 || y > y1)
			return false;
		return true;
	}

	/**
	 * Stops at the first sprite that reports a release, and the sprites after it keep their
	 * pressed state.
	 */
	public static int findPressed(Sprite sprites[], int i, int j)
	{
		for(int k = 0; k < sprites.length; k++)
			if(sprites[k] != null && sprites[k].tryRelease(i, j))
				return k;

		return -1;
	}
	
	public static int hitTestAll(int i, int j)
	{
		return findHit(sprites, i, j);
	}
	
	private void setPressed(boolean flag)
	{
		pressed = flag;
	}
	
	/**
	 * remaining counts the steps left, and a negative value means no movement is active.
	 */
	private void step()
	{
		if(remaining < 0)
			return;
		remaining--;
		x += stepX;
		y += stepY;
		if(remaining >= 0)
			return;
		// Reached on the step that takes remaining below zero, which is duration+1 steps after
		// setMovement. The snap absorbs truncated steps: 25 pixels over 10 steps moves 2 per step,
		// so x jumps from 22 to 25.
		x = endX;
		y = endY;
		// finishing is set by tryRelease, and it makes the end call onFinish once instead of
		// applying the repeat mode.
		if(onFinish != null && finishing)
		{
			finishing = false;
			onFinish.invoke();
		} else
		{
			switch(mode)
			{
			// Mode 0 restarts from the same start toward the same end, looping one way. Mode 1
			// swaps the two points and moves back and forth. Any other mode stops.
			case 0:
				setMovementAndMode(x, y, startX, startY, duration, 0);
				break;

			case 1:
				setMovementAndMode(startX, startY, x, y, duration, 1);
				break;
			}
		}
	}
	
	private void update()
	{
		step();
	}
	
	public void playEffect(float f, float f1, int i, int j)
	{
		AnimatedSprite animatedsprite = new AnimatedSprite(image, 1);
		animatedsprite.setLoopLimit(-1);
		animatedsprite.tweenScaleXThen(f, f1, i, j);
		animatedsprite.start();
		// The effect replaces the back effect, which draw shows in place of the plain image while
		// the sprite is neither pressed, selected nor hidden.
		setBackEffect(animatedsprite);
	}
	
	public void flash(float f, int i)
	{
		playEffect(1.0F, f, i, 1);
	}
	
	public void setMode(int i)
	{
		mode = i;
	}
	
	public void setPosition(int i, int j)
	{
		startX = i;
		startY = j;
		x = i;
		y = j;
		endX = i;
		endY = j;
		mode = -1;
		duration = -1;
		remaining = -1;
	}
	
	/**
	 * Takes the destination first and the origin second. Duration must be non-zero, or the step
	 * division throws ArithmeticException.
	 */
	public void setMovement(int i, int j, int k, int l, int i1)
	{
		startX = k;
		startY = l;
		x = k;
		y = l;
		endX = i;
		endY = j;
		duration = i1;
		remaining = i1;
		stepX = (endX - x) / remaining;
		stepY = (endY - y) / remaining;
	}
	
	public void setMovementAndMode(int i, int j, int k, int l, int i1, int j1)
	{
		setMovement(i, j, k, l, i1);
		setMode(j1);
	}
	
	public void setBackEffect(AnimatedSprite animatedsprite)
	{
		backEffect = animatedsprite;
	}
	
	public void draw(javax.microedition.graphics.Graphics g)
	{
		if(disabled)
			return;
		
		// Advances the blink counter on every draw, even when blinking is off, and returns this
		// frame's vertical offset.
		int i = nextBlinkOffset();
		// The checks run in this order: hidden shows the alternate image, pressed and selected
		// together show the normal one, either flag alone shows the scaled flipped image, and
		// neither shows the back effect or the normal image.
		if(hidden)
		{
			g.drawImage(altImage, x, y + i, 3);
		} else
		if(selected && pressed)
		{
			g.drawImage(image, x, y + i, 3);
		} else
		{
			if(pressed || selected)
			{
				AnimatedSprite.drawImage(g, flippedImage, 0, 0, flippedImage.getWidth(), flippedImage.getHeight(), x, y + i, 3, 0, scale, 0.0F);
			} else
			{
				if(backEffect != null)
				{
					backEffect.drawAt(g, x, y + i);
					backEffect.update();
				} else
				{
					g.drawImage(image, x, y + i, 3);
				}
			}
		}
		if(frontEffect != null)
		{
			frontEffect.drawAt(g, x, y + i);
			frontEffect.update();
		}
		// Movement steps after drawing, at one step per frame.
		update();
	}
	
	public void drawAt(javax.microedition.graphics.Graphics g, int i, int j)
	{
		x = i;
		y = j;
		draw(g);
	}
	
	public void setSelected(boolean flag)
	{
		selected = flag;
	}
	
	/**
	 * Treats x,y as the centre, e.g. a 40x20 sprite at (100,50) starts at (80,40) with size 40x20.
	 */
	public short[] getBounds()
	{
		return (new short[] {
			(short)(x - bounds[2] / 2), (short)(y - bounds[3] / 2), bounds[2], bounds[3]
		});
	}
	
	public void setActiveImage(javax.microedition.graphics.Picture picture)
	{
		altImage = picture;
	}
	
	public void setHidden(boolean flag)
	{
		hidden = flag;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public boolean tryPress(int i, int j)
	{
		if(!disabled && !hidden)
		{
			if(contains(i, j, getBounds()))
			{
				setPressed(true);
				// Effect index 0 is the first seFiles entry, bt.ogg.
				SoundManager.playSound(0);
				if(frontEffect != null)
					frontEffect.start();
				return true;
			} else
			{
				return false;
			}
		} else
		{
			return false;
		}
	}
	
	public void resetMovement()
	{
		// Because setMovement takes the destination first, this moves from the current end back to
		// the start, which swaps the two points.
		setMovement(startX, startY, endX, endY, duration);
	}
	
	public void setDisabled(boolean flag)
	{
		disabled = flag;
	}
	
	public boolean tryRelease(int i, int j)
	{
		if(!disabled && pressed)
		{
			if(contains(i, j, getBounds()))
			{
				if(onFinish != null)
				{
					finishing = true;
					// onFinish then fires only after this movement completes in step.
					resetMovement();
				}
			} else
			{
				setPressed(false);
				return false;
			}
			setPressed(false);
			return true;
		} else
		{
			return false;
		}
	}
	
	/**
	 * With blinkPeriod 1 the phase flips on every call, so while blinking the offset alternates
	 * between +blinkAmplitude and -blinkAmplitude each frame.
	 */
	public int nextBlinkOffset()
	{
		int i = 0;
		if(blinking)
			i = !blinkPhase ? blinkAmplitude : -blinkAmplitude;
		blinkCounter--;
		if(blinkCounter <= 0)
		{
			blinkCounter = blinkPeriod;
			blinkPhase = !blinkPhase;
		}
		return i;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	/**
	 * Also releases the effect images. disposeAll then clears the array slot so that drawAll skips
	 * it.
	 */
	public void release()
	{
		image = null;
		flippedImage = null;
		altImage = null;
		bounds = null;
		if(frontEffect != null)
		{
			frontEffect.releaseImages();
			frontEffect = null;
		}
		if(backEffect != null)
		{
			backEffect.releaseImages();
			backEffect = null;
		}
	}
	
}
