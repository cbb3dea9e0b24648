/*
 * A sprite that starts enabled at (400, 220) on action 0 with frame delay 100, and draws through
 * the base Sprite.
 */
package com.bf.screen;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.anim.Sprite;

public class IdleSprite extends Sprite
{

	public IdleSprite()
	{
		animType = 0;
		frameDelay = 100;
		frameStep = 1;
		setAction(animType, true);
		posX = 400;
		posY = 220;
		enabled = true;
	}

	@Override
	public void draw(Canvas canvas, Paint paint)
	{
		super.draw(canvas, paint);
	}


}
