/*
 * Holds one address as plain mutable values with no validation: strings il, ilce, mahalle, sokak,
 * teslimAlacakKisi, aciklama, myAddress and wheresAddress, and ints kapiNo, daireNo, adresID,
 * ilID, ilceID and mahalleID. Each field is read and written only through its own getter and
 * setter. Implementing Serializable lets a filled object be written with Java serialization.
 * toString returns wheresAddress alone, so anything that shows the object through toString shows
 * that one string.
 */
package com.quavevia.hamham.model;

import java.io.Serializable;

public class Address implements Serializable {


    /**
     * Strings start as null and ints as 0, and no setter reads or changes any other field, so the
     * name and ID values are never kept in step by this class.
     */
    private String il;
    private String ilce;
    private String mahalle;
    private String sokak;
    private int kapiNo;
    private int daireNo;
    private String teslimAlacakKisi;
    private String aciklama;
    private String myAddress;
    private String wheresAddress;
    private int adresID;
    private int ilID;
    private int ilceID;
    private int mahalleID;


    /**
     * Leaves every string null and every int 0 until the setters run.
     */
    public Address() {

    }

    public String getMyAddress() {
        return myAddress;
    }

    public void setMyAddress(String myAddress) {
        this.myAddress = myAddress;
    }

    public String getWheresAddress() {
        return wheresAddress;
    }

    public void setWheresAddress(String wheresAddress) {
        this.wheresAddress = wheresAddress;
    }

    public String getIl() {
        return il;
    }

    public void setIl(String il) {
        this.il = il;
    }

    public String getIlce() {
        return ilce;
    }

    public void setIlce(String ilce) {
        this.ilce = ilce;
    }

    public String getMahalle() {
        return mahalle;
    }

    public void setMahalle(String mahalle) {
        this.mahalle = mahalle;
    }

    public String getSokak() {
        return sokak;
    }

    public void setSokak(String sokak) {
        this.sokak = sokak;
    }

    public int getKapiNo() {
        return kapiNo;
    }

    public void setKapiNo(int kapiNo) {
        this.kapiNo = kapiNo;
    }

    public int getDaireNo() {
        return daireNo;
    }

    public void setDaireNo(int daireNo) {
        this.daireNo = daireNo;
    }

    public String getTeslimAlacakKisi() {
        return teslimAlacakKisi;
    }

    public void setTeslimAlacakKisi(String teslimAlacakKisi) {
        this.teslimAlacakKisi = teslimAlacakKisi;
    }

    public String getAciklama() {
        return aciklama;
    }

    public void setAciklama(String aciklama) {
        this.aciklama = aciklama;
    }


    public int getAdresID() {
        return adresID;
    }

    public void setAdresID(int adresID) {
        this.adresID = adresID;
    }

    public int getIlID() {
        return ilID;
    }

    public void setIlID(int ilID) {
        this.ilID = ilID;
    }

    public int getIlceID() {
        return ilceID;
    }

    public void setIlceID(int ilceID) {
        this.ilceID = ilceID;
    }

    public int getMahalleID() {
        return mahalleID;
    }

    public void setMahalleID(int mahalleID) {
        this.mahalleID = mahalleID;
    }

    /**
     * Returns null while wheresAddress is unset, and myAddress plays no part in the text.
     */
    @Override
    public String toString() {
        return getWheresAddress();
    }
}
