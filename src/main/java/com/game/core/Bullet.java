/*
 * Pools up to 100 combat projectiles in fixed slots and drives them each frame. create claims the
 * lowest free slot, fills its attrs record and moves freeIndex on to the next free slot. updateAll
 * advances each live bullet's animation, tests hits on heroes and targetable actors, steers homing
 * bullets, moves them and ends them through finishOrNext, which either frees the slot or plays a
 * fade-out frame first. flushLabels queues live slots for depth sorting, and drawSlot draws one
 * bullet by its slot index. A slot counts as free exactly when attrs[OFS_IDX] is negative, and
 * pool, freeIndex and activeCount are shared static state.
 */
package com.game.core;

public class Bullet {
	//战斗中通用的子弹池
    public static Bullet[] pool = new Bullet[100];
    //pool[freeIndex]是一个空闲的子弹
    private static int freeIndex = 0;
    /**
     * Raised by create, lowered by release, set back to 0 by clearAll.
     */
    public static int activeCount = 0;
    
    static {
    	// Marks every slot free by putting -1 in its index entry, the test used by create,
    	// flushLabels, updateAll and release.
    	for (int i=0; i<pool.length; ++i) {
            pool[i] = new Bullet();
            pool[i].attrs[Bullet.OFS_IDX] = -1;
        }
    }
    
    /**
     * Returns the claimed bullet, or null when the pool is full or when an AT_OBSTACLE bullet
     * would start where Screen.hitTest reports a hit. renderEffect doubles as the first animation
     * frame and picks the extra effect sprites. delay becomes the fade-out frame, with -1 meaning
     * release at once. trailEffect is the effect added to a hit enemy, -1 for none, and info is
     * the depth-sort key. u is in radians, while levelDiff is the angle handed to MathUtil for the
     * acceleration.
     */
    public static Bullet create(String name, int flags, int atlasIndex, int renderEffect, int delay, int trailEffect, int x, int y, int levelDiff, int maxSpeed, double u/*发射子弹初始角度*/, int speed, int damage, Actor owner, Actor homingTarget, boolean finished, int info)
    {
    	Bullet bullet;
    	
    	if (freeIndex == pool.length) { //子弹池已经满了
            return null;
        }
    	// Only bullets flagged AT_OBSTACLE are checked against the spawn point; on rejection no
    	// slot is taken, so freeIndex and activeCount stay unchanged.
    	if ((flags & Bullet.AT_OBSTACLE) == Bullet.AT_OBSTACLE && Screen.hitTest((byte) 1, x, y) > -1) {
    		return null;
		}
    	
    	bullet = pool[freeIndex]; //找到子弹池中空闲的索引
    	// Reset here because clearAll frees slots without touching scale, rotation or the effect
    	// sprites, so a reused slot could still carry them.
    	bullet.scale = 1.0f;
    	bullet.rotation = 0.0f;
    	bullet.trailFx = null;
    	bullet.sparkFx = null;
    	bullet.smokeFx = null;
    	bullet.fireFx = null;
    	
    	
        bullet.name = name;
        // Writing the slot's own index marks it in use; release reads this value to lower
        // freeIndex.
        bullet.attrs[Bullet.OFS_IDX] = freeIndex; //attrs[0]保存索引
        bullet.attrs[Bullet.OFS_STATE] = Bullet.AS_FLYING;
        bullet.attrs[Bullet.OFS_FLAGS] = flags;
        bullet.attrs[Bullet.OFS_ANI] = atlasIndex;
        bullet.attrs[Bullet.OFS_FRAME] = renderEffect;
        bullet.attrs[Bullet.OFS_NEXT_FRAME] = delay;
        bullet.attrs[Bullet.OFS_X] = x;               //子弹开始飞行的位置
        bullet.attrs[Bullet.OFS_Y] = y;                          
        bullet.attrs[Bullet.OFS_SPEED] = speed;       /** 初速度 */
        bullet.attrs[Bullet.OFS_ACCEL] = maxSpeed;           /** 加速度 */
        // Acceleration components come from the magnitude maxSpeed projected along the angle
        // levelDiff; updateAll adds them to the velocity every frame.
        bullet.attrs[Bullet.OFS_ACCEL_HEIGHT] = MathUtil.projectX(maxSpeed, levelDiff); 
        bullet.attrs[Bullet.OFS_ACCEL_WIDTH] = MathUtil.projectY(maxSpeed, levelDiff);
        // The cast truncates toward zero: speed 10 at u = 0 gives (10, 0), and at u = PI/4 gives
        // (7, 7).
        bullet.attrs[Bullet.OFS_VELOCITY_HEIGHT] = (int) (speed * Math.cos(u));     /** x方向的分速度 */
        bullet.attrs[Bullet.OFS_VELOCITY_WIDTH] = (int) (speed * Math.sin(u));    /** y方向的分速度 */
        bullet.attrs[Bullet.OFS_DAMAGE] = damage; //子弹伤害
        bullet.attrs[Bullet.OFS_Z_ORDER] = info;
        bullet.attrs[Bullet.OFS_PLAY_STAT] = trailEffect;
        bullet.owner = owner;
        bullet.homingTarget = homingTarget;
        
        // Starting the frame also zeroes both animation counters.
        bullet.setFrame(bullet.attrs[Bullet.OFS_FRAME]);
        // Pushes the start point forward by twice the initial velocity before the first update, so
        // x 100 with x speed 10 starts at 120.
        bullet.moveStep();
        
        // Only effects 1 and 20 attach extra sprites; draw renders and advances whichever are
        // non-null, and release frees their images.
        switch (renderEffect) {
                
		case 1:            	
			bullet.smokeFx = new AnimatedSprite();
			bullet.smokeFx.start();
			bullet.smokeFx.tweenScaleXThen(0.8f, 2f, 6, -1);
			
			bullet.fireFx = new AnimatedSprite();
			bullet.fireFx.start();
			bullet.fireFx.tweenScaleYThen(360.0f, 0.0f, 5, 1);
			bullet.fireFx.tweenScaleXThen(1.2f, 0.2f, 4, 1);
			
			break;
		case 20:
			bullet.trailFx = new AnimatedSprite();
			bullet.trailFx.start();
			bullet.trailFx.tweenScaleXThen(0.5f, 2.2f, 6, -1);
			
			bullet.sparkFx = new AnimatedSprite();
			bullet.sparkFx.start();
			// The first argument is lowered by a random amount from MathUtil.randomInt(60), so
			// each bullet's spark differs.
			bullet.sparkFx.tweenScaleYThen(360-MathUtil.randomInt(60), 0.0f, 5, 1);
			bullet.sparkFx.tweenScaleXThen(1.0f, 0.2f, 4, 1);
			
			
			break;

		default:
			break;
		}
        
        
        // Scans forward from the next slot for a free one. If slot 3 was taken and slots 4 and 5
        // are busy, freeIndex steps 4, 5, 6 and stops at free slot 6; with none free it ends at
        // pool.length, the full-pool case checked at the top.
        freeIndex++;
        for (int i = freeIndex; i < pool.length; ++i) {
            if (pool[i].attrs[Bullet.OFS_IDX] < 0) {
                freeIndex = i;
                break;
            }
            ++freeIndex;
        }
        ++activeCount;
        return bullet;
    }

    /**
     * Queues each live bullet for depth sorting under type 2, passing its slot index, the value
     * drawSlot takes; coordinates and z-order are cast to short and wrap outside that range.
     */
    public static void flushLabels()
    {
    	for (int i=0; i<pool.length; ++i)
    	{
    		if (pool[i].attrs[Bullet.OFS_IDX] < 0) {
    			continue;
    		}
    		Screen.addSortItem((short) i, (byte) 2, 
    			(short) pool[i].attrs[Bullet.OFS_X],
    			(short) pool[i].attrs[Bullet.OFS_Y],
    			(short) pool[i].attrs[Bullet.OFS_Z_ORDER]);
		}
    }

	/**
	 * Frees every slot and drops its name and actor references without calling release, so effect
	 * sprite images are not released here; create resets those fields when the slot is reused.
	 */
	public static void clearAll() {
		Bullet.freeIndex = 0;
		Bullet.activeCount = 0;
		for (int i=0; i<pool.length; ++i) {
            Bullet.pool[i].attrs[Bullet.OFS_IDX] = -1;
            Bullet.pool[i].name = null;
            Bullet.pool[i].owner = null;
            Bullet.pool[i].homingTarget = null;
        }
	}

	/**
	 * Slots out of range are ignored; a slot in range is drawn whether or not it is in use. Screen
	 * position is world position minus the camera, so x 500 with cameraX 300 draws at 200.
	 */
	public static void drawSlot(javax.microedition.graphics.Graphics g, int slot) {
		if (!(slot >= 0 && slot < pool.length)) {
			return;
		}
		
		pool[slot].draw(g, (pool[slot].attrs[Bullet.OFS_X] - Screen.cameraX), (pool[slot].attrs[Bullet.OFS_Y] - Screen.cameraY));
	}
	
	public static void beginFrame() {
	}

	/**
     * 更新所有子弹
     */
    public static void updateAll()
    {
    	// In one pass each live bullet advances its animation, then, unless fading out, is tested
    	// for hits, steered if homing, moved and possibly ended.
    	Bullet b = null;

        // Runs from the last slot to the first; release changes only the current slot, so the scan
        // is unaffected.
        for (int i=pool.length-1; i>=0; --i) {
        	// 跳过空闲子弹
        	if (Bullet.pool[i].attrs[Bullet.OFS_IDX] < 0) {
                continue;
            }
        	b = Bullet.pool[i];
            b.syncStatus();
        	
            // A fading bullet does no collision or movement; it is freed once both its animation
            // counters read zero.
            if (b.attrs[Bullet.OFS_STATE] == Bullet.AS_FADE_OUT) {
            	if (b.isStationary()) {
            		b.release();
            	}
            	continue;
            }
            
            boolean hitObstacle = false;
            
            boolean hasBox = true;
            // The box comes from the sprite sheet for the current frame and step; an all-zero box
            // means the bullet cannot hit anything, so both hit checks below are skipped.
            short[] hitBox = Game.spriteSheets[b.attrs[Bullet.OFS_ANI]].getBox((byte) 2, b.attrs[Bullet.OFS_FRAME], b.delays[0]);
            if ((hitBox[0] == 0) && (hitBox[1] == 0) && (hitBox[2] == 0) && (hitBox[3] == 0)) {
                hasBox = false;
            }
            // Offsets the box by the bullet position for the overlap tests.
            MathUtil.offsetBox(hitBox, b.attrs[Bullet.OFS_X], b.attrs[Bullet.OFS_Y]);
            
            // 碰到角色的判定
            if (((b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_LIFE) == Bullet.AT_LIFE) && hasBox)
            {
            	// Every hero is tested even after a hit, so one bullet can strike several heroes
            	// in a frame. A hit counts only when onHitByAttack returns true, and it ends the
            	// bullet only when AT_IS_HARMFUL is clear.
            	for (int j=0; j<Game.heroes.length; ++j)
                {
                    if (MathUtil.overlaps(hitBox, Game.heroes[j].getCollisionBox()) &&
                		Game.heroes[j].onHitByAttack(b) && 
            			(b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_IS_HARMFUL) != Bullet.AT_IS_HARMFUL)
                    {
                        hitObstacle = true;
                    }
                }
            }
            
            // 碰到敌人的判定
            if (hasBox && (b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_TARGET) == Bullet.AT_TARGET) {
				// Walks actorIndices from the highest index down, skipping empty and untargetable
				// actors.
				int j = Game.actorCount;
				while (--j >= 0) {
					Actor enemy;
					enemy = Game.actors[Game.actorIndices[j]]; 
					if (null == enemy) {
						continue;
					}
					if (!enemy.isTargetable()) {
						continue;
					}
					if (MathUtil.overlaps(hitBox, enemy.getCollisionBox()) && enemy.onHitByAttack(b))
					{
						// The trail effect is placed at offset (0, -50) from the enemy.
						if (b.attrs[Bullet.OFS_PLAY_STAT] > -1) {
							enemy.addEffect(Game.effectAtlas, (short) b.attrs[Bullet.OFS_PLAY_STAT], 0, -50, 1);
						}

						if ((b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_BURN) == Bullet.AT_BURN) {
							// 烙印
							enemy.applyStatus((byte) 6, 3, (short) 0);
						}
						
						if ((b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_KNOCK_BACK) == Bullet.AT_KNOCK_BACK) {
							enemy.addEffect(Game.effectAtlas, (short) 13, 0, 0, 1);
						}
						
						// Bullets flagged AT_IS_HARMFUL or AT_AUTO_LAND never end on a hit and
						// keep testing every enemy. Others end after their first hit; with
						// AT_AUTO_LAND_ON_COLLIDE they still end this frame, but only after
						// testing the remaining enemies.
						if ((b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_IS_HARMFUL) != Bullet.AT_IS_HARMFUL &&
							(b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_AUTO_LAND) != Bullet.AT_AUTO_LAND) {
							hitObstacle = true;
							// 穿透：继续检查后面的敌人
							if ((b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_AUTO_LAND_ON_COLLIDE) == Bullet.AT_AUTO_LAND_ON_COLLIDE) {
								hitObstacle = true;
								continue;
							}
							break;
						}
					}
				}
			}
            
            // 动画播放完毕后消失
            if ((b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_IS_HARMFUL) == Bullet.AT_IS_HARMFUL
					&& b.isStationary()) {
				// Harmful bullets ignore hits, so they end here once their animation stops, even
				// if they hit nothing.
				hitObstacle = true;
			}
            
            if (!hitObstacle)
            {
            	// 跟踪目标
                if (b.homingTarget != null && (b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_TRACK) == Bullet.AT_TRACK)
                {
                    Actor t;
                    t = b.homingTarget;
                    // Aims at the target's attrs[8] and at 50 less than its attrs[9], recomputed
                    // every frame.
                    final int deg = MathUtil.angleOf(t.attrs[8] - b.attrs[Bullet.OFS_X], t.attrs[9] - 50 - b.attrs[Bullet.OFS_Y]); //子弹移动的方向角度
                    b.attrs[Bullet.OFS_DEGREE] = deg;          
                    b.attrs[Bullet.OFS_NEXT_DEGREE] = deg;
                    final int levelDiff = b.attrs[Bullet.OFS_ACCEL];
                    final int speed = b.attrs[Bullet.OFS_SPEED];
                    // Velocity is rebuilt from speed along the new heading each frame, so
                    // acceleration added on earlier frames is discarded while homing.
                    b.attrs[Bullet.OFS_ACCEL_HEIGHT] = MathUtil.projectX(levelDiff, deg);
                    b.attrs[Bullet.OFS_ACCEL_WIDTH] = MathUtil.projectY(levelDiff, deg);
                    b.attrs[Bullet.OFS_VELOCITY_HEIGHT] = MathUtil.projectX(speed, deg);
                    b.attrs[Bullet.OFS_VELOCITY_WIDTH] = MathUtil.projectY(speed, deg);
                    // The bullet ends when its homing target has flag 128 or 256, and moves no more.
                    if (t.hasFlags(128) || t.hasFlags(256)) {
						b.finishOrNext();
						continue;
					}
                }
                
                // The move uses the velocity from before this frame's acceleration: x 100 with x
                // speed 5 and x acceleration 1 moves to 105 and leaves x speed 6 for the next
                // frame.
                int x = b.attrs[Bullet.OFS_X];
                int y = b.attrs[Bullet.OFS_Y];
                int imedX = x + b.attrs[Bullet.OFS_VELOCITY_HEIGHT];
                int imedY = y + b.attrs[Bullet.OFS_VELOCITY_WIDTH];
                
                // 速度加上加速度
                b.attrs[Bullet.OFS_VELOCITY_HEIGHT] += b.attrs[Bullet.OFS_ACCEL_HEIGHT];
                b.attrs[Bullet.OFS_VELOCITY_WIDTH] += b.attrs[Bullet.OFS_ACCEL_WIDTH];
                
                // 边界与障碍判定
                boolean keep = false;
                // The bullet survives only inside both Screen.area and the map, and only with
                // AT_FLY or with AT_OBSTACLE on a tile of 0. A bullet with neither flag ends on
                // its first move.
                if (MathUtil.pointInRect(imedX, imedY, Screen.area[0], Screen.area[1], Screen.area[2] - 1, Screen.area[3] - 1)) {
                	Screen.getInstance();
                	int maxX = Screen.getMapWidth() - 1;
                	Screen.getInstance();
                	keep = MathUtil.pointInRect(imedX, imedY, 0, 0, maxX, Screen.getMapHeight() - 1)
						&& ((b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_FLY) == Bullet.AT_FLY ||
                    	((b.attrs[Bullet.OFS_FLAGS] & Bullet.AT_OBSTACLE) == Bullet.AT_OBSTACLE &&
							Screen.getTile(imedX, imedY) == 0));
                }
                // When the move is rejected, the position stays at the last accepted point.
                if (keep)
                {
                    b.attrs[Bullet.OFS_X] = imedX;
                    b.attrs[Bullet.OFS_Y] = imedY;
                } else {
                	b.finishOrNext();
                }
            } else {
            	// Any hit, or a harmful bullet whose animation stopped, ends the bullet without
            	// moving it this frame.
            	b.finishOrNext();
            }
        }        
    }


	/**
	 * Index entry of attrs: the slot's own index while in use, -1 while free.
	 */
	private static final int OFS_IDX = 0;
    /**
     * Values of attrs[OFS_STATE]; finishOrNext switches a bullet to AS_FADE_OUT.
     */
    private static final int AS_FLYING = 0;
    private static final int AS_FADE_OUT = 1;
    
    //子弹属性
    
    /** 不受障碍影响 */
    private static final int AT_FLY = 0x0001;
    /** 受障碍影响 */
    private static final int AT_OBSTACLE = 0x0002;       
    /** 攻击角色 */
    private static final int AT_LIFE = 0x0004;
    /** 攻击敌军 */
    private static final int AT_TARGET = 0x0008;
    /**
     * Passed to drawSprite as a boolean.
     */
    private static final int AT_TEXTRUE_OWNER = 0x0020;
    /**
     * In updateAll, a bullet with this flag is not ended by hits and is ended once its animation
     * stops.
     */
    private static final int AT_IS_HARMFUL = 0x0040;        
    /** 跟随角色 */
    private static final int AT_TRACK = 0x0100;      
    /**
     * Keeps a bullet alive after it hits an enemy.
     */
    private static final int AT_AUTO_LAND = 0x0800; 
    /**
     * Makes a non-harmful bullet keep testing further enemies after a hit, though it still ends
     * that frame.
     */
    private static final int AT_AUTO_LAND_ON_COLLIDE = 0x1000;
    /** 烙印 */
    private static final int AT_BURN = 0x2000;     
    /** 击飞 */
    private static final int AT_KNOCK_BACK = 0x4000;
    
    /** 状态 */
    private static final int OFS_STATE = 1; 
    /** 属性 */
    private static final int OFS_FLAGS = 2;
    /** 动画下标 */
    private static final int OFS_ANI = 3;       
    /** 当前动作 */
    private static final int OFS_FRAME = 4;
    /** 消失时的动作 */
    private static final int OFS_NEXT_FRAME = 5;    
    /** X */
    private static final int OFS_X = 6;
    /** Y */
    private static final int OFS_Y = 7;
    /** 速度 */
    private static final int OFS_SPEED = 8;  
    /** 飞行加速 */
    private static final int OFS_ACCEL = 9;      
    /** 横向速度 */
    private static final int OFS_VELOCITY_HEIGHT = 10; 
    /** 纵向速度 */
    private static final int OFS_VELOCITY_WIDTH = 11; 
    /** 横向加速度 */
    private static final int OFS_ACCEL_HEIGHT = 12;  
    /** 纵向加速度 */
    private static final int OFS_ACCEL_WIDTH = 13; 
    /** 飞行角度 */
    private static final int OFS_DEGREE = 14; 
    /** 飞行角度 */
    private static final int OFS_NEXT_DEGREE = 15; 
    /** 子弹对敌人造成的伤害 */
    private static final int OFS_DAMAGE = 16;    
    /**
     * Depth-sort key given to Screen.addSortItem, set from create's info.
     */
    private static final int OFS_Z_ORDER = 18;       
    /**
     * Effect id added to each enemy the bullet hits, or -1 for none.
     */
    private static final int OFS_PLAY_STAT = 19;
    
    public String name;
    /**
     * Both actor references are cleared by release and clearAll.
     */
    public Actor owner;
    /**
     * Followed only while AT_TRACK is set.
     */
    public Actor homingTarget;
	/**
	 * Passed to drawSprite; create resets both, and setRotation changes the rotation.
	 */
	private float scale = 1.0f;
	private float rotation = 0.0f;
	
	/**
	 * Optional effect sprites set up in create for render effects 1 and 20, drawn and advanced in
	 * draw, freed in release.
	 */
	private AnimatedSprite trailFx = null;
	private AnimatedSprite sparkFx = null;
	private AnimatedSprite smokeFx = null;
	private AnimatedSprite fireFx = null;
    /**
     * Per-bullet record indexed by the OFS_ constants.
     */
    public int[] attrs = new int[20]; 
    /** 动画帧 */
    public short[] delays = new short[2]; 
    
    //释放子弹，使其可被重用
    private void release() {
    	// Lowers freeIndex to this slot when it is lower, so freeIndex stays the lowest free slot
    	// and the next create reuses it.
    	if (this.attrs[OFS_IDX] < freeIndex) {
            freeIndex = this.attrs[OFS_IDX];
            if (this.attrs[OFS_IDX] < 0) {
            }
        }
    	
    	// The slot is marked free only after the freeIndex check, which still needs its index.
    	this.attrs[OFS_IDX] = -1;
    	this.name = null;
        this.owner = null;
        this.homingTarget = null;
        --activeCount;
        
        // Releases each effect sprite's images and drops it, so a reused slot starts without them.
        if (null != this.trailFx)
        {
        	this.trailFx.releaseImages();
        	this.trailFx = null;
        }
        if (null != this.sparkFx)
        {
        	this.sparkFx.releaseImages();
        	this.sparkFx = null;
        }
        if (null != this.smokeFx)
        {
        	this.smokeFx.releaseImages();
        	this.smokeFx = null;
        }
        if (null != this.fireFx)
        {
        	this.fireFx.releaseImages();
        	this.fireFx = null;
        }
    }

    /**
     * True when both animation counters are zero, the same values setFrame writes.
     */
    private boolean isStationary()
    {
        return (this.delays[0] == 0) && (this.delays[1] == 0);
    }

    /**
     * Hands the delays array to the sprite sheet's advanceState for the current frame; updateAll
     * calls this before reading delays for the hit box and isStationary.
     */
    private void syncStatus()
    {
        Game.spriteSheets[this.attrs[OFS_ANI]].advanceState((short) this.attrs[OFS_FRAME], this.delays);
    }

	/**
	 * delays[OFS_IDX] is delays[0], since OFS_IDX is 0; both counters restart at zero.
	 */
	private final void setFrame(int frame) {
		this.attrs[OFS_FRAME] = frame;
        this.delays[OFS_IDX] = 0;
        this.delays[1] = 0;
	}

    public void setRotation(float rotation) {
		this.rotation = rotation;
	}
    
    //将子弹绘制到屏幕
    public void draw(javax.microedition.graphics.Graphics g, int x, int y) {
		Game.spriteSheets[this.attrs[OFS_ANI]].drawSprite(g, this.attrs[OFS_FRAME],
				this.delays[OFS_IDX], x, y, (this.attrs[OFS_FLAGS] & AT_TEXTRUE_OWNER) == AT_TEXTRUE_OWNER, this.scale, this.rotation);
		
		if (null != this.trailFx)
		{
			this.trailFx.drawFrameArrayAt(g, Game.trailFrames, x, y);
			this.trailFx.update();
		}
		
		if (null != this.sparkFx)
		{
			this.sparkFx.drawFrameArrayAt(g, Game.sparkFrames, x, y);
			this.sparkFx.update();
		}
		
		if (null != this.smokeFx)
		{
			this.smokeFx.drawFrameArrayAt(g, Game.smokeFrames, x, y);
			this.smokeFx.update();
		}
		
		if (null != this.fireFx)
		{
			this.fireFx.drawFrameArrayAt(g, Game.fireFrames, x, y);
			this.fireFx.update();
		}
	}

    /**
     * 按两倍速度移动一步
     */
    public void moveStep()
    {
    	// Called by create; moves by twice the velocity without applying acceleration, so y 50
    	// with y speed -4 goes to 42.
    	int x = this.attrs[OFS_X];
    	int y = this.attrs[OFS_Y];
    	
        int imedX = x + this.attrs[OFS_VELOCITY_HEIGHT]*2;
        int imedY = y + this.attrs[OFS_VELOCITY_WIDTH]*2;
    	
        this.attrs[OFS_X] = imedX;
        this.attrs[OFS_Y] = imedY;
    }

    /**
     * With no fade-out frame (-1) the slot is freed at once; otherwise the bullet switches to that
     * frame and to AS_FADE_OUT, and updateAll frees it when the animation stops.
     */
    public void finishOrNext()
    {
        // 没有消失动作时直接释放
        if (this.attrs[OFS_NEXT_FRAME] == -1) {
        	this.release();
        } else {
            this.setFrame(this.attrs[OFS_NEXT_FRAME]);
            this.attrs[OFS_STATE] = AS_FADE_OUT;
        }
    }
}
