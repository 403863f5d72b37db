// Stands in for the hamham app's backend server: ordering - the cook's working days and blocked
// dates (calisma_gunleri), coupons, placing orders, state changes and ratings, the order lists and
// counts (bekleyen_siparisler) and the cook's payment sums.
package backend;

import static backend.Depo.BEKLEMEDE;
import static backend.Depo.IADE;
import static backend.Depo.IPTAL;
import static backend.Depo.SEPETIM;
import static backend.Depo.TAMAMLANDI;
import static backend.Depo.TESLIM_EDILDI;
import static backend.Sunucu.j;
import static backend.Sunucu.liste;
import static backend.Sunucu.ok;
import static backend.Sunucu.sart;

import backend.Depo.Gun;
import backend.Depo.Kullanici;
import backend.Depo.Kupon;
import backend.Depo.Siparis;
import backend.Depo.Yemek;
import backend.Sunucu.Istek;
import backend.Sunucu.Yol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Siparisler {
    private static final DateTimeFormatter GUN = DateTimeFormatter.ofPattern("dd.MM.yyyy"), FILTRE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final Set<Integer> DURUMLAR = Set.of(TESLIM_EDILDI, BEKLEMEDE, IPTAL, SEPETIM, IADE, TAMAMLANDI);

    static void yollar(Map<String, Yol> y) {
        // GET ?id= the cook's seven days, Monday first (ProfilMutfakFragment, SepeteEkleActivity);
        // GET ?yasak= the cook's blocked dates yyyy-MM-dd; POST asciId, tarih (dd.MM.yyyy): may this day be ordered?
        y.put("calisma_gunleri", (i, d) -> {
            if (i.var("yasak"))
                return j("error", false, "siparisYasak", new JSONArray(d.asci(i.i("yasak")).yasak.stream().map(LocalDate::toString).toList()));
            if (i.var("id")) {
                Gun[] g = d.asci(i.i("id")).gunler;
                List<JSONObject> gunler = new ArrayList<>();
                for (int n = 0; n < 7; n++)
                    gunler.add(j("gun", n + 1, "durum", g[n].durum, "baslangicSaati", g[n].baslangic, "bitisSaati", g[n].bitis));
                return liste("siparisZamanlama", gunler);
            }
            Kullanici a = d.asci(i.i("asciId"));
            LocalDate gun = LocalDate.parse(i.gerekli("tarih"), GUN);
            sart(!gun.isBefore(LocalDate.now()), "Geçmiş bir tarih seçilemez");
            String neden = d.calismaHatasi(a, gun);
            sart(neden == null, neden);
            return ok("Aşçı bu tarihte sipariş alıyor");
        });

        // SepetimActivity.useCoupon: POST with kuponAdi, kullaniciId - checks only, the order uses it up
        y.put("using_coupon", (i, d) -> {
            d.kullanici(i.i("kullaniciId"));
            String ad = i.gerekli("kuponAdi");
            Kupon k = d.kuponlar.values().stream().filter(x -> x.ad.equalsIgnoreCase(ad)).findFirst().orElse(null);
            sart(k != null, "Geçersiz kupon");
            sart(k.adet > 0, "Bu kuponun kullanım hakkı kalmadı");
            return ok("Kupon uygulandı", "kuponId", k.id, "kuponAd", k.ad, "kuponAdet", k.adet, "kuponTutari", k.tutar);
        });

        // SepetimActivity.orderSend: POST yemekId[n], adet[n], talepTarihi[n] (date and time joined, e.g.
        // "18.12.202514:30"), aciklama[n], kullaniciId, odemeDurumuId, adres, notu, kuponId?
        y.put("siparisgecmisi_insert", (i, d) -> {
            Kullanici m = d.kullanici(i.i("kullaniciId"));
            int adresId = d.adresi(i.i("adres"), m.id).id, odeme = i.i("odemeDurumuId");
            sart(odeme == Depo.KAPIDA_ODEME || odeme == Depo.KAPIDA_KARTLA_ODEME, "Geçersiz ödeme türü");
            List<Siparis> satirlar = new ArrayList<>();
            double toplam = 0;
            for (int n = 0; i.var("yemekId[" + n + "]"); n++) {
                Siparis s = new Siparis();
                Yemek yemek = d.yemek(i.i("yemekId[" + n + "]"));
                sart(yemek.durum == 0, yemek.ad + " artık satışta değil");
                s.yemekId = yemek.id;
                s.adet = i.i("adet[" + n + "]");
                sart(s.adet >= 1, "Adet en az 1 olmalıdır");
                s.talep = talepTarihi(i.gerekli("talepTarihi[" + n + "]"));
                String neden = d.calismaHatasi(d.kullanicilar.get(yemek.asciId), s.talep.toLocalDate());
                sart(neden == null, yemek.ad + ": " + neden);
                s.aciklama = i.s("aciklama[" + n + "]", "");
                s.fiyati = yemek.fiyati;
                s.listeFiyati = yemek.indirimliFiyati == null ? d.listeFiyati(yemek.fiyati) : yemek.indirimliFiyati;
                toplam += s.listeFiyati * s.adet;
                satirlar.add(s);
            }
            sart(!satirlar.isEmpty(), "Sepetiniz boş");
            Kupon kupon = i.var("kuponId") ? d.kuponlar.get(i.i("kuponId")) : null;
            if (i.var("kuponId")) {
                sart(kupon != null, "Geçersiz kupon");
                sart(kupon.adet > 0, "Bu kuponun kullanım hakkı kalmadı");
                sart(kupon.tutar <= toplam, "Kupon tutarı sipariş tutarından büyük olamaz");
                kupon.adet--;
            }
            String no = String.valueOf(++d.siparisNoSayaci);
            LocalDateTime simdi = LocalDateTime.now().withNano(0);
            for (Siparis s : satirlar) {
                s.id = Depo.yeniId(d.siparisler);
                s.no = no;
                s.tarih = simdi;
                s.musteriId = m.id;
                s.adresId = adresId;
                s.odemeDurumuId = odeme;
                s.notu = i.s("notu", "");
                s.kuponId = kupon == null ? null : kupon.id;
                d.siparisler.put(s.id, s);
            }
            return ok("Siparişiniz alındı, sipariş numaranız: " + no, "siparisNumarasi", no);
        });

        // POST siparisgecmisi_update: with puan a rating (SiparisDegerlendirAdapter: yemekSiparisGecmisiId,
        // puan 0..10, yorum); otherwise a state change (kId, yemekSiparisGecmisiId, siparisNumarasi, durum)
        y.put("siparisgecmisi_update", (i, d) -> {
            Siparis s = d.siparis(i.i("yemekSiparisGecmisiId"));
            if (i.var("puan")) {
                sart(s.durum == TAMAMLANDI, "Yalnızca tamamlanan siparişler değerlendirilebilir");
                double puan = i.d("puan");
                sart(puan >= 0 && puan <= 10, "Puan 0 ile 10 arasında olmalıdır");
                s.puan = puan;
                s.yorum = i.s("yorum", "").trim();
                return ok("Değerlendirmeniz için teşekkür ederiz");
            }
            int kId = i.i("kId"), durum = i.i("durum");
            sart(kId == s.musteriId || kId == d.asciOf(s), "Bu sipariş üzerinde işlem yetkiniz yok");
            sart(!i.var("siparisNumarasi") || s.no.equals(i.s("siparisNumarasi")), "Sipariş numarası uyuşmuyor");
            sart(DURUMLAR.contains(durum), "Geçersiz sipariş durumu");
            sart(s.durum != IPTAL && s.durum != IADE && s.durum != TAMAMLANDI, "Bu siparişin durumu artık değiştirilemez");
            s.durum = durum;
            if ((durum == IPTAL || durum == IADE) && s.odemeDurumuId == Depo.ODENDI)
                s.odemeDurumuId = Depo.IADE_BEKLENIYOR;
            return ok("Sipariş durumu güncellendi");
        });

        // ?asciSiparisSayisi= the cook's counts; ?siparisNo= the rows of one order (SiparisDegerlendirActivity);
        // ?siparisNoList&musteriId=[&t1&t2] the member's orders (SiparisGecmisiActivity);
        // ?kullaniciId=&siparisdurum=[&t1&t2] the cook's rows in one state (the order fragments, CookUser)
        y.put("bekleyen_siparisler", (i, d) -> {
            if (i.var("asciSiparisSayisi")) {
                int a = d.asci(i.i("asciSiparisSayisi")).id;
                Map<Integer, Long> say = new LinkedHashMap<>();
                d.asciSiparisleri(a).forEach(s -> say.merge(s.durum, 1L, Long::sum));
                return j("error", false, "onayBekleyen", say.getOrDefault(BEKLEMEDE, 0L), "bekleyen", say.getOrDefault(SEPETIM, 0L),
                        "hazir", say.getOrDefault(TESLIM_EDILDI, 0L), "tamamlanan", say.getOrDefault(TAMAMLANDI, 0L));
            }
            if (i.var("siparisNo")) {
                String no = i.gerekli("siparisNo");
                List<JSONObject> satirlar = d.siparisler.values().stream().filter(s -> s.no.equals(no)).map(d::siparisSatiri).toList();
                sart(!satirlar.isEmpty(), "Sipariş bulunamadı");
                return liste("siparis", satirlar);
            }
            Predicate<Siparis> aralik = tarihAraligi(i);
            if (i.var("siparisNoList")) {
                int m = d.kullanici(i.i("musteriId")).id;
                Map<String, List<Siparis>> siparisler = new LinkedHashMap<>();
                d.siparisler.values().stream().filter(s -> s.musteriId == m && aralik.test(s))
                        .sorted(Comparator.comparingInt((Siparis s) -> s.id).reversed())
                        .forEach(s -> siparisler.computeIfAbsent(s.no, k -> new ArrayList<>()).add(s));
                return liste("siparis", siparisler.values().stream().map(l -> ozet(d, l)).toList());
            }
            int a = d.asci(i.i("kullaniciId")).id, durum = i.i("siparisdurum");
            return liste("yemek", d.asciSiparisleri(a).filter(s -> s.durum == durum && aralik.test(s))
                    .sorted(Comparator.comparing((Siparis s) -> s.talep).thenComparingInt(s -> s.id)).map(d::siparisSatiri).toList());
        });

        // CookUser.paymentInfoRequest: payment?kullaniciId= - the cook's share (own price x count) of
        // completed orders, settled (payment state ODENDI) or still awaited; refunds count in neither
        y.put("payment", (i, d) -> {
            int a = d.asci(i.i("kullaniciId")).id;
            double odenen = 0, bekleyen = 0;
            for (Siparis s : d.asciSiparisleri(a).filter(s -> s.durum == TAMAMLANDI).toList()) {
                if (s.odemeDurumuId == Depo.ODENDI)
                    odenen += s.fiyati * s.adet;
                else if (s.odemeDurumuId != Depo.IADE_EDILDI && s.odemeDurumuId != Depo.IADE_BEKLENIYOR)
                    bekleyen += s.fiyati * s.adet;
            }
            return j("error", false, "odemeler", j("odenen", Depo.yuvarla(odenen, 2), "odemeBekleyen", Depo.yuvarla(bekleyen, 2)));
        });
    }

    /** One order of a member's history: number, date, total after the coupon, how many meals. */
    private static JSONObject ozet(Depo d, List<Siparis> satirlar) {
        Siparis ilk = satirlar.get(0);
        double toplam = satirlar.stream().mapToDouble(s -> s.listeFiyati * s.adet).sum();
        if (ilk.kuponId != null)
            toplam = Math.max(0, toplam - d.kuponlar.get(ilk.kuponId).tutar);
        return j("siparisNumarasi", ilk.no, "siparisTarihi", Depo.ZAMAN.format(ilk.tarih), "toplamTutar", Depo.yuvarla(toplam, 2),
                "yemekSayisi", satirlar.size());
    }

    /** t1, t2 (dd-MM-yyyy, both days included) narrow by order date; absent means no bound. */
    private static Predicate<Siparis> tarihAraligi(Istek i) {
        LocalDate t1 = i.var("t1") ? LocalDate.parse(i.gerekli("t1"), FILTRE) : LocalDate.MIN;
        LocalDate t2 = i.var("t2") ? LocalDate.parse(i.gerekli("t2"), FILTRE) : LocalDate.MAX;
        return s -> !s.tarih.toLocalDate().isBefore(t1) && !s.tarih.toLocalDate().isAfter(t2);
    }

    /** The app joins the basket's date and time with nothing between: "dd.MM.yyyy" + "HH:mm". */
    private static LocalDateTime talepTarihi(String s) {
        Matcher m = Pattern.compile("(\\d{2})\\.(\\d{2})\\.(\\d{4})\\s*(\\d{1,2}):(\\d{2})").matcher(s);
        if (m.matches())
            return LocalDateTime.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
        try {
            return LocalDateTime.parse(s, Depo.ZAMAN);
        } catch (RuntimeException e) {
            throw new Sunucu.Hata("Geçersiz teslim tarihi: " + s);
        }
    }
}
