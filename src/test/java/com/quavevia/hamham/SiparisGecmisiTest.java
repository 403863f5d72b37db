/*
 * Drives a member's order history screen end to end under Robolectric. siparisGecmisi logs a
 * member in, saves an address, seeds four meal rows into the backend store, opens the history from
 * the profile tab and waits for the app's requests to be answered. satirlar builds each list row
 * from the adapter, so rows can be read and clicked without laying the list out. siparisiAc clicks
 * a row's view button and builds the evaluation screen from the intent that click fired. The tests
 * check that rows are grouped per order number and can be filtered by date, and that the cancel
 * and rate buttons follow each row's state and write back to the store.
 */
package com.quavevia.hamham;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.quavevia.hamham.activity.SiparisDegerlendirActivity;
import com.quavevia.hamham.activity.SiparisGecmisiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import backend.Depo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SiparisGecmisiTest extends UyeTemelTest {
    /**
     * Taken once per test instance with nanoseconds cut to zero, so every seeded date is an offset
     * from the same moment.
     */
    final LocalDateTime simdi = LocalDateTime.now().withNano(0);

    /** One meal row of an order, as SepetimActivity's order leaves it in the backend. */
    Depo.Siparis siparis(String no, LocalDateTime tarih, int yemekId, LocalDateTime talep, int durum) {
        Depo.Siparis s = new Depo.Siparis();
        // Ids follow the store's row count, so the store is expected to be empty before seeding;
        // the four rows then get ids 1 to 4, which the rating and cancel tests read back by
        // number.
        s.id = depo().siparisler.size() + 1;
        s.no = no;
        s.tarih = tarih;
        // Reads the uye field's id, so the member must exist before this is called; siparisGecmisi
        // seeds only after uyeGirisi.
        s.musteriId = uye.id;
        s.yemekId = yemekId;
        s.adet = 1;
        s.talep = talep;
        s.durum = durum;
        // Fixed address id 1; siparisGecmisi calls adresKaydet before seeding any order.
        s.adresId = 1;
        s.odemeDurumuId = Depo.KAPIDA_ODEME;
        depo().siparisler.put(s.id, s);
        return s;
    }

    SiparisGecmisiActivity siparisGecmisi() {
        Intent ana = uyeGirisi();
        adresKaydet();
        // Order 100001 is one completed row from 60 days ago. Order 100002, placed 2 days ago, has
        // three rows (ids 2, 3 and 4): meal 1 due in 3 days and waiting, meal 2 due in 10 hours
        // and waiting, and meal 1 due yesterday and completed.
        siparis("100001", simdi.minusDays(60), 2, simdi.minusDays(59), Depo.TAMAMLANDI);
        siparis("100002", simdi.minusDays(2), 1, simdi.plusDays(3), Depo.BEKLEMEDE);
        siparis("100002", simdi.minusDays(2), 2, simdi.plusHours(10), Depo.BEKLEMEDE);
        siparis("100002", simdi.minusDays(2), 1, simdi.minusDays(1), Depo.TAMAMLANDI);
        // The intent comes from clicking the profile tab's history entry, so the activity is
        // started as the app opens it; setup runs it through to the resumed state.
        SiparisGecmisiActivity g = Robolectric.buildActivity(SiparisGecmisiActivity.class, profilden(anaEkran(ana), R.id.siparisgecmisi)).setup().get();
        istekleriBekle();
        return g;
    }

    /**
     * Passes no recycled view, so each position gets a fresh row view even though the ListView
     * itself was never measured or laid out.
     */
    static List<View> satirlar(ListView l) {
        List<View> v = new ArrayList<>();
        for (int p = 0; p < l.getAdapter().getCount(); p++) v.add(l.getAdapter().getView(p, null, l));
        return v;
    }

    SiparisDegerlendirActivity siparisiAc(SiparisGecmisiActivity g, int satir) {
        satirlar(g.findViewById(R.id.lstsiparisGecmisi)).get(satir).findViewById(R.id.viewBtn).performClick();
        // getNextStartedActivity pops the intent the click fired, so the evaluation screen is
        // built with the same extras.
        SiparisDegerlendirActivity d = Robolectric.buildActivity(SiparisDegerlendirActivity.class, shadowOf(g).getNextStartedActivity()).setup().get();
        istekleriBekle();
        return d;
    }

    @Test
    public void siparisleriTariheGoreListeler() {
        SiparisGecmisiActivity g = siparisGecmisi();
        List<View> s = satirlar(g.findViewById(R.id.lstsiparisGecmisi));
        // The four seeded rows give two entries, one per order number, with the 2-day-old order
        // ahead of the 60-day-old one.
        assertEquals(2, s.size());
        assertEquals("100002 Nolu Siparişiniz", yazi(s.get(0), R.id.siparisNo));
        assertEquals("100001 Nolu Siparişiniz", yazi(s.get(1), R.id.siparisNo));

        g.findViewById(R.id.tarihSuz).performClick();
        // Confirming the filter dialog without changing it drops the 60-day-old order 100001 and
        // keeps 100002.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        istekleriBekle();
        s = satirlar(g.findViewById(R.id.lstsiparisGecmisi));
        assertEquals(1, s.size());
        assertEquals("100002 Nolu Siparişiniz", yazi(s.get(0), R.id.siparisNo));

        SiparisDegerlendirActivity d = siparisiAc(g, 0);
        assertEquals("100002 Nolu Siparişiniz", yazi(d.findViewById(android.R.id.content), R.id.siparisNo));
        List<View> y = satirlar(d.findViewById(R.id.lstsiparisDegerlendir));
        // The three meal rows of order 100002 appear in seeding order: meal 1 waiting, meal 2
        // waiting, then meal 1 completed.
        assertEquals(3, y.size());
        assertEquals("Mercimek Çorbası", yazi(y.get(0), R.id.siparisYemek));
        assertEquals("Ayşe'nin Mutfağı", yazi(y.get(0), R.id.siparisMutfak));
        assertEquals(d.getString(R.string.order_waiting), yazi(y.get(1), R.id.siparisDurumu));
        assertEquals(d.getString(R.string.order_complete), yazi(y.get(2), R.id.siparisDurumu));
    }

    @Test
    public void gunOncesindeIptalTamamlanincaDegerlendirme() {
        SiparisGecmisiActivity g = siparisGecmisi();
        SiparisDegerlendirActivity d = siparisiAc(g, 0);
        List<View> y = satirlar(d.findViewById(R.id.lstsiparisDegerlendir));
        // Only the waiting row due in 3 days keeps its cancel button; the row due in 10 hours is
        // also waiting but loses it, and only the completed row can be rated.
        int[] iptal = {View.VISIBLE, View.GONE, View.GONE}, degerlendir = {View.GONE, View.GONE, View.VISIBLE};
        for (int n = 0; n < 3; n++) {
            assertEquals(iptal[n], y.get(n).findViewById(R.id.iptalYemekBtn).getVisibility());
            assertEquals(degerlendir[n], y.get(n).findViewById(R.id.degerlendirBtn).getVisibility());
        }

        y.get(2).findViewById(R.id.degerlendirBtn).performClick();
        AlertDialog puan = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) puan.findViewById(R.id.puan)).setRating(4);
        ((EditText) puan.findViewById(R.id.yorum)).setText("Çok lezzetli");
        puan.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        istekleriBekle();
        assertEquals("Değerlendirmeniz için teşekkür ederiz", ShadowToast.getTextOfLatestToast());
        // A 4-star rating is stored as 8 on row id 4, the completed meal, together with the
        // comment.
        assertEquals(Double.valueOf(8), depo().siparisler.get(4).puan);
        assertEquals("Çok lezzetli", depo().siparisler.get(4).yorum);

        // Cancelling the first row changes only store id 2; id 3 from the same order stays
        // waiting, and the evaluation screen then finishes.
        y.get(0).findViewById(R.id.iptalYemekBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        istekleriBekle();
        assertEquals(Depo.IPTAL, depo().siparisler.get(2).durum);
        assertEquals(Depo.BEKLEMEDE, depo().siparisler.get(3).durum);
        assertTrue(d.isFinishing());
    }
}
