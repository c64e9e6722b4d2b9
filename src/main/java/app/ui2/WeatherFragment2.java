/*
 * Detail page that shows current conditions and forecasts taken from the page's content object.
 * onCreateView inflates the weather layout, applies the top inset and the themed background, then
 * fills both views. onMessagesChanged refills them after each message change, and the factory
 * routes the page to the detail screen mode.
 */
package app.ui2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.ThemeLoader;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.view.WeatherCurrentConditionsView;
import se.lanteno.taltetro.view.WeatherForecastsView;

import app.content.Content;
import app.content.ContentException;
import app.content.ContentFormatException;

public class WeatherFragment2 extends PageFragment {
	private static final String TAG = "r1";
	private WeatherCurrentConditionsView currentConditionsView;
	private WeatherForecastsView forecastsView;
	
	public static class Factory implements FragmentFactory {
		@Override
		public ScreenMode getRouter() {
			return ScreenMode.DETAIL;
		}

		@Override
		public WeatherFragment2 createFragment(final Action intent) {
			return (WeatherFragment2) PageFragment.attachAction(new WeatherFragment2(), intent);
		}
	}
	
	@Override
	protected void onTopInsetChanged() {
		applyInset(currentConditionsView);
	}
	
	/**
	 * Returns without change when there is no content. The two views are filled in separate try
	 * blocks so a failure in one still lets the other update. The first catches only
	 * ContentFormatException, the second the broader ContentException.
	 */
	public void updateWeather() {
		final Content content = getContentObject();
		if (content == null)
			return;
		try {
			currentConditionsView.setWeather(content);
		} catch (final ContentFormatException e) {
			Log.e(TAG, "Could not set current weather conditions", e);
		}
		try {
			forecastsView.setWeather(content);
		} catch (final ContentException e) {
			Log.e(TAG, "Could not set weather forecasts", e);
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {		
		final View root = super.onCreateView(inflater, container, savedInstanceState);
		// The container parameter is reused for the page's content area, so the weather layout is
		// inflated there rather than into the parent passed in.
		container = (ViewGroup) root.findViewById(ResourceIds2.pageContent);
		final FrameLayout pageRoot = (FrameLayout) inflater.inflate(ResourceIds3.weatherPage, container, true);
		forecastsView = (WeatherForecastsView) pageRoot.findViewById(ResourceIds2.weatherForecasts);
		currentConditionsView = (WeatherCurrentConditionsView) pageRoot.findViewById(ResourceIds2.weatherCurrentConditions);
		applyInset(currentConditionsView);
		ThemeLoader.getTheme(getActivity()).applyBackground(getActivity(), pageRoot, "weatherBackground");
		// Fills the views at once, so data shows without waiting for a message change.
		updateWeather();
 		return setupContainer(root);
	}
	
	@Override
	public void onMessagesChanged(final String key) {
		super.onMessagesChanged(key);
		updateWeather();
	}

}
