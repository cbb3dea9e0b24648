/*
 * Draws one effect image from ResourceTable.effectFrameIds, animated by the type given at
 * construction. Type 0 alternates two frames every 500 ms. Type 303 shrinks about its centre, and
 * 313 rises and steps through frames. Types 300, 302 and 308 stay on a fixed frame.
 */
package com.bf.b.trap;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.config2.ResourceTable;

public class ToolEffect {
	private int type,fullWidth,fullHeight,currentWidth,currentHeight,frame,baseFrame,shrinkStep;
	private long lastTime;
	public ToolEffect(int type){
		this.type = type;
		switch(type){
		case 0:frame = 0;break;
		case 300:frame = 2;break;
		case 302:frame = 3;break;
		case 303:
			frame = 4;
			// The natural bitmap size is kept so the height can follow the width in proportion.
			currentWidth = BitmapLoader.getBitmap(ResourceTable.effectFrameIds[frame]).getWidth();
			currentHeight = BitmapLoader.getBitmap(ResourceTable.effectFrameIds[frame]).getHeight();
			fullHeight = currentHeight;
			fullWidth = currentWidth;
			shrinkStep = 7;
			break;
		case 308:frame = 5;break;
		case 313:frame = 6;break;
		}
		// baseFrame is the first frame of each loop.
		baseFrame = frame;
		lastTime = GameUtil.currentTime();
	}
	public void draw(Canvas canvas,Paint paint,int posX,int posY){
		switch(type){
		case 0:
			if(GameUtil.currentTime()-lastTime>500){
				lastTime = GameUtil.currentTime();
				frame++;
				// Type 0 toggles between baseFrame and baseFrame+1.
				if(frame>=baseFrame+2){
					frame = baseFrame;
				}
			}
			break;
		case 300:break;
		case 302:break;
		case 303:
			// shrinks every frame while keeping the aspect ratio
			currentWidth -= shrinkStep;
			if(currentWidth <=0){
				currentWidth = 0;
			}
			// Example: a 70x35 image at width 63 gives 35*63/70 = 31 (integer division).
			currentHeight = fullHeight*currentWidth/fullWidth;
			break;
		case 308:break;
		case 313:
			// posY is a parameter, so this 10-pixel lift applies to the current call only.
			posY -= 10;
			if(GameUtil.currentTime()-lastTime>200){
				lastTime = GameUtil.currentTime();
				frame++;
				// Type 313 advances each 200 ms up to baseFrame+5 and holds there.
				if(frame>=baseFrame+6){
					frame = baseFrame+5;
				}
			}
			break;
		default:
			break;
	}
		if(type == 303){
			// Offsetting by half the current size keeps the shrinking image centred on posX, posY.
			GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(ResourceTable.effectFrameIds[frame]),posX-currentWidth/2,posY - currentHeight/2, currentWidth, currentHeight);
		}else{
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.effectFrameIds[frame]),posX,posY,0);
		}
	}
}
