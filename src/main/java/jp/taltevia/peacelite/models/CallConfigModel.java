/*
 * Mutable settings record for a call schedule, holding an identity and name, service codes, a
 * call-time choice, an ignore window and a no-reply setting. Every accessor stores or returns its
 * field directly, with no checks between related fields, so keeping them consistent falls to
 * whoever fills the object.
 */
package jp.taltevia.peacelite.models;

public final class CallConfigModel {
    public static final int $stable = 8;
    private Integer ID;
    private String Name;
    private String ServiceMenuCD;
    /**
     * Short fields such as this, CallTimeType, IgnoreType and IgnoreDays default to 0 when never
     * set, so 0 cannot be told apart from unset.
     */
    private short ServiceType;
    private short CallTimeType;
    /**
     * Both a single CallTime and a CallTimes array are held, and nothing here ties which one is
     * filled to CallTimeType.
     */
    private java.time.LocalTime CallTime;
    private java.time.LocalTime[] CallTimes;
    private short IgnoreType;
    /**
     * Nothing checks that IgnoreStartDate falls before IgnoreEndDate, and either may be null.
     */
    private java.time.LocalDate IgnoreStartDate;
    private java.time.LocalDate IgnoreEndDate;
    private short IgnoreDays;
    private Integer NoReplyAlert;

    public final Integer getID() {
        return ID;
    }

    public final String getName() {
        return Name;
    }

    public final String getServiceMenuCD() {
        return ServiceMenuCD;
    }

    public final short getServiceType() {
        return ServiceType;
    }

    public final short getCallTimeType() {
        return CallTimeType;
    }

    public final java.time.LocalTime getCallTime() {
        return CallTime;
    }

    /**
     * Returns the array itself, not a copy, so changing its elements changes this object's state.
     */
    public final java.time.LocalTime[] getCallTimes() {
        return CallTimes;
    }

    public final short getIgnoreType() {
        return IgnoreType;
    }

    public final java.time.LocalDate getIgnoreStartDate() {
        return IgnoreStartDate;
    }

    public final java.time.LocalDate getIgnoreEndDate() {
        return IgnoreEndDate;
    }

    public final short getIgnoreDays() {
        return IgnoreDays;
    }

    public final Integer getNoReplyAlert() {
        return NoReplyAlert;
    }

    public final void setID(Integer num) {
        ID = num;
    }

    public final void setName(String str) {
        Name = str;
    }

    public final void setServiceMenuCD(String str) {
        ServiceMenuCD = str;
    }

    public final void setServiceType(short s) {
        ServiceType = s;
    }

    public final void setCallTimeType(short s) {
        CallTimeType = s;
    }

    public final void setCallTime(java.time.LocalTime localTime) {
        CallTime = localTime;
    }

    /**
     * Stores the caller's array by reference, so later edits to that array show through
     * getCallTimes.
     */
    public final void setCallTimes(java.time.LocalTime[] localTimeArr) {
        CallTimes = localTimeArr;
    }

    public final void setIgnoreType(short s) {
        IgnoreType = s;
    }

    public final void setIgnoreStartDate(java.time.LocalDate localDate) {
        IgnoreStartDate = localDate;
    }

    public final void setIgnoreEndDate(java.time.LocalDate localDate) {
        IgnoreEndDate = localDate;
    }

    public final void setIgnoreDays(short s) {
        IgnoreDays = s;
    }

    public final void setNoReplyAlert(Integer num) {
        NoReplyAlert = num;
    }

}
