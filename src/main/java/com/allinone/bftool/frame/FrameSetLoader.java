/*
 * A single SetLoader instance whose set files sit beside this class; FrameSprite draws from its
 * sets.
 */
package com.allinone.bftool.frame;

import com.allinone.bftool.sprite.SetLoader;

/** The tile sets: set N is tile kind N (actions 0 still, 1 and 2 shimmer, 3 and 4 clear, 5 the alternate still). */
public class FrameSetLoader extends SetLoader
{
    public static final FrameSetLoader instance = new FrameSetLoader();

    private FrameSetLoader()
    {
    }
}
