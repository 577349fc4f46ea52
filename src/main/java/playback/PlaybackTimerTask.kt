/*
 * A one-shot TimerTask that ends the current ring of a SoundService when its Timer fires.
 */
package playback

import java.util.Timer
import java.util.TimerTask
import jp.taltevia.peacelite.services.SoundService

/**
 * Ends the ringing when the ring duration is over, and the timer with it. Kind 0 (plain ringing)
 * stops the service; kind 1 (ringing under the foreground notification) only silences this ring,
 * so the notification stays to open the check and the next ring sounds and vibrates again.
 */
class PlaybackTimerTask(val service: SoundService, val timer: Timer, val kind: Int) : TimerTask() {
    override fun run() {
        // The timer is cancelled first, so no further task of this timer runs after this one.
        timer.cancel()
        if (kind == 1) {
            service.mute()
            service.muted = false
        } else {
            service.stopPlayback()
        }
    }
}
