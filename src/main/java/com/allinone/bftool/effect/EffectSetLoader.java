/*
 * A single SetLoader instance, the default source of a plain Sprite, reading set files from beside
 * this class.
 */
package com.allinone.bftool.effect;

import com.allinone.bftool.sprite.SetLoader;

/** The effect sets 1-12 of the power-ups. */
public class EffectSetLoader extends SetLoader
{
    public static final EffectSetLoader instance = new EffectSetLoader();

    private EffectSetLoader()
    {
    }
}
