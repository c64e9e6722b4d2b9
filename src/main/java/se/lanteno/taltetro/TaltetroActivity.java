package se.lanteno.taltetro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.action.OpenLockHandler;
import app.core.ItemFilter;
import app.core.ResourceAccess;
import app.core.ScreenMode;
import app.core.Titled;
import app.event.bus.EventBus;
import app.event.bus.EventBusProvider;
import app.event.bus.SceneEventBus;
import app.core.ToolbarHost;
import app.fragment.FragmentProvider;
import app.fragment.Reloadable;
import app.shell.ActivityController;
import app.shell.DrawerController;
import app.shell.NotificationHelper;
import app.shell.ShakeHandler;
import app.shell.SplashScreen;
import app.shell.ThemeReceiver;
import app.ui2.EmptyFragment;
import app.util.ViewUtils;

/**
 * The main screen: shows the view of its action (the root action, or the one a view action
 * carries in "fullAction"/"handoverAction"), on tablets with a detail pane, plus the drawer.
 * The intent and state handling lives in ActivityController.
 */
public class TaltetroActivity extends AppCompatActivity implements ActivityController.Listener,
        KeyboardLayoutHelper.KeyboardVisibilityListener, ThemeReceiver.ThemeListener, ToolbarHost,
        FragmentProvider, ItemFilter, Reloadable, Titled, EventBusProvider {

    private ActivityController controller;
    private DrawerController drawerController;
    private SceneEventBus sceneEventBus;
    private ShakeHandler shakeHandler;
    private SplashScreen splashScreen;
    private ThemeReceiver themeReceiver;
    private Toolbar toolbar;

    private final List<KeyboardLayoutHelper.KeyboardVisibilityListener> keyboardListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's own bus: what its pages and components post and listen to.
        sceneEventBus = new SceneEventBus(this, savedInstanceState);
        setContentView(R.layout.taltetro_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        controller = new ActivityController(this, this, getIntent(), savedInstanceState);

        // The drawer belongs to the root screen only.
        drawerController = new DrawerController(this, controller.getDetailGroupId(), controller.isRoot());
        drawerController.attachToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!controller.isRoot() || drawerController.hasDrawerAction());

        Action action = controller.getCurrentAction();
        // A master view on a tablet gets the detail pane beside it.
        if (action != null && action.getAffinity() == ScreenMode.MASTER && ViewUtils.isTablet(this)) {
            findViewById(R.id.detailContainer).setVisibility(View.VISIBLE);
        }

        controller.applyOrientation();
        controller.applyStatusBarColor();

        shakeHandler = new ShakeHandler(this);
        themeReceiver = ThemeReceiver.attach(this, this);
        KeyboardLayoutHelper.attach(this, this);

        // After a recreation the fragment manager restores the fragments itself.
        if (!controller.isRestarted()) {
            Fragment fragment = ViewRegistry.getInstance().createFragment(action);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.masterContainer, fragment, controller.getFragmentTag())
                        .commit();
            }
            showDefaultDetail();
            drawerController.showFragment(controller.getDrawerTag());

            if (controller.isRoot()) {
                // The notification shows after the splash, or at once without one.
                String splash = controller.getSplash();
                splashScreen = new SplashScreen(this);
                if (TextUtils.isEmpty(splash) || !splashScreen.showSplash(splash)) {
                    NotificationHelper.showNotification(this, new ResourceAccess(this));
                }
                new OpenRootTask(this).execute();
                UpgradeChecker.checkUpgrade(this, false, null);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerController.syncToggle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.registerWithApplication();
        controller.registerConnectivityReceiver();
        // A screen opened by a shake does not listen for the next one.
        if (!controller.isShakeAction()) {
            shakeHandler.start();
        }
        if (controller.isRoot()) {
            SchemeActionHandler.handlePending(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        shakeHandler.stop();
        controller.unregisterConnectivityReceiver();
        controller.unregisterWithApplication();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (splashScreen != null) {
            splashScreen.stopSound();
        }
    }

    @Override
    protected void onDestroy() {
        themeReceiver.unregister(this);
        controller.clearGroups();
        sceneEventBus.detach();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.saveState(outState);
        sceneEventBus.saveState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerController.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // View results (8363) go to the page that started the view; see getFragment.
        if (requestCode == 18909) {
            OpenLockHandler.onActivityResult(requestCode, resultCode);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Up goes to the page's "parentview" when it names one, else back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        String parentView = controller.getParentView();
        if (!TextUtils.isEmpty(parentView)) {
            new Action.ActionBuilder().setAction("return-to-view").setParameter(parentView).execute(this);
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onRootChanged() {
        controller.applyOrientation();
        controller.applyStatusBarColor();
    }

    @Override
    public void onDetailChanged() {
        drawerController.loadDrawer();
        drawerController.showFragment(controller.getDrawerTag());
        shakeHandler.loadConfig();
    }

    @Override
    public void onNotificationChanged() {
        NotificationHelper.showNotification(this, new ResourceAccess(this));
    }

    @Override
    public void onThemeChanged() {
        controller.applyStatusBarColor();
        drawerController.refreshBackground();
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        for (KeyboardLayoutHelper.KeyboardVisibilityListener listener : new ArrayList<>(keyboardListeners)) {
            listener.onKeyboardVisibilityChanged(visible);
        }
    }

    public void addListener(KeyboardLayoutHelper.KeyboardVisibilityListener listener) {
        if (!keyboardListeners.contains(listener)) {
            keyboardListeners.add(listener);
        }
    }

    public void removeListener(KeyboardLayoutHelper.KeyboardVisibilityListener listener) {
        keyboardListeners.remove(listener);
    }

    /**
     * Actions run from this screen (the drawer's menu among them) close the drawer first.
     */
    @Override
    public void reload() {
        drawerController.closeDrawer();
    }

    @Override
    public EventBus getEventBus() {
        return sceneEventBus;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void invalidateToolbar() {
        invalidateOptionsMenu();
    }

    /**
     * The page shown; views it opens report their result (request 8363) to it.
     */
    @Override
    public Fragment getFragment() {
        return ActivityController.findFragment(this, controller.getFragmentTag());
    }

    /**
     * With a detail pane, detail views open in it instead of in a new activity.
     */
    @Override
    public boolean rejects(Action action) {
        return hasDetailPane() && action.getAffinity() == ScreenMode.DETAIL;
    }

    @Override
    public boolean accepts(Action action) {
        Fragment fragment = ViewRegistry.getInstance().createFragment(action);
        if (fragment == null) {
            return false;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.detailContainer, fragment, controller.getDetailTag())
                .addToBackStack(null)
                .commit();
        return true;
    }

    /**
     * Shows the empty detail page in the detail pane, when there is one.
     */
    public void showDefaultDetail() {
        if (hasDetailPane()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detailContainer, EmptyFragment.create(ScreenMode.DETAIL), controller.getDetailTag())
                    .commit();
        }
    }

    /**
     * True when this screen shows the view with that "viewid".
     */
    public boolean handleViewEvent(String viewId) {
        return viewId != null && controller.getActionJson() != null
                && viewId.equals(controller.getActionJson().optString("viewid"));
    }

    /**
     * The title of the shown action, "" when it has none.
     */
    public String getCurrentActionId() {
        Action action = controller.getCurrentAction();
        return action != null ? action.getTitleOrEmpty() : "";
    }

    private boolean hasDetailPane() {
        return findViewById(R.id.detailContainer).getVisibility() == View.VISIBLE;
    }
}
