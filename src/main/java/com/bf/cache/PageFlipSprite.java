/*
 * Animates one tile image in two phases. In state 0 it flies in: each updateState call moves
 * pageIndex through the pages position table and shrinks the extra size offset, and reaching the
 * last index switches to state 1. States 1, 4 and 5 play frame animations from the FrameSprite
 * base. States 2 and 3 swing the image by changing rotation. The flag passed to setState and draw
 * picks the alternate variant, with its own image and animation actions, when it equals altMarker.
 */
package com.bf.cache;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.frame.FrameSprite;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.config.GameConfig;

public class PageFlipSprite extends FrameSprite {
	private int state = 0;
	
	private int[][] pages;
	private int pageIndex = 0;
	private int pageStep;
	private int shrinkStep;

	private int altFlag;
	private int altMarker;

	private int rotation = 0;
	private int rotationSpeed = 30;
	private int swingSpeed = 55;
	private int offset = 160;
	
	public PageFlipSprite(int[][] pages) {
		this.pages = pages;
		// For example, 30 pages gives 30/10 = 3, so pageStep = 3; 15 pages gives 15/10 = 1, so the
		// fixed step of 5 is used.
		if (pages.length/10 > 1) {
			pageStep = pages.length/10;
		} else {
			pageStep = 5;
		}
		
		// offset should reach zero about when the page walk ends: 30 pages with step 3 gives 10
		// moves and 160/10 = 16 per move. With fewer pages than pageStep the quotient is 0, and
		// the fixed 2 avoids dividing by zero.
		if (pages.length/pageStep != 0) {
			shrinkStep = offset/(pages.length/pageStep);
		} else {
			shrinkStep = 2;
		}
		
		savedAction = animType = 0;
		frameDelay = 100;
		frameStep = 1;
		altMarker = 1;
		enabled = true;
	}

	public int getState() {
		return state;
	}

	/**
	 * States 2 and 3 restart the swing from zero. States 4 and 5 choose the variant's animation
	 * action here. Other states only record the value.
	 */
	public void setState(int state, int flag) {
		this.state = state;
		switch (state) {
		case 2:
		case 3:
			rotation = 0;
			break;
		case 4:
			if (flag == altMarker) {
				super.setAction(2, true);
			}else{
				super.setAction(1, true);
			}
			break;
		case 5:
			if (flag == altMarker) {
				super.setAction(4, true);
			}else{
				super.setAction(3, true);
			}
			break;
		default:
			break;
		}
	}

	public void draw(Canvas canvas, Paint paint, int image, int flag, int x, int y) {
		altFlag = flag;
		
		// the alternate variant uses the second half of the frame table
		int pageImage;
		if (flag == altMarker) {
			// tileImageIds has 16 entries, so image must be 0 to 7.
			pageImage = GameConfig.tileImageIds[ image + 8 ];
		}else{
			pageImage = GameConfig.tileImageIds[ image ];
		}
		
		spriteType = image;
		switch (state) {
		case 0:
			// The bitmap is drawn offset pixels wider and taller than its size, so it shrinks
			// toward its true size as updateState lowers offset.
			GameUtil.ImageDrawer.drawRotatedScaled(canvas, paint, BitmapLoader.getBitmap(pageImage),BitmapLoader.getBitmap(pageImage).getWidth()/2,BitmapLoader.getBitmap(pageImage).getHeight()/2,rotation,	pages[pageIndex][0], 
					pages[pageIndex][1], BitmapLoader.getBitmap(pageImage).getWidth() + offset,	BitmapLoader.getBitmap(pageImage).getHeight() + offset);
			break;
		case 1:
			posX = x;
			posY = y;
			// The action is set again on every draw, so state 1 always shows action 5 or 0 for the
			// last flag passed in.
			if (altFlag == altMarker) {
				super.setAction(5, true);
			}else{
				super.setAction(0, true);
			}
			savedAction = animType;
			super.draw(canvas, paint);
			break;
		case 2:
		case 3:
			posX = x;
			posY = y;
			GameUtil.ImageDrawer.drawRotated(canvas, paint, BitmapLoader.getBitmap(pageImage),BitmapLoader.getBitmap(pageImage).getWidth()/2,BitmapLoader.getBitmap(pageImage).getHeight()/2,rotation,	posX, posY);
			break;
		case 4:
		case 5:
			posX = x;
			posY = y;
			super.draw(canvas, paint);
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps only when rotation is above 360: 350 becomes 380 and then 20, while exactly 360 stays.
	 */
	public void updateRotation() {
		rotation += rotationSpeed;
		if (rotation > 360)
			rotation -= 360;
	}

	public void updateState() {
		switch (state) {
		case 0:
			pageIndex += pageStep;
			// The walk ends at the last row or past it, e.g. with 30 pages and step 3, index 27
			// becomes 30, which resets to 0. altFlag is the flag from the last draw call.
			if (pageIndex >= pages.length - 1) {
				pageIndex = 0;
				this.setState(1, altFlag);
			}
			
			// This still runs on the step that switched to state 1, and offset is clamped so it
			// never goes negative.
			offset -= shrinkStep;
			if (offset <= 0 )
				offset = 0;
			break;
		case 2:
			rotation -= swingSpeed;
			break;
		case 3:
			rotation += swingSpeed;
			break;
		default:
			break;
		}
	}
}
