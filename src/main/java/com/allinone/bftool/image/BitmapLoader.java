/*
 * Caches decoded bitmaps by numeric id in a map guarded by its own lock, so lookups on the loop
 * thread and loads on another thread do not clash. load looks up each id's file in the catalogue,
 * opens it from the assets, decodes it and stores it, skipping id 0 and ids already cached.
 * release removes chosen ids or empties the whole cache. A missing or undecodable file throws
 * IllegalStateException, and GameUtil.setResources must run before any load.
 */
package com.allinone.bftool.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.allinone.bftool.GameUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The images by numeric id, decoded from the app's assets: id N is the file the catalogue
 * (GameUtil.ImageDrawer.load) names "N.png" or "N.jpg".
 */
public class BitmapLoader
{
    /** The image pages of a packed image store; not used, the images are single files. */
    public static int[] pageSizes;

    /** The design-size back buffer the scenes are drawn into. */
    public static Bitmap buffer;

    /** A design-size translucent dark layer, laid over the frozen play view when a panel opens. */
    public static Bitmap overlay;

    /**
     * Every lookup and write takes this map's lock; buffer and overlay are plain static fields
     * outside it.
     */
    private static final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    /** The image of id, or null when it is not loaded. */
    public static Bitmap getBitmap(int id)
    {
        synchronized (bitmaps)
        {
            return bitmaps.get(id);
        }
    }

    /** Decodes the images of pngIds (.png files) and jpgIds (.jpg files) not yet loaded; id 0 is none. */
    public static void load(ArrayList<Integer> pngIds, ArrayList<Integer> jpgIds)
    {
        load(pngIds, ".png");
        load(jpgIds, ".jpg");
    }

    private static void load(ArrayList<Integer> ids, String extension)
    {
        for (Integer id : ids)
        {
            // Cached ids are skipped, so loading the same list twice decodes nothing the second
            // time.
            if (id == 0 || getBitmap(id) != null)
            {
                continue;
            }
            String file = fileOf(id, extension);
            // try-with-resources closes the asset stream even when decoding throws.
            try (InputStream in = GameUtil.resources.getAssets().open(file))
            {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot read as an image, and that is
                // reported as an exception just like a missing file.
                if (bitmap == null)
                {
                    throw new IllegalStateException("not an image: " + file);
                }
                // Only the insert holds the lock, so decoding never blocks getBitmap.
                synchronized (bitmaps)
                {
                    bitmaps.put(id, bitmap);
                }
            }
            catch (IOException e)
            {
                // A failure ends the pass over the list, and the ids after the failing one stay
                // unloaded.
                throw new IllegalStateException("missing image: " + file, e);
            }
        }
    }

    /** The catalogue's file of id, the one with the given extension first; the plain name when it lacks id. */
    private static String fileOf(int id, String extension)
    {
        // For id 12 with ".png": 12.png if the catalogue lists it, else the last listed name
        // starting "12.", such as 12.jpg, else the unlisted 12.png.
        String name = id + extension;
        String other = null;
        String[] files = GameUtil.ImageDrawer.files;
        // Stepping by two reads only the names and skips the sizes paired after them; a null
        // catalogue falls through to the plain name.
        for (int i = 0; files != null && i < files.length; i += 2)
        {
            if (files[i].equals(name))
            {
                return name;
            }
            // The trailing dot keeps id 1 from matching 12.png.
            if (files[i].startsWith(id + "."))
            {
                other = files[i];
            }
        }
        return other != null ? other : name;
    }

    /** Drops the images of both lists; ids that are not loaded are passed over. */
    public static void release(ArrayList<Integer> pngIds, ArrayList<Integer> jpgIds)
    {
        synchronized (bitmaps)
        {
            // removeAll on the key set removes those entries from the map itself; the bitmaps are
            // only dropped from the cache, not recycled.
            bitmaps.keySet().removeAll(pngIds);
            bitmaps.keySet().removeAll(jpgIds);
        }
    }

    /** Drops every image. */
    public static void release()
    {
        synchronized (bitmaps)
        {
            bitmaps.clear();
        }
        // overlay is cleared too, so the next GameCore constructor allocates a fresh one; buffer
        // is kept.
        overlay = null;
    }
}
