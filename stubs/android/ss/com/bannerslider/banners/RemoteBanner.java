// Stand-in for the BannerSlider library (ss.com.bannerslider, by Saeed Shahini): a banner whose image is loaded from a URL.
package ss.com.bannerslider.banners;

public class RemoteBanner {
    private final String url;

    public RemoteBanner(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
