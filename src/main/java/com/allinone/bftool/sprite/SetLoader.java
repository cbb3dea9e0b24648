/*
 * Keeps one loader's sprite sets as arrays of actions holding frame image ids, plus the list of
 * image ids that this loader itself had BitmapLoader load. load releases everything first, reads
 * each requested set file, gathers the frame images not cached yet, loads them, and only then
 * publishes the new sets; release drops exactly those images again. Sprite reads through frames,
 * which returns null for anything out of range. All three methods synchronize on the loader, so a
 * sprite drawing on the loop thread never sees a half-built table.
 */
package com.allinone.bftool.sprite;

import com.allinone.bftool.image.BitmapLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads sprite sets: set N is the text file "setN.txt" beside the loader's class, one line an
 * action listing the image ids of its frames (0 an empty frame; '#' starts a comment line). Loading a set also
 * loads the frame images that are not loaded yet, and release drops those again.
 */
public abstract class SetLoader
{
    /**
     * Indexed by set id; slots of ids not loaded stay null, and an empty array means nothing is
     * loaded.
     */
    private int[][][] sets = new int[0][][];
    /**
     * Lists only the images this loader loaded, so release leaves alone images that another loader
     * or caller loaded first.
     */
    private final ArrayList<Integer> images = new ArrayList<Integer>();

    /** Loads the sets of ids (each below capacity) in place of those loaded before. */
    public synchronized void load(int[] ids, int capacity)
    {
        // Releasing first means that reloading the same ids decodes their images again.
        release();
        // Every id must lie in 0 to capacity - 1, or the store throws
        // ArrayIndexOutOfBoundsException; load(new int[]{2, 5}, 8) fills slots 2 and 5 and leaves
        // six null.
        int[][][] loaded = new int[capacity][][];
        for (int id : ids)
        {
            loaded[id] = read(id);
            for (int[] frames : loaded[id])
            {
                for (int image : frames)
                {
                    // The contains test keeps an image shared by several frames or sets from being
                    // listed twice.
                    if (image != 0 && BitmapLoader.getBitmap(image) == null && !images.contains(image))
                    {
                        images.add(image);
                    }
                }
            }
        }
        // All frame images are requested as .png; BitmapLoader's catalogue lookup can still pick
        // another extension that is listed for the id.
        BitmapLoader.load(images, new ArrayList<Integer>());
        // The sets are published last; if a read or an image load throws, sets stays empty from
        // the release above.
        sets = loaded;
    }

    public synchronized void release()
    {
        BitmapLoader.release(images, new ArrayList<Integer>());
        images.clear();
        sets = new int[0][][];
    }

    /** The frame image ids of an action of a set, or null when either is not loaded. */
    synchronized int[] frames(int set, int action)
    {
        if (set < 0 || set >= sets.length || sets[set] == null || action < 0 || action >= sets[set].length)
        {
            return null;
        }
        return sets[set][action];
    }

    private int[][] read(int id)
    {
        String file = "set" + id + ".txt";
        List<int[]> actions = new ArrayList<int[]>();
        // getResourceAsStream on the runtime class resolves the name against that class's package,
        // so each subclass reads its own setN.txt.
        try (InputStream in = getClass().getResourceAsStream(file))
        {
            if (in == null)
            {
                throw new IllegalStateException("missing sprite set: " + getClass().getName() + " " + file);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                line = line.trim();
                if (line.startsWith("#"))
                {
                    continue;
                }
                // A blank line is still an action, one with no frames, which Sprite does not draw;
                // comment lines do not count, so the other lines give the action numbers in order.
                String[] words = line.isEmpty() ? new String[0] : line.split("\\s+");
                int[] frames = new int[words.length];
                for (int i = 0; i < words.length; i++)
                {
                    // A word that is not an integer throws NumberFormatException, which this
                    // method does not catch.
                    frames[i] = Integer.parseInt(words[i]);
                }
                actions.add(frames);
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("unreadable sprite set: " + file, e);
        }
        return actions.toArray(new int[0][]);
    }
}
