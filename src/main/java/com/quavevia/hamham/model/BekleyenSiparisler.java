/*
 * Carries one order row as many independent mutable fields, from kullaniciID and siparisNumarasi
 * through three Date values, several int IDs and counts, a double puan and strings such as ucret,
 * adres and olcuTipi. It implements Serializable, so a filled object can be written with Java
 * serialization. Nothing is set by the constructor, and no setter checks a value or links it to
 * another field.
 */
package com.quavevia.hamham.model;

import java.io.Serializable;
import java.util.Date;

public class BekleyenSiparisler implements Serializable {
    private int kullaniciID;
    private String kullaniciAdi;
    private String ad;
    private String soyad;
    private int siparisGecmisID;
    private String yemekAdi;
    private String siparisNumarasi;
    /**
     * The three Date fields hold whatever object the setter received, and each getter returns that
     * same mutable Date, so changing the returned object changes this order too.
     */
    private Date siparisTarihi;
    private Date talepTarihi;
    private Date teslimatTarihi;
    /**
     * adet, odemeID, odemeDurumID and siparisDurumu are plain ints that read 0 until set, and no
     * range is enforced on any of them.
     */
    private int adet;
    private int odemeID;
    private int odemeDurumID;
    /**
     * ucret is kept as a String, so any arithmetic on it needs parsing first; it is null until
     * set.
     */
    private String ucret;
    private int siparisDurumu;
    /**
     * adres is a single string here, not an Address object, so none of Address's ID fields travel
     * with it.
     */
    private String adres;
    /**
     * olcuTipi is a String here, whereas CookUserPost holds yemekOlcuTipi as an int.
     */
    private String olcuTipi;

    /**
     * puan defaults to 0.0, which cannot be told apart from a rating that was set to zero.
     */
    private double puan;
    private String yorum;
    private int yemekID;
    private String mutfakAdi;
    private String hastag;
    private String faturaNumarasi;
    private String yemekResim;
    /**
     * aciklama is stored exactly as given, with no trimming or length check.
     */
    private String aciklama;


    /**
     * Every reference field starts null and every number at zero.
     */
    public BekleyenSiparisler() {

    }

    public String getYorum() {
        return yorum;
    }

    public void setYorum(String yorum) {
        this.yorum = yorum;
    }

    public int getSiparisGecmisID() {

        return siparisGecmisID;
    }

    public void setSiparisGecmisID(int siparisGecmisID) {
        this.siparisGecmisID = siparisGecmisID;
    }

    public String getSiparisNumarasi() {
        return siparisNumarasi;
    }

    public void setSiparisNumarasi(String siparisNumarasi) {
        this.siparisNumarasi = siparisNumarasi;
    }

    public String getYemekAdi() {
        return yemekAdi;
    }

    public void setYemekAdi(String yemekAdi) {
        this.yemekAdi = yemekAdi;
    }

    public int getKullaniciID() {
        return kullaniciID;
    }

    public void setKullaniciID(int kullaniciID) {
        this.kullaniciID = kullaniciID;
    }

    public String getKullaniciAdi() {
        return kullaniciAdi;
    }

    public void setKullaniciAdi(String kullaniciAdi) {
        this.kullaniciAdi = kullaniciAdi;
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

    public Date getSiparisTarihi() {
        return siparisTarihi;
    }

    public void setSiparisTarihi(Date siparisTarihi) {
        this.siparisTarihi = siparisTarihi;
    }

    public Date getTalepTarihi() {
        return talepTarihi;
    }

    public void setTalepTarihi(Date talepTarihi) {
        this.talepTarihi = talepTarihi;
    }

    public Date getTeslimatTarihi() {
        return teslimatTarihi;
    }

    public void setTeslimatTarihi(Date teslimatTarihi) {
        this.teslimatTarihi = teslimatTarihi;
    }

    public int getAdet() {
        return adet;
    }

    public void setAdet(int adet) {
        this.adet = adet;
    }

    public String getUcret() {
        return ucret;
    }

    public void setUcret(String ucret) {
        this.ucret = ucret;
    }

    public int getOdemeID() {
        return odemeID;
    }

    public void setOdemeID(int odemeID) {
        this.odemeID = odemeID;
    }

    public int getOdemeDurumID() {
        return odemeDurumID;
    }

    public void setOdemeDurumID(int odemeDurumID) {
        this.odemeDurumID = odemeDurumID;
    }

    public int getSiparisDurumu() {
        return siparisDurumu;
    }

    public void setSiparisDurumu(int siparisDurumu) {
        this.siparisDurumu = siparisDurumu;
    }

    public String getAdres() {
        return adres;
    }

    public void setAdres(String adres) {
        this.adres = adres;
    }

    public double getPuan() {
        return puan;
    }

    public void setPuan(double puan) {
        this.puan = puan;
    }

    public int getYemekID() {
        return yemekID;
    }

    public void setYemekID(int yemekID) {
        this.yemekID = yemekID;
    }

    public String getAciklama() {
        return aciklama;
    }

    public void setAciklama(String aciklama) {
        this.aciklama = aciklama;
    }


    public String getMutfakAdi() {
        return mutfakAdi;
    }

    public void setMutfakAdi(String mutfakAdi) {
        this.mutfakAdi = mutfakAdi;
    }

    public String getHastag() {
        return hastag;
    }

    public void setHastag(String hastag) {
        this.hastag = hastag;
    }

    public String getFaturaNumarasi() {
        return faturaNumarasi;
    }

    public void setFaturaNumarasi(String faturaNumarasi) {
        this.faturaNumarasi = faturaNumarasi;
    }

    public String getYemekResim() {
        return yemekResim;
    }

    public void setYemekResim(String yemekResim) {
        this.yemekResim = yemekResim;
    }

    public String getOlcuTipi() {
        return olcuTipi;
    }

    public void setOlcuTipi(String olcuTipi) {
        this.olcuTipi = olcuTipi;
    }
}
