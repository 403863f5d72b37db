// Stands in for the hamham app's backend server (the real one can't be had): a small working
// HTTP server on com.sun.net.httpserver that answers every path the app calls, from an in-memory
// store seeded from stubs/server/seed.json. This file: start/stop, request reading, routing, the
// guvenlik_kodu check, image upload and image serving (uploaded bytes or a placeholder PNG).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Sunucu {
    /** Constant.TOKEN of the app: every call must carry it as guvenlik_kodu. */
    public static final String TOKEN = "hamham-guvenlik";

    /** One backend path: answers a request against the store (always called holding the store's lock). */
    interface Yol {
        JSONObject cevap(Istek i, Depo d) throws Exception;
    }

    /** A refusal with a message for the user; becomes {"error":true,"error_msg":...}. */
    static class Hata extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Hata(String mesaj) {
            super(mesaj);
        }
    }

    private static final Map<String, Yol> YOLLAR = new HashMap<>();

    static {
        Hesap.yollar(YOLLAR);
        Yemekler.yollar(YOLLAR);
        Siparisler.yollar(YOLLAR);
        YOLLAR.put("upload", Sunucu::yukle);
    }

    private static HttpServer sunucu;
    private static ExecutorService isciler;
    private static volatile Depo depo;

    /** Starts on 127.0.0.1:port (0 = a free port) with a fresh store loaded from the seed; returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        depo = Depo.yukle();
        sunucu = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sunucu.createContext("/", Sunucu::isle);
        isciler = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "hamham-backend");
            t.setDaemon(true);
            return t;
        });
        sunucu.setExecutor(isciler);
        sunucu.start();
        return sunucu.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (sunucu != null) {
            sunucu.stop(0);
            isciler.shutdownNow();
            sunucu = null;
        }
    }

    /** The live store (for tests); lock it (synchronized (depo())) when touching it while the server runs. */
    public static Depo depo() {
        return depo;
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("hamham backend stand-in: http://127.0.0.1:" + port + "/");
    }

    private static void isle(HttpExchange ex) throws IOException {
        try {
            String yol = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Yol y = YOLLAR.get(yol);
            if (y == null) {
                resimGonder(ex, yol);
                return;
            }
            Istek i = new Istek(ex);
            JSONObject cevap;
            if (!TOKEN.equals(i.s("guvenlik_kodu"))) {
                cevap = j("error", true, "error_msg", "Güvenlik kodu hatalı");
            } else {
                Depo d = depo;
                synchronized (d) {
                    cevap = calistir(y, i, d);
                }
            }
            yaz(ex, 200, "application/json; charset=utf-8", cevap.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            yaz(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JSONObject calistir(Yol y, Istek i, Depo d) throws Exception {
        try {
            return y.cevap(i, d);
        } catch (Hata h) {
            return hata(h.getMessage());
        } catch (NumberFormatException | DateTimeException e) {
            return hata("Geçersiz bilgi gönderildi");
        }
    }

    private static void resimGonder(HttpExchange ex, String yol) throws IOException {
        Depo d = depo;
        byte[] b;
        synchronized (d) {
            b = d.resimler.get(yol);
            if (b == null && d.resimAdiMi(yol))
                b = png(0xE07A3C ^ (yol.hashCode() & 0x1F3F1F));
        }
        if (b == null) {
            yaz(ex, 404, "application/json; charset=utf-8", hata("Bulunamadı: " + yol).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            boolean isPng = b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P';
            yaz(ex, 200, isPng ? "image/png" : "image/jpeg", b);
        }
    }

    private static void yaz(HttpExchange ex, int kod, String tur, byte[] govde) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tur);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(kod, govde.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(govde);
        }
    }

    /** POST upload: tip 1 profile photo of user id, 2/3 photo of meal id; resim is Base64 (with line breaks). */
    static JSONObject yukle(Istek i, Depo d) {
        int tip = i.i("tip"), id = i.i("id");
        sart(tip >= 1 && tip <= 3, "Geçersiz yükleme tipi");
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(i.gerekli("resim"));
        } catch (IllegalArgumentException e) {
            throw new Hata("Resim okunamadı");
        }
        sart(b.length > 0, "Resim okunamadı");
        Depo.Kullanici k = tip == 1 ? d.kullanici(id) : null;
        Depo.Yemek y = tip == 1 ? null : d.yemek(id);
        String yol = "resim/" + (++d.resimSayaci) + ".jpg";
        d.resimler.put(yol, b);
        if (k != null)
            k.profilResmi = yol;
        else
            y.url = yol;
        return j("error", false, "resim", yol);
    }

    // ---- helpers shared by the area files ----

    static void sart(boolean kosul, String mesaj) {
        if (!kosul)
            throw new Hata(mesaj);
    }

    /** A JSON object from key, value pairs (null becomes JSON null); org.json's checked exception made unchecked. */
    static JSONObject j(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int n = 0; n < kv.length; n += 2)
                o.put((String) kv[n], kv[n + 1] == null ? JSONObject.NULL : kv[n + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object[] ekle(Object[] kv, Object... ek) {
        Object[] t = Arrays.copyOf(kv, kv.length + ek.length);
        System.arraycopy(ek, 0, t, kv.length, ek.length);
        return t;
    }

    /** Success with a message (the app reads it as error_msg in some places, mesaj in others) and more pairs. */
    static JSONObject ok(String mesaj, Object... ek) {
        return j(ekle(new Object[]{"error", false, "error_msg", mesaj, "mesaj", mesaj}, ek));
    }

    static JSONObject hata(String mesaj) {
        return j("error", true, "error_msg", mesaj, "message", mesaj, "mesaj", mesaj);
    }

    /** {"error":false, anahtar:[rows], more pairs}. */
    static JSONObject liste(String anahtar, Collection<JSONObject> satirlar, Object... ek) {
        return j(ekle(new Object[]{"error", false, anahtar, new JSONArray(satirlar)}, ek));
    }

    /** A solid-colour 48x48 RGB PNG, built in code. */
    static byte[] png(int renk) {
        int w = 48, h = 48, satir = 1 + w * 3;
        byte[] ham = new byte[h * satir];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int o = y * satir + 1 + x * 3;
                ham[o] = (byte) (renk >> 16);
                ham[o + 1] = (byte) (renk >> 8);
                ham[o + 2] = (byte) renk;
            }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(ham);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            parca(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            parca(out, "IDAT", z.toByteArray());
            parca(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parca(ByteArrayOutputStream out, String tur, byte[] veri) throws IOException {
        byte[] t = tur.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(veri);
        out.write(ByteBuffer.allocate(4).putInt(veri.length).array());
        out.write(t);
        out.write(veri);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** One request's parameters: the query string and the urlencoded form body, merged (form wins). */
    static class Istek {
        final Map<String, String> p = new HashMap<>();
        /** Base of the meals' web links, like the app's Constant.SITE_URL. */
        final String site;

        Istek(HttpExchange ex) throws IOException {
            String sorgu = ex.getRequestURI().getRawQuery();
            // bytes of an unencoded UTF-8 query arrive as ISO-8859-1 characters
            oku(sorgu == null ? null : new String(sorgu.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            oku(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String host = ex.getRequestHeaders().getFirst("Host");
            site = "http://" + (host == null ? "127.0.0.1" : host) + "/yemek/";
        }

        private void oku(String s) {
            if (s == null || s.isEmpty())
                return;
            for (String parca : s.split("&")) {
                int e = parca.indexOf('=');
                if (!parca.isEmpty())
                    p.put(coz(e < 0 ? parca : parca.substring(0, e)), e < 0 ? "" : coz(parca.substring(e + 1)));
            }
        }

        private static String coz(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s; // the app appends some values unencoded
            }
        }

        boolean var(String k) {
            return p.containsKey(k);
        }

        String s(String k) {
            return p.get(k);
        }

        String s(String k, String yoksa) {
            return p.getOrDefault(k, yoksa);
        }

        /** A non-blank value, trimmed. */
        String gerekli(String k) {
            String v = p.get(k);
            sart(v != null && !v.trim().isEmpty(), "Eksik bilgi: " + k);
            return v.trim();
        }

        int i(String k) {
            return Integer.parseInt(gerekli(k));
        }

        double d(String k) {
            return Double.parseDouble(gerekli(k).replace(',', '.'));
        }
    }
}
