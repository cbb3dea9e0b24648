/*
 * Base class for every scene the activity holds, extending GameCore with hooks that do nothing and
 * getters that return fixed defaults. Subclasses override what they need, and the activity calls
 * these methods without checking which class it holds. The defaults drive real choices:
 * getSelection returns -1, so MusicPlayer plays the main track, and getCount and getScore return
 * -1, so the back key's board check fails unless a scene overrides them.
 */
package com.bf.game;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.engine.GameCore;

public class GameScene extends GameCore
{
    public GameScene()
    {
    }
    
    public void onTouch(int gameType, int difficulty)
    {
    }
    
    public void onPause()
    {
        
    }
    
    public void load()
    {
    }

    public void save()
    {

    }

    @Override
    public void refresh()
    {
    }
    
    public void reset()
    {
    }
    
    public void setSelection(int selection)
    {
    }
    
    public int getSelection()
    {
        return -1;
    }

    @Override
    public void handleInput()
    {
    }

    @Override
    public void update()
    {
    }

    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        
    }
    
    public boolean isBusy()
    {
        return false;
    }
    
    public void setPaused(boolean paused)
    {
        
    }
    
    public void setLevel(int level)
    {
    }
    
    public int getCount()
    {
        return -1;
    }
    
    public int getScore()
    {
        return -1;
    }
    
    public boolean isFinished()
    {
        return false;
    }
    
    public void onPress(int keyCode)
    {
    }
    
    public void setIndex(int score)
    {
        
    }
    
    public void show()
    {
        
    }
    
    public void hide()
    {
        
    }
    
    public void setVisible(boolean visible)
    {
        
    }
}
