/*
 * Holds two ints, gun and durum, and two strings behind plain getters and setters; the strings are
 * never checked for any format.
 */
package com.quavevia.hamham.model;

public class CalismaGunu {

    /**
     * Fields are package-private, so classes in this package can change them without going through
     * the setters.
     */
    int gun;
    int durum;
    String baslangicSaati;
    String bitissaati;

    public int getGun() {
        return gun;
    }

    public void setGun(int gun) {
        this.gun = gun;
    }

    public int getDurum() {
        return durum;
    }

    public void setDurum(int durum) {
        this.durum = durum;
    }

    public String getBaslangicSaati() {
        return baslangicSaati;
    }

    public void setBaslangicSaati(String baslangicSaati) {
        this.baslangicSaati = baslangicSaati;
    }

    public String getBitissaati() {
        return bitissaati;
    }

    public void setBitissaati(String bitissaati) {
        this.bitissaati = bitissaati;
    }

    /**
     * Gives gun as decimal text; for example, 3 becomes "3".
     */
    @Override
    public String toString() {
        return String.valueOf(getGun());
    }
}
