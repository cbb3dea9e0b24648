/*
 * A Sprite subclass whose animations read FrameSetLoader's sets instead of the effect sets.
 */
package com.allinone.bftool.frame;

import com.allinone.bftool.sprite.Sprite;

/** A sprite whose sets come from FrameSetLoader. */
public class FrameSprite extends Sprite
{
    public FrameSprite()
    {
        super(FrameSetLoader.instance);
    }
}
