/*
 * Binds the shared sprite animation to AudioSetLoader, so its frames come from that loader's set
 * files.
 */
package com.allinone.bftool.anim;

import com.allinone.bftool.audio.AudioSetLoader;

/** A sprite whose sets come from AudioSetLoader. */
public class Sprite extends com.allinone.bftool.sprite.Sprite
{
    public Sprite()
    {
        super(AudioSetLoader.instance);
    }
}
