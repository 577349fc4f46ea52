/*
 * Holds one nullable Integer, QuizeRank, read and written without checks, with null meaning unset.
 */
package jp.taltevia.peacelite.models;

public final class ContractOptionModel {
    public static final int $stable = 8;
    private Integer QuizeRank;

    public final Integer getQuizeRank() {
        return QuizeRank;
    }

    public final void setQuizeRank(Integer num) {
        QuizeRank = num;
    }
}
