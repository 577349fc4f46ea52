/*
 * Mutable record of a choice ID with an optional latitude and longitude, where ChoiceID defaults
 * to 0 and the coordinates stay null until set, with no range checks.
 */
package jp.taltevia.peacelite.models;

public final class UrgentModel {
    public static final int $stable = 8;
    private short ChoiceID;
    private Double Latitude;
    private Double Longitude;

    public final short getChoiceID() {
        return this.ChoiceID;
    }

    public final Double getLatitude() {
        return this.Latitude;
    }

    public final Double getLongitude() {
        return this.Longitude;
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

}
