/*
 * Covers the screens that list meals: the most-liked grid, the member's own likes, search, and a
 * cook's profile with its meals and kitchen tabs. Tests seed depo() under its lock, log in through
 * anasayfa, click with tikla and check the grid adapters. yemekAcar turns a grid tap into the meal
 * id the detail screen receives, so grid order can be checked by id.
 */
package com.quavevia.hamham;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevia.hamham.activity.AsciProfiliActivity;
import com.quavevia.hamham.activity.BegendiklerimActivity;
import com.quavevia.hamham.activity.MainActivity;
import com.quavevia.hamham.activity.YemekDetayActivity;
import com.quavevia.hamham.activity.YemekDuzenleActivity;
import com.quavevia.hamham.fragment.ProfilMutfakFragment;
import com.quavevia.hamham.fragment.ProfilYemekFragment;
import com.quavevia.hamham.model.YemekModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Depo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfilTest extends TemelTest {

    /**
     * Builds MainActivity straight from girisYap's intent, without checking the target class.
     */
    private static MainActivity anasayfa(String email, String sifre) {
        MainActivity ana = Robolectric.buildActivity(MainActivity.class, girisYap(email, sifre)).setup().get();
        istekleriBekle();
        return ana;
    }

    private static void tikla(View v) {
        v.performClick();
        istekleriBekle();
    }

    /** Taps a grid cell and returns the meal id of the detail screen it opens. */
    private static int yemekAcar(android.app.Activity a, GridView grid, int sira) {
        grid.performItemClick(grid.getChildAt(sira), sira, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(YemekDetayActivity.class.getName(), i.getComponent().getClassName());
        // getIntExtra defaults to 0, so a result of 0 means the detail intent carried no meal id.
        return i.getIntExtra("yemekid", 0);
    }

    /**
     * Likes are {user, meal} pairs. Meal 1 has two (user 1 and the new member) and meal 2 has one,
     * so the most-liked grid lists 1 before 2. The member's own list holds only meal 1.
     */
    @Test
    public void begenilenlerVeBegendiklerim() {
        int uye = uyeEkle("uye@hamham.test", "uye123").id;
        // Seeding holds the store's lock, as every write to depo() in these tests does.
        synchronized (depo()) {
            depo().begeniler.add(new int[]{1, 2});
            depo().begeniler.add(new int[]{1, 1});
            depo().begeniler.add(new int[]{uye, 1});
        }
        MainActivity ana = anasayfa("uye@hamham.test", "uye123");
        tikla(ana.findViewById(R.id.likeButton));
        GridView enCok = ana.getSupportFragmentManager().findFragmentByTag("likesPost").getView().findViewById(R.id.lstLikesPost);
        assertEquals(2, enCok.getAdapter().getCount());
        assertEquals(1, yemekAcar(ana, enCok, 0));
        assertEquals(2, yemekAcar(ana, enCok, 1));

        tikla(ana.findViewById(R.id.profileButton));
        tikla(ana.findViewById(R.id.begendiklerim));
        Intent i = shadowOf(ana).getNextStartedActivity();
        BegendiklerimActivity b = Robolectric.buildActivity(BegendiklerimActivity.class, i).setup().get();
        istekleriBekle();
        GridView benim = b.findViewById(R.id.lstBegendiklerim);
        assertEquals(1, benim.getAdapter().getCount());
        assertEquals(1, yemekAcar(b, benim, 0));
    }

    /**
     * A blank query is not sent, so the grid keeps its one earlier result. A query that matches
     * nothing empties the grid.
     */
    @Test
    public void aramaBulurBosAramaGonderilmez() {
        uyeEkle("uye@hamham.test", "uye123");
        MainActivity ana = anasayfa("uye@hamham.test", "uye123");
        tikla(ana.findViewById(R.id.searchButton));
        View arama = ana.getSupportFragmentManager().findFragmentByTag("search").getView();
        EditText metin = arama.findViewById(R.id.edtArama);
        GridView sonuc = arama.findViewById(R.id.lstArama);
        metin.setText("KARNIYARIK");
        tikla(arama.findViewById(R.id.btnAra));
        assertEquals(1, sonuc.getAdapter().getCount());
        assertEquals(2, yemekAcar(ana, sonuc, 0));
        metin.setText("   ");
        tikla(arama.findViewById(R.id.btnAra));
        assertEquals(1, sonuc.getAdapter().getCount());
        metin.setText("ev yemeği yok");
        tikla(arama.findViewById(R.id.btnAra));
        assertEquals(0, sonuc.getAdapter().getCount());
    }

    /**
     * Returns the first fragment of the requested class. If the tab does not exist yet, the test
     * fails with its class name.
     */
    private static <T extends Fragment> T sekme(AsciProfiliActivity a, Class<T> tur) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (tur.isInstance(f))
                return tur.cast(f);
        throw new AssertionError(tur.getSimpleName());
    }

    /**
     * One order rating meal 2 at 8.5 makes the kitchen score read "8.5". The meals tab lists two
     * meals with meal 2 first. A long press on the second opens the editor with the whole meal
     * passed as a serializable YemekModel.
     */
    @Test
    public void asciProfiliYemeklerVeMutfak() {
        synchronized (depo()) {
            Depo.Siparis s = new Depo.Siparis();
            s.id = 1;
            s.yemekId = 2;
            s.puan = 8.5;
            depo().siparisler.put(1, s);
        }
        MainActivity ana = anasayfa(ASCI_EPOSTA, ASCI_SIFRE);
        tikla(ana.findViewById(R.id.mutfaga_git));
        AsciProfiliActivity a = Robolectric.buildActivity(AsciProfiliActivity.class, shadowOf(ana).getNextStartedActivity()).setup().get();
        istekleriBekle();
        assertEquals("Ayşe Yılmaz", ((TextView) a.findViewById(R.id.sef_adi)).getText().toString());
        assertEquals("Ayşe'nin Mutfağı", ((TextView) a.findViewById(R.id.mutfak_adi)).getText().toString());
        assertEquals("8.5", ((TextView) a.findViewById(R.id.mutfak_puani)).getText().toString());
        assertTrue(((ImageView) a.findViewById(R.id.asci_resim)).getDrawable() instanceof BitmapDrawable);
        assertEquals(2, ((TabLayout) a.findViewById(R.id.tabLayout)).getTabCount());

        GridView yemekler = sekme(a, ProfilYemekFragment.class).getView().findViewById(R.id.mylist);
        assertEquals(2, yemekler.getAdapter().getCount());
        assertEquals(2, yemekAcar(a, yemekler, 0));
        yemekler.getOnItemLongClickListener().onItemLongClick(yemekler, yemekler.getChildAt(1), 1, 0);
        Intent duzenle = shadowOf(a).getNextStartedActivity();
        assertEquals(YemekDuzenleActivity.class.getName(), duzenle.getComponent().getClassName());
        assertEquals("Mercimek Çorbası", ((YemekModel) duzenle.getSerializableExtra("yemek")).getYemekAdi());

        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        istekleriBekle();
        // The kitchen tab prints each day's hours after ":  ". The row for day 7 is hidden.
        View mutfak = sekme(a, ProfilMutfakFragment.class).getView();
        assertEquals("Ayşe Yılmaz", yazi(mutfak, R.id.sef_adi));
        assertEquals(depo().kullanici(1).hakkinda, yazi(mutfak, R.id.sef_hakkinda));
        assertEquals(":  09:00 - 18:00", yazi(mutfak, R.id.saat1));
        assertEquals(":  10:00 - 16:00", yazi(mutfak, R.id.saat6));
        assertEquals(View.GONE, mutfak.findViewById(R.id.gun7).getVisibility());

        // A new cook's profile, with no meals yet, opened over this one: this grid keeps its own meals.
        Depo.Kullanici yeni = new Depo.Kullanici();
        synchronized (depo()) {
            yeni.id = 50;
            yeni.uyelikTipiId = 1;
            yeni.ad = "Can";
            depo().kullanicilar.put(50, yeni);
        }
        Robolectric.buildActivity(AsciProfiliActivity.class, new Intent(ana, AsciProfiliActivity.class).putExtra("profileid", 50)).setup();
        istekleriBekle();
        // Cell 0 still opens meal 2 after the second profile has loaded.
        assertEquals(2, yemekAcar(a, yemekler, 0));
    }
}
