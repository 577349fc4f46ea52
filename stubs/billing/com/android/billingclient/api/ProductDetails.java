// Stand-in for Google Play Billing: com.android.billingclient.api.ProductDetails, with its subscription offers
// and pricing phases; BillingClient makes one for the product id the app asks.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final String name;
    private final String description;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType, String title, String name, String description,
                   List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.name = name;
        this.description = description;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerId;
        private final String offerToken;
        private final List<String> offerTags;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String basePlanId, String offerId, String offerToken, List<String> offerTags,
                                 PricingPhases pricingPhases) {
            this.basePlanId = basePlanId;
            this.offerId = offerId;
            this.offerToken = offerToken;
            this.offerTags = offerTags;
            this.pricingPhases = pricingPhases;
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public String getOfferId() {
            return offerId;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public List<String> getOfferTags() {
            return offerTags;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final String billingPeriod;

        PricingPhase(String formattedPrice, String billingPeriod) {
            this.formattedPrice = formattedPrice;
            this.billingPeriod = billingPeriod;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }
    }

    /** The monthly subscription the stand-in offers for any product id: a base plan and a first-month offer. */
    static ProductDetails monthly(String productId) {
        // Every product id gets the same fixed offers, not details from Google Play: a base plan
        // at ¥330 per month and a campaign offer at ¥0 for the first month, then ¥330. The offer
        // tokens are built from the id, so id x gives offer-token-x-monthly and
        // offer-token-x-campaign-first-month.
        PricingPhases monthlyPrice = new PricingPhases(Collections.singletonList(new PricingPhase("¥330", "P1M")));
        SubscriptionOfferDetails basePlan = new SubscriptionOfferDetails("monthly", null,
                "offer-token-" + productId + "-monthly", Collections.<String>emptyList(), monthlyPrice);
        SubscriptionOfferDetails firstMonth = new SubscriptionOfferDetails("monthly", "campaign-first-month",
                "offer-token-" + productId + "-campaign-first-month", Collections.singletonList("campaign"),
                new PricingPhases(java.util.Arrays.asList(new PricingPhase("¥0", "P1M"), new PricingPhase("¥330", "P1M"))));
        return new ProductDetails(productId, BillingClient.ProductType.SUBS, "PeaceLite (monthly)", "PeaceLite",
                "Safety check service, billed monthly", java.util.Arrays.asList(basePlan, firstMonth));
    }
}
