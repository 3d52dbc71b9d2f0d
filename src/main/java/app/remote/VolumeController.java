/*
 * Reads and changes the volume of an Android audio stream through AudioManager, as either a
 * fraction of the stream's maximum or a system step. Mute handling uses the stream-mute calls from
 * API 23 on and older calls below that. The increase and decrease methods build on the fraction
 * getter and setter.
 */
package app.remote;

import android.media.AudioManager;
import android.os.Build;

public final class VolumeController {

    public final AudioManager audioManager;
    public final String label = "volume controller";

    public VolumeController(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    public final boolean isMuted(int stream) {
        // Below API 23 a volume of zero counts as muted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return audioManager.isStreamMute(stream);
        }
        return audioManager.getStreamVolume(stream) == 0;
    }

    public final double getVolumeFraction(int stream) {
        // Example: level 7 of a maximum of 15 gives about 0.467.
        return (double) audioManager.getStreamVolume(stream) / audioManager.getStreamMaxVolume(stream);
    }

    /**
     * The target level is truncated, not rounded: a maximum of 15 and a fraction of 0.5 give 7.5,
     * which is set as 7. showSystemUi passes FLAG_SHOW_UI, otherwise no flags.
     */
    public final void setVolumeFraction(double fraction, boolean showSystemUi, int stream) {
        audioManager.setStreamVolume(stream,
                (int) (audioManager.getStreamMaxVolume(stream) * fraction),
                showSystemUi ? AudioManager.FLAG_SHOW_UI : 0);
    }

    public final void setMuted(boolean isMuted, boolean showSystemUi, int stream) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(stream,
                    isMuted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE,
                    showSystemUi ? AudioManager.FLAG_SHOW_UI : 0);
            return;
        }
        audioManager.setStreamMute(stream, isMuted);
    }

    /**
     * A null step lets the system raise the volume by one of its own steps. Otherwise the step is
     * added to the current fraction: 7/15 plus 0.1 gives about 0.567, which setVolumeFraction
     * turns into level 8 of 15.
     */
    public final void increaseVolume(Double step, boolean showSystemUi, int stream) {
        if (step == null) {
            audioManager.adjustStreamVolume(stream,
                    AudioManager.ADJUST_RAISE,
                    showSystemUi ? AudioManager.FLAG_SHOW_UI : 0);
            return;
        }
        setVolumeFraction(getVolumeFraction(stream) + step, showSystemUi, stream);
    }

    public final void decreaseVolume(Double step, boolean showSystemUi, int stream) {
        if (step == null) {
            audioManager.adjustStreamVolume(stream,
                    AudioManager.ADJUST_LOWER,
                    showSystemUi ? AudioManager.FLAG_SHOW_UI : 0);
            return;
        }
        setVolumeFraction(getVolumeFraction(stream) - step, showSystemUi, stream);
    }

    /**
     * The new state is the opposite of what isMuted reads now, so below API 23 a stream at volume
     * zero is unmuted.
     */
    public final void toggleMute(boolean showSystemUi, int stream) {
        setMuted(!isMuted(stream), showSystemUi, stream);
    }
}
