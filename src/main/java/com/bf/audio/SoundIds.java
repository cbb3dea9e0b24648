/*
 * Constants only, with no behaviour: two MusicPlayer state values, seventeen effect ids numbered 0
 * to 16 with no gaps, and seventeen event names that each alias one of those ids in the same
 * order, so code may pass either form wherever a sound id is expected.
 */
package com.bf.audio;

/**
 * MusicPlayer's states and the ids of the effects it loads: SOUND_n is res/raw/au<n>. The event
 * names the game plays are each one of those effects.
 */
public class SoundIds
{
    /**
     * 0 and 1 are the only state values defined, so a state is either released or loaded, with no
     * value in between.
     */
    public static final int STATE_RELEASED = 0;
    public static final int STATE_LOADED = 1;

    /**
     * Ids run 0 to 16 with no gaps, so a zero-based array of 17 entries can be indexed by them
     * directly.
     */
    public static final int SOUND_0 = 0;
    public static final int SOUND_1 = 1;
    public static final int SOUND_2 = 2;
    public static final int SOUND_3 = 3;
    public static final int SOUND_4 = 4;
    public static final int SOUND_5 = 5;
    public static final int SOUND_6 = 6;
    public static final int SOUND_7 = 7;
    public static final int SOUND_8 = 8;
    public static final int SOUND_9 = 9;
    public static final int SOUND_10 = 10;
    public static final int SOUND_11 = 11;
    public static final int SOUND_12 = 12;
    public static final int SOUND_13 = 13;
    public static final int SOUND_14 = 14;
    public static final int SOUND_15 = 15;
    public static final int SOUND_16 = 16;

    public static final int combo1 = SOUND_0;
    public static final int combo2 = SOUND_1;
    public static final int combo3 = SOUND_2;
    public static final int combo4 = SOUND_3;
    public static final int helperAppear = SOUND_4;
    public static final int timeWarning = SOUND_5;
    public static final int panelArrive = SOUND_6;
    public static final int rowTool = SOUND_7;
    public static final int columnTool = SOUND_8;
    public static final int bomb = SOUND_9;
    public static final int chainTool = SOUND_10;
    public static final int select = SOUND_11;
    public static final int levelClear = SOUND_12;
    public static final int gameOver = SOUND_13;
    public static final int click = SOUND_14;
    public static final int refreshTool = SOUND_15;
    public static final int timeBonus = SOUND_16;
}
