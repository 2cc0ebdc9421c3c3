/*
 * Holds a coupon together with its pricing. Original price, currency, discount, discounted price
 * and amount are all kept as strings, so any arithmetic needs parsing first.
 */
package com.quavidor.shakti.model;

public class GetMyCoupon {
    private Coupon coupon;
    private String originalPrice;
    private String currency;
    private String discount;
    private String discountedPrice;

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public String getAmount() {
        return amount;
    }

    private String amount;

    public Coupon getCoupon() {
        return coupon;
    }
}
