// Stand-in for Play Billing's BillingFlowParams (not served here): what is to be bought.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;

    String getSku() {
        return sku;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setType(String type) {
            return this;
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
