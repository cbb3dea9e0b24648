/*
 * Builds its view in code: a vertical LinearLayout holding one ImageView that fills the screen,
 * with its background loaded through JoyAdUtils.GetPicFromFile.
 */
package com.garsario.adunion.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsario.adunion.mix.JoyAdUtils;

/**
 * Full-screen demo ad page; the image shown is chosen by the "buttonValue" extra.
 */
public class JoyAdJoymeng extends Activity {
	
	@Override
	public void  onCreate (Bundle  savedInstanceState){
		
		// Title removal and the fullscreen flag are set before super.onCreate and before any
		// content view, because window features must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        super.onCreate(savedInstanceState);   
		
		LinearLayout ll = new LinearLayout(this);
		super.setContentView(ll);
		ll.setOrientation(LinearLayout.VERTICAL);  
		
		ImageView im = new ImageView(this);  
		ViewGroup.LayoutParams iv = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  
				ViewGroup.LayoutParams.FILL_PARENT);  
		im.setLayoutParams(iv);  
		ll.addView(im);  
		
		// A missing extra yields null, and the first equals call then throws. A value that matches
		// none of the five keys leaves the image with no background.
		String type = this.getIntent().getStringExtra("buttonValue");  
		if(type.equals("gamestart")){  
			im.setBackgroundDrawable(JoyAdUtils.GetPicFromFile(this,"AdDemo_GameStart.png")); 
		}  
		
		if(type.equals("gameexit")){  
			im.setBackgroundDrawable(JoyAdUtils.GetPicFromFile(this,"AdDemo_QuitGame.png")); 
		}  
		
		if(type.equals("gamedefault")){  
			im.setBackgroundDrawable(JoyAdUtils.GetPicFromFile(this,"AdDemo_MoreGame.png")); 
		}  
		
		if(type.equals("gamegift")){  
			im.setBackgroundDrawable(JoyAdUtils.GetPicFromFile(this,"AdDemo_Gift.png")); 
		}  
		
		if(type.equals("gamepause")){  
			im.setBackgroundDrawable(JoyAdUtils.GetPicFromFile(this,"AdDemo_Custom.png")); 
		} 
		
	} 
	
}
