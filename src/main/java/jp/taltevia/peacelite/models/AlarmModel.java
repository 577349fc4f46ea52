/*
 * Mutable holder for one alarm record, whose getters and setters store and return values with no
 * checks, so any mix of values, nulls included, can be set. The primitive NextAlarmTime reads 0
 * until set, while the boxed snooze, try-count and notify fields read null.
 */
package jp.taltevia.peacelite.models;

public final class AlarmModel {
    public static final int $stable = 8;
    private String Message;
    private long NextAlarmTime;
    private Long SnoozeTime;
    private Integer TryCount;
    private Long NotifyID;

    public final String getMessage() {
        return Message;
    }

    public final long getNextAlarmTime() {
        return NextAlarmTime;
    }

    public final Long getSnoozeTime() {
        return SnoozeTime;
    }

    public final Integer getTryCount() {
        return TryCount;
    }

    public final Long getNotifyID() {
        return NotifyID;
    }

    public final void setMessage(String str) {
        Message = str;
    }

    public final void setNextAlarmTime(long nextAlarmTime) {
        NextAlarmTime = nextAlarmTime;
    }

    public final void setSnoozeTime(Long snoozeTime) {
        SnoozeTime = snoozeTime;
    }

    public final void setTryCount(Integer num) {
        TryCount = num;
    }

    public final void setNotifyID(Long notifyID) {
        NotifyID = notifyID;
    }

}
