/*
 * Frame that holds a centered loading indicator and ties its animation to the hosting activity's
 * lifecycle. While attached to a window it registers for application-wide activity callbacks. Only
 * pause and resume of the activity that is this view's own context stop and start the indicator.
 * Detaching unregisters the callbacks, so registrations stay paired as long as attach and detach
 * alternate.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.Indicator;

import app.measure.MeasureSpecUtil;

public abstract class LoadingOverlay extends FrameLayout implements Application.ActivityLifecycleCallbacks {
  private AVLoadingIndicatorView indicator;

  public LoadingOverlay(Context context) {
    super(context);
    // The indicator is created before initView, which styles it and adds it as the frame's only
    // child.
    indicator = new AVLoadingIndicatorView(context);
    initView();
  }

  private void initView() {
    indicator.setBackgroundColor(Color.TRANSPARENT);
    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
    indicator.setLayoutParams(lp);
    addView(indicator);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  /**
   * Callbacks arrive for every activity in the application, so the identity check filters them to
   * this view's own activity. If the view's context is a wrapper rather than the activity itself,
   * the check never matches.
   */
  @Override
  public void onActivityPaused(Activity activity) {
    if(activity == getContext()) {
      indicator.getIndicator().stop();
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    if(activity == getContext()) {
      indicator.getIndicator().start();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    Context appContext = getContext().getApplicationContext();
    // Registration needs an Application. Any other kind of application context skips it, and the
    // matching check on detach then skips unregistering too.
    if(appContext instanceof Application) {
      ((Application)appContext).registerActivityLifecycleCallbacks(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Context appContext = getContext().getApplicationContext();
    if(appContext instanceof Application) {
      ((Application)appContext).unregisterActivityLifecycleCallbacks(this);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The frame measures itself normally. The indicator is then measured again with one spec,
    // computed from both incoming specs and used for both width and height.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int indicatorSize = MeasureSpecUtil.squareMeasureSpec(widthMeasureSpec, heightMeasureSpec, false);
    measureChild(indicator, indicatorSize, indicatorSize);
  }

  public void setIndicator(Indicator indicator) {
    this.indicator.setIndicator(indicator);
  }

  public void setIndicatorColor(int color) {
    indicator.setIndicatorColor(color);
  }
}
