/*
 * Holds a single int Point that defaults to 0 and is set without range checks.
 */
package jp.taltevia.peacelite.models;

public final class QuizeSummaryModel {
    public static final int $stable = 8;
    private int Point;

    public final int getPoint() {
        return Point;
    }

    public final void setPoint(int i) {
        Point = i;
    }

}
