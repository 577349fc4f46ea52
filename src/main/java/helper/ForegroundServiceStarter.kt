package helper

import android.os.VibrationEffect

/**
 * Vibration for the ringing service.
 */
object ForegroundServiceStarter {

    /**
     * The pattern of off/on timings in ms, repeated from its start until cancelled, as the
     * pre-API 26 path does with repeat index 0.
     */
    fun createVibrationEffect(timings: LongArray): VibrationEffect = VibrationEffect.createWaveform(timings, 0)
}
