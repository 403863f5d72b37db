/*
 * Plain holder that pairs a numeric id with its text. toString returns only the text, so string
 * conversion shows it, and it is null after the no-argument constructor until it is set.
 */
package com.quavevia.hamham.model;

public class OlcuTipi {
    private int yemekOlcuTipiID;
    private String olcuTipi;

    public OlcuTipi(){}

    public OlcuTipi(int yemekOlcuTipiID, String olcuTipi) {
        this.yemekOlcuTipiID = yemekOlcuTipiID;
        this.olcuTipi = olcuTipi;
    }

    public int getYemekOlcuTipiID() {
        return yemekOlcuTipiID;
    }

    public void setYemekOlcuTipiID(int yemekOlcuTipiID) {
        this.yemekOlcuTipiID = yemekOlcuTipiID;
    }

    public String getOlcuTipi() {
        return olcuTipi;
    }

    public void setOlcuTipi(String olcuTipi) {
        this.olcuTipi = olcuTipi;
    }

    @Override
    public String toString() {
        return olcuTipi;
    }
}
