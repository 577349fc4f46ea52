/*
 * Mutable record of a position and the time it was updated, with each nullable field stored
 * unchecked.
 */
package jp.taltevia.peacelite.models;

import java.time.LocalDateTime;

public final class LocationModel {
    public static final int $stable = 8;
    private Double Latitude;
    private Double Longitude;
    /**
     * LocalDateTime carries no zone or offset, so this value is only meaningful in the zone the
     * writer used.
     */
    private LocalDateTime UpdateTime;

    public final Double getLatitude() {
        return this.Latitude;
    }

    public final Double getLongitude() {
        return this.Longitude;
    }

    public final LocalDateTime getUpdateTime() {
        return this.UpdateTime;
    }

    public final void setLatitude(Double d) {
        this.Latitude = d;
    }

    public final void setLongitude(Double d) {
        this.Longitude = d;
    }

    public final void setUpdateTime(LocalDateTime updateTime) {
        this.UpdateTime = updateTime;
    }
}
