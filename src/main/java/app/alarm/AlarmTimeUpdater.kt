/*
 * Receives a picked time and stores it in AlarmSettingsViewModel2. A negative index sets
 * customTime; any other index sets that entry of times. Null is ignored.
 */
package app.alarm

import java.time.LocalTime

class AlarmTimeUpdater(private val index:Int,private val viewModel: AlarmSettingsViewModel2) : (LocalTime?) -> Unit {
    override fun invoke(time: LocalTime?) {

        if(time!=null) {
            // インデックスが負の場合はカスタム時刻、それ以外は該当する時刻をセット
            if (index < 0) {
                viewModel.customTime.value = time
            } else {
                viewModel.times.value!![index].value = time
            }
        }
    }
}
