/*
 * Runs the launcher screen end to end off a device. main drives the single JUnit test through
 * JUnitCore, so Robolectric's runner sets up the Android environment. The test points the app at
 * the local backend before the activity exists, then prints the visible texts depth first and
 * renders the decor view into a PNG.
 */
package com.quavevia.hamham;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavevia.hamham.LoginUtil.Login;
import com.quavevia.hamham.activity.Constant;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: the backend stand-in on a free port of this machine, then the launcher activity under
 * Robolectric as a phone would start it; prints the texts the screen shows and writes target/ekran.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Baslat {

    public static void main(String[] args) {
        Result sonuc = JUnitCore.runClasses(Baslat.class);
        for (Failure f : sonuc.getFailures()) System.err.println(f.getTrace());
        // The exit status is 0 only when every test passed, so a calling shell can check it;
        // failure traces are printed to stderr first.
        System.exit(sonuc.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void baslat() throws Exception {
        Constant.API_URL = "http://127.0.0.1:" + backend.Sunucu.start(0) + "/";
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Runs the tasks queued on the main looper, so work posted during setup is done before the
        // screen is read.
        ShadowLooper.idleMainLooper();
        View ekran = login.getWindow().getDecorView();
        yazdir(ekran);
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality
        // argument of 100 has no effect.
        Bitmap resim = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
        ekran.draw(new Canvas(resim));
        try (FileOutputStream out = new FileOutputStream("target/ekran.png")) {
            resim.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("ekran: target/ekran.png");
    }

    private static void yazdir(View v) {
        // A view that is not VISIBLE prunes its whole subtree, so text inside a hidden container
        // is never printed; empty TextViews are skipped too.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) yazdir(((ViewGroup) v).getChildAt(i));
        }
    }
}
