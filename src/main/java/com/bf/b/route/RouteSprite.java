package com.bf.b.route;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.sprite.Sprite;

public class RouteSprite extends Sprite{
	public RouteSprite(int type) {
		super();
		spriteType = type;
		// Types 6 and above pass true to setAnimation; playback always starts at frame 0.
		if(type>=6){
			setAnimation(0,true);
		}else{
			setAnimation(0,false);
		}
		frameIndex=0;
		frameDelay=100;
		frameStep=1;
		playing =true;
	}
	public void drawAt(Canvas canvas,Paint paint,int x,int y){
		this.x = x;
		this.y = y;
		super.drawFrame(canvas, paint);
	}
}
