/*
 * Runs the mode 2 switch: calls runCurrentScene on its own thread, then clears the activity's busy
 * flag.
 */
package com.bf.game;

class Mode2Task implements Runnable
{
    final BFFAActivity activity;

    Mode2Task(BFFAActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.runCurrentScene();
        activity.busy = false;
    }   
}
