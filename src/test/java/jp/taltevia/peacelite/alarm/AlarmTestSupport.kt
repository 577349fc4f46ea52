/*
 * Setup shared by the alarm tests. ringOneMinuteWithATone stores a one-minute ring and a ringtone
 * uri, and registers that uri with the shadow media player so playback can start. The player
 * property reads SoundService's private media player by reflection. AlarmTestSupport starts a
 * server, logs the key in and replaces the navigation messages with recorders, and stop() undoes
 * all of that, so it has to be called after every test.
 */
package jp.taltevia.peacelite.alarm

import jp.taltevia.peacelite.logIn
import jp.taltevia.peacelite.pointAppAt
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import app.settings.AlarmPreferences
import jp.taltevia.peacelite.services.SoundService
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import prefs.LoginPrefs
import app.action.ActionInvoker
import app.alarm.billing.ApiClient
import app.network.Analytics
import app.network.Subscription
import org.robolectric.Shadows.shadowOf
import stubserver.ReplacementServer

/** A ring of one minute with a ringtone that the device's media player can play. */
fun ringOneMinuteWithATone(app: Context) {
        // commit, not apply, writes the ring length before the test goes on.
        AlarmPreferences.getPreferences(app).edit().putInt("selected_alerm_time", 1).commit()
        val tone = Uri.parse("content://media/internal/audio/media/7")
        LoginPrefs.putString("selected_ring_tone", tone.toString())
        // Registers the uri as playable: 3000 ms long with no prepare delay, so the service's
        // player can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), ShadowMediaPlayer.MediaInfo(3000, 0))
}

/** The service's current player (private to it). */
val SoundService.player: MediaPlayer?
    get() = SoundService::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(this) as MediaPlayer?

/** The replacement server, a logged-in client, and the router messages the alarm screens send. */
class AlarmTestSupport {
    val key = "PSL-A1B2-C3D4-E5F6"
    val server: ReplacementServer = ReplacementServer.start(0)
    // Each recorded message as its name and the second argument it was invoked with, in the order
    // sent.
    val sent = ArrayList<Pair<String, Any?>>()
    // Copied before init replaces any handler, so stop() puts back exactly the set that was there
    // before.
    private val saved = HashMap(Analytics.handlers)

    init {
        pointAppAt(server.url())
        logIn(key)
        for (name in listOf("ShowPage", "BackPage", "BackToHome", "ShowRetryPage", "ShowMapDialog")) {
            Analytics.handlers[name] = Subscription(this, object : ActionInvoker {
                override fun invoke(p0: Any?, p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
                    // p1 is the argument the tests check, such as a page id for ShowPage or a
                    // latitude for ShowMapDialog.
                    sent.add(name to p1)
                    return Unit
                }
            })
        }
    }

    /** Runs the main looper until the condition holds (background work finishing meanwhile). */
    fun waitFor(condition: () -> Boolean) {
        // Unlike idleUntil this doesn't assert: after 20 s it just returns and leaves the failure
        // to the caller's checks; the last idle runs work posted as the condition became true.
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun stop() {
        Analytics.handlers.clear()
        Analytics.handlers.putAll(saved)
        // Clears the shared client's token so the next test starts logged out.
        ApiClient.client.authToken = null
        server.stop()
    }
}
