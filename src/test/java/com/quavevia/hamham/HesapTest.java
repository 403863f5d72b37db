/*
 * Drives the account screens in Robolectric against the store returned by depo(): registration and
 * its form checks, forgot-password, member and cook login, the saved session, logout and the
 * device token. Each test builds a screen, types into EditText fields with yaz, clicks, follows
 * the intent the screen started with ac or anaEkran, and checks toasts, field errors and the
 * store. kayitFormu and girisEkrani open the forms, and cikisYap runs and checks a whole logout.
 * Login results also land in static fields of Constant, which tests read and one test clears.
 */
package com.quavevia.hamham;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.LoginUtil.Login;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.KayitActivity;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.activity.MyFirebaseInstanceId;
import com.quavevia.hamham.activity.SifreUnuttumActivity;
import com.quavevia.hamham.model.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import backend.Depo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HesapTest extends TemelTest {

    /**
     * Takes the intent the previous screen started and asserts it targets class c. It then builds
     * that class from the same intent, so the extras arrive. If nothing was started, the intent is
     * null and the test fails on getComponent.
     */
    private static <T extends Activity> T ac(Activity onceki, Class<T> c) {
        Intent i = shadowOf(onceki).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Login girisEkrani() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private static void yaz(Activity a, int id, String metin) {
        ((EditText) a.findViewById(id)).setText(metin);
    }

    private static CharSequence hata(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * Opens registration the way a user does, through the Login link, and fills the five fields in
     * form order. Empty strings leave a field blank.
     */
    private static KayitActivity kayitFormu(String ad, String soyad, String email, String sifre, String tekrar) {
        Login login = girisEkrani();
        login.findViewById(R.id.txtKayitOl).performClick();
        KayitActivity k = ac(login, KayitActivity.class);
        istekleriBekle();
        yaz(k, R.id.edtRegisterName, ad);
        yaz(k, R.id.edtRegisterSurname, soyad);
        yaz(k, R.id.edtRegisterEmail, email);
        yaz(k, R.id.edtRegisterPassword, sifre);
        yaz(k, R.id.edtRegisterRePassword, tekrar);
        return k;
    }

    /** The device token as MyFirebaseInstanceId keeps it when the push service starts it. */
    private static String cihazTokeni() {
        // startCommand(0, 1) runs the service once with no flags. The token is then read back from
        // preferences under the key whose text is R.string.token, so a test sees the value the app
        // sends at login.
        Robolectric.buildService(MyFirebaseInstanceId.class).create().startCommand(0, 1);
        return Constant.loadPreferences(RuntimeEnvironment.getApplication().getString(R.string.token), RuntimeEnvironment.getApplication());
    }

    /**
     * Checks that the intent targets MainActivity before building it. Callers pass either
     * girisYap's result or whatever Login started on its own.
     */
    private static MainActivity anaEkran(Intent i) {
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        istekleriBekle();
        return m;
    }

    /**
     * Precondition: the login sent a device token, so k.token is set, which is why tests call
     * cihazTokeni before logging in. Logout is reached through the profile page. Afterwards the
     * user's token in the store must be null and the saved session gone. Login must also start
     * with FLAG_ACTIVITY_CLEAR_TASK while MainActivity finishes, so Back cannot return to it.
     */
    private static void cikisYap(MainActivity m, Depo.Kullanici k) {
        assertNotNull(k.token);
        m.findViewById(R.id.profileButton).performClick();
        istekleriBekle();
        m.findViewById(R.id.cikisYap).performClick();
        istekleriBekle();
        Intent login = shadowOf(m).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(m.isFinishing());
        assertFalse(new SessionManager(m).isLoggedIn());
        assertNull(k.token);
    }

    /**
     * The agreement dialog shows the text stored in depo().hakkinda under kullaniciSozlesmesi.
     * Only after the wait does registration complete: the toast appears, the screen closes and the
     * new user holds the typed name and password.
     */
    @Test
    public void kayitOlur() {
        KayitActivity k = kayitFormu("Zeynep", "Kaya", "zeynep@ornek.com", "gizli12", "gizli12");
        k.findViewById(R.id.sozlesme_metni).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(depo().hakkinda.optString("kullaniciSozlesmesi"),
                ((TextView) d.findViewById(R.id.txtSozlesme)).getText().toString());
        d.dismiss();

        k.findViewById(R.id.btnRegister).performClick();
        istekleriBekle();
        assertEquals("Kaydınız tamamlandı, giriş yapabilirsiniz", ShadowToast.getTextOfLatestToast());
        assertTrue(k.isFinishing());
        Depo.Kullanici u = depo().kullaniciEmail("zeynep@ornek.com");
        // Joined into one string so a single assertion checks name, surname and password together.
        assertEquals("Zeynep Kaya gizli12", u.ad + " " + u.soyad + " " + u.sifre);
    }

    /**
     * Each click flags only the first failing field. n=0 flags the name, n=1 the surname and n=2
     * the email. At n=3 the email holds zeynep@ornek, yet the 5-character password is flagged, so
     * length checks run before the email format check. n=4 flags the repeat field the same way.
     * Once all five are filled, the last click rejects the email format.
     */
    @Test
    public void kayitFormuSiraylaDenetlenir() {
        KayitActivity k = kayitFormu("", "", "", "", "");
        int[] alanlar = {R.id.edtRegisterName, R.id.edtRegisterSurname, R.id.edtRegisterEmail,
                R.id.edtRegisterPassword, R.id.edtRegisterRePassword};
        String[] degerler = {"Zeynep", "Kaya", "zeynep@ornek", "gizli12", "gizli12"};
        String zorunlu = k.getString(R.string.zorunlu_alan), kisa = k.getString(R.string.password_short_warning);
        String[] beklenen = {zorunlu, zorunlu, zorunlu, kisa, kisa};
        int kullaniciSayisi = depo().kullanicilar.size();
        for (int n = 0; n < alanlar.length; n++) {
            if (n >= 3) yaz(k, alanlar[n], "gizli"); // 5 characters: too short
            k.findViewById(R.id.btnRegister).performClick();
            assertEquals(beklenen[n], String.valueOf(hata(k, alanlar[n])));
            // The next field is blank here but has no error, which shows the check stops at the
            // first failure.
            if (n + 1 < alanlar.length) assertNull(hata(k, alanlar[n + 1]));
            yaz(k, alanlar[n], degerler[n]);
        }
        k.findViewById(R.id.btnRegister).performClick();
        assertEquals(k.getString(R.string.hatali_eposta), String.valueOf(hata(k, R.id.edtRegisterEmail)));
        istekleriBekle();
        // No dialog and no new user: the email error stops the form before anything is sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(kullaniciSayisi, depo().kullanicilar.size());
    }

    /**
     * ASCI_EPOSTA belongs to the cook, the store's only user, so the count stays 1 and the screen
     * stays open.
     */
    @Test
    public void alinmisEpostaReddedilir() {
        KayitActivity k = kayitFormu("Zeynep", "Kaya", ASCI_EPOSTA, "gizli12", "gizli12");
        k.findViewById(R.id.btnRegister).performClick();
        istekleriBekle();
        assertEquals("Bu e-posta adresiyle kayıtlı bir hesap zaten var", ShadowToast.getTextOfLatestToast());
        assertFalse(k.isFinishing());
        assertEquals(1, depo().kullanicilar.size());
    }

    /**
     * Three submits on one screen. The format error is set during the click itself, and no toast
     * follows the wait, so a malformed address sends nothing. A known address is recorded in
     * sifreSifirlamalar. An unknown one gets the not-found toast, and the set keeps its single
     * entry.
     */
    @Test
    public void sifremiUnuttum() {
        Login login = girisEkrani();
        login.findViewById(R.id.txtSifremiUnuttum).performClick();
        SifreUnuttumActivity s = ac(login, SifreUnuttumActivity.class);
        yaz(s, R.id.edtForgotEmail, "asci.hamham.test");
        s.findViewById(R.id.btnForgotSend).performClick();
        assertEquals("mail formatı yanlış", String.valueOf(hata(s, R.id.edtForgotEmail)));
        istekleriBekle();
        assertNull(ShadowToast.getTextOfLatestToast());

        yaz(s, R.id.edtForgotEmail, ASCI_EPOSTA);
        s.findViewById(R.id.btnForgotSend).performClick();
        istekleriBekle();
        assertEquals("Şifre yenileme bağlantısı e-posta adresinize gönderildi", ShadowToast.getTextOfLatestToast());
        assertTrue(depo().sifreSifirlamalar.contains(ASCI_EPOSTA));

        yaz(s, R.id.edtForgotEmail, "kimse@ornek.com");
        s.findViewById(R.id.btnForgotSend).performClick();
        istekleriBekle();
        assertEquals("Bu e-posta adresiyle kayıtlı bir hesap bulunamadı", ShadowToast.getTextOfLatestToast());
        assertEquals(1, depo().sifreSifirlamalar.size());
    }

    @Test
    public void uyeGirerOturumuKalirVeCikar() {
        // userType 11 goes with the member view: the basket shortcut is present and the upButton
        // is not.
        Depo.Kullanici k = uyeEkle("ayse@ornek.com", "sifre123");
        cihazTokeni();
        MainActivity m = anaEkran(girisYap("ayse@ornek.com", "sifre123"));
        assertEquals(11, Constant.userType);
        assertNotNull(m.findViewById(R.id.sepeteGit));
        assertNull(m.findViewById(R.id.upButton));
        assertTrue(new SessionManager(m).isLoggedIn());

        // Clearing the static user fields makes the next check prove that Login restores the user
        // from the saved session by id, not from memory left by the first login.
        Constant.customerUser = null;
        Constant.userType = 0;
        Login login = girisEkrani();
        istekleriBekle();
        anaEkran(shadowOf(login).getNextStartedActivity());
        assertEquals(k.id, Constant.customerUser.getUserID());
        assertTrue(login.isFinishing());

        cikisYap(m, k);
        // After logout, a new Login must start nothing.
        Login yeni = girisEkrani();
        istekleriBekle();
        assertNull(shadowOf(yeni).getNextStartedActivity());
    }

    @Test
    public void asciGirerProfilAcilirVeCikar() {
        // The cook is user 1 in the store, and the login intent carries ilkgiris "1".
        Depo.Kullanici k = depo().kullanici(1);
        cihazTokeni();
        Intent i = girisYap(ASCI_EPOSTA, ASCI_SIFRE);
        assertEquals("1", i.getStringExtra("ilkgiris"));
        // The login reply, with the cook's IBAN, stays out of the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(k.iban)));
        MainActivity m = anaEkran(i);
        // userType 1 goes with the upButton and a MainActivity that opens on the fragment tagged
        // profil.
        assertEquals(1, Constant.userType);
        assertEquals(k.mutfakAdi, Constant.cookUser.getMutfakAdi());
        assertNotNull(m.findViewById(R.id.upButton));
        assertTrue(m.getSupportFragmentManager().findFragmentByTag("profil").isVisible());
        assertEquals(k.mutfakAdi, ((TextView) m.findViewById(R.id.mutfak_adi)).getText().toString());
        cikisYap(m, k);
    }

    @Test
    public void yanlisSifreHataGosterir() {
        uyeEkle("ayse@ornek.com", "sifre123");
        Login login = girisEkrani();
        yaz(login, R.id.edtLoginEmail, "ayse@ornek.com");
        yaz(login, R.id.edtLoginPassword, "sifre124");
        login.findViewById(R.id.btnLogin).performClick();
        istekleriBekle();
        assertEquals("E-posta adresi veya şifre hatalı", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    @Test
    public void bosAlanIsaretlenirIstekGitmez() {
        Login login = girisEkrani();
        // The queue's private mCurrentRequests set is fetched once by reflection and checked at
        // the end. It must still be empty after both clicks, so neither blank-field case queued a
        // request.
        Set<?> istekler = ReflectionHelpers.getField(AppController.getInstance().getRequestQueue(), "mCurrentRequests");
        String zorunlu = login.getString(R.string.zorunlu_alan);
        yaz(login, R.id.edtLoginEmail, ASCI_EPOSTA);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(zorunlu, String.valueOf(hata(login, R.id.edtLoginPassword)));
        assertNull(hata(login, R.id.edtLoginEmail));
        // An email made only of spaces counts as empty.
        yaz(login, R.id.edtLoginEmail, "  ");
        yaz(login, R.id.edtLoginPassword, ASCI_SIFRE);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(zorunlu, String.valueOf(hata(login, R.id.edtLoginEmail)));
        assertTrue(istekler.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The stored token is non-empty and equals FirebaseInstanceId's token, and a plain member
     * login copies it onto that user in the store.
     */
    @Test
    public void cihazTokeniSaklanirGiristeGider() {
        String token = cihazTokeni();
        assertFalse(token.isEmpty());
        assertEquals(token, com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
        Depo.Kullanici k = uyeEkle("ayse@ornek.com", "sifre123");
        girisYap("ayse@ornek.com", "sifre123");
        assertEquals(token, k.token);
    }
}
