// Stand-in for the BannerSlider library (ss.com.bannerslider): listener told which banner was tapped.
package ss.com.bannerslider.events;

public interface OnBannerClickListener {
    void onClick(int position);
}
