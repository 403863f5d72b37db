/*
 * Exercises the cook's side of the app. Login opens MainActivity on the profile tab, and tests
 * then drive the account summary and its buttons, the profile editor, adding a meal, editing and
 * deleting a meal, form checks and failure paths. Activities the app starts are not launched for
 * it: each test reads the started intent from the shadow, builds the next activity from it and
 * returns results with receiveResult. Image picks are answered with a temporary file holding
 * RESIM, and outcomes are checked in depo() after istekleriBekle.
 */
package com.quavevia.hamham;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.quavevia.hamham.activity.AsciProfilDuzenleActivity;
import com.quavevia.hamham.activity.AsciProfiliActivity;
import com.quavevia.hamham.activity.BegendiklerimActivity;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.activity.SiparislerimActivity;
import com.quavevia.hamham.activity.YemekDetayActivity;
import com.quavevia.hamham.activity.YemekDuzenleActivity;
import com.quavevia.hamham.activity.YemekResmiActivity;
import com.quavevia.hamham.enumaration.SiparisStateEnum;
import com.quavevia.hamham.model.YemekModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Base64;

import backend.Depo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AsciTest extends TemelTest {

    /** The cook logs in; MainActivity opens on the profile tab. */
    static ActivityController<MainActivity> asciGirisi() {
        // The controller is returned, not just the activity, so tests can pause and resume the
        // same screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, girisYap(ASCI_EPOSTA, ASCI_SIFRE)).setup();
        istekleriBekle();
        return c;
    }

    static MainActivity asciAnaEkran() {
        return asciGirisi().get();
    }

    static Fragment profil(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("profil");
    }

    static void yaz(View kok, int id, String metin) {
        ((EditText) kok.findViewById(id)).setText(metin);
    }

    /**
     * Fixed image bytes, written to a temp file for each gallery pick and compared byte for byte
     * with what the backend stored.
     */
    static final byte[] RESIM = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** Answers the gallery request the screen (or its fragment) just started with a picked image file. */
    static void resimSec(Activity a) throws Exception {
        Intent secim = shadowOf(a).getNextStartedActivity();
        // Fails unless the last started intent is a content pick; the answer's data is a file: Uri
        // pointing to a new temp file.
        assertEquals(Intent.ACTION_GET_CONTENT, secim.getAction());
        File f = File.createTempFile("resim", ".png");
        Files.write(f.toPath(), RESIM);
        shadowOf(a).receiveResult(secim, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        istekleriBekle();
    }

    static String listeFiyati(double fiyat) {
        // Formats the store's list price with pattern ##.00, which always gives two decimals and
        // drops a leading zero, e.g. 0.5 becomes .50, using the default locale's separator.
        return new DecimalFormat("##.00").format(depo().listeFiyati(fiyat));
    }

    @Test
    public void hesapEkrani() {
        // The seed is a pending order, one in the cart state and one completed with rating 8.0.
        // The summary then shows a badge of 2 (pending plus in-cart), 1 completed order and rating
        // 8.0.
        Depo.Siparis bekleyen = SiparislerimTest.siparisEkle(1, Depo.BEKLEMEDE);
        Depo.Siparis devam = SiparislerimTest.siparisEkle(2, Depo.SEPETIM);
        SiparislerimTest.siparisEkle(2, Depo.TAMAMLANDI).puan = 8.0;
        ActivityController<MainActivity> c = asciGirisi();
        MainActivity main = c.get();
        View v = profil(main).getView();
        assertEquals("Ayşe'nin Mutfağı", yazi(v, R.id.mutfak_adi));
        assertEquals("Ayşe Yılmaz", yazi(v, R.id.sef_adi));
        assertEquals("2", yazi(v, R.id.yaptigi_yemek));
        assertEquals("1", yazi(v, R.id.aldigi_siparis));
        assertEquals("8.0", yazi(v, R.id.mutfak_puani));
        assertEquals("2", yazi(v, R.id.ss_txt));

        v.findViewById(R.id.yardim).performClick();
        // With no package of that name installed, the help button only shows a toast; once one is
        // installed, it starts a chooser whose wrapped intent is an smsto: link limited to that
        // package.
        assertEquals("WhatsApp uygulaması bulunamadı", ShadowToast.getTextOfLatestToast());
        PackageInfo wp = new PackageInfo();
        wp.packageName = "com.whatsapp";
        shadowOf(main.getPackageManager()).installPackage(wp);
        v.findViewById(R.id.yardim).performClick();
        Intent secici = shadowOf(main).getNextStartedActivity();
        Intent w = secici.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:905550000000", w.getDataString());
        assertEquals("com.whatsapp", w.getPackage());

        v.findViewById(R.id.begendiklerim).performClick();
        assertEquals(BegendiklerimActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        v.findViewById(R.id.mutfaga_git).performClick();
        Intent mutfak = shadowOf(main).getNextStartedActivity();
        assertEquals(AsciProfiliActivity.class.getName(), mutfak.getComponent().getClassName());
        // The kitchen page receives the cook's user id 1 under "profileid".
        assertEquals(1, mutfak.getIntExtra("profileid", -1));
        v.findViewById(R.id.siparislerim).performClick();
        assertEquals(SiparislerimActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        synchronized (depo()) {
            bekleyen.durum = Depo.IPTAL;
        }
        // Pause and resume refresh the badge: after one cancel it shows 1, and with no open order
        // left it is hidden.
        c.pause().resume();
        istekleriBekle();
        assertEquals("1", yazi(v, R.id.ss_txt));
        synchronized (depo()) {
            devam.durum = Depo.TESLIM_EDILDI;
        }
        c.pause().resume();
        istekleriBekle();
        assertEquals(View.GONE, v.findViewById(R.id.ss_txt).getVisibility());
    }

    /** A new kitchen, with no completed orders, shows the backend's rating even when the order reply lands last. */
    @Test
    public void yeniMutfakPuani() {
        Intent giris = girisYap(ASCI_EPOSTA, ASCI_SIFRE);
        // Asked again, as parseResult asks it, so the completed-orders reply surely lands after loggedin_info's.
        Constant.cookUser.bekleyenSiparisBilgileriRequest(Constant.API_URL + "bekleyen_siparisler?kullaniciId=1&siparisdurum="
                + SiparisStateEnum.TAMAMLANDI.getNumber() + "&guvenlik_kodu=" + Constant.TOKEN);
        // Constant.cookUser is used directly here, so it must already be set by the time girisYap
        // returns, or this line throws.
        istekleriBekle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, giris).setup().get();
        istekleriBekle();
        // A kitchen with no completed orders shows 0.0, whichever reply arrived last.
        assertEquals("0.0", yazi(profil(main).getView(), R.id.mutfak_puani));
    }

    /** The about request fails after the cook has left the account screen: the app goes on. */
    @Test
    public void hakkindaHatasiEkrandanSonra() {
        Intent giris = girisYap(ASCI_EPOSTA, ASCI_SIFRE);
        // The store's lock is held while the activity is created, paused, stopped and destroyed
        // and while the server stops; this is the same lock the tests take when they change the
        // store.
        synchronized (depo()) {
            Robolectric.buildActivity(MainActivity.class, giris).setup().pause().stop().destroy();
            backend.Sunucu.stop();
        }
        // Nothing is asserted: the test passes if no exception is thrown once the failure reaches
        // the destroyed screen.
        istekleriBekle();
    }

    @Test
    public void profilDuzenler() throws Exception {
        MainActivity main = asciAnaEkran();
        View p = profil(main).getView();
        p.findViewById(R.id.profiliDuzenle).performClick();
        Intent istek = shadowOf(main).getNextStartedActivity();
        AsciProfilDuzenleActivity d = Robolectric.buildActivity(AsciProfilDuzenleActivity.class, istek).setup().get();
        View v = d.getWindow().getDecorView();
        // The editor opens filled from the stored cook, as the IBAN field shows.
        assertEquals("TR000000000000000000000001", yazi(v, R.id.edtIban));

        d.findViewById(R.id.asci_resim).performClick();
        resimSec(d);
        Depo.Kullanici k = depo().kullanici(1);
        // The upload stores the picked bytes under the key now in profilResmi, and the in-app cook
        // object takes that same key as its photo URL.
        assertArrayEquals(RESIM, depo().resimler.get(k.profilResmi));
        assertEquals(k.profilResmi, Constant.cookUser.getProfilPhotoUrl());

        yaz(v, R.id.edtMutfakAdi, "Ayşe'nin Sofrası");
        yaz(v, R.id.edtAd, "Ayşegül");
        yaz(v, R.id.edtTelefon, "05559876543");
        yaz(v, R.id.edtHakkinda, "Her gün taze.");
        d.findViewById(R.id.btnKaydet).performClick();
        istekleriBekle();
        assertEquals("Ayşe'nin Sofrası", k.mutfakAdi);
        assertEquals("Ayşegül", k.ad);
        assertEquals("05559876543", k.telefon);
        assertEquals("Her gün taze.", k.hakkinda);
        // The IBAN was not typed into, so it keeps its loaded value.
        assertEquals("TR000000000000000000000001", k.iban);
        assertTrue(d.isFinishing());

        // Delivering the editor's result updates the profile tab in place: the full name becomes
        // the new first name plus the unchanged surname. A second editor built from the same
        // intent shows the saved values.
        shadowOf(main).receiveResult(istek, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertEquals("Ayşe'nin Sofrası", yazi(p, R.id.mutfak_adi));
        assertEquals("Ayşegül Yılmaz", yazi(p, R.id.sef_adi));
        d = Robolectric.buildActivity(AsciProfilDuzenleActivity.class, istek).setup().get();
        assertEquals("05559876543", yazi(d, R.id.edtTelefon));
        assertEquals("Ayşe'nin Sofrası", yazi(d, R.id.edtMutfakAdi));
    }

    @Test
    public void yemekEkler() throws Exception {
        MainActivity main = asciAnaEkran();
        main.findViewById(R.id.upButton).performClick();
        istekleriBekle();
        View v = main.getSupportFragmentManager().findFragmentByTag("uploadmeal").getView();
        Spinner olcu = v.findViewById(R.id.yemekOlcuTipi), kategori = v.findViewById(R.id.yemekKategori);
        // The measure list has 5 entries with "Tepsi" at position 4; the category list has
        // "Tatlılar" at position 4.
        assertEquals(5, olcu.getCount());
        assertEquals("Tepsi", olcu.getItemAtPosition(4).toString());
        assertEquals("Tatlılar", kategori.getItemAtPosition(4).toString());

        yaz(v, R.id.yemekAdi, "Fırın Sütlaç");
        yaz(v, R.id.yemekFiyat, "40");
        // Typing a price fills in the list price from the store's listeFiyati and shows its label.
        assertEquals(listeFiyati(40), yazi(v, R.id.yemekListeFiyat));
        assertEquals(View.VISIBLE, v.findViewById(R.id.listeFiyattxt).getVisibility());
        yaz(v, R.id.yemekAdet, "3");
        yaz(v, R.id.yemekHazirlamaSuresi, "3 saat");
        yaz(v, R.id.yemekHashtag, "#tatlı");
        yaz(v, R.id.yemekAciklama, "Fırında kızarmış sütlaç.");
        // Position 4 in both spinners is saved as measure type id 4 and category id 4.
        olcu.setSelection(4);
        kategori.setSelection(4);
        v.findViewById(R.id.imgYemek).performClick();
        // The gallery request comes from the upload fragment, but its result goes through the
        // hosting activity's shadow.
        resimSec(main);
        v.findViewById(R.id.yemekEkleBtn).performClick();
        istekleriBekle();

        // The store held meals 1 and 2, so the new meal gets id 3.
        Depo.Yemek y = depo().yemekler.get(3);
        assertEquals("Fırın Sütlaç", y.ad);
        assertEquals(40, y.fiyati, 0);
        assertEquals(4, y.olcuTipiId);
        assertEquals(4, y.kategoriId);
        assertEquals(3, y.minimumAdet);
        assertEquals("#tatlı", y.hastag);
        assertEquals(1, y.asciId);
        assertArrayEquals(RESIM, depo().resimler.get(y.url));
        // A successful add switches the screen back to the home tab.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("homeKategori").isVisible());
    }

    @Test
    public void yemekDuzenlerVeSiler() throws Exception {
        asciAnaEkran();
        // The edit button's intent is kept and later used to open a fresh editor for the delete.
        YemekDetayActivity detay = Robolectric.buildActivity(YemekDetayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YemekDetayActivity.class).putExtra("yemekid", 2)).setup().get();
        istekleriBekle();
        detay.findViewById(R.id.yemekDuzenleBtn).performClick();
        Intent istek = shadowOf(detay).getNextStartedActivity();
        YemekDuzenleActivity d = Robolectric.buildActivity(YemekDuzenleActivity.class, istek).setup().get();
        istekleriBekle();
        View v = d.getWindow().getDecorView();
        assertEquals("Karnıyarık", yazi(v, R.id.yemekAdi));
        assertEquals("2", yazi(v, R.id.yemekAdet));
        assertEquals("Porsiyon", ((Spinner) v.findViewById(R.id.yemekOlcuTipi)).getSelectedItem().toString());
        assertEquals("Ana Yemekler", ((Spinner) v.findViewById(R.id.yemekKategori)).getSelectedItem().toString());
        // The stored price of 150 is shown as its formatted list price.
        assertEquals(listeFiyati(150), yazi(v, R.id.yemekListeFiyat));

        d.findViewById(R.id.imgYemek).performClick();
        Intent resimIstegi = shadowOf(d).getNextStartedActivity();
        YemekResmiActivity r = Robolectric.buildActivity(YemekResmiActivity.class, resimIstegi).setup().get();
        r.findViewById(R.id.resimSecBtn).performClick();
        resimSec(r);
        r.findViewById(R.id.kaydetBtn).performClick();
        istekleriBekle();
        Depo.Yemek y = depo().yemekler.get(2);
        assertArrayEquals(RESIM, depo().resimler.get(y.url));
        // The image screen uploads the picked bytes, points meal 2 at the stored key and returns
        // that key under "resim" before the editor receives the result.
        assertEquals(y.url, shadowOf(r).getResultIntent().getStringExtra("resim"));
        shadowOf(d).receiveResult(resimIstegi, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());

        yaz(v, R.id.yemekAdi, "Fırında Karnıyarık");
        yaz(v, R.id.yemekFiyat, "160");
        ((Spinner) v.findViewById(R.id.yemekKategori)).setSelection(3);
        yerles();
        // Category position 3 is saved as id 3; the minimum count stays 2 because it was not
        // edited.
        d.findViewById(R.id.guncelleBtn).performClick();
        istekleriBekle();
        y = depo().yemekler.get(2);
        assertEquals("Fırında Karnıyarık", y.ad);
        assertEquals(160, y.fiyati, 0);
        assertEquals(3, y.kategoriId);
        assertEquals(2, y.minimumAdet);
        assertArrayEquals(RESIM, depo().resimler.get(y.url));
        assertTrue(d.isFinishing());

        d = Robolectric.buildActivity(YemekDuzenleActivity.class, istek).setup().get();
        // Cancelling the delete dialog leaves durum at 0; confirming sets it to 1, which is
        // checked only after istekleriBekle.
        d.findViewById(R.id.silBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(0, y.durum);
        d.findViewById(R.id.silBtn).performClick();
        // With the store's lock held and only the main looper run, the editor must already be
        // finishing and the dialog closed.
        synchronized (depo()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(d.isFinishing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        istekleriBekle();
        assertEquals(1, y.durum);
        assertTrue(d.isFinishing());
    }

    @Test
    public void yemekFormuDenetimi() {
        // A profit rate of 15 feeds the list price; the check compares against the store's own
        // listeFiyati, so it follows whatever formula that uses.
        depo().karOrani = 15;
        MainActivity main = asciAnaEkran();
        main.findViewById(R.id.upButton).performClick();
        istekleriBekle();
        View v = main.getSupportFragmentManager().findFragmentByTag("uploadmeal").getView();
        yaz(v, R.id.yemekFiyat, "100");
        assertEquals(listeFiyati(100), yazi(v, R.id.yemekListeFiyat));
        // Clearing the price hides both the list price and its label.
        yaz(v, R.id.yemekFiyat, "");
        assertEquals(View.GONE, v.findViewById(R.id.yemekListeFiyat).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.listeFiyattxt).getVisibility());

        View ekle = v.findViewById(R.id.yemekEkleBtn);
        // Checks stop at the first empty field: the price is checked first, then the count, and
        // each is flagged with zorunlu_alan.
        ekle.performClick();
        assertEquals(main.getString(R.string.zorunlu_alan), ((EditText) v.findViewById(R.id.yemekFiyat)).getError());
        yaz(v, R.id.yemekFiyat, "0");
        ekle.performClick();
        assertEquals(main.getString(R.string.zorunlu_alan), ((EditText) v.findViewById(R.id.yemekAdet)).getError());
        yaz(v, R.id.yemekAdet, "1");
        yaz(v, R.id.yemekAdi, "Revani");
        ((Spinner) v.findViewById(R.id.yemekOlcuTipi)).setSelection(2);
        ((Spinner) v.findViewById(R.id.yemekKategori)).setSelection(4);
        ekle.performClick();
        istekleriBekle();
        // A price of 0 passes the emptiness check but is refused with a toast; no meal is added
        // and the upload tab stays shown.
        assertEquals("Fiyat sıfırdan büyük olmalıdır", ShadowToast.getTextOfLatestToast());
        assertEquals(2, depo().yemekler.size());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("uploadmeal").isVisible());
    }

    @Test
    public void duzenlemeHatalari() throws Exception {
        MainActivity main = asciAnaEkran();
        profil(main).getView().findViewById(R.id.profiliDuzenle).performClick();
        AsciProfilDuzenleActivity p = Robolectric.buildActivity(AsciProfilDuzenleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A name made of one space counts as blank: the editor stays open and the stored first
        // name is unchanged.
        yaz(p.getWindow().getDecorView(), R.id.edtAd, " ");
        p.findViewById(R.id.btnKaydet).performClick();
        istekleriBekle();
        assertEquals("Ad ve soyad boş bırakılamaz", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        assertEquals("Ayşe", depo().kullanici(1).ad);

        YemekResmiActivity r = Robolectric.buildActivity(YemekResmiActivity.class,
                new Intent(main, YemekResmiActivity.class).putExtra("yemekId", 1)).setup().get();
        // Saving with no picked image only shows a toast, and the screen stays open.
        r.findViewById(R.id.kaydetBtn).performClick();
        assertEquals("Lütfen resim seçiniz", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());

        YemekDetayActivity detay = Robolectric.buildActivity(YemekDetayActivity.class,
                new Intent(main, YemekDetayActivity.class).putExtra("yemekid", 1)).setup().get();
        istekleriBekle();
        detay.findViewById(R.id.yemekDuzenleBtn).performClick();
        Intent duzenle = shadowOf(detay).getNextStartedActivity();
        YemekDuzenleActivity d = Robolectric.buildActivity(YemekDuzenleActivity.class, duzenle).setup().get();
        istekleriBekle();
        View v = d.getWindow().getDecorView();
        yaz(v, R.id.yemekFiyat, "");
        assertEquals(View.GONE, v.findViewById(R.id.yemekListeFiyat).getVisibility());
        // With price 90 and category position 0, which counts as no category, the update is
        // refused and meal 1 keeps its price of 95.
        yaz(v, R.id.yemekFiyat, "90");
        ((Spinner) v.findViewById(R.id.yemekKategori)).setSelection(0);
        yerles();
        d.findViewById(R.id.guncelleBtn).performClick();
        istekleriBekle();
        assertEquals("Lütfen kategori seçiniz", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        assertEquals(95, depo().yemek(1).fiyati, 0);

        // With the server stopped, the update fails: the latest dialog must be closed and the
        // editor stays open.
        backend.Sunucu.stop();
        d.findViewById(R.id.guncelleBtn).performClick();
        istekleriBekle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(d.isFinishing());

        int toastlar = ShadowToast.shownToastCount();
        // Opening the editor again against the stopped server shows exactly two more toasts.
        Robolectric.buildActivity(YemekDuzenleActivity.class, duzenle).setup();
        istekleriBekle();
        assertEquals(toastlar + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void fotografsizYemegiProfildenDuzenler() {
        // The meal is added under the lock with no url set, so it has no image.
        synchronized (depo()) {
            Depo.Yemek y = new Depo.Yemek();
            y.id = 3;
            y.asciId = 1;
            y.ad = "Revani";
            y.fiyati = 60;
            y.olcuTipiId = 4;
            y.kategoriId = 4;
            y.minimumAdet = 3;
            depo().yemekler.put(3, y);
        }
        MainActivity main = asciAnaEkran();
        profil(main).getView().findViewById(R.id.mutfaga_git).performClick();
        AsciProfiliActivity p = Robolectric.buildActivity(AsciProfiliActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        istekleriBekle();
        GridView yemekler = p.findViewById(R.id.mylist);
        // The grid is measured and laid out by hand so that getChildAt(0) returns a row view for
        // the long click.
        yemekler.measure(0, 0);
        yemekler.layout(0, 0, 1000, 5000);
        assertEquals("Revani", ((YemekModel) yemekler.getItemAtPosition(0)).getYemekAdi());
        // A long click on the cook's own meal starts its editor; saving it unchanged keeps the
        // minimum count at 3 and finishes the editor.
        yemekler.getOnItemLongClickListener().onItemLongClick(yemekler, yemekler.getChildAt(0), 0, 0);
        YemekDuzenleActivity d = Robolectric.buildActivity(YemekDuzenleActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        istekleriBekle();
        assertEquals("3", yazi(d, R.id.yemekAdet));
        d.findViewById(R.id.guncelleBtn).performClick();
        istekleriBekle();
        assertTrue(d.isFinishing());
        assertEquals(3, depo().yemek(3).minimumAdet);
    }
}
