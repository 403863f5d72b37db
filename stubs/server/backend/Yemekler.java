// Stands in for the hamham app's backend server: the catalogue - categories, measure types,
// banners, about texts, provinces/districts/neighbourhoods, meal lists and search, likes,
// comments, and the cook's meal insert/update/delete.
package backend;

import static backend.Sunucu.j;
import static backend.Sunucu.liste;
import static backend.Sunucu.ok;
import static backend.Sunucu.sart;

import backend.Depo.Kullanici;
import backend.Depo.Yemek;
import backend.Depo.Yorum;
import backend.Sunucu.Istek;
import backend.Sunucu.Yol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

class Yemekler {
    private static final Locale TR = Locale.forLanguageTag("tr");

    static void yollar(Map<String, Yol> y) {
        y.put("kategori", (i, d) -> j("error", false, "kategoriler", d.kategoriler));
        y.put("olcu_tipi", (i, d) -> j("error", false, "yemekolcutipi", d.olcuTipleri));
        // KategoriFragment: banner?liste; tur is kategori, yemek or mutfak and id the category, meal or cook
        y.put("banner", (i, d) -> j("error", false, "banner", d.bannerlar));
        y.put("about", (i, d) -> j("error", false, "hakkinda", new JSONArray().put(d.hakkinda)));

        // AdresEkleActivity: province?liste, district?il=, neighborhood?ilce= - all three answer in "iller"
        y.put("province", (i, d) -> liste("iller", Depo.nesneler(d.iller).stream()
                .map(o -> j("ilId", o.optInt("ilId"), "ad", o.optString("ad"))).toList()));
        y.put("district", (i, d) -> liste("iller", Depo.nesneler(d.il(i.i("il")).optJSONArray("ilceler")).stream()
                .map(o -> j("ilceId", o.optInt("ilceId"), "ad", o.optString("ad"))).toList()));
        y.put("neighborhood", (i, d) -> liste("iller", Depo.nesneler(d.ilce(null, i.i("ilce")).optJSONArray("mahalleler")).stream()
                .map(o -> j("mahalleId", o.optInt("mahalleId"), "ad", o.optString("ad"))).toList()));

        // HomeFragment: home_info?liste&kategori= (no, empty, 0 or "null" category: every meal), newest first
        y.put("home_info", (i, d) -> {
            String k = i.s("kategori", "");
            Integer kategori = k.matches("\\d+") && !k.equals("0") ? Integer.valueOf(k) : null;
            return liste("yemek", d.yemekSatirlari(d.satistakiYemekler().filter(m -> kategori == null || m.kategoriId == kategori), i.site));
        });

        // ?yemekid= one meal (YemekDetayActivity), ?id= a cook's meals (ProfilYemekFragment)
        y.put("single_meal", (i, d) -> {
            if (i.var("yemekid")) {
                Yemek m = d.yemek(i.i("yemekid"));
                sart(m.durum == 0, "Bu yemek artık satışta değil");
                return j("error", false, "yemekId", m.id, "yemek", new JSONArray().put(d.yemekSatiri(m, i.site)));
            }
            int asci = d.asci(i.i("id")).id;
            return liste("yemek", d.yemekSatirlari(d.satistakiYemekler().filter(m -> m.asciId == asci), i.site));
        });

        // SearchFragment: search?k= matches meal name, hashtags, description and kitchen name
        y.put("search", (i, d) -> {
            String k = i.s("k", "").trim().toLowerCase(TR);
            Stream<Yemek> bulunan = k.isEmpty() ? Stream.empty() : d.satistakiYemekler().filter(m -> Stream.of(m.ad, m.hastag,
                    m.aciklama, d.kullanicilar.get(m.asciId).mutfakAdi).anyMatch(s -> s.toLowerCase(TR).contains(k)));
            return liste("yemek", d.yemekSatirlari(bulunan, i.site));
        });

        // ?k= the meals a user liked, latest like first (YemekListesiAdapter, BegendiklerimActivity);
        // ?list every liked meal, most liked first (BegenilenlerFragment)
        y.put("likes_meal", (i, d) -> {
            Stream<Yemek> yemekler;
            if (i.var("k")) {
                int k = d.kullanici(i.i("k")).id;
                List<int[]> b = new ArrayList<>(d.begeniler.stream().filter(x -> x[0] == k).toList());
                Collections.reverse(b);
                yemekler = b.stream().map(x -> d.yemekler.get(x[1]));
            } else {
                yemekler = d.yemekler.values().stream().filter(m -> d.begeniSayisi(m.id) > 0)
                        .sorted(Comparator.comparingInt((Yemek m) -> -d.begeniSayisi(m.id)).thenComparingInt(m -> -m.id));
            }
            return liste("yemekbegeni", d.yemekSatirlari(yemekler.filter(m -> m.durum == 0), i.site));
        });

        // POST like_meal with begenenkid, yemekid: toggles the user's like
        y.put("like_meal", (i, d) -> {
            sart(d.kullanicilar.containsKey(i.i("begenenkid")), "Beğenmek için giriş yapınız");
            int k = i.i("begenenkid"), m = d.yemek(i.i("yemekid")).id;
            boolean vardi = d.begeniler.removeIf(x -> x[0] == k && x[1] == m);
            if (!vardi)
                d.begeniler.add(new int[]{k, m});
            return ok(vardi ? "Beğeni kaldırıldı" : "Yemek beğenildi", "yeni_begeni", !vardi, "begeni", d.begeniSayisi(m));
        });

        // GET single_comment_count?yemekId=: the meal's comments, oldest first
        y.put("single_comment_count", (i, d) -> {
            int m = d.yemek(i.i("yemekId")).id;
            List<JSONObject> yorumlar = d.yorumlar.values().stream().filter(c -> c.yemekId == m).map(c -> {
                Kullanici k = d.kullanicilar.get(c.kullaniciId);
                return j("yemekYorumId", c.id, "kullaniciId", k.id, "kullaniciTipi", c.kullaniciTipi, "ad", k.ad,
                        "soyad", k.soyad, "profilResmi", k.profilResmi, "yorum", c.yorum);
            }).toList();
            return liste("yemekYorum", yorumlar, "yorumSayisi", yorumlar.size());
        });

        // POST comment_insert: with yemekYorumId a delete by its writer (yemekId, kullaniciId, yemekYorumId),
        // otherwise a new comment (yemekId, kullaniciId, kullaniciTipi, yorum)
        y.put("comment_insert", (i, d) -> {
            Kullanici k = d.kullanici(i.i("kullaniciId"));
            if (i.var("yemekYorumId")) {
                Yorum c = d.yorumlar.get(i.i("yemekYorumId"));
                sart(c != null, "Yorum bulunamadı");
                sart(c.kullaniciId == k.id, "Bu yorumu yalnızca yazan kişi silebilir");
                d.yorumlar.remove(c.id);
                return ok("Yorum silindi");
            }
            Yemek m = d.yemek(i.i("yemekId"));
            sart(m.durum == 0, "Bu yemek artık satışta değil");
            Yorum c = new Yorum();
            c.id = Depo.yeniId(d.yorumlar);
            c.yemekId = m.id;
            c.kullaniciId = k.id;
            c.kullaniciTipi = Integer.parseInt(i.s("kullaniciTipi", k.uyelikTipiId == Depo.ASCI ? "1" : "2"));
            c.yorum = i.s("yorum", "").trim();
            sart(!c.yorum.isEmpty(), "Yorum boş olamaz");
            d.yorumlar.put(c.id, c);
            return ok("Yorumunuz eklendi", "yemekYorumId", c.id);
        });

        // POST yemek_update: with onayDurumu the delete (yemekId, onayDurumu=1, durum=1),
        // otherwise the edit (YemekDuzenleActivity: yemekId, kullaniciid, yemekadi, fiyati, ... see yemekFormu)
        y.put("yemek_update", (i, d) -> {
            Yemek eski = d.yemek(i.i("yemekId"));
            sart(eski.durum == 0, "Bu yemek zaten silinmiş");
            if (i.var("onayDurumu")) {
                eski.durum = 1;
                return ok("Yemek silindi");
            }
            sart(i.i("kullaniciid") == eski.asciId, "Bu yemeği yalnızca sahibi düzenleyebilir");
            Yemek m = yemekFormu(i, d);
            m.id = eski.id;
            m.asciId = eski.asciId;
            m.url = eski.url;
            d.yemekler.put(m.id, m);
            return ok("Yemek güncellendi", "yemekId", m.id);
        });

        // POST yemek_insert (YemekEkleFragment): the edit's fields plus kullaniciId; the photo follows by upload tip 2
        y.put("yemek_insert", (i, d) -> {
            Kullanici a = d.asci(Integer.parseInt(i.s("kullaniciId", i.s("kullaniciid", "")).trim()));
            Yemek m = yemekFormu(i, d);
            m.id = Depo.yeniId(d.yemekler);
            m.asciId = a.id;
            d.yemekler.put(m.id, m);
            return ok("Yemek eklendi", "yemekId", m.id);
        });
    }

    /** A checked meal from the form YemekDuzenleActivity and YemekEkleFragment send. */
    private static Yemek yemekFormu(Istek i, Depo d) {
        Yemek m = new Yemek();
        m.ad = i.gerekli("yemekadi");
        m.fiyati = i.d("fiyati");
        sart(m.fiyati > 0, "Fiyat sıfırdan büyük olmalıdır");
        m.olcuTipiId = i.i("yemekolcutipid");
        sart(d.olcuTipiAdi(m.olcuTipiId) != null, "Lütfen ölçü tipi seçiniz");
        m.kategoriId = i.i("yemekkategori");
        sart(d.kategoriVar(m.kategoriId), "Lütfen kategori seçiniz");
        m.minimumAdet = i.i("minimumadet");
        sart(m.minimumAdet >= 1, "Minimum adet en az 1 olmalıdır");
        m.minimumUcret = Double.parseDouble(i.s("minumumucret", "0").trim().replace(',', '.'));
        m.hazirlamaSaati = i.s("hazirlamasaati", "");
        m.hastag = i.s("hastag", "");
        m.aciklama = i.s("aciklama", "");
        return m;
    }
}
