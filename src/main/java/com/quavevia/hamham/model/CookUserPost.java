/*
 * Holds one post's values behind plain getters and setters, with no validation. The seven-argument
 * constructor fills what a new post supplies, and mealPhotoUrl, yemekID and workDay are left for
 * the setters.
 */
package com.quavevia.hamham.model;

public class CookUserPost {
    private String mealPhotoUrl;
    private int yemekID;
    private String yemekAdi;
    /**
     * fiyat is a double, so a price like 0.1 + 0.2 is held as the binary approximation
     * 0.30000000000000004, not an exact decimal.
     */
    private double fiyat;
    private String hazirlamaSaati;
    private String workDay;
    private String aciklamaTarif;
    private double minimumUcret;
    private int yemekOlcuTipi;
    private int minimumAdet;
    private String hastag;

    /**
     * Leaves strings null and numbers 0, which is the same minimumUcret value the full constructor
     * sets.
     */
    public CookUserPost() {
    }

    /**
     * Parameter order differs from field order, with the two ints placed between fiyat and
     * hazirlamaSaati, so arguments must follow this signature.
     */
    public CookUserPost(String yemekAdi, double fiyat, int yemekOlcuTipi, int minimumAdet, String hazirlamaSaati, String aciklamaTarif, String hastag) {
        this.yemekAdi = yemekAdi;
        this.fiyat = fiyat;
        this.hazirlamaSaati = hazirlamaSaati;
        this.yemekOlcuTipi = yemekOlcuTipi;
        this.aciklamaTarif = aciklamaTarif;
        // minimumUcret is always 0 after this constructor; only setMinimumUcret changes it.
        this.minimumUcret = 0;
        this.hastag = hastag;
        // minimumAdet goes through its setter, so any rule later added to setMinimumAdet also
        // applies during construction.
        this.setMinimumAdet(minimumAdet);
    }

    public String getMealPhotoUrl() {
        return mealPhotoUrl;
    }

    public void setMealPhotoUrl(String mealPhotoUrl) {
        this.mealPhotoUrl = mealPhotoUrl;
    }

    public int getYemekID() {
        return yemekID;
    }

    public void setYemekID(int yemekID) {
        this.yemekID = yemekID;
    }

    public String getYemekAdi() {
        return yemekAdi;
    }

    public void setYemekAdi(String yemekAdi) {
        this.yemekAdi = yemekAdi;
    }

    public double getFiyat() {
        return fiyat;
    }


    public void setFiyat(double mFiyat) {
        this.fiyat = mFiyat;
    }

    public String getHazirlamaSaati() {
        return hazirlamaSaati;
    }

    public void setHazirlamaSaati(String hazirlamaSaati) {
        this.hazirlamaSaati = hazirlamaSaati;
    }

    public String getWorkDay() {
        return workDay;
    }

    public void setWorkDay(String workDay) {
        this.workDay = workDay;
    }

    public String getAciklamaTarif() {
        return aciklamaTarif;
    }

    public void setAciklamaTarif(String aciklamaTarif) {
        this.aciklamaTarif = aciklamaTarif;
    }

    public double getMinimumUcret() {
        return minimumUcret;
    }

    public void setMinimumUcret(double minimumUcret) {
        this.minimumUcret = minimumUcret;
    }

    public int getYemekOlcuTipi() {
        return yemekOlcuTipi;
    }

    public void setYemekOlcuTipi(int yemekOlcuTipi) {
        this.yemekOlcuTipi = yemekOlcuTipi;
    }

    public int getMinimumAdet() {
        return minimumAdet;
    }

    public void setMinimumAdet(int minimumAdet) {
        this.minimumAdet = minimumAdet;
    }

    public String getHastag() {
        return hastag;
    }

    public void setHastag(String hastag) {
        this.hastag = hastag;
    }
}
