/*
 * SubscriptionPlanTypeResponse is a reply mapped by Gson that holds the list of payment modes and
 * the auto-renewal details. Each SerializedName ties a field to its JSON key.
 */
package com.quavidor.shakti.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubscriptionPlanTypeResponse {
    private static final String TAG = SubscriptionPlanTypeResponse.class.getSimpleName();

    @SerializedName("paymentModes")
    private ArrayList<Payment> mPlanTypeList;

    @SerializedName("autorenewalData")
    private AutoRenewalData mAutoRenewalData;

    public ArrayList<Payment> getPlanTypeList() {
        return mPlanTypeList;
    }

    /**
     * Returns the object read from the "autorenewalData" key, although the method name does not
     * match that field.
     */
    public AutoRenewalData getCcAvenueData() {
        return mAutoRenewalData;
    }

    /**
     * Holds the knowMoreUrl and offerMessage keys of the auto-renewal block.
     */
    public class AutoRenewalData {

        @SerializedName("knowMoreUrl")
        private String mAutoRenewKnowMoreUrl;

        @SerializedName("offerMessage")
        private String mAutoRenewalMessage;

        public String getAutoRenewKnowMoreUrl() {
            return mAutoRenewKnowMoreUrl;
        }

        public String getAutoRenewalMessage() {
            return mAutoRenewalMessage;
        }
    }
}
