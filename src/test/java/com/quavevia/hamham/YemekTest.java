/*
 * Robolectric tests of the meal screens: the category list and banner on MainActivity, the rows of
 * the meal feed, the meal detail screen and the comment screen. A test usually seeds the backend
 * store returned by depo() inside a synchronized (depo()) block, then logs in through a
 * MainActivity built from girisYap's intent. It then taps views and calls istekleriBekle() so the
 * app's requests are answered before it checks. Assertions then compare what the views show with
 * what the store holds, such as like and comment counts. Started activities are not run; the test
 * reads their intents from the shadow, except YemekDetayActivity and YorumActivity, which it
 * builds itself.
 */
package com.quavevia.hamham;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavevia.hamham.activity.AsciProfiliActivity;
import com.quavevia.hamham.activity.Constant;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.activity.SepeteEkleActivity;
import com.quavevia.hamham.activity.YemekDetayActivity;
import com.quavevia.hamham.activity.YemekDuzenleActivity;
import com.quavevia.hamham.activity.YorumActivity;
import com.quavevia.hamham.adapter.KategoriAdapter;
import com.quavevia.hamham.adapter.YemekListesiAdapter;
import com.quavevia.hamham.model.Kategori;
import com.quavevia.hamham.model.YemekModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Depo;
import ss.com.bannerslider.views.BannerSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YemekTest extends TemelTest {
    /**
     * Member e-mail that uyeAnasayfa both registers and logs in with.
     */
    static final String UYE = "uye@hamham.test";
    /**
     * Only set by uyeAnasayfa, so tests that compare comment or like owners with it must call that
     * first.
     */
    int uyeId;

    /**
     * setup() takes the activity through create, start and resume; waiting afterwards lets its
     * first requests, such as the category list, finish before any view is read.
     */
    private MainActivity anasayfa(String email, String sifre) {
        MainActivity ana = Robolectric.buildActivity(MainActivity.class, girisYap(email, sifre)).setup().get();
        istekleriBekle();
        return ana;
    }

    /**
     * Registers the member before logging in, so the login request finds the account.
     */
    private MainActivity uyeAnasayfa() {
        uyeId = uyeEkle(UYE, "uye123").id;
        return anasayfa(UYE, "uye123");
    }

    /** Taps a category row and returns the feed list MainActivity then shows. */
    private RecyclerView kategoriAc(MainActivity ana, int sira) {
        ((ListView) ana.findViewById(R.id.lstKategori)).performItemClick(null, sira, 0);
        // The feed is filled by a request, so the fragment's list is read only after waiting.
        istekleriBekle();
        // The feed fragment is looked up by its "homeMeal" tag; the visibility check fails the
        // test if the tap opened another screen.
        Fragment f = ana.getSupportFragmentManager().findFragmentByTag("homeMeal");
        assertTrue(f.isVisible());
        return f.getView().findViewById(R.id.yemek_listesi);
    }

    /**
     * Robolectric's getNextStartedActivity returns null when the click started nothing, and it
     * also takes the intent off the queue, so each call sees only starts made after the previous
     * one.
     */
    private static Intent tikla(Activity a, View v) {
        v.performClick();
        istekleriBekle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** A third soup (newest, so first in the feed). */
    private static Depo.Yemek corbaEkle(double fiyati) {
        Depo.Yemek y = new Depo.Yemek();
        // Id 3 is the map key, so a second call replaces this meal; kategoriId 1 puts it in the
        // same feed as meal 1. Callers wrap the call in synchronized (depo()).
        y.id = 3;
        y.asciId = 1;
        y.ad = "Ezogelin";
        y.fiyati = fiyati;
        y.olcuTipiId = 1;
        y.kategoriId = 1;
        // Reuses an image path the seed already serves, so the row's picture loads as a bitmap.
        y.url = "resim/yemek/mercimek.png";
        depo().yemekler.put(3, y);
        return y;
    }

    /**
     * Every comment made here belongs to meal 1; the id is also the map key, so reusing an id
     * overwrites a comment.
     */
    private static void yorumEkle(int id, int kullanici, String metin) {
        Depo.Yorum c = new Depo.Yorum();
        c.id = id;
        c.yemekId = 1;
        c.kullaniciId = kullanici;
        c.yorum = metin;
        depo().yorumlar.put(id, c);
    }

    private YemekDetayActivity detay(Intent i) {
        YemekDetayActivity d = Robolectric.buildActivity(YemekDetayActivity.class, i).setup().get();
        istekleriBekle();
        return d;
    }

    /**
     * Fails with a ClassCastException if the latest dialog is not a support AlertDialog; the wait
     * lets the delete request run before the test checks.
     */
    private static void evet() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        istekleriBekle();
    }

    @Test
    public void kategorilerVeBannerlarAcar() {
        MainActivity ana = uyeAnasayfa();
        ListView liste = ana.findViewById(R.id.lstKategori);
        // Four categories are seeded, and "Çorbalar" is row 0, the row that kategoriAc(ana, 0)
        // opens in later tests.
        assertEquals(4, liste.getAdapter().getCount());
        assertEquals("Çorbalar", yazi(liste.getChildAt(0), R.id.kategori_adi));

        RecyclerView akis = kategoriAc(ana, 0);
        assertEquals(1, akis.getAdapter().getItemCount());
        assertEquals("Mercimek Çorbası", yazi(akis.getChildAt(0), R.id.yemek_adi));

        ana.findViewById(R.id.homeButton).performClick();
        istekleriBekle();
        // The test takes the slider's first child to be its ViewPager, which holds 3 banner pages.
        ViewPager sayfalar = (ViewPager) ((BannerSlider) ana.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, sayfalar.getAdapter().getCount());
        // With page 0 current, child 1 is the second banner, which opens meal 1.
        Intent i = tikla(ana, sayfalar.getChildAt(1));
        assertEquals(YemekDetayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("yemekid", 0));
        // After each setCurrentItem the test takes the last child as the page it moved to: page 2
        // opens cook 1's profile, page 0 opens category 2.
        sayfalar.setCurrentItem(2, false);
        i = tikla(ana, sayfalar.getChildAt(sayfalar.getChildCount() - 1));
        assertEquals(AsciProfiliActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("profileid", 0));
        sayfalar.setCurrentItem(0, false);
        tikla(ana, sayfalar.getChildAt(sayfalar.getChildCount() - 1));
        Fragment f = ana.getSupportFragmentManager().findFragmentByTag("homeMeal");
        // The category id travels as the String "2" in the fragment's arguments, not as an int.
        assertEquals("2", f.getArguments().getString("kategoriId"));
        RecyclerView anaYemekler = f.getView().findViewById(R.id.yemek_listesi);
        assertEquals("Karnıyarık", yazi(anaYemekler.getChildAt(0), R.id.yemek_adi));
    }

    @Test
    public void yemekAkisiSatirlariAcarVeYenilenir() {
        MainActivity ana = uyeAnasayfa();
        RecyclerView akis = kategoriAc(ana, 0);
        View satir = akis.getChildAt(0);
        // The row must fill the list's width.
        assertEquals(akis.getWidth(), satir.getWidth());
        assertTrue(((ImageView) satir.findViewById(R.id.imgYemek)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Ayşe'nin Mutfağı", yazi(satir, R.id.mutfak_adi));
        // A price is split into its whole part and a two-digit fraction: 118.80 shows as "118" and
        // ",80 TL".
        assertEquals("118", yazi(satir, R.id.fiyat));
        assertEquals(",80 TL", yazi(satir, R.id.fiyat_kusurat));
        assertEquals("/1 Porsiyon", yazi(satir, R.id.mikar));
        assertEquals("0", yazi(satir, R.id.like_txt));

        // Each part of the row starts its own screen: the picture opens the detail, the kitchen
        // name opens the cook's profile, the comment button opens the comments and the cart button
        // passes the whole meal as a Serializable.
        Intent i = tikla(ana, satir.findViewById(R.id.imgYemek));
        assertEquals(YemekDetayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("yemekid", 0));
        i = tikla(ana, satir.findViewById(R.id.mutfak_adi));
        assertEquals(AsciProfiliActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("profileid", 0));
        i = tikla(ana, satir.findViewById(R.id.commentBtn));
        assertEquals(YorumActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("yemekid", 0));
        i = tikla(ana, satir.findViewById(R.id.sepeteAt));
        assertEquals(SepeteEkleActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, ((YemekModel) i.getSerializableExtra("yemek")).getMealId());

        synchronized (depo()) {
            corbaEkle(50);
        }
        // The feed list sits directly inside the SwipeRefreshLayout. The refresh listener is read
        // from its private mListener field and called directly, which stands in for a pull
        // gesture.
        SwipeRefreshLayout yenile = (SwipeRefreshLayout) akis.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(yenile, "mListener")).onRefresh();
        istekleriBekle();
        assertEquals(2, akis.getAdapter().getItemCount());
        // After the refresh the new soup (id 3) comes first, ahead of meal 1.
        assertEquals("Ezogelin", yazi(akis.getChildAt(0), R.id.yemek_adi));
        assertFalse(yenile.isRefreshing());

        // A refresh that cannot reach the server stops its spinner.
        backend.Sunucu.stop();
        yenile.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(yenile, "mListener")).onRefresh();
        istekleriBekle();
        assertFalse(yenile.isRefreshing());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void begeniVeIndirimKendiSatirinda() {
        synchronized (depo()) {
            corbaEkle(50).indirimliFiyati = 45.5;
            // The pair holds user id first, then meal id: user 1 likes meal 1, so meal 1 starts at
            // one like.
            depo().begeniler.add(new int[]{1, 1});
        }
        MainActivity ana = uyeAnasayfa();
        RecyclerView akis = kategoriAc(ana, 0);
        View indirimli = akis.getChildAt(0), normal = akis.getChildAt(1);
        TextView eskiFiyat = indirimli.findViewById(R.id.ifiyat);
        assertEquals(View.VISIBLE, eskiFiyat.getVisibility());
        // The struck-through old price comes from the store's listeFiyati(50) plus " TL", not from
        // a fixed string.
        assertEquals(depo().listeFiyati(50) + " TL", eskiFiyat.getText().toString());
        assertTrue((eskiFiyat.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The discounted 45.5 splits into "45" and ",50 TL".
        assertEquals("45", yazi(indirimli, R.id.fiyat));
        assertEquals(",50 TL", yazi(indirimli, R.id.fiyat_kusurat));
        assertEquals(View.GONE, normal.findViewById(R.id.ifiyat).getVisibility());

        assertEquals("1", yazi(normal, R.id.like_txt));
        // Trace: meal 1 goes from 1 to 2 likes with a filled heart; meal 3 goes from 0 to 1;
        // tapping meal 1 again takes it back to 1 with an empty heart. Each row's count changes
        // only for its own meal.
        tikla(ana, normal.findViewById(R.id.likeBtn));
        assertEquals("2", yazi(normal, R.id.like_txt));
        assertEquals(R.drawable.ic_action_like_dolu, simge(normal, R.id.likeBtn));
        assertEquals("0", yazi(indirimli, R.id.like_txt));
        assertEquals(2, depo().begeniSayisi(1));
        tikla(ana, indirimli.findViewById(R.id.likeBtn));
        assertEquals("1", yazi(indirimli, R.id.like_txt));
        tikla(ana, normal.findViewById(R.id.likeBtn));
        assertEquals("1", yazi(normal, R.id.like_txt));
        assertEquals(R.drawable.ic_action_like, simge(normal, R.id.likeBtn));
        assertEquals("1", yazi(indirimli, R.id.like_txt));
        assertEquals(1, depo().begeniSayisi(1));
        assertEquals(1, depo().begeniSayisi(3));

        // Two likes tapped before either reply: each heart follows its own row's reply.
        normal.findViewById(R.id.likeBtn).performClick();
        // tikla's wait covers both pending replies. Meal 1 was unliked and ends liked, while meal
        // 3 was liked and ends unliked, so each reply updated only its own row.
        tikla(ana, indirimli.findViewById(R.id.likeBtn));
        assertEquals(R.drawable.ic_action_like_dolu, simge(normal, R.id.likeBtn));
        assertEquals(R.drawable.ic_action_like, simge(indirimli, R.id.likeBtn));
    }

    @Test
    public void yemekDetayiniGosterir() {
        synchronized (depo()) {
            yorumEkle(1, 1, "Afiyet olsun");
        }
        MainActivity ana = uyeAnasayfa();
        YemekDetayActivity d = detay(tikla(ana, kategoriAc(ana, 0).getChildAt(0).findViewById(R.id.imgYemek)));
        assertEquals("Mercimek Çorbası", yazi(d, R.id.yemek_adi));
        assertEquals("Ayşe'nin Mutfağı", yazi(d, R.id.mutfak_adi));
        assertEquals("Tereyağlı, naneli süzme mercimek çorbası.", yazi(d, R.id.aciklam_txt));
        assertEquals("118", yazi(d, R.id.fiyat));
        assertEquals(",80 TL", yazi(d, R.id.fiyat_kusurat));
        assertEquals(View.GONE, d.findViewById(R.id.ifiyat).getVisibility());
        assertTrue(((ImageView) d.findViewById(R.id.imgYemek)).getDrawable() instanceof BitmapDrawable);
        assertEquals("/1 Porsiyon", yazi(d, R.id.mikar));
        assertEquals("0", yazi(d, R.id.like_txt));
        // The comment count of "1" comes from the one comment seeded above.
        assertEquals("1", yazi(d, R.id.comment_txt));
        assertEquals("0", yazi(d, R.id.siparis_txt));
        ListView yorumlar = d.findViewById(R.id.yorumList);
        assertEquals(1, yorumlar.getAdapter().getCount());
        // The logged-in member does not own the meal, so the edit button is hidden and the cart
        // button shows.
        assertEquals(View.GONE, d.findViewById(R.id.yemekDuzenleBtn).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.sepeteAt).getVisibility());

        // The comment and description tabs toggle each other: one of the comment list and the
        // description text is visible, the other is gone.
        d.findViewById(R.id.yorum).performClick();
        assertEquals(View.VISIBLE, yorumlar.getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.aciklam_txt).getVisibility());
        d.findViewById(R.id.aciklama).performClick();
        assertEquals(View.GONE, yorumlar.getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.aciklam_txt).getVisibility());

        tikla(d, d.findViewById(R.id.likeBtn));
        assertEquals("1", yazi(d, R.id.like_txt));
        assertEquals(1, depo().begeniSayisi(1));
        tikla(d, d.findViewById(R.id.likeBtn));
        assertEquals("0", yazi(d, R.id.like_txt));
        assertEquals(0, depo().begeniSayisi(1));

        // Sharing starts a chooser that wraps the real intent, which carries the meal's name and
        // its page address built on Constant.API_URL.
        Intent i = tikla(d, d.findViewById(R.id.paylas));
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent paylas = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Mercimek Çorbası", paylas.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Constant.API_URL + "yemek/yemek.php?id=1", paylas.getStringExtra(Intent.EXTRA_TEXT));
        i = tikla(d, d.findViewById(R.id.sepeteAt));
        assertEquals(SepeteEkleActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Mercimek Çorbası", ((YemekModel) i.getSerializableExtra("yemek")).getYemekAdi());
        i = tikla(d, d.findViewById(R.id.mutfak_adi));
        assertEquals(1, i.getIntExtra("profileid", 0));
        i = tikla(d, d.findViewById(R.id.commentBtn));
        assertEquals(YorumActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("yemekid", 0));
    }

    @Test
    public void sahibiDuzenlerIndirimiCizili() {
        synchronized (depo()) {
            depo().yemekler.get(1).indirimliFiyati = 99.9;
        }
        MainActivity ana = anasayfa(ASCI_EPOSTA, ASCI_SIFRE);
        Intent i = new Intent(ana, YemekDetayActivity.class);
        i.putExtra("yemekid", 1);
        YemekDetayActivity d = detay(i);
        TextView eskiFiyat = d.findViewById(R.id.ifiyat);
        assertEquals(View.VISIBLE, eskiFiyat.getVisibility());
        // The old price shows as "118.8 TL", with one decimal, while the discounted 99.9 is split
        // into "99" and ",90 TL".
        assertEquals("118.8 TL", eskiFiyat.getText().toString());
        assertTrue((eskiFiyat.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("99", yazi(d, R.id.fiyat));
        assertEquals(",90 TL", yazi(d, R.id.fiyat_kusurat));
        assertEquals(View.GONE, d.findViewById(R.id.sepeteAt).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.yemekDuzenleBtn).getVisibility());
        i = tikla(d, d.findViewById(R.id.yemekDuzenleBtn));
        assertEquals(YemekDuzenleActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, ((YemekModel) i.getSerializableExtra("yemek")).getMealId());
    }

    /**
     * Calls the long-click listener directly, passing the row's view and its position; the id
     * argument is always 0.
     */
    private static void uzunBas(ListView liste, int sira) {
        liste.getOnItemLongClickListener().onItemLongClick(liste, liste.getChildAt(sira), sira, 0);
    }

    @Test
    public void detaydaYalnizKendiYorumunuSiler() {
        MainActivity ana = uyeAnasayfa();
        synchronized (depo()) {
            yorumEkle(1, 1, "Afiyet olsun");
            yorumEkle(2, uyeId, "Çok güzel");
        }
        Intent i = new Intent(ana, YemekDetayActivity.class);
        i.putExtra("yemekid", 1);
        YemekDetayActivity d = detay(i);
        ListView yorumlar = d.findViewById(R.id.yorumList);
        d.findViewById(R.id.yorum).performClick();
        istekleriBekle();
        Dialog onceki = ShadowDialog.getLatestDialog();
        // A long press on another user's comment opens no dialog, which the test checks by finding
        // the same latest dialog as before.
        uzunBas(yorumlar, 0);
        assertSame(onceki, ShadowDialog.getLatestDialog());
        uzunBas(yorumlar, 1);
        // Confirming removes only the member's comment, both from the list and from the store;
        // comment 1 stays.
        evet();
        assertEquals(1, yorumlar.getAdapter().getCount());
        assertEquals("1", yazi(d, R.id.comment_txt));
        assertEquals(1, depo().yorumSayisi(1));
        assertTrue(depo().yorumlar.containsKey(1));
    }

    @Test
    public void yorumlarListelenirEklenirSilinir() {
        MainActivity ana = uyeAnasayfa();
        synchronized (depo()) {
            yorumEkle(1, 1, "Afiyet olsun");
        }
        Intent i = new Intent(ana, YorumActivity.class);
        i.putExtra("yemekid", 1);
        YorumActivity y = Robolectric.buildActivity(YorumActivity.class, i).setup().get();
        istekleriBekle();
        ListView yorumlar = y.findViewById(R.id.yorumList);
        assertEquals(1, yorumlar.getAdapter().getCount());
        assertEquals("Ayşe Yılmaz", yazi(yorumlar.getChildAt(0), R.id.yorumYapan));
        assertEquals("Afiyet olsun", yazi(yorumlar.getChildAt(0), R.id.yorum_txt));

        EditText yorum = y.findViewById(R.id.edtComment);
        yorum.setText("Eline sağlık");
        tikla(y, y.findViewById(R.id.btnSendComment));
        assertEquals(2, yorumlar.getAdapter().getCount());
        assertEquals("", yorum.getText().toString());
        // The new comment is found by its owner. kullaniciTipi 2 is the value stored for a comment
        // the member writes here.
        Depo.Yorum yeni = depo().yorumlar.values().stream().filter(c -> c.kullaniciId == uyeId).findFirst().get();
        assertEquals("Eline sağlık", yeni.yorum);
        assertEquals(2, yeni.kullaniciTipi);
        // An empty comment is refused: its row leaves the list and the message shows.
        tikla(y, y.findViewById(R.id.btnSendComment));
        assertEquals(2, yorumlar.getAdapter().getCount());
        assertEquals("Yorum boş olamaz", ShadowToast.getTextOfLatestToast());

        Dialog onceki = ShadowDialog.getLatestDialog();
        uzunBas(yorumlar, 0);
        assertSame(onceki, ShadowDialog.getLatestDialog());
        uzunBas(yorumlar, 1);
        evet();
        assertEquals(1, yorumlar.getAdapter().getCount());
        assertEquals(1, depo().yorumSayisi(1));
        assertTrue(depo().yorumlar.containsKey(1));
    }

    /**
     * Throws if the row's image is not a BitmapDrawable; returning the Bitmap lets the test
     * compare instances with assertSame.
     */
    private static Object kategoriResmi(View satir) {
        return ((BitmapDrawable) ((ImageView) satir.findViewById(R.id.imgKategori)).getDrawable()).getBitmap();
    }

    @Test
    public void geriDonenSatirSonKategorininResminiGosterir() {
        MainActivity ana = uyeAnasayfa();
        // Lets the real list's pictures load, so the first category's picture is in the cache.
        yerles();
        ListView liste = ana.findViewById(R.id.lstKategori);
        KategoriAdapter k = new KategoriAdapter(ana, new ArrayList<>(Arrays.asList(
                new Kategori(9, "Yeni", "resim/yemek/karniyarik.png"), (Kategori) liste.getAdapter().getItem(0))));
        // The row is rebound to the second category (its picture already cached) before the first one's arrives.
        View satir = k.getView(1, k.getView(0, null, liste), liste);
        yerles();
        // After the pending load finishes, the reused row must still show the seeded category's
        // cached bitmap (the same instance as the real list's row 0), not category 9's picture
        // arriving late.
        assertSame(kategoriResmi(liste.getChildAt(0)), kategoriResmi(satir));
    }

    @Test
    public void begenilerSatirlardanSonraGelinceKalpDolar() {
        MainActivity ana = uyeAnasayfa();
        synchronized (depo()) {
            // The member's like on meal 1 is added after login, before the feed opens.
            depo().begeniler.add(new int[]{uyeId, 1});
        }
        RecyclerView akis = kategoriAc(ana, 0);
        // A fresh adapter over the already loaded list, read from its private yemekList field,
        // binds rows without fetching the meals again.
        akis.setAdapter(new YemekListesiAdapter(ana, ReflectionHelpers.getField(akis.getAdapter(), "yemekList")));
        // Measuring and laying out at the current size makes the RecyclerView bind its rows right
        // away, before the like data arrives, so the heart is still empty.
        akis.measure(View.MeasureSpec.makeMeasureSpec(akis.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(akis.getHeight(), View.MeasureSpec.EXACTLY));
        akis.layout(0, 0, akis.getWidth(), akis.getHeight());
        assertEquals(R.drawable.ic_action_like, simge(akis.getChildAt(0), R.id.likeBtn));
        // Once the pending replies are handled, the like reply fills the heart of the row already
        // shown.
        yerles();
        assertEquals(R.drawable.ic_action_like_dolu, simge(akis.getChildAt(0), R.id.likeBtn));
    }
}
