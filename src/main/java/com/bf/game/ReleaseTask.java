/*
 * Restarts the shared game loop; runCurrentScene calls run directly as its last step, after
 * resetting the current scene.
 */
package com.bf.game;

import com.allinone.bftool.GameUtil;

class ReleaseTask implements Runnable
{
    final BFFAActivity activity;

    ReleaseTask(BFFAActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        GameUtil.loop.start();
    }   
}
