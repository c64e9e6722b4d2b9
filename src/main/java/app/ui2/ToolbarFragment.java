/*
 * Builds a horizontal toolbar from a JSON array of menu items, read from the trigger store under
 * the page's content value. reloadButtons clears the bar and turns each parsed item into a button
 * through createButton: an icon if its image file is available, otherwise a text button. A button
 * is attached only if the ActionRegistry handles the item's action. The layout depends on the item
 * count: one item sits left-aligned at its natural width, and two items are pushed apart by a
 * stretching filler. The bar is rebuilt when the view is created and on every messages change, and
 * onCreateView must set toolbarLayout first.
 */
package app.ui2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.ViewUtils;

import org.json.JSONArray;

import app.menu.MenuItemConfig;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import app.logging.Logger;

public class ToolbarFragment extends BaseFragment {
    private LinearLayout toolbarLayout;

    /**
     * An icon button if the icon file exists, else a text button; null when neither applies or
     * the icon cannot be loaded. The view is attached only when its action can run, yet is returned either way.
     */
    private View createButton(final MenuItemConfig item) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = null;

        // An icon is used only when the file named by the item is available in the trigger store,
        // otherwise the title is tried.
        if (item.getIcon() != null && getTriggerStore().isAvailable(item.getIcon())) {
            // Inflating with toolbarLayout as parent but not attaching gives the view LinearLayout
            // params. reloadButtons relies on this for its cast, while attaching waits for the
            // action check.
            ImageView imageView = (ImageView) layoutInflater.inflate(ResourceIds3.appToolbarImage, toolbarLayout, false);
            view = imageView;
            try {
                imageView.setImageURI(getTriggerStore().getUri(item.getIcon()));
                imageView.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                Logger.error(e, "Could not load image");
                toolbarLayout.removeView(view);
                view = null;
            }
        } else if (item.getTitle() != null) {
            TextView textView = (TextView) layoutInflater.inflate(ResourceIds3.appToolbarItem, toolbarLayout, false);
            view = textView;
            ((TextView) view).setText(item.getTitle());
            ((TextView) view).setTextColor(getImageLoader().getColor("toolbarText"));
            getImageLoader().applyFont(textView, "toolbarText");
            view.setVisibility(View.VISIBLE);
        }

        if (view != null) {
            boolean canExecute = ActionRegistry.getInstance().handleUrl(getContext(), item.getAction());

            if (canExecute) {
                // Appended at the end, so buttons keep item order, with any filler placed after
                // the first.
                toolbarLayout.addView(view, toolbarLayout.getChildCount());
                view.setOnClickListener(v -> onButtonClick(item, v));
            }
        }

        return view;
    }

    private void onButtonClick(MenuItemConfig item, View v) {
        item.execute(getContext(), getPageType());
    }

    private void reloadButtons() {
        // Clearing first keeps repeated reloads from stacking duplicate buttons.
        toolbarLayout.removeAllViews();
        try {

            // Any failure here or later in the loop is caught below. Buttons added before the
            // failure stay, and the rest are not built.
            JSONArray menuItems = new JSONArray(getTriggerStore().readString(getContentValue()));
            List<MenuItemConfig> items = MenuItemConfig.parseList(getActivity(), menuItems);
            for (int i = 0; i < items.size(); i++) {
                MenuItemConfig menuItem = items.get(i);
                View view = createButton(menuItem);
                if (view == null) {
                    continue;
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

                // The case is chosen by the number of parsed items, not by how many buttons were
                // actually created or attached.
                if (items.size() == 1) {
                    layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.weight = 0f;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    view.setLayoutParams(layoutParams);
                } else if (items.size() == 2) {
                    // With two items, neither button stretches. The filler gets weight 1 and takes
                    // all the leftover width, so the second button ends up at the right edge.
                    layoutParams.weight = 0f;

                    // A stretching filler after the first button keeps the two buttons apart
                    if (i == 0) {
                        // The filler is added whenever the first item yields a view, even if that
                        // view was not attached.
                        View fill = new View(getContext());
                        LinearLayout.LayoutParams fillLayout = new LinearLayout.LayoutParams(0, 0, 1f);
                        fill.setLayoutParams(fillLayout);
                        toolbarLayout.addView(fill, toolbarLayout.getChildCount());
                    }

                    if (view instanceof ImageView) {
                        // Icon buttons get a fixed width of 64 dp, converted to whole pixels for
                        // this screen's density.
                        layoutParams.width = ViewUtils.dpToPxRounded(getActivity(), 64);
                    } else {
                        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    }

                    view.setLayoutParams(layoutParams);
                }
            }
        } catch (Exception e) {
            Logger.error(e, "Could not reload toolbar");
        }
    }

    /**
     * toolbarLayout must be assigned and given its background before reloadButtons, which adds
     * children to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup content = (ViewGroup) view.findViewById(ResourceIds2.appContent);
        View layout = inflater.inflate(ResourceIds3.appToolbarContent, content, true);

        toolbarLayout = (LinearLayout) layout.findViewById(ResourceIds2.appToolbarLayout);
        ViewUtils.setBackgroundDrawable(
                toolbarLayout,
                getImageLoader().getBackground(getContext(), "toolbarBackground")
        );

        reloadButtons();

        return setupContainer(view);
    }

    @Override
    public void onMessagesChanged(String newStamp) {
        Logger.debug("Reloading image");
        reloadButtons();
    }

    /**
     * Builds the toolbar fragment for the DETAIL screen mode with its configuring action attached.
     */
    public static class Factory implements FragmentFactory {

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.DETAIL;
        }

        @Override
        public ToolbarFragment createFragment(Action configuration) {
            ToolbarFragment fragment = new ToolbarFragment();
            return (ToolbarFragment) BaseFragment.attachAction(fragment, configuration);
        }
    }

}
