/*
 * Mutable status snapshot that combines a notification reference, a chosen answer, several
 * timestamps, three flags and the next alarm time. Accessors read and write fields directly with
 * no cross-checks, so no order between the timestamps is enforced here.
 */
package jp.taltevia.peacelite.models;

import java.time.LocalDateTime;

public final class StatusModel {
    public static final int $stable = 8;
    /**
     * Starts at 0 rather than null, so a fresh object reports choice 0, but setChoiceID can still
     * store null, so callers must handle both.
     */
    private Short ChoiceID = (short) 0;
    private Long NotifyID;
    /**
     * Every LocalDateTime field starts null until set and carries no zone or offset.
     */
    private LocalDateTime CheckDate;
    private LocalDateTime ConfirmTime;
    private LocalDateTime ApplyTime;
    private LocalDateTime EstimateTime;
    private LocalDateTime ResponseTime;
    /**
     * Boolean flags default to false, so an unfilled object reports no message, no billing and no
     * setup required.
     */
    private boolean HasMessage;
    private boolean IsBilling;
    private boolean RequireSetup;
    /**
     * Nullable, so unlike AlarmModel's primitive long NextAlarmTime, absence here is null rather
     * than 0.
     */
    private LocalDateTime NextAlermTime;

    public final LocalDateTime getApplyTime() {
        return ApplyTime;
    }

    public final LocalDateTime getCheckDate() {
        return CheckDate;
    }

    public final Short getChoiceID() {
        return ChoiceID;
    }

    public final LocalDateTime getConfirmTime() {
        return ConfirmTime;
    }

    public final LocalDateTime getEstimateTime() {
        return EstimateTime;
    }

    public final boolean getHasMessage() {
        return HasMessage;
    }

    public final boolean getIsBilling() {
        return IsBilling;
    }

    public final LocalDateTime getNextAlermTime() {
        return NextAlermTime;
    }

    public final Long getNotifyID() {
        return NotifyID;
    }

    public final boolean getRequireSetup() {
        return RequireSetup;
    }

    public final LocalDateTime getResponseTime() {
        return ResponseTime;
    }

    public final void setApplyTime(LocalDateTime localDateTime) {
        ApplyTime = localDateTime;
    }

    public final void setCheckDate(LocalDateTime localDateTime) {
        CheckDate = localDateTime;
    }

    /**
     * Accepts null, which replaces the initial 0, and getChoiceID then returns null.
     */
    public final void setChoiceID(Short shortValue) {
        ChoiceID = shortValue;
    }

    public final void setConfirmTime(LocalDateTime localDateTime) {
        ConfirmTime = localDateTime;
    }

    public final void setEstimateTime(LocalDateTime localDateTime) {
        EstimateTime = localDateTime;
    }

    public final void setHasMessage(boolean hasMessage) {
        HasMessage = hasMessage;
    }

    public final void setIsBilling(boolean isBilling) {
        IsBilling = isBilling;
    }

    public final void setNextAlermTime(LocalDateTime localDateTime) {
        NextAlermTime = localDateTime;
    }

    public final void setNotifyID(Long notifyID) {
        NotifyID = notifyID;
    }

    public final void setRequireSetup(boolean requireSetup) {
        RequireSetup = requireSetup;
    }

    public final void setResponseTime(LocalDateTime localDateTime) {
        ResponseTime = localDateTime;
    }
}
