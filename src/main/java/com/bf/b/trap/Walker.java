/*
 * Moves a marker along path, then drops it to endY, then lifts GameScreen.shownScore to score and
 * removes itself from GameScreen.particles. update runs once per tick; draw renders bitmap 279 at
 * the current spot.
 */
package com.bf.b.trap;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.canvas.GameScreen;

public class Walker {
	private int[][] path;
	private int state,x,y,pointIndex,step,stepSize,endY;
	public Walker(int[][] path,int endY){
		this.path = path;
		state = 0;
		pointIndex = 0;
		// Example: 40 points gives step 4; fewer than 20 points gives step 2.
		if(path.length/10>1){
			step = path.length/10;	
		}else{
			step = 2;
		}
		stepSize = 2;
		this.endY = endY;
		x = path[pointIndex][0];
		y = path[pointIndex][1];
	}
	public void update(){
		switch(state){
		case 0:
			x = path[pointIndex][0];
			y = path[pointIndex][1];
			pointIndex += step;
			if(pointIndex>=path.length){
				pointIndex = 0;
				// Snapping to the last point keeps a skipping step from ending short; step 0
				// starts the fall from rest.
				x = path[path.length-1][0];
				y = path[path.length-1][1];
				state++;
				step = 0;
				// The target animation is loaded only if it is not already running.
				if(!GameScreen.targetAnimating){
					BFFAActivity.instance.boardScene.load();
				}
			}
			break;
		case 1:
			// falls with increasing speed until endY is reached
			step += stepSize;
			y += step;
			if(y>endY){
				y = endY;
				state++;
			}
			break;
		default:
			if(GameScreen.shownScore<GameScreen.score){
				GameScreen.shownScore = GameScreen.score;
			}
			GameScreen.particles.remove(this);
			break;
		}
	}
	public void draw(Canvas canvas,Paint paint){
		
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(279),x,y,0);
	}
}
