/*
 * Adds three optional coordinates to what AppDeviceModel carries; each nullable Double is stored
 * and returned with no range check, so null stands for unset and any double, NaN included, is
 * accepted.
 */
package jp.taltevia.peacelite.models;

public final class AppDeviceLocationModel extends AppDeviceModel {
    public static final int $stable = 8;
    private Double Latitude;
    private Double Longitude;
    private Double Altitude;

    public final Double getLatitude() {
        return Latitude;
    }

    public final Double getLongitude() {
        return Longitude;
    }

    public final Double getAltitude() {
        return Altitude;
    }

    public final void setLatitude(Double d) {
        Latitude = d;
    }

    public final void setLongitude(Double d) {
        Longitude = d;
    }

    public final void setAltitude(Double d) {
        Altitude = d;
    }

}
