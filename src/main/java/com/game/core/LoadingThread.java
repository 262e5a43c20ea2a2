/*
 * Runs level loading off the main thread, either in steps through Game.loadStep or in one pass,
 * until Game.loadProgress reaches 100; an exception prints its trace and ends the loop.
 */
package com.game.core;

class LoadingThread extends Thread
{
	@Override
	public void run(){
		try {
			// Mode 1 is stepped until loadProgress reaches 100. Other modes load everything in one
			// pass and force progress to 100.
			while(Game.loadProgress<100){
				
				if (Game.loadMode==1){
					Game.loadStep();
				}else{
					Game.loadLevel(Game.instance, Game.levelId);
					Game.initLevel(Game.instance);
					Game.loadImages(Game.instance);
					Screen.init();
					
					Game.finishLoading();
					
					Game.loadProgress=100;
					Game.shownProgress=100;
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
