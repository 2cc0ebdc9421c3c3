/*
 * Holds a coupon's id, format, description, code, type, plan and offer value, with start and end
 * dates, all as strings, so any date or number parsing is left to callers.
 */
package com.quavidor.shakti.model;

public class Coupon {

    private String _id, format, desc, offerStartDate, offerEndDate, offerValue, type, code, plan;

    public String get_id() {
        return _id;
    }

    public String getOfferStartDate() {
        return offerStartDate;
    }

    public String getOfferEndDate() {
        return offerEndDate;
    }

    public String getOfferValue() {
        return offerValue;
    }

    public String getPlan() {
        return plan;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getFormat() {
        return format;
    }
}
