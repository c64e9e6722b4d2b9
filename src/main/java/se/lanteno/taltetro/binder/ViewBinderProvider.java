/*
 * Maps view classes to the binder that fills a view from an action and to the handler used for it,
 * behind one shared instance. The constructor fills two class-keyed maps through register.
 * getViewBinder and getViewHandler look up a view's exact class first, then the first key the view
 * is an instance of, then a fallback. More entries can be added later through the public register
 * methods.
 */
package se.lanteno.taltetro.binder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import app.cells.CellHost;

import app.input.ScannerView;

import app.layout.AnimatedFrameLayout;
import app.layout.MenuWidthFrame;
import app.layout.ToggleLayout;

import app.paging.PagingView;

import app.ui.BaseTextView;
import app.ui.CompoundButtonFactory;
import app.ui.Groupable;
import app.ui.ScrollableEditor;
import app.ui.SliderView;
import app.ui.TintedViewFactory;

import com.airbnb.lottie.LottieAnimationView;

import com.wang.avi.AVLoadingIndicatorView;

import app.signature.SignatureHost;

import java.util.HashMap;
import java.util.Map;

import taltetro.binding.AnimationBinder;
import taltetro.binding.BaseBinder;
import taltetro.binding.BinderProvider;
import taltetro.binding.CellHostBinder;
import taltetro.binding.CheckableViewBinder;
import taltetro.binding.CollectionBinder;
import taltetro.binding.DynamicCollectionViewBinder;
import taltetro.binding.EditTextBinder;
import taltetro.binding.ImageViewBinder;
import taltetro.binding.PagingBinder;
import taltetro.binding.PlayerBinder;
import taltetro.binding.ProgressBarBinder;
import taltetro.binding.ScannerViewBinder;
import taltetro.binding.SignatureViewBinder;
import taltetro.binding.SubviewsBinder;
import taltetro.binding.ViewBinder;
import taltetro.binding.ViewValueBinder;

import handler.CheckableViewHandler;
import handler.DefaultViewHandler;
import handler.EditTextHandler;
import handler.ImageViewHandler;
import handler.IndicatorViewHandler;
import handler.PlayerHandler;
import handler.SliderViewHandler;
import handler.TextViewHandler;

import app.logging.Logger;

import se.lanteno.taltetro.cell.dynamic.collection.DynamicCollectionView;

public class ViewBinderProvider implements BinderProvider {
  /**
   * Shared instance returned by getInstance; the constructor is public, so other instances with
   * their own maps can exist.
   */
  private static final ViewBinderProvider INSTANCE = new ViewBinderProvider();
  /**
   * Raw Map types, so each lookup casts its value; the keys are view classes.
   */
  private final Map viewBinders = new HashMap<Class<?>, ViewBinder>();
  private final Map viewHandlers = new HashMap<Class<?>, ViewHandler>();

  public ViewBinderProvider() {
    { // Normal text views
      // This BaseTextView binder is also the fallback getViewBinder uses for any other
      // AppCompatTextView.
      register(BaseTextView.class, new BaseBinder(), new TextViewHandler());

      register(AppCompatEditText.class, new BaseBinder(), new TextViewHandler());
    }

    // Editable text fields
    register(ScrollableEditor.class, new EditTextBinder(), new EditTextHandler());

    // Image views
    register(ImageView.class, new ImageViewBinder(), new ImageViewHandler());

    // registerBinder entries get no handler, so getViewHandler returns a DefaultViewHandler for
    // these views unless another key matches them by isInstance.
    registerBinder(DynamicCollectionView.class, new DynamicCollectionViewBinder());
    registerBinder(ProgressBar.class, new ProgressBarBinder());
    registerBinder(CellHost.class, new CellHostBinder());
    registerBinder(AnimatedFrameLayout.class, new SubviewsBinder());

    register(TintedViewFactory.TintedViewContract.class, new CheckableViewBinder(), new CheckableViewHandler());
    register(Groupable.class, new CheckableViewBinder(), new CheckableViewHandler());
    register(CompoundButtonFactory.CompoundButtonContract.class, new CheckableViewBinder(), new CheckableViewHandler());
    // CollectionViewBinder throws for any view other than AppCompatSpinner, so it belongs only to that class.
    registerBinder(AppCompatSpinner.class, new CollectionViewBinder());

    registerBinder(MenuWidthFrame.class, new CollectionBinder());
    registerBinder(RecyclerView.class, new taltetro.binding.CollectionViewBinder());
    registerBinder(PagingView.class, new PagingBinder());
    // Handler only, so getViewBinder finds no binder through this key.
    registerHandler(AVLoadingIndicatorView.class, new IndicatorViewHandler());
    registerBinder(SignatureHost.class, new SignatureViewBinder());

    registerBinder(ToggleLayout.class, new ViewValueBinder());
    registerBinder(LottieAnimationView.class, new AnimationBinder());
    register(SliderView.class, new NumberViewBinder(), new SliderViewHandler());
    register(androidx.media3.ui.PlayerView.class, new PlayerBinder(), new PlayerHandler());
    // register skips a null handler, so ScannerView gets a binder only.
    register(ScannerView.class, new ScannerViewBinder(), null);
  }

  public static ViewBinderProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public ViewHandler getViewHandler(View view) {
    // Exact-class hit first; unlike getViewBinder, this does not map anonymous classes to their
    // superclass.
    ViewHandler viewHandler = (ViewHandler) viewHandlers.get(view.getClass());
    if (viewHandler != null) {
      return viewHandler;
    }

    // HashMap iteration order is unspecified, so when a view is an instance of several keys, which
    // entry wins is not fixed.
    for (Object o : viewHandlers.entrySet()) {
      Map.Entry<Class<?>, ViewHandler> entry = (Map.Entry<Class<?>, ViewHandler>) o;
      if (entry.getKey().isInstance(view)) {
        return entry.getValue();
      }
    }

    // A new DefaultViewHandler is created on each miss, so this method never returns null.
    return new DefaultViewHandler();
  }

  @Override
  public ViewBinder getViewBinder(View view) {
    Class<?> key = view.getClass();

    // Anonymous classes are looked up by their superclass.
    if (key.isAnonymousClass()) {
      // Example: an anonymous subclass of SliderView is looked up as SliderView and gets the
      // NumberViewBinder by exact match.
      key = key.getSuperclass();
    }

    ViewBinder viewBinder = (ViewBinder) viewBinders.get(key);
    if (viewBinder != null) {
      return viewBinder;
    }

    for (Object o : viewBinders.entrySet()) {
      Map.Entry<Class<?>, ViewBinder> entry = (Map.Entry<Class<?>, ViewBinder>) o;
      if (entry.getKey().isInstance(view)) {
        return entry.getValue();
      }
    }

    // Remaining text views fall back to the base text view binder.
    if (view instanceof AppCompatTextView) {
      // Example: a plain AppCompatTextView that matches no key gets the BaseTextView binder.
      return (ViewBinder) viewBinders.get(BaseTextView.class);
    }

    Logger.warn("Unsupported class: " + view.getClass());
    // Callers must handle null for unsupported views.
    return null;
  }

  public void registerBinder(Class<?> view, ViewBinder viewBinder) {
    register(view, viewBinder, null);
  }

  public void register(Class<?> view, ViewBinder viewBinder, ViewHandler viewHandler) {
    if (view == null) {
      Logger.warn("Can not add binders to a " + view + " view.");
      return;
    }
    if (viewBinder != null) {
      // Registering a class again replaces its binder after a debug log; handlers are replaced
      // without a log.
      if (viewBinders.containsKey(view)) {
        Logger.debug("Overriding view: " + view);
      }
      viewBinders.put(view, viewBinder);
    }
    // A null binder or handler leaves that map untouched, which is how registerBinder and
    // registerHandler fill only one map.
    if (viewHandler != null) {
      viewHandlers.put(view, viewHandler);
    }
  }

  public void registerHandler(Class<?> view, ViewHandler viewHandler) {
    register(view, null, viewHandler);
  }
}
