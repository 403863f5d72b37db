/*
 * Payment states, each pairing a numeric code from 1 to 5 with a display label; getName returns
 * that label, while the inherited name() still returns the constant identifier such as ODENDI.
 */
package com.quavevia.hamham.enumaration;

public enum OdemeDurumuEnum {

    ODENDI (1 , "Ödendi"),
    KAPIDA_ODEME(2, "Nakit Ödeme"),
    IADE_EDILDI (3 , "İade Edildi"),
    IADE_BEKLENIYOR(4, "İade Bekleniyor"),
    KAPIDA_KARTLA_ODEME(5, "Kredi Kartla Ödeme");

    private final int number;

    private final String name;

    OdemeDurumuEnum(int mNumber, String name) {
        this.number = mNumber;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
