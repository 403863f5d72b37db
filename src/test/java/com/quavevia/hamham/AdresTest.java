/*
 * Drives the address list and the address editor against the backend store. Helpers open the list
 * from the profile, tap a row's buttons, build the editor from the intent the list started for a
 * result, and hand the editor's result back as the OS would between two activities. Tests compare
 * the rows the list adapter renders and the records in depo() after adding, editing and deleting.
 * Other tests cover required-field checks, a list that fails to load, two deletes in a row and a
 * rejected province list.
 */
package com.quavevia.hamham;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.quavevia.hamham.activity.AdresActivity;
import com.quavevia.hamham.activity.AdresEkleActivity;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.model.Address;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Depo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdresTest extends UyeTemelTest {

    /**
     * Callers read rows straight after this returns, so istekleriBekle runs once the activity is
     * set up.
     */
    static AdresActivity adreslerim(Intent ana) {
        Intent i = profilden(anaEkran(ana), R.id.adreslerim);
        AdresActivity a = Robolectric.buildActivity(AdresActivity.class, i).setup().get();
        istekleriBekle();
        return a;
    }

    /** Taps a row's button (editAdres / removeAdres) of the address list. */
    static void satirDugmesi(AdresActivity a, int satir, int dugme) {
        ListView l = a.findViewById(R.id.lstAdress);
        // getView with a null convertView inflates a fresh row for that position, so the click
        // reaches the listener bound to that row.
        l.getAdapter().getView(satir, null, l).findViewById(dugme).performClick();
        istekleriBekle();
    }

    /** The editor the list's add or edit button starts, with its spinner chain loaded. */
    static AdresEkleActivity duzenleyici(AdresActivity a) {
        // peek leaves the started-for-result intent queued, so kaydet can later take it with
        // getNextStartedActivityForResult and pair the editor's result with that request.
        AdresEkleActivity e = Robolectric.buildActivity(AdresEkleActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
        yerles();
        return e;
    }

    /** Saves the editor and hands its result back to the list. */
    static void kaydet(AdresActivity a, AdresEkleActivity e) {
        e.findViewById(R.id.adresKaydet).performClick();
        istekleriBekle();
        // A save that failed would leave the editor open, and the test stops here before any
        // result is delivered.
        assertTrue(e.isFinishing());
        // receiveResult delivers RESULT_OK and the editor's result intent to the list; in these
        // tests this is the only path by which edits reach the list's rows.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(e).getResultIntent());
    }

    static void yaz(Activity a, int id, String metin) {
        ((EditText) a.findViewById(id)).setText(metin);
    }

    static Object secili(Activity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItem();
    }

    static String satirlar(AdresActivity a) {
        ListView l = a.findViewById(R.id.lstAdress);
        StringBuilder b = new StringBuilder();
        // Each row becomes "name: text;" and the rows are concatenated, e.g. one stored address
        // gives "Ev: Moda Cad. 5\nBeşiktaş / İstanbul;"; an empty adapter yields "".
        for (int p = 0; p < l.getAdapter().getCount(); p++) {
            View v = l.getAdapter().getView(p, null, l);
            b.append(yazi(v, R.id.adres_adi)).append(": ").append(yazi(v, R.id.txtAdres)).append(";");
        }
        return b.toString();
    }

    @Test
    public void adresleriYonetir() {
        Intent ana = uyeGirisi();
        Depo.Adres ev = adresKaydet();
        // The store is shared with the backend, so the district and neighbourhood ids are changed
        // under its lock, and before the list loads.
        synchronized (depo()) {
            ev.ilceId = 2;
            ev.mahalleId = 4;
        }
        AdresActivity a = adreslerim(ana);
        assertEquals("Ev: Moda Cad. 5\nBeşiktaş / İstanbul;", satirlar(a));

        a.findViewById(R.id.adresEkle).performClick();
        AdresEkleActivity e = duzenleyici(a);
        ((Spinner) e.findViewById(R.id.spinnerIl)).setSelection(1);
        // After the second province is picked, yerles lets the dependent spinners reload, and the
        // district spinner then shows that province's first entry.
        yerles();
        assertEquals("Çankaya", secili(e, R.id.spinnerIlce));
        ((Spinner) e.findViewById(R.id.spinnerMahalle)).setSelection(1);
        yerles();
        yaz(e, R.id.editAdresAdi, "İş");
        yaz(e, R.id.edtAcikAdres, "Atatürk Blv. 10");
        yaz(e, R.id.edtSokak, "Gazi Sk.");
        yaz(e, R.id.edtKapiNo, "7");
        yaz(e, R.id.edtDaireNo, "3");
        kaydet(a, e);
        // The new address takes the next id after the first one.
        Depo.Adres is = depo().adresler.get(ev.id + 1);
        assertEquals("İş", is.adresAdi);
        // The ids are those the backend holds for the picked spinner entries; door and flat
        // numbers are stored as ints parsed from the typed texts.
        assertEquals(6, is.ilId);
        assertEquals(3, is.ilceId);
        assertEquals(6, is.mahalleId);
        assertEquals("Gazi Sk.", is.sokak);
        assertEquals(7, is.kapiNo);
        assertEquals(3, is.daireNo);
        assertEquals("Ev: Moda Cad. 5\nBeşiktaş / İstanbul;İş: Atatürk Blv. 10\nÇankaya / Ankara;", satirlar(a));

        // Editing row 0 must preselect the saved province, district and neighbourhood and prefill
        // the fields. Saving with only a new name keeps ids 2 and 4 and replaces the record in
        // place, so the store still holds two.
        satirDugmesi(a, 0, R.id.editAdres);
        e = duzenleyici(a);
        assertEquals("Ev", yazi(e.findViewById(android.R.id.content), R.id.editAdresAdi));
        assertEquals("İstanbul", secili(e, R.id.spinnerIl));
        assertEquals("Beşiktaş", secili(e, R.id.spinnerIlce));
        assertEquals("Ortaköy", secili(e, R.id.spinnerMahalle));
        assertEquals("12", yazi(e.findViewById(android.R.id.content), R.id.edtKapiNo));
        yaz(e, R.id.editAdresAdi, "Evim");
        kaydet(a, e);
        assertEquals("Evim", depo().adresler.get(ev.id).adresAdi);
        assertEquals(2, depo().adresler.get(ev.id).ilceId);
        assertEquals(4, depo().adresler.get(ev.id).mahalleId);
        assertEquals(2, depo().adresler.size());

        // After the edit, row 0 is the second address, so the delete below removes that one and
        // "Evim" is left.
        satirDugmesi(a, 0, R.id.editAdres);
        e = duzenleyici(a);
        assertEquals("Ankara", secili(e, R.id.spinnerIl));
        assertEquals("Çankaya", secili(e, R.id.spinnerIlce));
        assertEquals("Bahçelievler", secili(e, R.id.spinnerMahalle));

        satirDugmesi(a, 0, R.id.removeAdres);
        assertTrue(is.silindi);
        assertEquals("Evim: Moda Cad. 5\nBeşiktaş / İstanbul;", satirlar(a));
    }

    @Test
    public void zorunluAlanlarIsaretlenir() {
        AdresActivity a = adreslerim(uyeGirisi());
        a.findViewById(R.id.adresEkle).performClick();
        AdresEkleActivity e = duzenleyici(a);
        int[] alanlar = {R.id.editAdresAdi, R.id.edtAcikAdres, R.id.edtSokak, R.id.edtKapiNo};
        // Each pass saves with one more required field filled. Field n must be the one flagged,
        // later fields must have no error, and nothing is stored; typing "1" into it moves the
        // error on to the next field.
        for (int n = 0; n < alanlar.length; n++) {
            e.findViewById(R.id.adresKaydet).performClick();
            istekleriBekle();
            assertEquals("zorunlu alan", String.valueOf(((EditText) e.findViewById(alanlar[n])).getError()));
            for (int k = n + 1; k < alanlar.length; k++) assertNull(((EditText) e.findViewById(alanlar[k])).getError());
            assertTrue(depo().adresler.isEmpty());
            yaz(e, alanlar[n], "1");
        }
        kaydet(a, e);
        Depo.Adres y = depo().adresler.values().iterator().next();
        // With the province spinner left untouched the editor saves id 34, and an empty flat
        // number is stored as 0.
        assertEquals(34, y.ilId);
        assertEquals(0, y.daireNo);
    }

    @Test
    public void yuklenemeyenListeyeAdresEklenir() {
        Intent i = profilden(anaEkran(uyeGirisi()), R.id.adreslerim);
        // The segment is appended after the profile intent is built, so only the list's own
        // requests go to the changed URL.
        Constant.API_URL += "yok/";
        AdresActivity a = Robolectric.buildActivity(AdresActivity.class, i).setup().get();
        istekleriBekle();
        a.findViewById(R.id.adresEkle).performClick();
        Address y = new Address();
        y.setWheresAddress("İş");
        y.setMyAddress("Atatürk Blv. 10");
        y.setIlce("Çankaya");
        y.setIl("Ankara");
        // The editor is skipped: a result intent with an Address under "adres" and true under
        // "type" goes straight to the list, which must then show it as the only row.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("adres", y).putExtra("type", true));
        assertEquals("İş: Atatürk Blv. 10\nÇankaya / Ankara;", satirlar(a));
    }

    @Test
    public void ikiAdresArkaArkayaSilinir() {
        Intent ana = uyeGirisi();
        adresKaydet();
        adresKaydet();
        AdresActivity a = adreslerim(ana);
        ListView l = a.findViewById(R.id.lstAdress);
        // Both delete buttons are tapped with no wait in between, each on a row taken from the
        // adapter as it stood. Records 1 and 2 must both end up deleted and the list empty.
        l.getAdapter().getView(0, null, l).findViewById(R.id.removeAdres).performClick();
        l.getAdapter().getView(1, null, l).findViewById(R.id.removeAdres).performClick();
        istekleriBekle();
        assertEquals("", satirlar(a));
        assertTrue(depo().adresler.get(1).silindi && depo().adresler.get(2).silindi);
    }

    @Test
    public void ilListesiReddedilinceCokmez() {
        // The editor's requests all reach the backend's district path for a province it lacks, so
        // the province list comes back with error true.
        Constant.API_URL += "district?il=0&x=";
        // The province spinner must come out empty and the activity must stay alive.
        AdresEkleActivity e = Robolectric.buildActivity(AdresEkleActivity.class, new Intent().putExtra("type", 0)).setup().get();
        yerles();
        assertEquals(0, ((Spinner) e.findViewById(R.id.spinnerIl)).getCount());
    }
}
