/*
 * Supplies a ViewPager with one page fragment per menu item, along with the tab titles and the
 * icons. Each page is created from its item's action in CONTAINED mode, reported to the optional
 * PageListener, and then given the shared ParallaxLayout. Icons are decoded from streams opened by
 * name through ResourceAccess.
 */
package app.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.core.ResourceAccess;
import app.core.ScreenMode;
import app.menu.MenuItemConfig;
import app.ui2.PageFragment;
import app.ui2.DrawableProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import se.lanteno.taltetro.ViewRegistry;
import se.lanteno.taltetro.parallax.ParallaxLayout;

import app.logging.Logger;

public class TabPagerAdapter extends FragmentStatePagerAdapter implements DrawableProvider {

    private Context context;
    private List items;
    private ResourceAccess imageLoader;
    private ParallaxLayout parallaxLayout;
    private PageListener listener;

    public TabPagerAdapter(Context context, FragmentManager manager, List items,
                           ParallaxLayout layout, PageListener listener) {
        super(manager);
        init(context, items, layout, listener);
    }

    private void init(Context context, List items, ParallaxLayout parallaxLayout, PageListener listener) {
        this.context = context;
        this.items = items;
        // Opens icon streams by the name stored on each item.
        imageLoader = new ResourceAccess(context);
        this.parallaxLayout = parallaxLayout;
        this.listener = listener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((MenuItemConfig) items.get(position)).getTitle();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * FragmentStatePagerAdapter calls this whenever a page has to be created, including again
     * after it was destroyed, so the listener can hear about the same position more than once.
     */
    @Override
    public Fragment getItem(int position) {
        MenuItemConfig item = (MenuItemConfig) items.get(position);
        // The registry must return a PageFragment for every action in the list, or this cast
        // throws ClassCastException.
        PageFragment fragment = (PageFragment) ViewRegistry.getInstance().createFragment(
                item.createActionWithSource(context, ScreenMode.CONTAINED, ScreenMode.CONTAINED));
        // The listener is optional and sees the page before the parallax layout is attached.
        if (listener != null) {
            listener.onFragmentCreated(fragment, position);
        }
        fragment.setParallaxLayout(parallaxLayout);
        return fragment;
    }

    /**
     * Returns null when the item has no icon or its stream cannot be opened or decoded. The bitmap is
     * stretched to exactly width by height, without keeping its aspect ratio.
     */
    @Override
    public Drawable getDrawable(int index, int width, int height) {
        MenuItemConfig item = (MenuItemConfig) items.get(index);
        if (!TextUtils.isEmpty(item.getIcon())) {
            try (final InputStream is = imageLoader.openStream(item.getIcon())) {
                final Bitmap bm = BitmapFactory.decodeStream(is);
                if (bm == null) {
                    return null;
                }
                final Bitmap scaled = Bitmap.createScaledBitmap(bm, width, height, true);
                return new BitmapDrawable(context.getResources(), scaled);
            } catch (IOException e) {
                Logger.warn(e, "Could not load icon");
            }
        }
        return null;
    }

    /**
     * Tells the owner about each page as the adapter creates it, with its tab position.
     */
    public interface PageListener {

        void onFragmentCreated(PageFragment page, int position);

    }

}
