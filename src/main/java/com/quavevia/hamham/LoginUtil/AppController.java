/*
 * Runs as the process-wide Application object and publishes itself through a static instance so
 * any activity can reach it. It lazily builds one Volley request queue and one image loader, which
 * all screens share, and it configures the Facebook SDK at startup. Callers use getInstance() and
 * then addToRequestQueue or getImageLoader. The instance field is set in onCreate, which the
 * platform runs before any activity is created.
 */
package com.quavevia.hamham.LoginUtil;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

import java.util.concurrent.Executor;

public class AppController extends Application {

    /**
     * Default request tag, used whenever a caller passes a null or empty tag.
     */
    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Activity field initializers call getInstance().getImageLoader(), so the static reference
        // must be set here before any screen is built.
        mInstance = this;
        // SDK yalnızca LoginManager.logOut() için kullanılıyor; arka plan işleri (Facebook
        // sunucusundan ayar çekme) çalıştırılmıyor.
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        // The executor is installed first so that the work the SDK submits during initialization
        // already goes to it.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use with the application context, so the queue is not tied to any
        // activity's lifetime and is reused afterwards.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called only for its side effect: it guarantees mRequestQueue is non-null before the
        // loader below reads the field directly.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache());
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // For example, addToRequestQueue(req, "") tags the request with TAG, while "login" is kept
        // as given.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    private static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        LruBitmapCache() {
            // Capacity is in kilobytes, one eighth of the maximum heap; a 256 MB heap gives
            // 268435456 / 1024 / 8 = 32768 KB.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Measured in KB to match the constructor's unit; 1000 rows of 4000 bytes count as
            // 4000000 / 1024 = 3906.
            return value.getRowBytes() * value.getHeight() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            // Returns null on a miss, which makes Volley's ImageLoader fetch the image over the
            // network.
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
