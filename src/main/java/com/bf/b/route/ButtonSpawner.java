package com.bf.b.route;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.config.GameConfig;
import com.bf.game2.GameBoardScreen;

/**
 * One button per row; tapping queues its type in moveCommand and shows a sprite in place of the
 * button image.
 */
public class ButtonSpawner {
	private int posX,posY,hitWidth,hitHeight,type,level;
	private boolean activated;
	private RouteSprite spawned;
	public ButtonSpawner(int type,int level){
		this.type = type;
		hitWidth = 150;
		hitHeight = 50;
		this.level = level;
		initPosition();
		activated = false;
	}
	private void initPosition(){
		// The 150 by 50 hit box spans x 633 to 783.
		posX = 708;
		switch(level){
		case 0:posY = 206;break;
		case 1:posY = 278;break;
		case 2:posY = 349;break;
		}
	}
	public void draw(Canvas canvas,Paint paint){
		if(spawned!=null){
			spawned.drawAt(canvas, paint, posX, posY);
		}
		else{
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.powerButtonIds[type]),posX,posY,0);
		}
		// Only the tapped button consumes pendingChange, clearing its powerUps slot and sprite.
		if(GameBoardScreen.pendingChange&&activated){
			GameBoardScreen.powerUps[level] = null;
			spawned = null;
			GameBoardScreen.pendingChange = false;
			
		}
	}
	public void handleTouch(Point point){
		if(point!=null){
			if(GameUtil.geometry.intersects(point.x,point.y,1,1,
					posX-hitWidth/2,posY-hitHeight/2,hitWidth,hitHeight)){
				// only one tool request may be pending at a time
				if(GameBoardScreen.moveCommand[0] != 1){
					// A button armed earlier whose request was replaced (the no-move refill) stays
					// in its slot; only the button tapped now may consume the next change.
					for(ButtonSpawner powerUp : GameBoardScreen.powerUps){
						if(powerUp!=null) powerUp.activated = false;
					}
					activated = true;
					GameBoardScreen.moveCommand[0] = 1;
					GameBoardScreen.moveCommand[1] = type;
					BFFAActivity.instance.boardScene.refresh();
					switch(type){
					case 0:spawned = new RouteSprite(12);break;
					case 1:spawned = new RouteSprite(8);break;
					case 2:spawned   = new RouteSprite(7);break;
					case 3:
					// Types 3 and 6 free the slot at once, so the button image stays drawn.
					case 6:GameBoardScreen.powerUps[level] = null;break;
					case 4:spawned = new RouteSprite(6);break;
					case 5:spawned = new RouteSprite(11);break;
					default:spawned = new RouteSprite(9);break;
					}
				}
			}
		}
	}
}
