/*
 * Holds a banner's two strings and its int ID as mutable values, built either empty or all at
 * once.
 */
package com.quavevia.hamham.model;

public class Banner {
    private String bannerResim;
    private String bannerTur;
    private int Id;

    public Banner(){

    }

    /**
     * Arguments go in as bannerTur, bannerResim, id, not in field order, so swapping the two
     * strings still compiles.
     */
    public Banner(String bannerTur, String bannerResim, int id) {
        this.bannerTur = bannerTur;
        this.bannerResim = bannerResim;
        Id = id;
    }

    public String getBannerTur() {
        return bannerTur;
    }

    public void setBannerTur(String bannerTur) {
        this.bannerTur = bannerTur;
    }

    public String getBannerResim() {
        return bannerResim;
    }

    public void setBannerResim(String bannerResim) {
        this.bannerResim = bannerResim;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }
}
