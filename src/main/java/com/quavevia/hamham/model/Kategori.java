/*
 * Data holder for a meal category with an id, a name and an image string. The three-argument
 * constructor builds items directly, such as the -1 placeholder in the new-meal form. The empty
 * constructor is filled through the setters when server JSON is parsed.
 */
package com.quavevia.hamham.model;

public class Kategori {
    private int kategoriId;
    private String kategoriAd;
    private String kategoriResim;

    public Kategori() {
    }

    public Kategori(int kategoriId, String kategoriAd, String kategoriResim) {
        this.kategoriId = kategoriId;
        this.kategoriAd = kategoriAd;
        this.kategoriResim = kategoriResim;
    }

    public int getKategoriId() {
        return kategoriId;
    }

    public void setKategoriId(int kategoriId) {
        this.kategoriId = kategoriId;
    }

    public String getKategoriAd() {
        return kategoriAd;
    }

    public void setKategoriAd(String kategoriAd) {
        this.kategoriAd = kategoriAd;
    }

    public String getKategoriResim() {
        return kategoriResim;
    }

    public void setKategoriResim(String kategoriResim) {
        this.kategoriResim = kategoriResim;
    }

    // Spinner'da kategori adı görünür
    @Override
    public String toString() {
        return kategoriAd;
    }
}
