// Stand-in for the BannerSlider library (ss.com.bannerslider): a swipeable row of remote images
// (one page per banner, loaded through the app's Volley ImageLoader) that reports taps by position.
package ss.com.bannerslider.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.quavevia.hamham.LoginUtil.AppController;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.events.OnBannerClickListener;

/**
 * Unlike the library, which cannot depend on this app, the stub loads each page's image through
 * the app's shared Volley ImageLoader, and it reads none of the library's XML attributes such as
 * indicators or slide interval. A tap reports the page position to whichever listener is set at
 * tap time.
 */
public class BannerSlider extends FrameLayout {
    private final List<RemoteBanner> banners = new ArrayList<>();
    private final ViewPager viewPager;
    private final BannerAdapter adapter = new BannerAdapter();
    private OnBannerClickListener onBannerClickListener;

    public BannerSlider(Context context) {
        this(context, null);
    }

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addBanner(RemoteBanner banner) {
        banners.add(banner);
        adapter.notifyDataSetChanged();
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerClickListener != null) {
                        onBannerClickListener.onClick(position);
                    }
                }
            });
            AppController.getInstance().getImageLoader().get(banners.get(position).getUrl(),
                    ImageLoader.getImageListener(imageView, 0, 0));
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
