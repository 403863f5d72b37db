/*
 * Checks MainActivity's tab bar, cart counter, back key and order badge, once for a member and
 * once for the cook, building the activity from the intent girisYap returns. gorunen asserts that
 * exactly the named tab fragment is visible among the six known tags. yenile pauses and resumes
 * the same controller, after which the counters show fresh values. Orders are written straight
 * into the backend's store under its lock.
 */
package com.quavevia.hamham;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.activity.SepetimActivity;
import com.quavevia.hamham.model.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Depo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnaEkranTest extends TemelTest {

    /**
     * Kept so that yenile drives this same activity instance through pause and resume.
     */
    private ActivityController<MainActivity> ekran;

    private MainActivity girer(String email, String sifre) {
        ekran = Robolectric.buildActivity(MainActivity.class, girisYap(email, sifre)).setup();
        istekleriBekle();
        return ekran.get();
    }

    private static void tikla(MainActivity m, int id) {
        m.findViewById(id).performClick();
        istekleriBekle();
    }

    /** The one tab fragment shown; every other one made so far is hidden. */
    private static void gorunen(MainActivity m, String etiket) {
        for (String e : new String[]{"homeKategori", "likesPost", "search", "profil", "profil_member", "uploadmeal"}) {
            Fragment f = m.getSupportFragmentManager().findFragmentByTag(e);
            // Fragments not yet created are skipped; a created one must be visible exactly when
            // its tag is the expected one, and the tag serves as the failure message.
            if (f != null) assertEquals(e, e.equals(etiket), f.isVisible());
        }
        // The expected tag must also exist; if it does not, findFragmentByTag returns null and
        // this line throws.
        assertTrue(m.getSupportFragmentManager().findFragmentByTag(etiket).isVisible());
    }

    private void yenile() {
        ekran.pause().resume();
        istekleriBekle();
    }

    private static Depo.Siparis siparisEkle(int durum, int musteriId) {
        synchronized (depo()) {
            Depo.Siparis s = new Depo.Siparis();
            // Ids follow the map size (1, 2, 3...), which holds only while orders are only added
            // here and never removed.
            s.id = depo().siparisler.size() + 1;
            s.no = "S" + s.id;
            s.yemekId = 1;
            s.musteriId = musteriId;
            s.adet = 1;
            s.durum = durum;
            depo().siparisler.put(s.id, s);
            return s;
        }
    }

    @Test
    public void uyeSekmeleriSepetVeGeriTusu() {
        uyeEkle("ayse@ornek.com", "sifre123");
        MainActivity m = girer("ayse@ornek.com", "sifre123");
        TextView sepetSayi = m.findViewById(R.id.sepetSayi);
        gorunen(m, "homeKategori");
        assertEquals("0", sepetSayi.getText().toString());
        assertEquals(View.GONE, m.findViewById(R.id.profil_txt).getVisibility());

        tikla(m, R.id.likeButton);
        gorunen(m, "likesPost");
        tikla(m, R.id.searchButton);
        gorunen(m, "search");
        tikla(m, R.id.profileButton);
        gorunen(m, "profil_member");
        tikla(m, R.id.homeButton);
        gorunen(m, "homeKategori");

        // The count written to the session shows on the counter only after the pause and resume.
        new SessionManager(m).putCount(3);
        yenile();
        assertEquals("3", sepetSayi.getText().toString());
        tikla(m, R.id.sepeteGit);
        assertEquals(SepetimActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        tikla(m, R.id.likeButton);
        assertEquals(R.drawable.ic_action_favorite_dolu, simge(m.getWindow().getDecorView(), R.id.likeButton));
        // The first back press from a tab other than home returns to home, moves the filled icon
        // from like to home and opens no dialog. The second press, on home, asks before leaving,
        // and the negative button keeps the activity open on home.
        m.onBackPressed();
        istekleriBekle();
        gorunen(m, "homeKategori");
        assertEquals(R.drawable.ic_action_home_dolu, simge(m.getWindow().getDecorView(), R.id.homeButton));
        assertEquals(R.drawable.ic_action_favorite, simge(m.getWindow().getDecorView(), R.id.likeButton));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        m.onBackPressed();
        AlertDialog soru = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(soru.isShowing());
        soru.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        istekleriBekle();
        assertFalse(soru.isShowing());
        assertFalse(m.isFinishing());
        gorunen(m, "homeKategori");
    }

    @Test
    public void asciSekmeleriVeSiparisRozeti() {
        Depo.Kullanici uye = uyeEkle("ayse@ornek.com", "sifre123");
        // Of two BEKLEMEDE, one SEPETIM and one IPTAL order, the badge shows 3. After one
        // BEKLEMEDE and the SEPETIM order are cancelled it shows 1, and with all cancelled it is
        // hidden.
        Depo.Siparis onay = siparisEkle(Depo.BEKLEMEDE, uye.id);
        siparisEkle(Depo.BEKLEMEDE, uye.id);
        Depo.Siparis bekleyen = siparisEkle(Depo.SEPETIM, uye.id);
        siparisEkle(Depo.IPTAL, uye.id);
        MainActivity m = girer(ASCI_EPOSTA, ASCI_SIFRE);
        TextView rozet = m.findViewById(R.id.profil_txt);
        gorunen(m, "profil");
        assertEquals(View.VISIBLE, rozet.getVisibility());
        assertEquals("3", rozet.getText().toString());
        // The cook's layout has no cart button, so the lookup returns null.
        assertNull(m.findViewById(R.id.sepeteGit));

        tikla(m, R.id.upButton);
        gorunen(m, "uploadmeal");
        tikla(m, R.id.likeButton);
        gorunen(m, "likesPost");
        m.onBackPressed();
        istekleriBekle();
        // Back from the likes tab lands on home, not on the profile tab the cook started on.
        gorunen(m, "homeKategori");
        tikla(m, R.id.profileButton);
        gorunen(m, "profil");

        synchronized (depo()) {
            onay.durum = Depo.IPTAL;
            bekleyen.durum = Depo.IPTAL;
        }
        yenile();
        assertEquals("1", rozet.getText().toString());
        synchronized (depo()) {
            depo().siparisler.values().forEach(s -> s.durum = Depo.IPTAL);
        }
        yenile();
        assertEquals(View.GONE, rozet.getVisibility());
    }
}
