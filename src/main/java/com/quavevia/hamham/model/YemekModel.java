/*
 * Holds one record's data as a mutable bean: ids, prices, counts, text fields, date and time
 * strings, photo references and flags. Each field is read and written only through its own getter
 * and setter, and no setter changes any other field, so callers must keep related fields
 * consistent themselves. The class implements Serializable so whole instances can be passed as
 * serialized objects. The Uri field is transient and is not part of that serialized form.
 */
package com.quavevia.hamham.model;

import android.net.Uri;

import com.quavevia.hamham.enumaration.OdemeDurumuEnum;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Each field starts at its Java default (0, 0.0, false or null) until a setter is called, except
 * the two booleans that are set to false explicitly.
 */
public class YemekModel implements Serializable {

    private int mealId;
    private String yemekAdi;
    /**
     * The five price values are stored separately. None is computed from another, so setting one,
     * such as the list price, leaves the others unchanged.
     */
    private double fiyati,listeFiyati, indirimliFiyati,minumumUcret,komisyonluUcret;
    /**
     * The count fields are plain ints with no bounds check. Negative values, or values that
     * wrapped on overflow, are stored as given.
     */
    private int kategori,kullaniciID,commentCount,likeCount,siparisSayisi,mealAdet,sepetAdet;
    private String mealPhotoUrl;
    private String mealPhotoUrlUri;
    /**
     * The date, time and score fields here are kept as raw Strings. Nothing in this class parses
     * or validates their format.
     */
    private String kullaniciAdi, ad, soyad, hazirlamaSaati,tags,olcuTipAdi,mutfakAdi,siparisTarihi,talepTarihi,yemekPuani,mutfakPuani;
    private String profilePhotoUrl,sepetAciklama,sepetTarih,sepetSaat,yemekWebUrl;
    /**
     * This is the only date field held as a java.util.Date, unlike the String date fields above.
     */
    private Date hazirlamaGunler;
    private int yemekOlcuTipi;
    private String aciklama;
    private String adres;
    /**
     * The checked flag is a plain boolean holder with no effect on any other field.
     */
    private boolean checked;
    /**
     * The payment status is held twice, as this enum and as the int field below. The two are not
     * linked, so a caller that sets one must also set the other if both are read.
     */
    private OdemeDurumuEnum odemeDurumuEnum;


    private DecimalFormat df = new DecimalFormat("##.00");

    /**
     * Starts false and changes only through setChangedMeal.
     */
    private boolean isChangedMeal = false;
    /**
     * Because this field is transient, a deserialized copy has uri == null even if the sent
     * instance had one set. Code that receives a copy must fall back to the String photo fields.
     */
    private transient Uri uri;

    /**
     * This int is not derived from odemeDurumuEnum, and setting it does not update the enum.
     */
    private int odemeDurumuNumber;
    /**
     * The discount flag is independent of indirimliFiyati. Setting a discounted price does not
     * turn this on, and turning it on does not require a price.
     */
    private boolean indirim =  false;

    public String getMealPhotoUrl() {
        return mealPhotoUrl;
    }

    public void setMealPhotoUrl(String mealPhotoUrl) {
        this.mealPhotoUrl = mealPhotoUrl;
    }

    public int getMealId() {
        return mealId;
    }

    public void setMealId(int mealId) {
        this.mealId = mealId;
    }

    public String getYemekAdi() {
        return yemekAdi;
    }

    public void setYemekAdi(String yemekAdi) {
        this.yemekAdi = yemekAdi;
    }

    public double getFiyati() {
        return fiyati;
    }

    public int getKategori() {
        return kategori;
    }

    public void setKategori(int kategori) {
        this.kategori = kategori;
    }

    public void setFiyati(double fiyati) {
        this.fiyati = fiyati;
    }

    public String getKullaniciAdi() {
        return kullaniciAdi;
    }

    public void setKullaniciAdi(String kullaniciAdi) {
        this.kullaniciAdi = kullaniciAdi;
    }

    public String getSoyad() {
        return soyad;
    }

    public void setSoyad(String soyad) {
        this.soyad = soyad;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getHazirlamaSaati() {
        return hazirlamaSaati;
    }

    public void setHazirlamaSaati(String hazirlamaSaati) {
        this.hazirlamaSaati = hazirlamaSaati;
    }

    public Date getHazirlamaGunler() {
        return hazirlamaGunler;
    }

    /**
     * Stores the caller's Date object itself, not a copy. Later mutation of that object through
     * setTime is visible through getHazirlamaGunler.
     */
    public void setHazirlamaGunler(Date hazirlamaGunler) {
        this.hazirlamaGunler = hazirlamaGunler;
    }

    public double getMinumumUcret() {
        return minumumUcret;
    }

    public void setMinumumUcret(double minumumUcret) {
        this.minumumUcret = minumumUcret;
    }

    public String getAciklama() {
        return aciklama;
    }

    public void setAciklama(String aciklama) {
        this.aciklama = aciklama;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getYemekOlcuTipi() {
        return yemekOlcuTipi;
    }

    public void setYemekOlcuTipi(int yemekOlcuTipi) {
        this.yemekOlcuTipi = yemekOlcuTipi;
    }

    public String getOlcuTipAdi() {
        return olcuTipAdi;
    }

    public void setOlcuTipAdi(String olcuTipAdi) {
        this.olcuTipAdi = olcuTipAdi;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getSiparisSayisi() {
        return siparisSayisi;
    }

    public void setSiparisSayisi(int siparisSayisi) {
        this.siparisSayisi = siparisSayisi;
    }

    public int getKullaniciID() {
        return kullaniciID;
    }

    public void setKullaniciID(int kullaniciID) {
        this.kullaniciID = kullaniciID;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getMealAdet() {
        return mealAdet;
    }

    public void setMealAdet(int mealAdet) {
        this.mealAdet = mealAdet;
    }

    public String getMutfakAdi() {
        return mutfakAdi;
    }

    public void setMutfakAdi(String mutfakAdi) {
        this.mutfakAdi = mutfakAdi;
    }

    public double getKomisyonluUcret() {
        return komisyonluUcret;
    }

    public void setKomisyonluUcret(double komisyonluUcret) {
        this.komisyonluUcret = komisyonluUcret;
    }

    public String getSiparisTarihi() {
        return siparisTarihi;
    }

    public void setSiparisTarihi(String siparisTarihi) {
        this.siparisTarihi = siparisTarihi;
    }

    public String getTalepTarihi() {
        return talepTarihi;
    }

    public void setTalepTarihi(String talepTarihi) {
        this.talepTarihi = talepTarihi;
    }
    public OdemeDurumuEnum getOdemeDurumuEnum() {
        return odemeDurumuEnum;
    }

    /**
     * Updates only the enum form of the payment status. odemeDurumuNumber keeps its previous
     * value.
     */
    public void setOdemeDurumuEnum(OdemeDurumuEnum odemeDurumuEnum) {
        this.odemeDurumuEnum = odemeDurumuEnum;
    }

    public String getAdres() {
        return adres;
    }

    public void setAdres(String adres) {
        this.adres = adres;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public String getMutfakPuani() {
        return mutfakPuani;
    }

    public void setMutfakPuani(String mutfakPuani) {
        this.mutfakPuani = mutfakPuani;
    }

    public String getYemekPuani() {
        return yemekPuani;
    }

    public void setYemekPuani(String yemekPuani) {
        this.yemekPuani = yemekPuani;
    }

    public int getOdemeDurumuNumber() {
        return odemeDurumuNumber;
    }

    /**
     * Updates only the numeric form. For example, setting 2 here leaves getOdemeDurumuEnum
     * returning whatever was set before, or null.
     */
    public void setOdemeDurumuNumber(int odemeDurumuNumber) {
        this.odemeDurumuNumber = odemeDurumuNumber;
    }

    public String getMealPhotoUrlUri() {
        return mealPhotoUrlUri;
    }

    public void setMealPhotoUrlUri(String mealPhotoUrlUri) {
        this.mealPhotoUrlUri = mealPhotoUrlUri;
    }

    public boolean isChangedMeal() {
        return isChangedMeal;
    }

    /**
     * The setter is named after the boolean property changedMeal but writes the field
     * isChangedMeal, which isChangedMeal() returns.
     */
    public void setChangedMeal(boolean changedMeal) {
        isChangedMeal = changedMeal;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The value set here lives only in this instance in memory, because the field is transient.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getSepetAciklama() {
        return sepetAciklama;
    }

    public void setSepetAciklama(String sepetAciklama) {
        this.sepetAciklama = sepetAciklama;
    }

    public String getSepetTarih() {
        return sepetTarih;
    }

    public void setSepetTarih(String sepetTarih) {
        this.sepetTarih = sepetTarih;
    }

    public String getSepetSaat() {
        return sepetSaat;
    }

    public void setSepetSaat(String sepetSaat) {
        this.sepetSaat = sepetSaat;
    }

    public int getSepetAdet() {
        return sepetAdet;
    }

    public void setSepetAdet(int sepetAdet) {
        this.sepetAdet = sepetAdet;
    }

    public double getIndirimliFiyati() {
        return indirimliFiyati;
    }

    /**
     * Stored as given, with no check against fiyati or listeFiyati. A discounted price above the
     * list price is accepted.
     */
    public void setIndirimliFiyati(double indirimliFiyati) {
        this.indirimliFiyati = indirimliFiyati;
    }

    public double getListeFiyati() {
        return listeFiyati;
    }

    public void setListeFiyati(double listeFiyati) {
        this.listeFiyati = listeFiyati;
    }

    public boolean isIndirim() {
        return indirim;
    }

    /**
     * Toggling this flag changes no price field.
     */
    public void setIndirim(boolean indirim) {
        this.indirim = indirim;
    }

    public String getYemekWebUrl() {
        return yemekWebUrl;
    }

    public void setYemekWebUrl(String yemekWebUrl) {
        // The web URL is kept as an unvalidated String, and null is allowed.
        this.yemekWebUrl = yemekWebUrl;
    }
}
