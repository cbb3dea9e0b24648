/*
 * A single SetLoader instance whose set files are read from beside this class, in this package.
 */
package com.allinone.bftool.audio;

import com.allinone.bftool.sprite.SetLoader;

/** Set 0: the idle animation of the wide menus. */
public class AudioSetLoader extends SetLoader
{
    public static final AudioSetLoader instance = new AudioSetLoader();

    private AudioSetLoader()
    {
    }
}
