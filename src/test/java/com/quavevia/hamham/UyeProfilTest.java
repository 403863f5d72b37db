/*
 * Tests the member's profile screens. profilSekmesi logs a new member in and shows the profile
 * tab, and bilgilerim opens the edit screen from it, building the activity from the intent the tab
 * fired. The tests save edited personal data and check it in the uye record and in the name shown
 * back on the main screen. They also walk the cook application through apply, withdraw and
 * rejected states, compare the about screen with the store's texts, and check that the wait dialog
 * closes when saving cannot reach the server.
 */
package com.quavevia.hamham;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.quavevia.hamham.activity.HakkindaActivity;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.activity.MusteriProfilDuzenleActivity;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UyeProfilTest extends UyeTemelTest {

    /** A new member's main screen with the profile tab shown. */
    MainActivity profilSekmesi() {
        MainActivity m = anaEkran(uyeGirisi());
        m.findViewById(R.id.profileButton).performClick();
        // Lets frames run and replies arrive so the profile tab's views are filled before tests
        // click them.
        yerles();
        return m;
    }

    static MusteriProfilDuzenleActivity bilgilerim(MainActivity m) {
        m.findViewById(R.id.bilgilerim).performClick();
        // peekNextStartedActivity reads the intent without removing it, so bilgileriKaydeder can
        // still pop it later to hand the editor's result back to m.
        MusteriProfilDuzenleActivity p = Robolectric.buildActivity(MusteriProfilDuzenleActivity.class, shadowOf(m).peekNextStartedActivity()).setup().get();
        istekleriBekle();
        return p;
    }

    static void yaz(Activity a, int id, String metin) {
        ((EditText) a.findViewById(id)).setText(metin);
    }

    @Test
    public void bilgileriKaydeder() {
        MainActivity m = profilSekmesi();
        MusteriProfilDuzenleActivity p = bilgilerim(m);
        assertEquals("Ayşe", yazi(p, R.id.edtAdMember));
        assertEquals("uye@hamham.test", yazi(p, R.id.edtMemberEmail));
        // The stored phone 5321234567 is shown through the field's mask as (532) 123 45 67.
        assertEquals("(532) 123 45 67", yazi(p, R.id.edtCepTelefonu));

        yaz(p, R.id.edtAdMember, "Fatma");
        yaz(p, R.id.edtSoyadMember, "Demir");
        yaz(p, R.id.edtCepTelefonu, "5339876543");
        yaz(p, R.id.edtMemberEmail, "fatma@hamham.test");
        yaz(p, R.id.editMemberNewPassword, "yeni123");
        yaz(p, R.id.editMemberReNewPassword, "yeni123");
        p.findViewById(R.id.btnMemberEdit).performClick();
        istekleriBekle();

        assertEquals("Bilgileriniz güncellendi", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
        assertEquals("Fatma", uye.ad);
        assertEquals("Demir", uye.soyad);
        // Compared as digits only, so any mask characters kept in the stored phone do not matter.
        assertEquals("5339876543", uye.telefon.replaceAll("\\D", ""));
        assertEquals("fatma@hamham.test", uye.email);
        assertEquals("yeni123", uye.sifre);
        // The editor's result is delivered to the main screen by hand, paired with the intent that
        // started the editor, after which the header shows the new full name.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(p).getResultIntent());
        assertEquals("Fatma Demir", yazi(m, R.id.txtMemberFirstName));
    }

    @Test
    public void asciBasvurusu() throws JSONException {
        MainActivity m = profilSekmesi();
        MusteriProfilDuzenleActivity p = bilgilerim(m);
        assertEquals(p.getString(R.string.basvur), yazi(p, R.id.btnBasvur));
        p.findViewById(R.id.btnBasvur).performClick();
        // Applying before accepting the contract only shows the contract_accept_text toast.
        assertEquals(p.getString(R.string.contract_accept_text), ShadowToast.getTextOfLatestToast());

        ((Switch) p.findViewById(R.id.ayarlar)).setChecked(true);
        // Turning on the switch shows the application section.
        assertEquals(View.VISIBLE, p.findViewById(R.id.ascilik_basvurusu).getVisibility());
        ((CheckBox) p.findViewById(R.id.checkBoxAccept)).setChecked(true);
        // Ticking the accept box opens a dialog with the contract text taken from the store's
        // about data.
        Dialog sozlesme = ShadowDialog.getLatestDialog();
        assertEquals(depo().hakkinda.getString("asciSozlesmesi"), ((TextView) sozlesme.findViewById(R.id.txtSozlesme)).getText().toString());
        sozlesme.dismiss();
        p.findViewById(R.id.btnBasvur).performClick();
        istekleriBekle();
        // After applying, the member's yedekBir holds "2" and the status line reads as pending.
        assertEquals("2", uye.yedekBir);
        assertEquals(p.getString(R.string.bd_beklemede), yazi(p, R.id.txtBasvuruDurumu));

        // A freshly opened editor loads the same pending state and turns the button into withdraw.
        p = bilgilerim(m);
        assertEquals(p.getString(R.string.bd_beklemede), yazi(p, R.id.txtBasvuruDurumu));
        assertEquals(p.getString(R.string.basvuru_cek), yazi(p, R.id.btnBasvur));
        p.findViewById(R.id.btnBasvur).performClick();
        istekleriBekle();
        assertEquals(p.getString(R.string.basvuru_geri_cekildi), ShadowToast.getTextOfLatestToast());
        // Withdrawing sets yedekBir to "0" and hides the status line.
        assertEquals("0", uye.yedekBir);
        assertEquals(View.GONE, p.findViewById(R.id.txtBasvuruDurumu).getVisibility());

        // Setting "3" directly on the record makes the next editor show the rejected status text.
        uye.yedekBir = "3";
        p = bilgilerim(m);
        assertEquals(p.getString(R.string.bd_red), yazi(p, R.id.txtBasvuruDurumu));
    }

    @Test
    public void hakkindaGosterir() throws JSONException {
        Intent i = profilden(anaEkran(uyeGirisi()), R.id.hakkinda);
        HakkindaActivity h = Robolectric.buildActivity(HakkindaActivity.class, i).setup().get();
        istekleriBekle();
        // The about screen shows three texts taken from the store's about JSON.
        assertEquals(depo().hakkinda.getString("hakkimizda"), yazi(h, R.id.txtHakkinda));
        assertEquals(depo().hakkinda.getString("kullaniciSozlesmesi"), yazi(h, R.id.txtSozlesme));
        assertEquals(depo().hakkinda.getString("whatsapp"), yazi(h, R.id.txtTelefon));
    }

    @Test
    public void kayitGitmeyinceBeklemeKapanir() {
        MainActivity m = profilSekmesi();
        MusteriProfilDuzenleActivity p = bilgilerim(m);
        // With the server stopped, the save request fails, and the wait dialog must not stay open.
        backend.Sunucu.stop();
        p.findViewById(R.id.btnMemberEdit).performClick();
        istekleriBekle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
