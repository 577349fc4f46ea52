/*
 * Plays the selected ring tone in a loop with a repeating vibration pattern, driven by command
 * strings in start intents. onStartCommand sends each command to mute, unmute, stopPlayback,
 * stopSelf or showForegroundNotification, and any other or missing command starts playback
 * directly; both playback paths schedule a PlaybackTimerTask after the configured duration. The
 * player, the playing flag and the muted flag are shared state: startPlayback sets the first two,
 * mute and unmute act only while playing is set, and startPlayback skips vibration while muted is
 * set. stopPlayback releases the player, cancels vibration and stops the service, and onDestroy
 * runs it again.
 */
package jp.taltevia.peacelite.services

import androidx.core.app.NotificationCompat

import notice.AlarmNotification

import app.settings.AlarmPreferences
import app.settings.getRingDuration

import helper.ForegroundServiceStarter

import prefs.LoginPrefs

import app.action.AppHolder
import playback.PlaybackTimerTask

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

import java.util.Timer

import jp.taltevia.peacelite.R
import jp.taltevia.peacelite.StartActivity

class SoundService : Service() {
    // オーバーライドするメソッド

    // bind が無いため
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    // 音楽再生のインスタンス
    private var mediaPlayer: MediaPlayer? = null

    // 再生フラグ
    private var playing = false

    // バイブのミュート
    internal var muted = false

    // onStartCommand
    // サービスのスタートコマンド
    // intent の "Command" : "Mute", "Unmute", "Stop" などの操作
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // The system passes a null intent when it recreates a sticky service. That null
            // intent, or an intent with no Command, gives an empty command, which falls to the
            // else branch and starts playback. The Foreground branch can use intent!! because a
            // non-empty command means the intent was not null. Close only stops the service, and
            // the player is then released in onDestroy through stopPlayback.
            when (intent?.getStringExtra("Command") ?: "") {
                "Unmute", "ummute", "unmute" -> unmute()
                "Mute", "mute" -> mute()
                "Stop", "STOP", "stop" -> stopPlayback()
                "Close" -> stopSelf()
                "ForeGround", "Foreground", "FOREGROUND", "foreground" -> showForegroundNotification(intent!!, startId)
                else -> {
                    // The duration is taken as minutes: 3 becomes 3 * 60000 = 180000 ms before the
                    // timer task runs, and zero or less plays nothing and schedules nothing.
                    val duration = AlarmPreferences.getRingDuration(applicationContext)
                    if (duration > 0) {
                        startPlayback(this)
                        val timer = Timer()
                        // Each Timer runs this single task, which receives the Timer itself; the
                        // third argument is 0 here and 1 in showForegroundNotification.
                        timer.schedule(PlaybackTimerTask(this, timer, 0), duration * 60000L)
                    }
                }
            }
        } catch (e: Exception) {
            // A failure in any command is only logged, so the service keeps running and still
            // returns START_STICKY.
            Log.d("DEBUG", e.toString())
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart arrives here with a null intent.
        return START_STICKY
    }

    /**
     * 音とバイブレーションを一時停止する
     */
    fun mute() {
        // muted is set before the playing check, so a later startPlayback starts no vibration even
        // if nothing is playing now.
        this.muted = true
        // pause keeps the playback position, so unmute can resume the same player with start.
        mediaPlayer?.pause()

        if (this.playing) {
            // ミュートボタンを押すと無効
            val context = AppHolder.getApp()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.cancel()
            } else {
                @Suppress("DEPRECATION")
                (context.getSystemService(VIBRATOR_SERVICE) as? Vibrator)?.cancel()
            }
        }
    }

    /**
     * 再生中なら音とバイブレーションを再開する
     */
    fun unmute() {
        // Clearing muted lets the next startPlayback vibrate again, even when nothing is playing
        // now.
        this.muted = false
        // Sound and vibration come back only with a live player, using the same pattern as
        // startPlayback.
        if (this.playing) {
            mediaPlayer?.start()
            val context = AppHolder.getApp()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val effect = ForegroundServiceStarter.createVibrationEffect(longArrayOf(0, 500, 250, 500, 250, 500, 250, 1000,
                    1000
                ))
                (context.getSystemService(VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.apply {
                    defaultVibrator?.vibrate(effect)
                }
            } else {
                @Suppress("DEPRECATION")
                val vibrator = context.getSystemService(VIBRATOR_SERVICE) as? Vibrator
                // Before API 26 the pattern array goes directly to the Vibrator: alternating off
                // and on durations in milliseconds, with repeat index 0 looping it until cancel.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    @Suppress("DEPRECATION")
                    vibrator?.vibrate(longArrayOf(0, 500, 250, 500, 250, 500, 250, 1000, 1000), 0)
                } else {
                    val eff = ForegroundServiceStarter.createVibrationEffect(longArrayOf(0, 500, 250, 500, 250, 500, 250, 1000, 1000))
                    vibrator?.vibrate(eff)
                }
            }
        }
    }

    fun showForegroundNotification(intent: Intent, startId: Int) {
        try {
            // Title and Message fall back to these defaults when the extras are absent.
            val title = intent.getStringExtra("Title") ?: "ピースサイン"
            val message = intent.getStringExtra("Message") ?: ""
            val builder = AlarmNotification.createNotificationBuilder(this, title, message)
            // Open My App When Notification Tapped.
            val tapIntent = Intent(this, StartActivity::class.java)
            // Both pending intents share these flags and request code 0, and FLAG_ONE_SHOT lets
            // each be sent only once.
            var pt = 0
            pt = pt or PendingIntent.FLAG_ONE_SHOT
            pt = pt or PendingIntent.FLAG_MUTABLE
            tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            tapIntent.putExtra("Action", intent.getStringExtra("Action"))
            // Prefixing 0 lets a missing ID parse as 0: no ID gives "0" and then 0, and "42" gives
            // "042" and then 42. "-5" or non-digits fail to parse and also give 0, so only
            // positive IDs reach the activity.
            val senderId = ("0" + (intent.getStringExtra("ID") ?: "")).toLongOrNull() ?: 0L
            if (senderId > 0) {
                tapIntent.putExtra("ID", senderId)
            }
            val tapPendingIntent = PendingIntent.getActivity(this, 0, tapIntent, pt)
            builder.setContentIntent(tapPendingIntent)

            // The stop button sends the Stop command back to onStartCommand, which calls
            // stopPlayback.
            val stopIntent = Intent(this, SoundService::class.java)
            stopIntent.putExtra("Command", "Stop")
            val stopPendingIntent: PendingIntent = PendingIntent.getService(this, 0,
                stopIntent, pt
            )
            val context = applicationContext
            val duration = AlarmPreferences.getRingDuration(context)
            // Without a positive duration there is no stop button and no playback, and only the
            // notification is shown.
            if (duration > 0) {
                val stopAction = NotificationCompat.Action(R.drawable.baseline_stop_24, "停止", stopPendingIntent)

                builder.addAction(stopAction)
                startPlayback(this)
                val timer = Timer()
                timer.schedule(PlaybackTimerTask(this, timer, 1), duration * 60000L)
            }
            // startForeground comes last, so if any earlier step throws, the service is not put in
            // the foreground and the error is only logged.
            this.startForeground(startId, builder.build())
        } catch (e: Exception) {
            Log.d("DEBUG", e.toString())
        }
    }

    companion object {
        /**
         * サービス　システム再生！
         *
         * @param soundService
         */
        fun startPlayback(soundService: SoundService) {
            // Releasing the previous player first keeps two looping players from sounding at once
            // when playback is started again.
            if (soundService.playing) {
                soundService.mediaPlayer?.apply { stop(); release() }
                soundService.mediaPlayer = null
            }
            val context = AppHolder.getApp()
            var mediaPlayer: MediaPlayer? = null
            // Without a stored ring tone no player is created, so only the vibration below can run
            // and playing keeps its earlier value.
            val ringTone = LoginPrefs.getString("selected_ring_tone")
            if (ringTone != null) {
                // Alarm usage makes playback follow the alarm stream. create prepares the player,
                // so the attributes go in with it: set later, they would have no effect.
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
                mediaPlayer = MediaPlayer.create(context, Uri.parse(ringTone), null, audioAttributes,
                    (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).generateAudioSessionId())
            }
            // MediaPlayer.create returns null when the URI cannot be opened or prepared, and then
            // no sound plays.
            if (mediaPlayer != null) {
                mediaPlayer.isLooping = true
                // The partial wake lock keeps the CPU running so looping playback continues while
                // the screen is off.
                mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK)
                soundService.mediaPlayer = mediaPlayer
                mediaPlayer.start()
                soundService.playing = true
            }
            // Vibration starts even when no player was created, unless muted is set.
            if (! soundService.muted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val effect = ForegroundServiceStarter.createVibrationEffect(longArrayOf(0, 500, 250, 500, 250, 500, 250, 1000, 1000))
                    (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.apply {
                        this.defaultVibrator?.vibrate(effect)
                    }
                } else {
                    @Suppress("DEPRECATION")
                    (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).apply {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            @Suppress("DEPRECATION")
                            this.vibrate(longArrayOf(0, 500, 250, 500, 250, 500, 250, 1000, 1000), 0)
                        } else {
                            val eff = ForegroundServiceStarter.createVibrationEffect(longArrayOf(0, 500, 250, 500, 250, 500, 250, 1000, 1000))
                            this.vibrate(eff)
                        }
                    }
                }
            }
        }
    }

    /**
     * サービス　システム終了
     *
     */
    fun stopPlayback() {
        // Vibration is cancelled before the player check, so it is cancelled whether or not sound
        // was playing.
        val context = AppHolder.getApp()
        // バイブレーションも止める
        val vibrator = context.getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()

        // 音楽を止める
        if (mediaPlayer != null) {
            // Only a playing player is stopped and released, and the fields are reset so that
            // mute, unmute and startPlayback see nothing playing.
            if (playing) {
                // 現在再生中
                mediaPlayer!!.stop()
                mediaPlayer!!.setOnCompletionListener(null)
                mediaPlayer!!.reset()
                mediaPlayer!!.release()
                // A released player cannot be reused, so the field is cleared.
                mediaPlayer = null
                playing = false
                stopSelf()
                return
            }
        }
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs the stop sequence when the service is destroyed by the system or by stopSelf. If
        // stopPlayback already ran, the player is null and only the vibration cancel and stopSelf
        // repeat.
        stopPlayback()
    }
}
