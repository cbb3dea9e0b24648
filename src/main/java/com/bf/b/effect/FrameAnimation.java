/*
 * Animates one tile image through a small state machine: state 0 flies it along pathPoints while
 * shrinking it from an enlarged size, state 1 draws it still at a given spot, states 2 and 3 turn
 * it by angle, and state 5 plays the vanish frames once. update advances the path position or the
 * angle each tick, and rotate spins it. draw picks the image and renders it for the current state.
 * setState resets the angle or the vanish timer when entering a state, and state 0 moves itself to
 * state 1 when its path ends.
 */
package com.bf.b.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.config2.ResourceTable;

public class FrameAnimation {
	private int state = 0,index = 0,stepCount,stepSize,drawTag,activeTag,frameIndex;
	private int[][] pathPoints;
	private int angle = 0,rotateSpeed = 30,moveSpeed = 55,offset = 70;
	private long lastTime;
	public FrameAnimation(int[][] points){
		pathPoints = points;
		// stepCount is a fifth of the path length when that is at least 2, else 3; stepSize
		// spreads the 70-pixel offset over the resulting number of steps. Example: 50 points gives
		// stepCount 10, 5 steps, stepSize 14; 2 points gives 2/3 = 0 steps, so stepSize falls back
		// to 2.
		if(pathPoints.length/5>1){
			stepCount = pathPoints.length/5;
		}else{
			stepCount = 3;
		}
		if(pathPoints.length/stepCount!= 0){
			stepSize = offset/(pathPoints.length/stepCount);
		}else{
			stepSize = 2;
		}
		activeTag = 1;
	}
	public int getState(){
		return state;
	}
	public void setState(int state,int drawTag){
		this.state = state;
		switch(state){
		case 2:angle = 0;break;
		case 3:angle = 0;break;
		case 5:lastTime = GameUtil.currentTime();frameIndex = 0;break;
		}
	}
	public void draw(Canvas canvas,Paint paint,int index,int drawTag,int x,int y){
		this.drawTag = drawTag;
		int imageId = 0;
		// the active tag uses the highlighted image set
		if(drawTag == activeTag){
			imageId = ResourceTable.tileImageIds[index+8];
		}else{
			imageId = ResourceTable.tileImageIds[index];
		}
		switch(state){
		case 0:
			// Drawn at the field index's path point (the index parameter only picks the image), at
			// the bitmap size plus offset, so it starts 70 pixels larger and shrinks as update
			// lowers offset.
			GameUtil.ImageDrawer.drawRotatedScaled(canvas, paint, BitmapLoader.getBitmap(imageId),BitmapLoader.getBitmap(imageId).getWidth()/2,
					BitmapLoader.getBitmap(imageId).getHeight()/2,angle,pathPoints[this.index][0],pathPoints[this.index][1],
					BitmapLoader.getBitmap(imageId).getWidth()+offset,BitmapLoader.getBitmap(imageId).getHeight()+offset);
			break;
		case 1:
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(imageId), x, y, 0);
			break;
		case 2:
		case 3:
			GameUtil.ImageDrawer.drawRotated(canvas, paint, BitmapLoader.getBitmap(imageId),BitmapLoader.getBitmap(imageId).getWidth()/2,
					BitmapLoader.getBitmap(imageId).getHeight()/2,angle,x,y);
			break;
		case 5:
			// Frames advance at most once per 50 ms and only when draw is called.
			if(GameUtil.currentTime()-lastTime>=50){
				lastTime = GameUtil.currentTime();
				frameIndex++;
				// Plays once and holds on the last frame of vanishFrameIds.
				if(frameIndex>=ResourceTable.vanishFrameIds.length-1){
					frameIndex = ResourceTable.vanishFrameIds.length - 1; 
				}
			}
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.vanishFrameIds[frameIndex]), x, y, 0);
			break;
		}
	}
	public void rotate(){
		angle+=rotateSpeed;
		// Example: 330 + 30 = 360 stays, the next call gives 390 - 360 = 30.
		if(angle>360){
			angle -= 360; 
		}
	}
	public void update(){
		switch(state){
		case 0:
			// With 50 points and stepCount 10, index reaches 50 on the fifth tick, which is at
			// least 49, so the flight ends as offset hits 70 - 5*14 = 0.
			index+=stepCount;
			if(index>=pathPoints.length-1){
				index = 0;
				setState(1,drawTag);
			}
			offset -= stepSize;
			if(offset<=0){
				offset = 0;
			}
			break;
		// Unlike rotate, these turns are never wrapped to 0..360.
		case 2:angle-=moveSpeed;break;
		case 3:angle+=moveSpeed;break;
		}
	}
	public int getFrameIndex(){
		return frameIndex;
	}
}
