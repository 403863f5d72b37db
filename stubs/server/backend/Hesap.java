// Stands in for the hamham app's backend server: accounts - register, login, loggedin_info,
// forgot_password, edit_profil_info (profile edits and the cook application) and the member's
// addresses (adress_info, adress_insert).
package backend;

import static backend.Sunucu.liste;
import static backend.Sunucu.ok;
import static backend.Sunucu.sart;

import backend.Depo.Adres;
import backend.Depo.Kullanici;
import backend.Sunucu.Istek;
import backend.Sunucu.Yol;

import java.util.Map;

class Hesap {

    static void yollar(Map<String, Yol> y) {
        // KayitActivity: POST register?guvenlik_kodu= with email, kullaniciAdi, sifre, sifreTekrar, ad, soyad
        y.put("register", (i, d) -> {
            String email = i.gerekli("email"), sifre = i.s("sifre", "");
            sart(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Geçersiz e-posta adresi");
            sart(sifre.length() >= 6, "Şifre en az 6 karakter olmalıdır");
            sart(sifre.equals(i.s("sifreTekrar")), "Şifreler birbiriyle aynı değil");
            sart(d.kullaniciEmail(email) == null, "Bu e-posta adresiyle kayıtlı bir hesap zaten var");
            Kullanici k = new Kullanici();
            k.id = Depo.yeniId(d.kullanicilar);
            k.email = email;
            k.kullaniciAdi = i.s("kullaniciAdi", email);
            k.sifre = sifre;
            k.ad = i.gerekli("ad");
            k.soyad = i.gerekli("soyad");
            d.kullanicilar.put(k.id, k);
            return ok("Kaydınız tamamlandı, giriş yapabilirsiniz", "kullaniciid", k.id);
        });

        // Login: POST login with email, sifre, token (device token)
        y.put("login", (i, d) -> {
            Kullanici k = d.kullaniciEmail(i.s("email", ""));
            sart(k != null && k.sifre.equals(i.s("sifre")), "E-posta adresi veya şifre hatalı");
            if (!i.s("token", "").isEmpty())
                k.token = i.s("token");
            return d.kullaniciCevabi(k);
        });

        // ?id= the user (CookUser, Login, MusteriProfilDuzenleActivity, AsciProfiliActivity);
        // ?userID= logout: SessionManager.cihazTokenSil drops the device token
        y.put("loggedin_info", (i, d) -> {
            if (i.var("userID")) {
                d.kullanici(i.i("userID")).token = null;
                return ok("Cihaz kaydı silindi");
            }
            return d.kullaniciCevabi(d.kullanici(i.i("id")));
        });

        // SifreUnuttumActivity: POST forgot_password?guvenlik_kodu= with email
        y.put("forgot_password", (i, d) -> {
            Kullanici k = d.kullaniciEmail(i.s("email", ""));
            sart(k != null, "Bu e-posta adresiyle kayıtlı bir hesap bulunamadı");
            d.sifreSifirlamalar.add(k.email);
            return ok("Şifre yenileme bağlantısı e-posta adresinize gönderildi");
        });

        // POST edit_profil_info?id=: with yedekBir the cook application (MusteriProfilDuzenleActivity.changeState),
        // otherwise a profile edit (member: ad, soyad, telefonnumarasi, email?, sifre, sifreTekrar;
        // cook, AsciProfilDuzenleActivity: also mutfakAdi, mutfakAdresi, aciklama, iban, tc, hakkinda)
        y.put("edit_profil_info", (i, d) -> {
            Kullanici k = d.kullanici(i.i("id"));
            if (i.var("yedekBir")) {
                String durum = i.s("yedekBir");
                sart(durum.equals("0") || durum.equals("2"), "Geçersiz başvuru durumu");
                sart(k.uyelikTipiId == Depo.UYE, "Hesabınız zaten bir aşçı hesabı");
                sart(durum.equals("0") || k.telefon.replaceAll("[^\\d.]", "").length() >= 10,
                        "Lütfen öncelikle telefon numaranızı sisteme kaydediniz.");
                k.yedekBir = durum;
                return ok(durum.equals("2") ? "Aşçılık başvurunuz alındı" : "Aşçılık başvurunuz geri çekildi");
            }
            String email = i.s("email", k.email).trim(), sifre = i.s("sifre", "");
            sart(!i.s("ad", k.ad).trim().isEmpty() && !i.s("soyad", k.soyad).trim().isEmpty(), "Ad ve soyad boş bırakılamaz");
            sart(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Geçersiz e-posta adresi");
            Kullanici baska = d.kullaniciEmail(email);
            sart(baska == null || baska == k, "Bu e-posta adresiyle kayıtlı bir hesap zaten var");
            if (!sifre.isEmpty()) {
                sart(sifre.length() >= 6, "Şifre en az 6 karakter olmalıdır");
                sart(sifre.equals(i.s("sifreTekrar")), "Şifreler birbiriyle aynı değil");
                k.sifre = sifre;
            }
            k.email = email;
            k.ad = i.s("ad", k.ad).trim();
            k.soyad = i.s("soyad", k.soyad).trim();
            k.telefon = i.s("telefonnumarasi", k.telefon);
            k.mutfakAdi = i.s("mutfakAdi", k.mutfakAdi);
            k.mutfakAdresi = i.s("mutfakAdresi", k.mutfakAdresi);
            k.aciklama = i.s("aciklama", k.aciklama);
            k.hakkinda = i.s("hakkinda", k.hakkinda);
            k.tc = i.s("tc", k.tc);
            k.iban = i.s("iban", k.iban);
            return ok("Bilgileriniz güncellendi", "kullanici", d.kullaniciJson(k));
        });

        // GET adress_info?id= (AdresActivity, SepetimActivity)
        y.put("adress_info", (i, d) -> {
            int id = d.kullanici(i.i("id")).id;
            return liste("KullaniciAdres", d.adresler.values().stream().filter(a -> a.kullaniciId == id && !a.silindi)
                    .map(d::adresSatiri).toList());
        });

        // POST adress_insert: with durum (=1) delete (AdresActivity.delete: kullaniciAdresId, kullaniciId);
        // with kullaniciAdresId edit, without it add (AdresEkleActivity: kullaniciId, adresAdi, il, ilce,
        // mahalle, sokak, kapiNumarasi, daireNumarasi, acikAdres, aciklama, plus the ilText/ilceText/mahalleText labels)
        y.put("adress_insert", (i, d) -> {
            Kullanici k = d.kullanici(i.i("kullaniciId"));
            if (i.var("durum")) {
                sart(i.s("durum").equals("1"), "Geçersiz işlem");
                d.adresi(i.i("kullaniciAdresId"), k.id).silindi = true;
                return ok("Adres silindi");
            }
            Adres eski = i.var("kullaniciAdresId") ? d.adresi(i.i("kullaniciAdresId"), k.id) : null;
            Adres a = new Adres();
            a.id = eski != null ? eski.id : Depo.yeniId(d.adresler);
            a.kullaniciId = k.id;
            a.adresAdi = i.gerekli("adresAdi");
            a.acikAdres = i.gerekli("acikAdres");
            a.ilId = i.i("il");
            a.ilceId = i.i("ilce");
            a.mahalleId = i.i("mahalle");
            d.mahalle(d.ilce(d.il(a.ilId), a.ilceId), a.mahalleId); // refuses a district or neighbourhood of another province
            a.sokak = i.s("sokak", "");
            a.kapiNo = sayi(i, "kapiNumarasi");
            a.daireNo = sayi(i, "daireNumarasi");
            a.aciklama = i.s("aciklama", "");
            a.teslimAlacakKisi = i.s("teslimAlacakKisi", k.ad + " " + k.soyad);
            d.adresler.put(a.id, a);
            return ok(eski != null ? "Adresiniz güncellendi" : "Adresiniz eklendi", "kullaniciAdresId", a.id);
        });
    }

    /** An optional whole number field; empty means 0. */
    private static int sayi(Istek i, String k) {
        String v = i.s(k, "").trim();
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }
}
