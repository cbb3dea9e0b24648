/*
 * Moves a marker point by point along path, then lets it fall to endY with growing speed, then
 * brings the shown score up to score and removes itself from GameBoardScreen.effectList. update
 * must run once per tick, and draw renders bitmap 79 at the current spot.
 */
package com.bf.b.route;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.game2.GameBoardScreen;

public class RouteWalker {
	private int[][] path;
	private int state,x,y,pointIndex,step,stepSize,endY;
	public RouteWalker(int[][] path,int endY){
		this.path = path;
		state = 0;
		pointIndex = 0;
		// Example: 35 points gives step 3; 15 points gives 15/10 = 1, so step 2.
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
		case 0:x = path[pointIndex][0];
				y = path[pointIndex][1];
				pointIndex += step;
				if(pointIndex>=path.length){
					pointIndex = 0;
					// Snapping to the last point keeps a skipping step from ending short, and step
					// 0 starts the fall from rest.
					x = path[path.length-1][0];
					y = path[path.length-1][1];
					state++;
					step = 0;
					// The goal-bar pulse is started only when it is not already running.
					if(!GameBoardScreen.pulseActive){
						BFFAActivity.instance.boardScene.load();
					}
				}
				break;
		// Fall distance per tick grows by 2: 2, 4, 6 pixels and so on.
		case 1:step += stepSize;
				y += step;
				if(y>endY){
					y = endY;
					state++;
				}
				break;
		default:if(GameBoardScreen.shownScore<GameBoardScreen.score){
					GameBoardScreen.shownScore = GameBoardScreen.score;
				}
				GameBoardScreen.effectList.remove(this);
				break;
		}
	}
	public void draw(Canvas canvas,Paint paint){
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(79),x,y,0);
	}
}
