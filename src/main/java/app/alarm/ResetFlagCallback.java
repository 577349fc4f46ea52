/*
 * One-argument callback whose kind selects its action on an AlarmSettingsViewModel. Kinds 0 to 3
 * each clear the owner's ready flag. Any other kind treats the argument as an Integer index and
 * copies the matching alarm time value and label into the owner's live data.
 */
package app.alarm;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ResetFlagCallback implements Function1 {
    public final int kind;
    public final AlarmSettingsViewModel owner;

    public ResetFlagCallback(int i, AlarmSettingsViewModel alarmSettingsViewModel) {
        this.kind = i;
        this.owner = alarmSettingsViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        if (i == 0) {
            this.owner.ready = false;
        } else if (i == 1) {
            this.owner.ready = false;
        } else if (i == 2) {
            this.owner.ready = false;
        } else if (i == 3) {
            this.owner.ready = false;
        } else {
            int index = (Integer) obj;
            // A negative index leaves both values unchanged; for example, -1 does nothing, while 2
            // copies entry 2 of both arrays.
            if (index >= 0) {
                this.owner.getAlarmTime().setValue(AlarmSettingsViewModel.alarmTimeValues[index]);
                this.owner.getAlarmTimeText().setValue(AlarmSettingsViewModel.alarmTimeLabels[index]);
            }
        }
        return Unit.INSTANCE;
    }
}
