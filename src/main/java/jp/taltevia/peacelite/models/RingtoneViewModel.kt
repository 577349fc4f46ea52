/*
 * Lets the user choose and preview an alarm tone. initRingtone fills ringTones from the device's
 * alarm ringtones and restores the choice saved under "selected_ring_tone" by matching urls.
 * showRingTones shows a radio list that treats index 0 as silence and writes the pick into both
 * _selectedRingTone and the selectedRingTone title. previewRingTone plays the choice once through
 * the player held in lastMediaPlayer, which stopRingtone or the completion callback releases,
 * while isPlaying and isRingtoneBusy expose state. initRingtone needs to run first, as the others
 * read ringTones.
 */
package jp.taltevia.peacelite.models

import prefs.LoginPrefs

import app.action.AppHolder

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import jp.taltevia.peacelite.MyApplication

import ui.Alarms
import app.network.Analytics

open class RingtoneViewModel : ViewModel() {
    /** 選択している通知音 */
    var _selectedRingTone: RingToneModel? = null

    var _lastRingTone: Ringtone? = null

    /**
     * Display title of the chosen tone, null for silence; written by initRingtone and
     * showRingTones, never by the preview code.
     */
    val selectedRingTone = MediatorLiveData<String>()

    /**
     * Alarm tones in cursor order; a shown list index n maps to ringTones[n - 1].
     */
    val ringTones: ArrayList<RingToneModel> = arrayListOf()
    /**
     * With loadRingtone false the current list is kept and only the saved choice is matched again.
     */
    fun initRingtone(loadRingtone: Boolean = true) {
        if (loadRingtone) {
            val ringTones = this.ringTones
            val ctx = MyApplication.instance
            val androidContext = AppHolder.getApp()
            val ringtoneManager = RingtoneManager(androidContext)
            ringtoneManager.setType(RingtoneManager.TYPE_ALARM)

            // Cleared first so repeated calls don't append duplicates.
            ringTones.clear()
            val cursor = ringtoneManager.cursor
            while (cursor.moveToNext()) {
                val ringTone = RingToneModel()
                ringTone.title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)
                // The uri is taken at the cursor's current row, so it lines up with the title and
                // id just read.
                ringTone.uri = ringtoneManager.getRingtoneUri(cursor.position)
                // url, the uri as a string, is the key matched against the saved preference.
                ringTone.url = "${ringTone.uri}"
                ringTone.id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX)
                ringTones.add(ringTone)
            }
            cursor.close()
        }

        val savedUrl = LoginPrefs.getString("selected_ring_tone")
        // With nothing saved the method returns early, leaving any earlier selection as it was.
        if (savedUrl.isNullOrEmpty()) {
            return
        }
        // No match sets _selectedRingTone to null but leaves the selectedRingTone title unchanged.
        val selected = ringTones.find { it.url == savedUrl }
        _selectedRingTone = selected
        if (selected != null) {
            selectedRingTone.value = selected.title
        }
    }

    /**
     * 通知音の一覧を表示し、選択に応じて変更を状態に反映する。
     *
     * 一覧の先頭の項目を選ぶと通知音は未設定（null）にする。
     * 一覧に存在する通知音が選択された場合は、その表示名を selectedRingTone に保持し、内部選択状態も更新する。
     * 負の選択は無視して何もしない。
     *
     * ノート:
     *  - 一覧が空の場合は何も表示しない。
     */
    fun showRingTones() {
        val activity = Alarms.startupTasks
        val allItems = ringTones
        val current = _selectedRingTone
        val listener: (Int) -> Unit = { index ->
            when {
                index >= 0 -> {
                    when (index) {
                        0 -> { // 消音設定
                            selectedRingTone.value = null
                            _selectedRingTone = null
                        }
                        else -> {
                            // Index 3, for example, selects allItems[2].
                            val selected = allItems[index - 1]
                            _selectedRingTone = selected
                            selectedRingTone.value = selected.title
                        }
                    }
                }
                // 負の値の時は何もしない
                else -> {
                }
            }
        }

        // With no tones the list is never shown, so silence can't be picked either.
        if (allItems.count() <= 0) return

        // 先頭の項目の分だけずらす、見つからない場合は -1 のまま
        val curIndex = if (current == null) {
            0
        } else {
            val foundIndex = allItems.indexOf(current)
            // Example: a tone at allItems index 2 gives curIndex 3.
            if (foundIndex >= 0) foundIndex + 1 else foundIndex
        }

        val entries =
            Alarms.defaultItems +
                allItems.map {
                    it.title
                }
        // The listener passed here is what applies the user's choice.
        Analytics.dispatch(
            activity,
            "ShowRadioList",
            "通知音を選択",
            entries,
            curIndex,
            listener,
        )
    }

    /**
     * True from start until completion or stopRingtone; previewRingTone won't play while it is
     * true.
     */
    val isPlaying = MutableLiveData(false)
    /**
     * Raised just before start, lowered by the prepared or completion callback.
     */
    val isRingtoneBusy = MutableLiveData(false)

    var lastMediaPlayer: MediaPlayer? = null
    /**
     * Does nothing when no player is held; clearing lastMediaPlayer and isPlaying lets a later
     * preview start a new one, while isRingtoneBusy is not reset here.
     */
    fun stopRingtone() {
        val mediaPlayer = lastMediaPlayer
        if (mediaPlayer != null) {
            mediaPlayer.stop()
            isPlaying.value = false
            mediaPlayer.reset()
            mediaPlayer.release()
            mediaPlayer.setOnCompletionListener(null)
            mediaPlayer.setOnPreparedListener(null)
            lastMediaPlayer = null
        }
    }

    /**
     * 選択している通知音（MediaPlayer経由）を再生し、再生状態を isPlaying に反映する。
     *
     * 再生前のガード:
     *  - すでに再生中（isPlaying が true）の場合は何もしない
     *  - 処理中（isBusy が true）の場合は何もしない
     *  - 未選択（_selectedRingTone が null）の場合は何もしない
     *
     * 再生設定:
     *  - Android O 以上では AudioAttributes を設定
     *  - ループ再生は行わない（完了後に停止してリセット処理を実行）
     *  - prepareAsync は使わず create 済み MediaPlayer をそのまま start する
     *
     * コールバック:
     *  - OnCompletion: MediaPlayer を解放し、isPlaying / isRingtoneBusy を false に戻す
     *  - OnPrepared: isRingtoneBusy を false に戻す
     */
    fun previewRingTone() {
        // 再生中の時は何もしない
        if (isPlaying.value == true) return
        // 処理中の時は再生しない
        if (isBusy.value == true) return
        // 無音の場合は再生しない
        if (_selectedRingTone == null) return

        // 音声の再生
        val ctx = MyApplication.instance
        val androidContext = AppHolder.getApp()
        // The attributes go to create, which prepares the player: set afterwards they have no
        // effect. A tone that can't be opened (removed from the device) gives null: nothing plays.
        val player = MediaPlayer.create(
            androidContext,
            Uri.parse(_selectedRingTone!!.url),
            null,
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build(),
            (androidContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager).generateAudioSessionId(),
        ) ?: return
        player.isLooping = false
        // Held so stopRingtone can stop and release this same player.
        lastMediaPlayer = player
        player.setOnCompletionListener {
            lastMediaPlayer!!.setOnCompletionListener(null)
            lastMediaPlayer!!.reset()
            lastMediaPlayer!!.release()
            lastMediaPlayer = null
            isPlaying.value = false
            isRingtoneBusy.value = false
        }
        player.setOnPreparedListener {
            isRingtoneBusy.value = false
        }
        isRingtoneBusy.value = true
        player.start()
        // Set after start, so the guard at the top blocks a second preview until the player
        // finishes or is stopped.
        isPlaying.value = true
    }
}
