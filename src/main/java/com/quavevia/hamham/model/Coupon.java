/*
 * Plain data holder for a coupon's id, name, piece count and amount. Its getters and setters have
 * no checks or other behavior.
 */
package com.quavevia.hamham.model;

public class Coupon {
    private int couponID;
    private String couponName;
    private int couponPiece;
    /**
     * Held as a double, so amounts are binary floating-point values.
     */
    private double couponAmount;

    public int getCouponID() {
        return couponID;
    }

    public void setCouponID(int couponID) {
        this.couponID = couponID;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public int getCouponPiece() {
        return couponPiece;
    }

    public void setCouponPiece(int couponPiece) {
        this.couponPiece = couponPiece;
    }

    public double getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        this.couponAmount = couponAmount;
    }
}
