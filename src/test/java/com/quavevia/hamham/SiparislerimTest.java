/*
 * Tests the cook's orders screen. Each test seeds order rows straight into the backend store, logs
 * the cook in through AsciTest, opens the orders screen from the profile tab and drives the
 * overview fragment with its counts and the lists it opens. ac taps a fragment button, or the
 * activity's back button, waits for replies and returns whichever list view the new fragment
 * holds. satir lays a list out at a fixed size so that getChildAt yields real rows. The assertions
 * cover totals, states written to the store, refusals when a row's state changed underneath the
 * screen, the wait dialog on a stopped server, and the date filter.
 */
package com.quavevia.hamham;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.activity.SiparisOzetActivity;
import com.quavevia.hamham.activity.SiparislerimActivity;
import com.quavevia.hamham.enumaration.SiparisStateEnum;

import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import backend.Depo;
import backend.Sunucu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SiparislerimTest extends TemelTest {

    /** One order row of a member, for the seed cook's meal, placed at the given time. */
    static Depo.Siparis siparisEkle(int yemekId, int adet, int durum, int odeme, LocalDateTime tarih) {
        // Holds the store's monitor while adding; the tests below take the same lock when they
        // change a row's state during a run.
        synchronized (depo()) {
            Depo d = depo();
            // The first call creates address 1 together with the member who owns it; later calls
            // reuse it, so every seeded order belongs to that one member.
            if (!d.adresler.containsKey(1)) {
                Depo.Adres a = new Depo.Adres();
                a.id = 1;
                a.kullaniciId = uyeEkle("uye@hamham.test", "uye123").id;
                a.ilId = 34;
                a.ilceId = 1;
                a.mahalleId = 1;
                a.adresAdi = "Ev";
                a.acikAdres = "Moda Cad.";
                d.adresler.put(1, a);
            }
            Depo.Siparis s = new Depo.Siparis();
            // Ids follow the row count and the order number is 200000 plus the id, so the third
            // row gets id 3 and number 200003, and each row is its own order.
            s.id = d.siparisler.size() + 1;
            s.no = String.valueOf(200000 + s.id);
            s.musteriId = d.adresler.get(1).kullaniciId;
            s.adresId = 1;
            s.yemekId = yemekId;
            s.adet = adet;
            s.durum = durum;
            s.odemeDurumuId = odeme;
            // The price is copied from the meal at seed time, and the list price is derived from
            // it by the store.
            s.fiyati = d.yemek(yemekId).fiyati;
            s.listeFiyati = d.listeFiyati(s.fiyati);
            // Nanoseconds are cut; the requested delivery is always two days after the order time.
            s.tarih = tarih.withNano(0);
            s.talep = s.tarih.plusDays(2);
            d.siparisler.put(s.id, s);
            return s;
        }
    }

    static Depo.Siparis siparisEkle(int yemekId, int durum) {
        // Shorthand for one portion, cash on delivery, ordered a day ago.
        return siparisEkle(yemekId, 1, durum, Depo.KAPIDA_ODEME, LocalDateTime.now().minusDays(1));
    }

    /** Cook logs in, opens the profile tab's orders button. */
    static ActivityController<SiparislerimActivity> siparislerim() {
        // The cook's main screen comes from AsciTest; the profile's orders button fires the intent
        // that the orders activity is built from.
        MainActivity main = AsciTest.asciAnaEkran();
        AsciTest.profil(main).getView().findViewById(R.id.siparislerim).performClick();
        ActivityController<SiparislerimActivity> c = Robolectric.buildActivity(SiparislerimActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        istekleriBekle();
        // The controller is returned rather than the activity, so tests can pause and resume it,
        // after which the counts and lists show fresh data, as the asserts below rely on.
        return c;
    }

    static Fragment liste(SiparislerimActivity a) {
        // The fragment is swapped as the user moves between the overview and a list, so callers
        // look it up again after each tap rather than keeping it.
        return a.getSupportFragmentManager().findFragmentById(R.id.contentSiparislerim);
    }

    /** Taps a view of the order overview (or back) and waits for the list it opens. */
    static ListView ac(SiparislerimActivity a, int id) {
        (id == R.id.geri ? a.findViewById(id) : liste(a).getView().findViewById(id)).performClick();
        // Back is a view of the activity itself, while the other buttons live in the fragment's
        // view; after the click and the replies, the fragment is fetched again because it has been
        // replaced.
        istekleriBekle();
        View v = liste(a).getView();
        // Returns the first of the three list ids found in the new fragment; the overview holds
        // none of them, so going back returns null.
        for (int lst : new int[]{R.id.lstOnayBekleyenSiparis, R.id.lstDevamEdenSiparis, R.id.lstTamamlananSiparis}) {
            if (v.findViewById(lst) != null)
                return v.findViewById(lst);
        }
        return null;
    }

    static View satir(ListView l, int i) {
        // A detached ListView has no children until it is measured and laid out; the 1000 by 5000
        // box is tall enough for the few rows seeded here, so getChildAt(i) is row i.
        l.measure(0, 0);
        l.layout(0, 0, 1000, 5000);
        return l.getChildAt(i);
    }

    static void evet() {
        // Confirms the latest dialog and waits for any request the confirmation sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        istekleriBekle();
    }

    @Test
    public void siparisleriYonetir() {
        // Seeds two waiting rows, one in SEPETIM and two completed rows from three days ago, one
        // of them already paid.
        Depo.Siparis onay1 = siparisEkle(1, 2, Depo.BEKLEMEDE, Depo.KAPIDA_ODEME, LocalDateTime.now().minusDays(1));
        Depo.Siparis onay2 = siparisEkle(2, Depo.BEKLEMEDE);
        Depo.Siparis devam = siparisEkle(2, Depo.SEPETIM);
        siparisEkle(1, 2, Depo.TAMAMLANDI, Depo.ODENDI, LocalDateTime.now().minusDays(3));
        siparisEkle(2, 1, Depo.TAMAMLANDI, Depo.KAPIDA_ODEME, LocalDateTime.now().minusDays(3));
        ActivityController<SiparislerimActivity> c = siparislerim();
        SiparislerimActivity a = c.get();
        // The header shows the cook's kitchen name and 2 for aldigi_siparis; the overview then
        // shows the earnings and pending payment, 2 rows awaiting approval and 1 in progress.
        assertEquals("Ayşe'nin Mutfağı", yazi(a, R.id.mutfak_adi));
        assertEquals("2", yazi(a, R.id.aldigi_siparis));
        View v = liste(a).getView();
        assertEquals("190.0TL", yazi(v, R.id.kazanc));
        assertEquals("150.0TL", yazi(v, R.id.bekleyenOdeme));
        assertEquals("2", yazi(v, R.id.ob_txt));
        assertEquals("1", yazi(v, R.id.b_txt));

        ListView l = ac(a, R.id.onayBekleyenSiparis);
        assertEquals(2, l.getCount());
        // The first waiting row is onay1, shown with its portion count of 2.
        assertEquals("2 Porsiyon Mercimek Çorbası", yazi(satir(l, 0), R.id.yemekAdi));
        satir(l, 0).findViewById(R.id.onayBtn).performClick();
        evet();
        // Approving moves onay1 to SEPETIM and the list is refreshed, so index 0 is onay2 for the
        // next tap.
        assertEquals(Depo.SEPETIM, onay1.durum);
        satir(l, 0).findViewById(R.id.iptalBtn).performClick();
        evet();
        // Cancelling from this list writes IADE rather than IPTAL and leaves the list empty.
        assertEquals(Depo.IADE, onay2.durum);
        assertEquals(0, l.getCount());

        ac(a, R.id.geri);
        l = ac(a, R.id.bekleyenSiparis);
        // The in-progress list now holds onay1, just approved, and devam; index 1 is devam, meal
        // 2.
        assertEquals(2, l.getCount());
        satir(l, 1).findViewById(R.id.editBtn).performClick();
        Intent ozetIstegi = shadowOf(a).getNextStartedActivity();
        SiparisOzetActivity ozet = Robolectric.buildActivity(SiparisOzetActivity.class, ozetIstegi).setup().get();
        assertEquals("Karnıyarık", yazi(ozet, R.id.siparisYemek));
        ozet.findViewById(R.id.siparisDrmBtn).performClick();
        AlertDialog secim = ShadowAlertDialog.getLatestAlertDialog();
        // The state dialog offers two choices; picking the second, TESLIM_EDILDI, writes that
        // state to devam and closes the summary screen.
        assertEquals(2, secim.getListView().getCount());
        assertEquals(SiparisStateEnum.TESLIM_EDILDI, secim.getListView().getItemAtPosition(1));
        shadowOf(secim).clickOnItem(1);
        istekleriBekle();
        assertEquals(Depo.TESLIM_EDILDI, devam.durum);
        assertTrue(ozet.isFinishing());
        // Pausing and resuming the orders activity refreshes the open list, which then drops devam
        // and keeps one row.
        c.pause().resume();
        istekleriBekle();
        assertEquals(1, l.getCount());

        ac(a, R.id.geri);
        l = ac(a, R.id.hazirSiparis);
        assertEquals(1, l.getCount());
        satir(l, 0).findViewById(R.id.viewBtn).performClick();
        ozet = Robolectric.buildActivity(SiparisOzetActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // devam now appears in the ready list; its summary reads as ready and hides the state
        // button, so no further change is offered there.
        assertEquals("Sipariş Hazır, kuryede", yazi(ozet, R.id.siparisDurumu));
        assertEquals(View.GONE, ozet.findViewById(R.id.siparisDrmBtn).getVisibility());

        ac(a, R.id.geri);
        l = ac(a, R.id.tamamlananSiparis);
        // Both completed rows from the seed are listed.
        assertEquals(2, l.getCount());
        ac(a, R.id.geri);
        // Back from the overview finishes the activity.
        a.findViewById(R.id.geri).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void durumDegisikligiDallari() {
        // Three waiting rows a, b and d plus c in SEPETIM; the approval list shows a, b, d in this
        // order.
        Depo.Siparis a = siparisEkle(1, Depo.BEKLEMEDE), b = siparisEkle(2, Depo.BEKLEMEDE), d = siparisEkle(1, Depo.BEKLEMEDE);
        Depo.Siparis c = siparisEkle(2, Depo.SEPETIM);
        ActivityController<SiparislerimActivity> k = siparislerim();
        SiparislerimActivity s = k.get();
        ListView l = ac(s, R.id.onayBekleyenSiparis);
        satir(l, 0).findViewById(R.id.onayBtn).performClick();
        AlertDialog soru = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Siparişi onaylıyor musunuz?", shadowOf(soru).getMessage());
        soru.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        istekleriBekle();
        // Declining the confirmation leaves a waiting.
        assertEquals(Depo.BEKLEMEDE, a.durum);
        synchronized (depo()) {
            // b is cancelled directly in the store, so the list on screen still shows it as
            // waiting.
            b.durum = Depo.IPTAL;
        }
        satir(l, 1).findViewById(R.id.iptalBtn).performClick();
        evet();
        // Trying to cancel it is refused with a toast; b stays IPTAL and the list keeps all three
        // rows.
        assertEquals("Bu siparişin durumu artık değiştirilemez", ShadowToast.getTextOfLatestToast());
        assertEquals(Depo.IPTAL, b.durum);
        assertEquals(3, l.getCount());

        synchronized (depo()) {
            // Holding the store's lock while the first approval is confirmed and row 2 (d) is
            // tapped lets the two approvals overlap; after the lock is released, the first reply
            // is awaited and then the second confirmation is clicked.
            satir(l, 0).findViewById(R.id.onayBtn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            satir(l, 2).findViewById(R.id.onayBtn).performClick();
        }
        istekleriBekle();
        evet();
        assertEquals(Depo.SEPETIM, a.durum);
        assertEquals(Depo.SEPETIM, d.durum);
        // Both a and d end in SEPETIM, so only b is left in the list.
        assertEquals(1, l.getCount());

        ac(s, R.id.geri);
        l = ac(s, R.id.bekleyenSiparis);
        // Index 2 of the in-progress list is c, whose summary reads as being prepared.
        satir(l, 2).findViewById(R.id.editBtn).performClick();
        SiparisOzetActivity ozet = Robolectric.buildActivity(SiparisOzetActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("Sipariş Hazırlanıyor", yazi(ozet, R.id.siparisDurumu));
        synchronized (depo()) {
            // c is cancelled in the store first, so choosing IADE, the first choice, is refused
            // with the toast and the summary stays open.
            c.durum = Depo.IPTAL;
        }
        ozet.findViewById(R.id.siparisDrmBtn).performClick();
        AlertDialog secim = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(SiparisStateEnum.IADE, secim.getListView().getItemAtPosition(0));
        shadowOf(secim).clickOnItem(0);
        istekleriBekle();
        assertEquals("Bu siparişin durumu artık değiştirilemez", ShadowToast.getTextOfLatestToast());
        assertFalse(ozet.isFinishing());

        ac(s, R.id.geri);
        View v = liste(s).getView();
        // The overview counts 2 in progress (a and d); once both are set to IPTAL and the activity
        // is paused and resumed, that count view is hidden instead of showing zero.
        assertEquals("2", yazi(v, R.id.b_txt));
        synchronized (depo()) {
            a.durum = d.durum = Depo.IPTAL;
        }
        k.pause().resume();
        istekleriBekle();
        assertEquals(View.GONE, v.findViewById(R.id.b_txt).getVisibility());
    }

    @Test
    public void durumIstegiUlasmazsaBeklemeKapanir() {
        siparisEkle(1, Depo.BEKLEMEDE);
        ListView l = ac(siparislerim().get(), R.id.onayBekleyenSiparis);
        satir(l, 0).findViewById(R.id.onayBtn).performClick();
        // Stopping the server after the confirm dialog opens makes the approval request fail; the
        // wait dialog must still close and the row stays listed.
        Sunucu.stop();
        evet();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, l.getCount());
    }

    @Test
    public void tarihSuzgeci() {
        // Each state gets one two-day-old row for meal 1 and one two-month-old row for meal 2, so
        // each of the four lists starts with 2 rows.
        int[] durumlar = {Depo.BEKLEMEDE, Depo.SEPETIM, Depo.TESLIM_EDILDI, Depo.TAMAMLANDI};
        for (int durum : durumlar) {
            siparisEkle(1, 1, durum, Depo.KAPIDA_ODEME, LocalDateTime.now().minusDays(2));
            siparisEkle(2, 1, durum, Depo.KAPIDA_ODEME, LocalDateTime.now().minusMonths(2));
        }
        SiparislerimActivity s = siparislerim().get();
        for (int dugme : new int[]{R.id.onayBekleyenSiparis, R.id.bekleyenSiparis, R.id.hazirSiparis, R.id.tamamlananSiparis}) {
            ListView l = ac(s, dugme);
            assertEquals(2, l.getCount());
            liste(s).getView().findViewById(R.id.tarihSuz).performClick();
            // Confirming the filter unchanged keeps only the two-day-old meal 1 row.
            evet();
            assertEquals(1, l.getCount());
            assertEquals("1 Porsiyon Mercimek Çorbası", yazi(satir(l, 0), R.id.yemekAdi));

            liste(s).getView().findViewById(R.id.tarihSuz).performClick();
            AlertDialog tarih = ShadowAlertDialog.getLatestAlertDialog();
            // The t1 option opens a Caldroid date picker, which is looked up by its fragment tag.
            tarih.findViewById(R.id.t1).performClick();
            istekleriBekle();
            CaldroidFragment takvim = (CaldroidFragment) s.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
            Date ucAyOnce = Date.from(LocalDateTime.now().minusMonths(3).atZone(ZoneId.systemDefault()).toInstant());
            // The date listener is called directly with a date three months back instead of
            // tapping a calendar cell; confirming then widens the range so both rows return.
            takvim.getCaldroidListener().onSelectDate(ucAyOnce, null);
            istekleriBekle();
            evet();
            assertEquals(2, l.getCount());
            // Goes back to the overview before the next button, since ac looks up that button in
            // the current fragment.
            ac(s, R.id.geri);
        }
    }
}
