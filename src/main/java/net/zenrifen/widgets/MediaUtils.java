/*
 * Starts a sound resource on a given or newly created MediaPlayer and returns that player, or null
 * when creation or starting fails.
 */
package net.zenrifen.widgets;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaUtils {
    public static MediaPlayer play(Context context, int soundId) {
        return play(context, soundId, null);
    }

    public static MediaPlayer play(Context context, int soundId, MediaPlayer mp) {
        // A supplied player is started as it is, whatever sound it holds.
        if(mp == null)
            mp = MediaPlayer.create(context, soundId);
        if(mp != null) {
            try {
                mp.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mp = null;
            }
        }
        return mp;
    }
}
