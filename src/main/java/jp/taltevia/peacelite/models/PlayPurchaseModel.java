/*
 * Mutable record describing a single purchase, holding identifiers, a timestamp, a state, a
 * quantity and two flags. Each accessor copies a value in or out with no checks, so the object is
 * only as consistent as whoever fills it.
 */
package jp.taltevia.peacelite.models;

public final class PlayPurchaseModel {
    public static final int $stable = 8;
    private String OrderId;
    private String PackageName;
    /**
     * Held by reference: getProductIds returns this same array and setProductIds keeps the
     * caller's array, so edits on either side change this object.
     */
    private String[] ProductIds;
    /**
     * Primitive long, so an unset time reads 0, and no unit or range is checked.
     */
    private long PurchaseTime;
    /**
     * PurchaseState and Quantity are plain ints that default to 0, and no value is rejected,
     * negatives included.
     */
    private int PurchaseState;
    private String DeveloperPayload;
    private String PurchaseToken;
    /**
     * Stored as given, so null and empty strings are both accepted, as with every String field
     * here.
     */
    private String ObfuscatedAccountId;
    private String ObfuscatedProfileId;
    /**
     * Booleans default to false, so an object never filled reads as neither auto-renewing nor
     * acknowledged.
     */
    private boolean IsAutoRenewing;
    private boolean IsAcknowledged;
    private int Quantity;

    public final String getOrderId() {
        return OrderId;
    }

    public final String getPackageName() {
        return PackageName;
    }

    public final String[] getProductIds() {
        return ProductIds;
    }

    public final long getPurchaseTime() {
        return PurchaseTime;
    }

    public final int getPurchaseState() {
        return PurchaseState;
    }

    public final String getDeveloperPayload() {
        return DeveloperPayload;
    }

    public final String getPurchaseToken() {
        return PurchaseToken;
    }

    public final String getObfuscatedAccountId() {
        return ObfuscatedAccountId;
    }

    public final String getObfuscatedProfileId() {
        return ObfuscatedProfileId;
    }

    public final boolean getIsAutoRenewing() {
        return IsAutoRenewing;
    }

    public final boolean getIsAcknowledged() {
        return IsAcknowledged;
    }

    public final int getQuantity() {
        return Quantity;
    }

    public final void setOrderId(String str) {
        OrderId = str;
    }

    public final void setPackageName(String str) {
        PackageName = str;
    }

    public final void setProductIds(String[] strArr) {
        ProductIds = strArr;
    }

    public final void setPurchaseTime(long purchaseTime) {
        PurchaseTime = purchaseTime;
    }

    public final void setPurchaseState(int i) {
        PurchaseState = i;
    }

    public final void setDeveloperPayload(String str) {
        DeveloperPayload = str;
    }

    public final void setPurchaseToken(String str) {
        PurchaseToken = str;
    }

    public final void setObfuscatedAccountId(String str) {
        ObfuscatedAccountId = str;
    }

    public final void setObfuscatedProfileId(String str) {
        ObfuscatedProfileId = str;
    }

    public final void setIsAutoRenewing(boolean isAutoRenewing) {
        IsAutoRenewing = isAutoRenewing;
    }

    public final void setIsAcknowledged(boolean isAcknowledged) {
        IsAcknowledged = isAcknowledged;
    }

    public final void setQuantity(int i) {
        Quantity = i;
    }

}
