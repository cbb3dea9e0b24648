package com.bf.b.route;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.sprite.Sprite;

public class RouteSprite extends Sprite{
	public RouteSprite(int type) {
		super();
		spriteType = type;
		// Types 6 and above pass true to setAction; playback always starts at frame 0.
		if(type>=6){
			setAction(0,true);
		}else{
			setAction(0,false);
		}
		frame=0;
		frameDelay=100;
		frameStep=1;
		enabled =true;
	}
	public void drawAt(Canvas canvas,Paint paint,int x,int y){
		posX = x;
		posY = y;
		super.draw(canvas, paint);
	}
}
