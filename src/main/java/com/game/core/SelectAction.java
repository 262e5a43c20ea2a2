/*
 * Actor that reacts to the player in update. In mode 0, update returns false once tryInteract
 * succeeds. In mode 1 the actor becomes Game.selectedActor when forced is set or the player's
 * attrs[8], attrs[9] lies inside its bounds. It then clears the previous selection's animIndex,
 * stores its own name and type, sets hero 0 to state 0 if that hero has flag 8, and resets input.
 */
package com.game.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SelectAction extends Actor
{
	public boolean forced;
	public int mode;

	public SelectAction(int mode){
		this.forced=false;
		this.mode=mode;
	}

	@Override
	public void load(DataInputStream rs) {
	}
	
	@Override
	public void save(DataOutputStream ds) {
	}
	
	@Override
	public void onInit() {
	}
	
	@Override
	public void onStateChanged() {
	}
    
    @Override
    public boolean update() {
    	if (this.mode==0 && this.tryInteract()) {
    		return false; 
    	}
    	
    	if (this.mode==1) {
    		//如果自己正好被选中
    		if (this == Game.selectedActor) {
    			// Once selected, update returns at once, so the selection is not repeated every
    			// frame.
    			return true;
    		}

    		HeroPlayer e = Game.player;
    		short[] box = this.getBounds();
			if (this.forced || MathUtil.pointInRect(e.attrs[8], e.attrs[9], box[0], box[1], box[2], box[3]))
			{								
				if (Game.selectedActor != null && Game.selectedActor != this)
				{
					Game.selectedActor.animIndex = -1;
					this.addFlags(256);
				}
				Game.selectedName = Game.getName(attrs[1]);
				Game.selectedType = attrs[1];
				Game.selectedActor = this; //选中此对象
				Game.selectTimer = -1;
				// Runs for hero 0 only.
				for (int i=0; i<1; ++i)
				{
					if (Game.heroes[i].hasFlags(8)) {
						Game.heroes[i].setState((short) 0);
					}
				}
				Input.reset();
			}
    	}
    	
		return true;
	}
}
