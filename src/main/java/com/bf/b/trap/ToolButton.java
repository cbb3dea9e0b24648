/*
 * A tool button in one of three slots. A tap inside its 60x30 box arms it, records the request in
 * GameScreen.pendingAction, refreshes the board scene and attaches a ToolEffect. draw renders the
 * effect under the button image. When GameScreen.pendingChange is set while this button is armed,
 * draw clears its helpers slot, its effect and the flag.
 */
package com.bf.b.trap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.canvas.GameScreen;
import com.bf.config2.ResourceTable;

public class ToolButton {
	private int posX,posY,hitWidth,hitHeight,type,level;
	private boolean activated;
	private ToolEffect effect;
	public ToolButton(int type,int level){
		this.type = type;
		hitWidth = 60;
		hitHeight = 30;
		this.level = level;
		initPosition();
		activated = false;
	}
	private void initPosition(){
		// Slots 0 to 2 are spaced 32 pixels apart; any other level leaves posY at 0.
		posX = 284;
		switch(level){
		case 0:posY = 114;break;
		case 1:posY = 146;break;
		case 2:posY = 178;break;
		}
	}
	public void draw(Canvas canvas,Paint paint){
		if(effect!=null){
			// The effect is drawn first so the button image covers it.
			effect.draw(canvas, paint, posX, posY);
		}
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.toolButtonIds[type]),posX,posY,0);
		// Only the armed button takes the flag, so one change clears exactly one slot.
		if(GameScreen.pendingChange&&activated){
			GameScreen.helpers[level] = null;
			effect = null;
			GameScreen.pendingChange = false;
			
		}
	}
	public void handleTouch(Point point){
		if(point!=null){
			// The box is centred on the button: for posX 284 it spans x 254 to 314.
			if(GameUtil.geometry.intersects(point.x,point.y,1,1,
					posX-hitWidth/2,posY-hitHeight/2,hitWidth,hitHeight)){
				// only one tool request may be pending at a time
				if(GameScreen.pendingAction[0] != 1){
					// A button armed earlier whose request was replaced (the no-move refill) stays
					// in its slot; only the button tapped now may consume the next change.
					for(ToolButton helper : GameScreen.helpers){
						if(helper!=null) helper.activated = false;
					}
					activated = true;
					// Slot 0 marks a request as pending and slot 1 carries the tool type.
					GameScreen.pendingAction[0] = 1;
					GameScreen.pendingAction[1] = type;
					BFFAActivity.instance.boardScene.refresh();
					switch(type){
					case 0:
						effect = new ToolEffect(0);
						break;
					case 1:
						effect = new ToolEffect(0);
						break;
					case 2:
						effect = new ToolEffect(0);
						break;
					case 3:
					// Types 3 and 6 free their slot at once and get no effect; every other type
					// shows ToolEffect(0).
					case 6:GameScreen.helpers[level] = null;break;
					case 4:
						effect = new ToolEffect(0);
						break;
					case 5:
						effect = new ToolEffect(0);
						break;
					default:effect = new ToolEffect(0);break;
					}
				}
			}
		}
	}
}
