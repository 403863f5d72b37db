/*
 * Order states, each with a numeric code and a label that toString returns. The codes don't follow
 * declaration order: TESLIM_EDILDI is declared last but has code 1, so ordinal() and getNumber
 * differ.
 */
package com.quavevia.hamham.enumaration;

public enum SiparisStateEnum {

    BEKLEMEDE (2, "Sipariş Beklemede"),
    IPTAL(3, "İptal"),
    SEPETIM(4, "Siparişi Kabul Et"),
    IADE (5, "Siparişi Yapamıyorum"),
    TAMAMLANDI (9, "Sipariş Tamamlandı"),
    TESLIM_EDILDI (1, "Sipariş Hazır,kuryede");

    private final int number;

    private String name;

    SiparisStateEnum(int mNumber, String name) {
        this.number = mNumber;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
    @Override
    public String toString() {
        return name;
    }
}
