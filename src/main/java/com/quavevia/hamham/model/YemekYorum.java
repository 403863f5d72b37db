/*
 * Holds the data of one comment as a plain mutable bean: text, two name parts, a profile URL and
 * two integer ids. It does not implement Serializable.
 */
package com.quavevia.hamham.model;

public class YemekYorum {

    /**
     * All four strings start null until set. Nothing here checks for empty or missing text.
     */
    private String profilUrl, comment, ad, soyad;
    /**
     * Both ids default to 0 when no setter is called, so 0 cannot tell an unset id apart from a
     * real id of 0.
     */
    private int yemekYorumID,kullaniciID;

    public String getProfilUrl() {
        return profilUrl;
    }

    public void setProfilUrl(String profilUrl) {
        this.profilUrl = profilUrl;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getSoyad() {
        return soyad;
    }

    public void setSoyad(String soyad) {
        this.soyad = soyad;
    }

    public int getYemekYorumID() {
        return yemekYorumID;
    }

    public void setYemekYorumID(int yemekYorumID) {
        this.yemekYorumID = yemekYorumID;
    }

    public int getKullaniciID() {
        return kullaniciID;
    }

    public void setKullaniciID(int kullaniciID) {
        this.kullaniciID = kullaniciID;
    }
}
