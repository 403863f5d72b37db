package com.quavevia.hamham;

import android.content.Intent;

import com.quavevia.hamham.activity.MainActivity;

import org.robolectric.Robolectric;

import backend.Depo;

import static org.robolectric.Shadows.shadowOf;

/** Base of the member-side tests: a logged-in member, an address of theirs, the profile tab's buttons. */
public abstract class UyeTemelTest extends TemelTest {
    Depo.Kullanici uye;

    /** A member logged in (MainActivity's intent); the seed cook works every day 09:00-18:00. */
    Intent uyeGirisi() {
        for (int g = 1; g <= 7; g++) depo().gunAyarla(1, g, 0, "09:00", "18:00");
        uye = uyeEkle("uye@hamham.test", "uye123");
        return girisYap("uye@hamham.test", "uye123");
    }

    /** An address of the member (İstanbul / Kadıköy / Moda), as AdresEkleActivity leaves it in the backend. */
    Depo.Adres adresKaydet() {
        synchronized (depo()) {
            Depo.Adres a = new Depo.Adres();
            a.id = depo().adresler.size() + 1;
            a.kullaniciId = uye.id;
            a.adresAdi = "Ev";
            a.acikAdres = "Moda Cad. 5";
            a.sokak = "Gül Sk.";
            a.kapiNo = 12;
            a.ilId = 34;
            a.ilceId = 1;
            a.mahalleId = 1;
            depo().adresler.put(a.id, a);
            return a;
        }
    }

    static MainActivity anaEkran(Intent i) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        istekleriBekle();
        return m;
    }

    /** Opens the profile tab, taps the button, returns the intent it starts. */
    static Intent profilden(MainActivity m, int dugme) {
        m.findViewById(R.id.profileButton).performClick();
        yerles();
        m.findViewById(dugme).performClick();
        return shadowOf(m).getNextStartedActivity();
    }
}
