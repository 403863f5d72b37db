package com.quavevia.hamham;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevia.hamham.LoginUtil.AppController;
import com.quavevia.hamham.LoginUtil.Login;
import com.quavevia.hamham.activity.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Depo;
import backend.Sunucu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs on a free port of this machine for each test,
 * Constant.API_URL points at it, and the main looper is idled until Volley's replies have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TemelTest {
    public static final String ASCI_EPOSTA = "asci@hamham.test", ASCI_SIFRE = "asci123";

    @Before
    public void sunucuyuBaslat() throws Exception {
        Constant.API_URL = "http://127.0.0.1:" + Sunucu.start(0) + "/";
        Constant.cookUser = null;
        Constant.customerUser = null;
        Constant.userType = 0;
    }

    @After
    public void sunucuyuDurdur() {
        Sunucu.stop();
    }

    protected static Depo depo() {
        return Sunucu.depo();
    }

    /** Idles the main looper until the condition holds (at most 15 s). */
    protected static void bekle(BooleanSupplier kosul) {
        long son = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (kosul.getAsBoolean()) return;
            if (System.currentTimeMillis() > son) fail("beklenen durum gelmedi");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles the main looper until every request in Volley's queue has been answered and delivered. */
    protected static void istekleriBekle() {
        Set<?> istekler = ReflectionHelpers.getField(AppController.getInstance().getRequestQueue(), "mCurrentRequests");
        bekle(() -> {
            synchronized (istekler) {
                return istekler.isEmpty();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets frames run and replies arrive until the screen is still (spinner selections fire on layout). */
    static void yerles() {
        for (int n = 0; n < 4; n++) {
            istekleriBekle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        istekleriBekle();
    }

    /** The text that the view with this id under kok shows. */
    protected static String yazi(View kok, int id) {
        return ((TextView) kok.findViewById(id)).getText().toString();
    }

    protected static String yazi(Activity a, int id) {
        return yazi(a.getWindow().getDecorView(), id);
    }

    /** The drawable resource that the icon with this id under kok shows. */
    protected static int simge(View kok, int id) {
        return shadowOf(((ImageView) kok.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A member account, as the app's register screen would leave it in the backend. */
    protected static Depo.Kullanici uyeEkle(String email, String sifre) {
        synchronized (depo()) {
            Depo.Kullanici k = new Depo.Kullanici();
            k.id = depo().kullanicilar.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
            k.ad = "Ayşe";
            k.soyad = "Yılmaz";
            k.email = email;
            k.kullaniciAdi = email;
            k.sifre = sifre;
            k.telefon = "5321234567";
            depo().kullanicilar.put(k.id, k);
            return k;
        }
    }

    /** Logs in through the launcher's form and returns the intent it starts (MainActivity's). */
    protected static Intent girisYap(String email, String sifre) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edtLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtLoginPassword)).setText(sifre);
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] sonraki = new Intent[1];
        bekle(() -> (sonraki[0] = shadowOf(login).getNextStartedActivity()) != null);
        istekleriBekle();
        return sonraki[0];
    }
}
