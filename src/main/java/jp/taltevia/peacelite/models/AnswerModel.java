/*
 * Mutable holder pairing a notification ID and a choice ID with an optional position, with every
 * value stored unchecked.
 */
package jp.taltevia.peacelite.models;

public final class AnswerModel {
    public static final int $stable = 8;
    /**
     * Primitive, as is ChoiceID, so it reads 0 rather than null when never set.
     */
    private long NotifyID;
    private short ChoiceID;
    /**
     * Boxed, so each coordinate can be absent on its own, and null must be checked before
     * unboxing.
     */
    private Double Latitude;
    private Double Longitude;
    private Double Altitude;

    public final long getNotifyID() {
        return this.NotifyID;
    }

    public final short getChoiceID() {
        return this.ChoiceID;
    }

    public final Double getLatitude() {
        return this.Latitude;
    }

    public final Double getLongitude() {
        return this.Longitude;
    }

    public final Double getAltitude() {
        return this.Altitude;
    }

    public final void setNotifyID(long notifyID) {
        this.NotifyID = notifyID;
    }

    public final void setChoiceID(short s) {
        this.ChoiceID = s;
    }

    public final void setLatitude(Double d) {
        this.Latitude = d;
    }

    public final void setLongitude(Double d) {
        this.Longitude = d;
    }

    public final void setAltitude(Double d) {
        this.Altitude = d;
    }
}
