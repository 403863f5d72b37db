/*
 * Exercises ordering from the member side. It covers the add-to-basket screen with its calendar,
 * time spinner and count, and the basket kept in the SQLite file baskets2.db beside
 * SessionManager's count. It also covers the basket screen's totals, coupons and address, placing
 * the order, and how working hours and blocked days shape the time list. sepeteEkleEkrani opens a
 * meal's detail screen and then its add screen, tarihSec taps a calendar cell, sepeteKoy fills and
 * submits, and sepetim opens the basket from MainActivity. Expected money strings come from tl
 * applied to depo().listeFiyati, and orders are read back from depo().siparisler.
 */
package com.quavevia.hamham;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavevia.hamham.activity.AdresActivity;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.activity.SepeteEkleActivity;
import com.quavevia.hamham.activity.SepetimActivity;
import com.quavevia.hamham.activity.YemekDetayActivity;
import com.quavevia.hamham.databases.DbUtil;
import com.quavevia.hamham.databases.Helper;
import com.quavevia.hamham.model.SessionManager;
import com.quavevia.hamham.model.YemekModel;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import backend.Depo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SepetTest extends UyeTemelTest {
    /**
     * The date form the add screen shows and stores: two-digit day and month, dot-separated,
     * four-digit year.
     */
    static final DateTimeFormatter GUN = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** Adds the meal for that day, at the spinner's slot, through the add-to-basket screen. */
    static void sepeteKoy(int yemekId, LocalDate gun, int saat, int adet) {
        SepeteEkleActivity s = sepeteEkleEkrani(yemekId);
        tarihSec(s, gun);
        ((Spinner) s.findViewById(R.id.saat)).setSelection(saat);
        // The count starts at 1, and each tap on the child at index 2 of the adet group adds one,
        // so adet - 1 taps reach adet. With adet 1 there are no taps.
        for (int n = 1; n < adet; n++) ((ViewGroup) s.findViewById(R.id.adet)).getChildAt(2).performClick();
        s.findViewById(R.id.ekleBtn).performClick();
        istekleriBekle();
    }

    /** The basket shortcut of MainActivity and the screen it opens. */
    static ActivityController<SepetimActivity> sepetim(Intent ana) {
        MainActivity m = anaEkran(ana);
        m.findViewById(R.id.sepeteGit).performClick();
        // Returns the controller rather than the activity, so a test can drive lifecycle steps
        // such as pause and resume.
        ActivityController<SepetimActivity> s = Robolectric.buildActivity(SepetimActivity.class, shadowOf(m).getNextStartedActivity()).setup();
        istekleriBekle();
        return s;
    }

    /** The meal's detail screen, its add-to-basket button, the screen it starts. */
    static SepeteEkleActivity sepeteEkleEkrani(int yemekId) {
        // The detail screen is built directly from a yemekid intent, without going through
        // MainActivity.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), YemekDetayActivity.class).putExtra("yemekid", yemekId);
        YemekDetayActivity detay = Robolectric.buildActivity(YemekDetayActivity.class, i).setup().get();
        istekleriBekle();
        detay.findViewById(R.id.sepeteAt).performClick();
        SepeteEkleActivity s = Robolectric.buildActivity(SepeteEkleActivity.class, shadowOf(detay).getNextStartedActivity()).setup().get();
        istekleriBekle();
        return s;
    }

    /** Taps the day's cell in the date button's calendar (opened first unless it is showing). */
    static void tarihSec(SepeteEkleActivity s, LocalDate gun) {
        CaldroidFragment c = (CaldroidFragment) s.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        // Opens the calendar only when it is missing or detached, so repeated calls on one screen
        // reuse a calendar that is still showing.
        if (c == null || !c.isAdded()) {
            s.findViewById(R.id.tarih).performClick();
            istekleriBekle();
            c = (CaldroidFragment) s.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        }
        // Caldroid keeps NUMBER_OF_PAGES grids in a ring, and the current virtual position modulo
        // that count picks the grid now showing.
        GridView g = c.getFragments().get(c.getCurrentVirtualPosition() % CaldroidFragment.NUMBER_OF_PAGES).getGridView();
        CaldroidGridAdapter a = (CaldroidGridAdapter) g.getAdapter();
        // Cells format as YYYY-MM-DD, the same form as LocalDate.toString, so a day matches by
        // string. A day absent from the shown page fails the test.
        for (int p = 0; p < a.getCount(); p++)
            if (a.getDatetimeList().get(p).format("YYYY-MM-DD").equals(gun.toString())) {
                g.performItemClick(g.getChildAt(p), p, 0);
                istekleriBekle();
                return;
            }
        throw new AssertionError("takvimde yok: " + gun);
    }

    static List<String> saatler(SepeteEkleActivity s) {
        Spinner sp = s.findViewById(R.id.saat);
        List<String> l = new ArrayList<>();
        for (int p = 0; p < sp.getCount(); p++) l.add((String) sp.getItemAtPosition(p));
        return l;
    }

    /**
     * Opens a fresh Helper on baskets2.db at version 6 each call, so rows are read as stored.
     */
    static List<YemekModel> sepet() {
        return new DbUtil(new Helper(RuntimeEnvironment.getApplication(), "baskets2.db", null, 6)).getBaskets();
    }

    static int sepetSayisi() {
        return new SessionManager(RuntimeEnvironment.getApplication()).getBasketCount();
    }

    /**
     * Meal 1 goes in at slot 2 twice and meal 2 at slot 4 once, giving 2·mercimek + karniyarik.
     * Deleting row 1 leaves meal 1 alone in the list, the database and the count, with a zero
     * courier fee. HOSGELDIN takes 10 off. Slot 2 is 09:30 under default hours, so the order asks
     * for 09:30 that day. Payment choice 1 is KAPIDA_KARTLA_ODEME.
     */
    @Test
    public void siparisVerir() {
        Intent ana = uyeGirisi();
        Depo.Adres adres = adresKaydet();
        LocalDate gun = LocalDate.now().plusDays(2);
        sepeteKoy(1, gun, 2, 2);
        sepeteKoy(2, gun, 4, 1);
        SepetimActivity s = sepetim(ana).get();
        ListView liste = s.findViewById(R.id.sepetList);
        assertEquals(2, liste.getAdapter().getCount());
        double mercimek = depo().listeFiyati(95), karniyarik = depo().listeFiyati(150);
        assertEquals(tl(2 * mercimek + karniyarik), yazi(s, R.id.genelToplam));

        liste.getAdapter().getView(1, null, liste).findViewById(R.id.sil).performClick();
        assertEquals(1, liste.getAdapter().getCount());
        assertEquals(1, sepet().size());
        assertEquals(1, sepetSayisi());
        assertEquals(tl(2 * mercimek), yazi(s, R.id.araToplam));
        assertEquals(tl(0), yazi(s, R.id.kuryeUcreti));
        assertEquals(tl(2 * mercimek), yazi(s, R.id.genelToplam));

        ((EditText) s.findViewById(R.id.kupon)).setText("HOSGELDIN");
        s.findViewById(R.id.kuponBtn).performClick();
        istekleriBekle();
        assertEquals(tl(10), yazi(s, R.id.indirim));
        assertEquals(tl(2 * mercimek - 10), yazi(s, R.id.genelToplam));

        s.findViewById(R.id.sepetileri).performClick();
        yerles();
        assertEquals(View.VISIBLE, s.findViewById(R.id.sepetiki).getVisibility());
        ((Spinner) s.findViewById(R.id.spinnerOdemeTur)).setSelection(1);
        ((EditText) s.findViewById(R.id.siparisNot)).setText("Zili çalmayın");
        s.findViewById(R.id.siparisVer).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        istekleriBekle();

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Siparişiniz alındı"));
        assertTrue(s.isFinishing());
        // Placing the order empties the local basket and its count and leaves exactly one order in
        // the store.
        assertEquals(0, sepet().size());
        assertEquals(0, sepetSayisi());
        assertEquals(1, depo().siparisler.size());
        Depo.Siparis sp = depo().siparisler.values().iterator().next();
        assertEquals(uye.id, sp.musteriId);
        assertEquals(1, sp.yemekId);
        assertEquals(2, sp.adet);
        assertEquals(gun.atTime(9, 30), sp.talep);
        assertEquals(adres.id, sp.adresId);
        assertEquals(Depo.KAPIDA_KARTLA_ODEME, sp.odemeDurumuId);
        assertEquals("Zili çalmayın", sp.notu);
        assertEquals(Integer.valueOf(1), sp.kuponId);
        // Using the coupon lowers its remaining count, here to 99.
        assertEquals(99, depo().kuponlar.get(1).adet);
    }

    static String tl(double tutar) {
        // Locale.US keeps a dot as decimal mark whatever the default locale is, so 10 gives "10.00
        // TL".
        return String.format(java.util.Locale.US, "%.2f TL", tutar);
    }

    /**
     * A blocked date cannot be picked, so the field keeps showing today, the opening date. An open
     * date two days ahead offers 09:00 to 19:00. After adding, ekraniki replaces ekranbir, and the
     * stored row holds 09:30 for slot 2, a count of 2 from one tap, the note and the list price.
     */
    @Test
    public void sepeteEkler() {
        uyeGirisi();
        LocalDate gun = LocalDate.now().plusDays(2), yasak = LocalDate.now().plusDays(3);
        depo().yasakEkle(1, yasak);
        SepeteEkleActivity s = sepeteEkleEkrani(1);
        TextView tarih = s.findViewById(R.id.tarih);

        tarihSec(s, yasak);
        assertEquals(LocalDate.now().format(GUN), tarih.getText().toString());
        tarihSec(s, gun);
        assertEquals(gun.format(GUN), tarih.getText().toString());
        List<String> saat = saatler(s);
        assertEquals("09:00", saat.get(0));
        assertEquals("19:00", saat.get(saat.size() - 1));

        ((Spinner) s.findViewById(R.id.saat)).setSelection(2);
        ((ViewGroup) s.findViewById(R.id.adet)).getChildAt(2).performClick();
        ((EditText) s.findViewById(R.id.aciklama)).setText("Az tuzlu");
        s.findViewById(R.id.ekleBtn).performClick();
        istekleriBekle();

        assertEquals(View.VISIBLE, s.findViewById(R.id.ekraniki).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ekranbir).getVisibility());
        List<YemekModel> sepet = sepet();
        assertEquals(1, sepet.size());
        YemekModel y = sepet.get(0);
        assertEquals(1, y.getMealId());
        assertEquals(gun.format(GUN), y.getSepetTarih());
        assertEquals("09:30", y.getSepetSaat());
        assertEquals(2, y.getSepetAdet());
        assertEquals("Az tuzlu", y.getSepetAciklama());
        assertEquals(depo().listeFiyati(95), y.getFiyati(), 0.001);
        assertEquals(1, sepetSayisi());
    }

    @Test
    public void saatlerCalismaSaatlerindenCikar() {
        uyeGirisi();
        // These are today plus 0, 2, 3 and 4 days, four different weekdays, so each gunAyarla call
        // sets its own day.
        LocalDate bugun = LocalDate.now(), g1 = bugun.plusDays(2), g2 = bugun.plusDays(3), tatil = bugun.plusDays(4);
        depo().gunAyarla(1, bugun.getDayOfWeek().getValue(), 0, "00:00", "23:00");
        depo().gunAyarla(1, g1.getDayOfWeek().getValue(), 0, "09:10", "17:50");
        depo().gunAyarla(1, g2.getDayOfWeek().getValue(), 0, "10:30", "16:00");
        depo().gunAyarla(1, tatil.getDayOfWeek().getValue(), 1, "09:00", "18:00");
        int saat = LocalTime.now().getHour();
        SepeteEkleActivity s = sepeteEkleEkrani(1);
        // Today is open 00:00–23:00, so the first slot is two hours past the current hour, on the
        // hour: at 14:xx it is 16:00. From hour 22 on, that label would fall past the day, so the
        // check is skipped.
        if (saat < 22) assertEquals(String.format("%02d:00", saat + 2), saatler(s).get(0));

        tarihSec(s, g1);
        List<String> l = saatler(s);
        // Hours of 09:10–17:50 give slots from 09:15 to 18:45 in 15-minute steps: 570 minutes make
        // 38 steps, so 39 slots. Hours of 10:30–16:00 give 10:30 to 17:00: 390 minutes, 26 steps,
        // 27 slots.
        assertEquals(List.of("09:15", "09:30"), l.subList(0, 2));
        assertEquals("18:45", l.get(l.size() - 1));
        assertEquals(39, l.size());
        tarihSec(s, g2);
        l = saatler(s);
        assertEquals("10:30", l.get(0));
        assertEquals("17:00", l.get(l.size() - 1));
        assertEquals(27, l.size());

        // The day set with third argument 1 shows the not-working toast and hides ekleBtn until an
        // open date is picked again.
        tarihSec(s, tatil);
        assertEquals("Aşçı,seçtiğiniz tarihte çalışmamaktadır,lütfen farklı bir tarih seçiniz.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.findViewById(R.id.ekleBtn).getVisibility());
        tarihSec(s, g1);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ekleBtn).getVisibility());
    }

    /**
     * Today is open but blocked. It still fills the date field, and only the add is refused, with
     * the store's own calismaHatasi text. The screen stays on ekranbir and nothing reaches the
     * basket.
     */
    @Test
    public void yasakliGunSepeteEklenmez() {
        uyeGirisi();
        LocalDate bugun = LocalDate.now();
        depo().gunAyarla(1, bugun.getDayOfWeek().getValue(), 0, "00:00", "23:00");
        depo().yasakEkle(1, bugun);
        SepeteEkleActivity s = sepeteEkleEkrani(1);
        assertEquals(bugun.format(GUN), yazi(s, R.id.tarih));
        s.findViewById(R.id.ekleBtn).performClick();
        istekleriBekle();
        assertEquals(depo().calismaHatasi(depo().asci(1), bugun), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ekranbir).getVisibility());
        assertEquals(0, sepet().size());
        assertEquals(0, sepetSayisi());
    }

    /**
     * An empty coupon field is refused by a toast alone. BUYUK, worth 500, is refused with
     * warning_coupon and leaves the totals unchanged. The order placed afterwards carries no
     * coupon, and BUYUK's count stays at 5.
     */
    @Test
    public void kuponVeAdresKurallari() {
        Intent ana = uyeGirisi();
        Depo.Kupon buyuk = new Depo.Kupon();
        buyuk.id = 3;
        buyuk.ad = "BUYUK";
        buyuk.tutar = 500;
        buyuk.adet = 5;
        depo().kuponlar.put(3, buyuk);
        sepeteKoy(1, LocalDate.now().plusDays(2), 0, 1);
        ActivityController<SepetimActivity> c = sepetim(ana);
        SepetimActivity s = c.get();
        String toplam = tl(depo().listeFiyati(95)), indirim = yazi(s, R.id.indirim);
        EditText kupon = s.findViewById(R.id.kupon);

        s.findViewById(R.id.kuponBtn).performClick();
        assertEquals("Kupon adı girmediniz.", ShadowToast.getTextOfLatestToast());
        kupon.setText("YOKBOYLE");
        s.findViewById(R.id.kuponBtn).performClick();
        istekleriBekle();
        assertEquals("Geçersiz kupon", ShadowToast.getTextOfLatestToast());
        kupon.setText("BUYUK");
        s.findViewById(R.id.kuponBtn).performClick();
        istekleriBekle();
        assertEquals(s.getString(R.string.warning_coupon), ShadowToast.getTextOfLatestToast());
        assertEquals(toplam, yazi(s, R.id.genelToplam));
        assertEquals(indirim, yazi(s, R.id.indirim));

        s.findViewById(R.id.sepetileri).performClick();
        yerles();
        s.findViewById(R.id.siparisVer).performClick();
        assertEquals("Adres seçmediniz", ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.adres_ekle).performClick();
        assertEquals(AdresActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        adresKaydet();
        // The address was saved straight into the store, and the screen picks it up after this
        // pause and resume.
        c.pause().resume();
        yerles();
        s.findViewById(R.id.siparisVer).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        istekleriBekle();
        Depo.Siparis sp = depo().siparisler.values().iterator().next();
        assertNull(sp.kuponId);
        assertEquals(5, buyuk.adet);
    }

    /**
     * Deleting a row after a coupon was applied keeps the 10 off and recomputes the total from the
     * remaining row.
     */
    @Test
    public void kuponSatirSilinceKalir() {
        Intent ana = uyeGirisi();
        sepeteKoy(1, LocalDate.now().plusDays(2), 0, 2);
        sepeteKoy(2, LocalDate.now().plusDays(2), 0, 1);
        SepetimActivity s = sepetim(ana).get();
        ((EditText) s.findViewById(R.id.kupon)).setText("HOSGELDIN");
        s.findViewById(R.id.kuponBtn).performClick();
        istekleriBekle();
        ListView liste = s.findViewById(R.id.sepetList);
        liste.getAdapter().getView(1, null, liste).findViewById(R.id.sil).performClick();
        assertEquals(tl(10), yazi(s, R.id.indirim));
        assertEquals(tl(2 * depo().listeFiyati(95) - 10), yazi(s, R.id.genelToplam));
    }

    @Test
    public void saatlerGelmedenCokmez() {
        uyeGirisi();
        YemekDetayActivity detay = Robolectric.buildActivity(YemekDetayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YemekDetayActivity.class).putExtra("yemekid", 1)).setup().get();
        istekleriBekle();
        detay.findViewById(R.id.sepeteAt).performClick();
        // The server stops after the detail screen is done but before the add screen starts, so
        // the add screen receives no time slots. Picking a date and adding must then give the
        // no-time toast and save nothing.
        backend.Sunucu.stop();
        SepeteEkleActivity s = Robolectric.buildActivity(SepeteEkleActivity.class, shadowOf(detay).getNextStartedActivity()).setup().get();
        istekleriBekle();
        tarihSec(s, LocalDate.now().plusDays(2));
        s.findViewById(R.id.ekleBtn).performClick();
        assertEquals("Saat seçmediniz.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sepet().size());
    }

    @Test
    public void gece22denSonraBugunSaatKalmaz() {
        // The default zone is chosen so that it is now 22:30 there.
        TimeZone tz = TimeZone.getDefault();
        // Computes the offset in minutes that puts local time at 22:30. With UTC at 10:00, dk =
        // (1350 − 600) mod 1440 = 750. Since that is above 720 it becomes 750 − 1440 = −690, a
        // −11:30 zone where it is 22:30 the day before, so offsets stay within ±12 hours.
        int dk = Math.floorMod(22 * 60 + 30 - LocalTime.now(java.time.ZoneOffset.UTC).toSecondOfDay() / 60, 1440);
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofTotalSeconds((dk > 720 ? dk - 1440 : dk) * 60)));
        try {
            uyeGirisi();
            SepeteEkleActivity s = sepeteEkleEkrani(1);
            // At 22:30 no slot is left for today, so the spinner is empty and adding is refused.
            assertEquals(List.of(), saatler(s));
            s.findViewById(R.id.ekleBtn).performClick();
            assertEquals("Saat seçmediniz.", ShadowToast.getTextOfLatestToast());
        } finally {
            // The original zone is restored even when an assertion fails, so later tests run in
            // it.
            TimeZone.setDefault(tz);
        }
    }
}
