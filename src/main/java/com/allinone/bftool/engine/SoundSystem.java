/*
 * Holds one shared music channel whose volume stays within 0 to 100, and reset restores full
 * volume; nothing here plays sound.
 */
package com.allinone.bftool.engine;

/** The engine's music channel. The game plays its own audio, so the channel only keeps its volume. */
public class SoundSystem
{
    public static final Channel music = new Channel();

    public static class Channel
    {
        /** 0 to 100. */
        public int volume = 100;

        public void reset()
        {
            volume = 100;
        }

        public void setVolume(int volume)
        {
            // Clamps into range: 150 stores 100 and -5 stores 0.
            this.volume = Math.max(0, Math.min(100, volume));
        }
    }
}
