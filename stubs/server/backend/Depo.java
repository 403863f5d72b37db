// Stands in for the hamham app's backend server: the in-memory store (the backend's database),
// loaded from the seed file, with the computed values (counts, ratings, list prices, sums) and the
// JSON rows the app's parsers read.
package backend;

import static backend.Sunucu.j;
import static backend.Sunucu.sart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class Depo {
    /** uyelikTipiId: 1 cook, 2 member (the app keeps a member as Constant.userType 11). */
    public static final int ASCI = 1, UYE = 2;
    /** Order states, as enumaration/SiparisStateEnum numbers them. */
    public static final int TESLIM_EDILDI = 1, BEKLEMEDE = 2, IPTAL = 3, SEPETIM = 4, IADE = 5, TAMAMLANDI = 9;
    /** Payment states, as enumaration/OdemeDurumuEnum numbers them. */
    public static final int ODENDI = 1, KAPIDA_ODEME = 2, IADE_EDILDI = 3, IADE_BEKLENIYOR = 4, KAPIDA_KARTLA_ODEME = 5;
    /** Profile photo of an account that has uploaded none (served as a placeholder). */
    public static final String VARSAYILAN_PROFIL = "resim/profil.png";
    static final DateTimeFormatter ZAMAN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Kullanici {
        public int id, uyelikTipiId = UYE;
        public String ad, soyad, email, kullaniciAdi, sifre, telefon = "", mutfakAdi = "", mutfakAdresi = "",
                aciklama = "", hakkinda = "", tc = "", iban = "", profilResmi = VARSAYILAN_PROFIL;
        /** Cook application: "0" none or withdrawn, "2" pending, "3" refused (set by the operators). */
        public String yedekBir = "0";
        /** Device token for notifications; null after logout. */
        public String token;
        /** Working days, index 0 Monday .. 6 Sunday (gun = index + 1). */
        public Gun[] gunler = varsayilanGunler();
        /** Dates the cook takes no orders. */
        public final Set<LocalDate> yasak = new TreeSet<>();
    }

    /** durum 0 works, 1 day off; times "HH:mm". */
    public static class Gun {
        public int durum;
        public String baslangic = "09:00", bitis = "18:00";
    }

    public static class Yemek {
        public int id, asciId, olcuTipiId, kategoriId, minimumAdet = 1;
        /** 0 on sale, 1 deleted by its cook. */
        public int durum;
        /** The cook's price; the customer pays Depo.listeFiyati of it. */
        public double fiyati, minimumUcret;
        public String ad, hazirlamaSaati = "", hastag = "", aciklama = "", url = "";
        /** Discounted list price set by the operators; null when the meal has no discount. */
        public Double indirimliFiyati;
    }

    public static class Yorum {
        public int id, yemekId, kullaniciId, kullaniciTipi;
        public String yorum;
    }

    public static class Adres {
        public int id, kullaniciId, ilId, ilceId, mahalleId, kapiNo, daireNo;
        public boolean silindi;
        public String adresAdi, acikAdres, sokak = "", aciklama = "", teslimAlacakKisi = "";
    }

    /** One order row (one meal of an order); the rows of one order share no. */
    public static class Siparis {
        public int id, musteriId, yemekId, adet, durum = BEKLEMEDE, odemeDurumuId, adresId;
        public Integer kuponId;
        public String no, notu = "", aciklama = "", yorum = "";
        /** Prices at ordering time: the cook's price and the list price the customer pays, each per unit. */
        public double fiyati, listeFiyati;
        public LocalDateTime talep, tarih;
        /** Rating 0..10 given by the customer, null until rated. */
        public Double puan;
    }

    public static class Kupon {
        public int id, adet;
        public String ad;
        public double tutar;
    }

    public double karOrani;
    public JSONObject hakkinda;
    /** Kept as the seed gives them, already in the reply shapes. */
    public JSONArray kategoriler, olcuTipleri, bannerlar, iller;
    public final Map<Integer, Kullanici> kullanicilar = new LinkedHashMap<>();
    public final Map<Integer, Yemek> yemekler = new LinkedHashMap<>();
    public final Map<Integer, Yorum> yorumlar = new LinkedHashMap<>();
    /** Likes as {kullaniciId, yemekId}, oldest first. */
    public final List<int[]> begeniler = new ArrayList<>();
    public final Map<Integer, Adres> adresler = new LinkedHashMap<>();
    public final Map<Integer, Siparis> siparisler = new LinkedHashMap<>();
    public final Map<Integer, Kupon> kuponlar = new LinkedHashMap<>();
    /** Uploaded images by path. */
    public final Map<String, byte[]> resimler = new LinkedHashMap<>();
    /** Emails a password reset was sent to (the stand-in's outbox). */
    public final List<String> sifreSifirlamalar = new ArrayList<>();
    int resimSayaci, siparisNoSayaci = 100000;

    /** Loads -Dbackend.seed, else stubs/server/seed.json (from the working directory), else seed.json on the class path. */
    public static Depo yukle() throws IOException {
        String yol = System.getProperty("backend.seed");
        if (yol == null && Files.exists(Path.of("stubs/server/seed.json")))
            yol = "stubs/server/seed.json";
        String metin;
        if (yol != null) {
            metin = Files.readString(Path.of(yol));
        } else {
            try (InputStream in = Depo.class.getResourceAsStream("/seed.json")) {
                if (in == null)
                    throw new FileNotFoundException("seed.json (set -Dbackend.seed=<file>)");
                metin = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        try {
            return new Depo(new JSONObject(metin));
        } catch (JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
    }

    public Depo(JSONObject s) throws JSONException {
        karOrani = s.getDouble("karOrani");
        hakkinda = s.getJSONObject("hakkinda");
        kategoriler = s.getJSONArray("kategoriler");
        olcuTipleri = s.getJSONArray("olcuTipleri");
        bannerlar = s.getJSONArray("banner");
        iller = s.getJSONArray("iller");
        for (JSONObject o : nesneler(s.getJSONArray("kuponlar"))) {
            Kupon k = new Kupon();
            k.id = o.getInt("kuponId");
            k.ad = o.getString("kuponAd");
            k.tutar = o.getDouble("kuponTutari");
            k.adet = o.getInt("kuponAdet");
            kuponlar.put(k.id, k);
        }
        for (JSONObject o : nesneler(s.getJSONArray("kullanicilar"))) {
            Kullanici k = new Kullanici();
            k.id = o.getInt("kullaniciId");
            k.uyelikTipiId = o.getInt("uyelikTipiId");
            k.email = o.getString("email");
            k.sifre = o.getString("sifre");
            k.ad = o.getString("ad");
            k.soyad = o.getString("soyad");
            k.kullaniciAdi = o.optString("kullaniciAdi", k.email);
            k.telefon = o.optString("telefonnumarasi");
            k.mutfakAdi = o.optString("mutfakAdi");
            k.mutfakAdresi = o.optString("mutfakAdresi");
            k.aciklama = o.optString("aciklama");
            k.hakkinda = o.optString("hakkinda");
            k.tc = o.optString("tc");
            k.iban = o.optString("iban");
            k.profilResmi = o.optString("profilResmi", VARSAYILAN_PROFIL);
            JSONArray gunler = o.optJSONArray("calismaGunleri");
            for (JSONObject g : gunler == null ? List.<JSONObject>of() : nesneler(gunler)) {
                Gun gun = k.gunler[g.getInt("gun") - 1];
                gun.durum = g.getInt("durum");
                gun.baslangic = g.getString("baslangicSaati");
                gun.bitis = g.getString("bitisSaati");
            }
            JSONArray yasak = o.optJSONArray("yasak");
            for (int i = 0; yasak != null && i < yasak.length(); i++)
                k.yasak.add(LocalDate.parse(yasak.getString(i)));
            kullanicilar.put(k.id, k);
        }
        for (JSONObject o : nesneler(s.getJSONArray("yemekler"))) {
            Yemek y = new Yemek();
            y.id = o.getInt("yemekId");
            y.asciId = o.getInt("kullaniciId");
            y.ad = o.getString("YemekAdi");
            y.fiyati = o.getDouble("fiyati");
            y.olcuTipiId = o.getInt("yemekOlcuTipiId");
            y.kategoriId = o.getInt("kategori");
            y.minimumAdet = o.optInt("minumumAdet", 1);
            y.hazirlamaSaati = o.optString("hazirlamaSaati");
            y.hastag = o.optString("hastag");
            y.aciklama = o.optString("aciklama");
            y.url = o.optString("url");
            yemekler.put(y.id, y);
        }
    }

    static List<JSONObject> nesneler(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            l.add(a.optJSONObject(i));
        return l;
    }

    static Gun[] varsayilanGunler() {
        Gun[] g = new Gun[7];
        for (int i = 0; i < 7; i++)
            g[i] = new Gun();
        return g;
    }

    static int yeniId(Map<Integer, ?> tablo) {
        return tablo.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
    }

    static double yuvarla(double x, int basamak) {
        double k = Math.pow(10, basamak);
        return Math.round(x * k) / k;
    }

    // ---- look-ups (refuse with a message when missing) ----

    public Kullanici kullanici(int id) {
        Kullanici k = kullanicilar.get(id);
        sart(k != null, "Kullanıcı bulunamadı");
        return k;
    }

    public Kullanici asci(int id) {
        Kullanici k = kullanicilar.get(id);
        sart(k != null && k.uyelikTipiId == ASCI, "Aşçı bulunamadı");
        return k;
    }

    public Kullanici kullaniciEmail(String email) {
        return kullanicilar.values().stream().filter(k -> k.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    public Yemek yemek(int id) {
        Yemek y = yemekler.get(id);
        sart(y != null, "Yemek bulunamadı");
        return y;
    }

    public Siparis siparis(int id) {
        Siparis s = siparisler.get(id);
        sart(s != null, "Sipariş bulunamadı");
        return s;
    }

    public Adres adresi(int id, int sahibi) {
        Adres a = adresler.get(id);
        sart(a != null && !a.silindi && a.kullaniciId == sahibi, "Adres bulunamadı");
        return a;
    }

    public String olcuTipiAdi(int id) {
        return nesneler(olcuTipleri).stream().filter(o -> o.optInt("yemekOlcuTipiId") == id)
                .map(o -> o.optString("ad")).findFirst().orElse(null);
    }

    public boolean kategoriVar(int id) {
        return nesneler(kategoriler).stream().anyMatch(o -> o.optInt("yemekKategoriId") == id);
    }

    public JSONObject il(int id) {
        return nesneler(iller).stream().filter(o -> o.optInt("ilId") == id).findFirst()
                .orElseThrow(() -> new Sunucu.Hata("İl bulunamadı"));
    }

    /** A district by id, in any province (or in the given one when il is not null). */
    public JSONObject ilce(JSONObject il, int id) {
        return (il == null ? nesneler(iller) : List.of(il)).stream().flatMap(i -> nesneler(i.optJSONArray("ilceler")).stream())
                .filter(o -> o.optInt("ilceId") == id).findFirst().orElseThrow(() -> new Sunucu.Hata("İlçe bulunamadı"));
    }

    public JSONObject mahalle(JSONObject ilce, int id) {
        return nesneler(ilce.optJSONArray("mahalleler")).stream().filter(o -> o.optInt("mahalleId") == id).findFirst()
                .orElseThrow(() -> new Sunucu.Hata("Mahalle bulunamadı"));
    }

    // ---- computed values ----

    public Stream<Yemek> satistakiYemekler() {
        return yemekler.values().stream().filter(y -> y.durum == 0).sorted(Comparator.comparingInt((Yemek y) -> y.id).reversed());
    }

    public int begeniSayisi(int yemekId) {
        return (int) begeniler.stream().filter(b -> b[1] == yemekId).count();
    }

    public int yorumSayisi(int yemekId) {
        return (int) yorumlar.values().stream().filter(y -> y.yemekId == yemekId).count();
    }

    /** Orders of a meal, cancelled ones not counted. */
    public int siparisSayisi(int yemekId) {
        return (int) siparisler.values().stream().filter(s -> s.yemekId == yemekId && s.durum != IPTAL).count();
    }

    public int yaptigiYemek(int asciId) {
        return (int) yemekler.values().stream().filter(y -> y.asciId == asciId && y.durum == 0).count();
    }

    public int asciOf(Siparis s) {
        return yemekler.get(s.yemekId).asciId;
    }

    public Stream<Siparis> asciSiparisleri(int asciId) {
        return siparisler.values().stream().filter(s -> asciOf(s) == asciId);
    }

    /** Average rating (0..10, one decimal) of the rated rows that match; null when none is rated. */
    Double puan(Predicate<Siparis> hangi) {
        List<Double> p = siparisler.values().stream().filter(s -> s.puan != null && hangi.test(s)).map(s -> s.puan).toList();
        return p.isEmpty() ? null : yuvarla(p.stream().mapToDouble(Double::doubleValue).average().orElse(0), 1);
    }

    public Double yemekPuani(int yemekId) {
        return puan(s -> s.yemekId == yemekId);
    }

    public Double mutfakPuani(int asciId) {
        return puan(s -> asciOf(s) == asciId);
    }

    /** The price a customer pays, as YemekDuzenleActivity.karHesapla previews it: /0.95, +karOrani %, +8 %. */
    public double listeFiyati(double fiyati) {
        double f = fiyati / 0.95;
        f = f + karOrani * f / 100;
        f = f + 8 * f / 100;
        return yuvarla(f, 2);
    }

    /** Why the cook takes no order on that day, or null when the day is open. */
    public String calismaHatasi(Kullanici asci, LocalDate gun) {
        if (asci.gunler[gun.getDayOfWeek().getValue() - 1].durum != 0)
            return "Aşçı, seçtiğiniz tarihte çalışmamaktadır, lütfen farklı bir tarih seçiniz.";
        if (asci.yasak.contains(gun))
            return "Aşçı, seçtiğiniz tarihte sipariş almamaktadır, lütfen farklı bir tarih seçiniz.";
        return null;
    }

    /** Whether an image path is named by the store (seed or default images are served as placeholders). */
    public boolean resimAdiMi(String yol) {
        if (yol.isEmpty())
            return false;
        if (yol.equals(VARSAYILAN_PROFIL) || kullanicilar.values().stream().anyMatch(k -> yol.equals(k.profilResmi))
                || yemekler.values().stream().anyMatch(y -> yol.equals(y.url)))
            return true;
        return Stream.concat(nesneler(kategoriler).stream(), nesneler(bannerlar).stream()).anyMatch(o -> yol.equals(o.optString("resim")));
    }

    // ---- JSON rows ----

    /** The user fields of loggedin_info?id= and login (CookUser, CustomerUser, Login, AsciProfiliActivity read them). */
    public JSONObject kullaniciJson(Kullanici k) {
        Double mp = mutfakPuani(k.id);
        return j("kullaniciId", k.id, "ad", k.ad, "soyad", k.soyad, "email", k.email, "kullaniciAdi", k.kullaniciAdi,
                "uyelikTipiId", k.uyelikTipiId, "telefonnumarasi", k.telefon, "mutfakAdi", k.mutfakAdi,
                "mutfakAdresi", k.mutfakAdresi, "aciklama", k.aciklama, "hakkinda", k.hakkinda, "tc", k.tc, "iban", k.iban,
                "profilResmi", k.profilResmi, "yaptigiYemek", yaptigiYemek(k.id), "mutfakPuani", mp == null ? 0 : mp,
                "yedekBir", k.yedekBir);
    }

    /** The reply of loggedin_info?id= and login: error, kullaniciid, kullanici{...}, karOrani. */
    public JSONObject kullaniciCevabi(Kullanici k) {
        return j("error", false, "kullaniciid", k.id, "kullanici", kullaniciJson(k), "karOrani", karOrani);
    }

    /** A meal row with every key the feed, detail, profile grid, likes and search parsers read. */
    public JSONObject yemekSatiri(Yemek y, String site) {
        Kullanici a = kullanicilar.get(y.asciId);
        double liste = listeFiyati(y.fiyati);
        Double yp = yemekPuani(y.id), mp = mutfakPuani(y.asciId);
        return j("yemekId", y.id, "YemekAdi", y.ad, "fiyati", y.fiyati, "listeFiyati", liste,
                "indirimliFiyati", y.indirimliFiyati == null ? liste : y.indirimliFiyati,
                "indirim", y.indirimliFiyati == null ? "0" : "1", "url", y.url, "kategori", y.kategoriId, "yemekOlcuTipiId", y.olcuTipiId,
                "OlcuTipAdi", olcuTipiAdi(y.olcuTipiId), "minumumAdet", y.minimumAdet, "hazirlamaSaati", y.hazirlamaSaati,
                "hastag", y.hastag, "aciklama", y.aciklama, "kullaniciId", a.id, "kullaniciid", a.id,
                "kullaniciAdi", a.kullaniciAdi, "ad", a.ad, "soyad", a.soyad, "mutfakAdi", a.mutfakAdi,
                "profilResmi", a.profilResmi, "begeni", begeniSayisi(y.id), "yorum", yorumSayisi(y.id),
                "siparisSay", siparisSayisi(y.id), "verilenPuan", yp == null ? 0 : yp, "verdigiPuan", yp == null ? 0 : yp,
                "mutfakPuani", mp, "yemekWebUrl", site + "yemek.php?id=" + y.id);
    }

    public List<JSONObject> yemekSatirlari(Stream<Yemek> yemekler, String site) {
        return yemekler.map(y -> yemekSatiri(y, site)).toList();
    }

    public JSONObject adresSatiri(Adres a) {
        JSONObject il = il(a.ilId), ilce = ilce(il, a.ilceId);
        return j("kullaniciAdresId", a.id, "adresAdi", a.adresAdi, "acikAdres", a.acikAdres,
                "il", il.optString("ad"), "ilId", a.ilId, "ilce", ilce.optString("ad"), "ilceId", a.ilceId,
                "mahalle", mahalle(ilce, a.mahalleId).optString("ad"), "mahalleId", a.mahalleId, "sokak", a.sokak,
                "kapiNumarasi", a.kapiNo, "daireNumarasi", a.daireNo, "teslimAlacakKisi", a.teslimAlacakKisi,
                "aciklama", a.aciklama);
    }

    /** An order row with every key the cook's order lists, the order evaluation and CookUser read. */
    public JSONObject siparisSatiri(Siparis s) {
        Yemek y = yemekler.get(s.yemekId);
        Kullanici m = kullanicilar.get(s.musteriId), a = kullanicilar.get(y.asciId);
        JSONObject adresSatir = adresSatiri(adresler.get(s.adresId));
        String adres = adresSatir.optString("acikAdres") + ", " + adresSatir.optString("sokak") + " No:" + adresSatir.optInt("kapiNumarasi")
                + " D:" + adresSatir.optInt("daireNumarasi") + ", " + adresSatir.optString("mahalle") + ", " + adresSatir.optString("ilce") + "/" + adresSatir.optString("il");
        return j("yemekSiparisGecmisiId", s.id, "siparisNumarasi", s.no, "siparisTarihi", ZAMAN.format(s.tarih),
                "talepTarihi", ZAMAN.format(s.talep), "yemekId", y.id, "yemekAdi", y.ad, "yemekResim", y.url,
                "olcuTipi", olcuTipiAdi(y.olcuTipiId), "adet", s.adet, "fiyati", s.fiyati,
                "ucret", yuvarla(s.listeFiyati * s.adet, 2), "kullaniciId", m.id, "ad", m.ad, "soyad", m.soyad,
                "kullaniciAdi", m.kullaniciAdi, "telefonnumarasi", m.telefon, "asciId", a.id, "mutfakAdi", a.mutfakAdi,
                "siparisDurumu", s.durum, "odemeDurumuId", s.odemeDurumuId, "kullaniciAdresId", s.adresId,
                "adres", adres, "aciklama", s.aciklama, "notu", s.notu, "kuponId", s.kuponId,
                "verdigiPuan", s.puan == null ? 0 : s.puan, "yorum", s.yorum, "faturaNumarasi", null);
    }

    // ---- operator side (the backend's own staff; the app never calls these; tests may) ----

    /** Approves a member's cook application: the account becomes a cook with the default working days. */
    public void asciOnayla(int kullaniciId) {
        Kullanici k = kullanici(kullaniciId);
        k.uyelikTipiId = ASCI;
        k.yedekBir = "0";
        k.gunler = varsayilanGunler();
    }

    /** Sets one working day: gun 1 Monday .. 7 Sunday, durum 0 works / 1 day off. */
    public void gunAyarla(int asciId, int gun, int durum, String baslangic, String bitis) {
        Gun g = asci(asciId).gunler[gun - 1];
        g.durum = durum;
        g.baslangic = baslangic;
        g.bitis = bitis;
    }

    public void yasakEkle(int asciId, LocalDate gun) {
        asci(asciId).yasak.add(gun);
    }
}
