/*
 * Runs the mode 1 switch: calls runCurrentScene on its own thread, then clears the activity's busy
 * flag.
 */
package com.bf.game;

class Mode1Task implements Runnable
{
    final BFFAActivity activity;

    Mode1Task(BFFAActivity activity)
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
