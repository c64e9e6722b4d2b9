/*
 * Shows a series of configured popups in one frame, each staying up for a period and then hidden
 * for another, with show and hide animations driven by two countdown timers. Popup definitions are
 * read from the page config into PopupConfig objects, and each step asks the current one for its
 * next content and builds a cell view for it. The end of the show animation starts the hide timer,
 * whose finish plays the hide animation. The end of that animation swaps in the next popup and
 * starts the show timer, whose finish plays the show animation again. Any cell or message change
 * cancels the timers and rebuilds the whole rotation from the config.
 */
package app.ui2;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.cells.CellChangeReceiver;
import app.content.Content;
import app.content.ContentList;
import app.core.AnimIds;
import app.core.FragmentFactory;
import app.core.LayoutIds;
import app.core.ScreenMode;
import app.core.ViewIds;

import taltetro.binding.BindingResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ViewRegistry;

public class RotatingPopupFragment extends PageFragment implements CellChangeReceiver.CellChangeListener {
    private static final String TAG = "q0";
    /**
     * Created in onCreate with this fragment as listener, registered in onCreateView and
     * unregistered in onDestroyView; loadPopups adds each popup's cell layout name to it.
     */
    private CellChangeReceiver contentWatcher;

    private FrameLayout popupContainer;

    /**
     * Raw list of PopupConfig that is replaced by a new list on each loadPopups call, so every
     * popup's content rotation starts over after a reload.
     */
    private List popups;

    protected Animation hideAnimation;
    protected Animation showAnimation;

    /**
     * Seconds a popup stays visible (upPeriod) and hidden (downPeriod); "upperiod" and
     * "downperiod" in the page config can override them, and they become milliseconds by
     * multiplying by 1000, so 5.0 gives 5000.
     */
    private double upPeriod = 5.0d;
    private double downPeriod = 2.0d;

    /**
     * Position in popups of the next popup to try; it advances after each shown popup and is reset
     * to 0 on restart.
     */
    private int currentIndex = 0;

    private CountDownTimer hideTimer;
    private CountDownTimer showTimer;

    public static class RotatingPopupFactory implements FragmentFactory {

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.MASTER;
        }

        @Override
        public RotatingPopupFragment createFragment(Action action) {
            RotatingPopupFragment fragment = new RotatingPopupFragment();
            return (RotatingPopupFragment) PageFragment.attachAction(fragment, action);
        }

    }

    @Override
    public void onCellsChanged() {
        restartCycle();
    }

    /**
     * Either timer can still be null before startCycle has run, hence the checks.
     */
    private void cancelTimers() {
        if (showTimer != null) {
            showTimer.cancel();
        }

        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * A popup entry that fails to parse is logged and skipped while the rest still load, and a
     * missing "popups" array leaves the list empty; the periods keep their current values when
     * their keys are absent.
     */
    private void loadPopups() {
        popups = new ArrayList();

        JSONObject pageConfig = getPageConfig();

        if (pageConfig != null) {
            upPeriod = pageConfig.optDouble("upperiod", upPeriod);

            downPeriod = pageConfig.optDouble("downperiod", downPeriod);

            try {
                JSONArray configs = pageConfig.getJSONArray("popups");
                for (int i = 0; i < configs.length(); i++) {
                    try {
                        JSONObject cData = configs.getJSONObject(i);

                        JSONObject cConfig = configs.getJSONObject(i);

                        // Only a layout given as a JSON object registers its "cell" name with the
                        // watcher; other layout values are left to PopupConfig.
                        JSONObject layout = cConfig.optJSONObject("layout");
                        if (layout != null) {
                            String cellLayout = layout.optString("cell");
                            // contentWatcher must already exist; onCreate creates it before the first
                            // load.
                            contentWatcher.addCell(cellLayout);
                        }

                        //Resolve the text source in the content
                        String contentSource = cData.optString("content");

                        String itemContentKey = cConfig.optString("itemcontentkey", null);
                        // The content text is resolved through BindingResolver, then the items
                        // under itemContentKey are taken from it; null is passed as the key when
                        // "itemcontentkey" is missing.
                        ContentList items = getItemsByKey(BindingResolver.resolveTextSource(getActivity(), contentSource, null), itemContentKey);

                        PopupConfig popup = new PopupConfig(getActivity(), items, cConfig, getPageType());

                        //Add this to the list.
                        popups.add(popup);
                    }
                    catch (JSONException ex) {
                        Log.e(TAG, "Could not parse popup", ex);
                    }
                }
            }
            catch (JSONException ex) {
                Log.e(TAG, "Failed to load popup configuration");
            }
        }
    }

    /**
     * Skips popups without content, starting at currentIndex and wrapping, for at most one full
     * pass. With counts [0, 2, 0] and currentIndex 0, popup 0 is skipped, popup 1 is shown, and
     * currentIndex becomes 2. If every popup is empty the pass ends back at the start, nextContent
     * gives null, and the timers are cancelled and the frame hidden, which stops the rotation
     * until a restart.
     */
    private void showNextPopup() {
        if (popups.size() > 0) {
            // Clears the previous popup's view, so the frame holds at most the one cell added
            // below.
            popupContainer.removeAllViews();

            //Find the next valid..
            for (int i = 0; i < popups.size(); i++) {
                PopupConfig c = (PopupConfig)popups.get(currentIndex);
                if (c.getContentCount() != 0) {
                    break;
                }
                else {
                    currentIndex = (currentIndex + 1) % popups.size();
                }
            }

            //Compute the current popup
            PopupConfig popup = (PopupConfig)popups.get(currentIndex);

            try {
                if (false) {
                    throw (JSONException) null;
                }

                // Advances this popup's own content rotation, so each visit to the same popup
                // shows its next item.
                Content content = popup.nextContent();
                if (content == null) {
                    //Just hide the view
                    cancelTimers();

                    popupContainer.setVisibility(View.GONE);
                    return;
                }
                else {
                    // If the registry returns no view the frame stays empty for this period, but
                    // the hide timer and the index still advance.
                    View view = ViewRegistry.getInstance().createCellView(getActivity(), popupContainer, popup.getCellLayout(), LayoutIds.rotatingPopup, popup.getBindings(), content, null);
                    if (view != null) {
                        popupContainer.addView(view);
                        // The click runs the popup's action for the content picked by the
                        // nextContent call above, which PopupConfig keeps as its current content.
                        if (popup.getAction() != null) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popup.show(RotatingPopupFragment.this.getActivity());
                                }
                            });
                        }
                    }
                }
            }
            catch (JSONException ex) {
                Log.e(TAG, "Unable to load popup.", ex);
            }

            // Replaces hideTimer with one lasting upPeriod; it does not start here but when the
            // show animation ends.
            startHideTimer((int)(upPeriod * 1000.0d));

            //Advance index to next
            currentIndex = (currentIndex + 1) % popups.size();
        }
    }

    /**
     * Order matters: the timers are cancelled and the running animation cleared before the list
     * reloads, and startCycle recreates the animations and timers before the first popup is shown.
     */
    private void restartCycle() {
        //Cancel timers
        cancelTimers();

        //Hide current popup
        popupContainer.clearAnimation();

        loadPopups();
        currentIndex = 0;

        startCycle();

        // The frame stays hidden until the show animation starts, when the listener makes it
        // visible again.
        popupContainer.setVisibility(View.GONE);

        //Show popups
        if (popups.size() > 0) {
            showNextPopup();
            popupContainer.startAnimation(showAnimation);
        }
    }

    /**
     * Builds a one-shot timer of popupTime milliseconds without starting it; the tick interval
     * equals the duration, so onTick does nothing and only onFinish, which plays the hide
     * animation, matters.
     */
    private void startHideTimer(int popupTime) {
        long j = (long)popupTime;
        hideTimer = new CountDownTimer(j, j) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                getPopupContainer(RotatingPopupFragment.this).startAnimation(hideAnimation);
            }
        };
    }

    /**
     * Loads fresh animation instances and rebuilds both timers, so it must run after
     * popupContainer exists; the listener tells the animations apart by comparing them with these
     * fields. The hide timer made here lasts downPeriod and is replaced once showNextPopup shows a
     * popup.
     */
    private void startCycle() {
        //We need both hide and show timer.

        if (popups.size() > 0) {
            popupContainer.setVisibility(View.VISIBLE);
        }
        else {
            popupContainer.setVisibility(View.GONE);
        }

        hideAnimation = AnimationUtils.loadAnimation(getActivity(), AnimIds.popupHide);
        showAnimation = AnimationUtils.loadAnimation(getActivity(), AnimIds.popupShow);

        hideAnimation.setAnimationListener(animationListener);
        showAnimation.setAnimationListener(animationListener);

        // Started only when the hide animation ends; its finish plays the show animation, which
        // leads back to the hide timer.
        showTimer = new CountDownTimer((long)(downPeriod * 1000), (long)(downPeriod * 1000)) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                //Start the show animation
                getPopupContainer(RotatingPopupFragment.this).startAnimation(showAnimation);
            }
        };

        //Create timer and hide current popup
        startHideTimer((int)(downPeriod * 1000.0d));
    }

    /**
     * Drives the cycle: the start of the show animation makes the frame visible and its end starts
     * the hide timer, while the end of the hide animation loads the next popup, starts the show
     * timer and hides the frame for the gap.
     */
    private final Animation.AnimationListener animationListener =  new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation.equals(hideAnimation)) {
                showNextPopup();
                getShowTimer(RotatingPopupFragment.this).start();
                getPopupContainer(RotatingPopupFragment.this).setVisibility(View.GONE);
            }
            else if (animation.equals(showAnimation)) {
                getHideTimer(RotatingPopupFragment.this).start();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (animation.equals(showAnimation)) {
                getPopupContainer(RotatingPopupFragment.this).setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Register watch
        contentWatcher = new CellChangeReceiver(getActivity(), this);

        loadPopups();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);

        //Create popup container
        View view = inflater.inflate(LayoutIds.rotatingPopup, (ViewGroup) parent.findViewById(ViewIds.contentContainer), true);
        popupContainer = (FrameLayout) view.findViewById(ViewIds.popupFrame);

        //Register content watcher.
        contentWatcher.register();

        // Needs popupContainer, so it runs only after the frame is found; the first popup itself
        // is shown from onResume.
        startCycle();

        return setupContainer(parent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //Unregister content watcher.
        contentWatcher.unregister();
    }

    @Override
    public void onPause() {
        super.onPause();

        //Stop timers
        cancelTimers();
    }

    @Override
    public void onResume() {
        // Each resume shows the next popup in order rather than the one visible before the pause,
        // since showNextPopup advances currentIndex.
        super.onResume();

        //Show first popup
        showNextPopup();

        // The show animation is started only when popups exist; its start listener makes the frame
        // visible and its end starts the hide timer.
        if (popups.size() > 0) {
            popupContainer.startAnimation(showAnimation);
        }
    }

    @Override
    public void onMessagesChanged(String channelKey) {
        super.onMessagesChanged(channelKey);

        restartCycle();
    }

    /**
     * These accessors let the anonymous timer and listener classes read the fields when they fire,
     * so they always get the latest hideTimer, showTimer and frame.
     */
    static CountDownTimer getHideTimer(RotatingPopupFragment f) {
        return f.hideTimer;
    }

    static FrameLayout getPopupContainer(RotatingPopupFragment f) {
        return f.popupContainer;
    }

    static CountDownTimer getShowTimer(RotatingPopupFragment f) {
        return f.showTimer;
    }
}
