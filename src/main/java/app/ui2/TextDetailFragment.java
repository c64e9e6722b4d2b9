/*
 * Displays a page's content as themed text, with a plain-text share intent and an optional menu
 * item that cycles through three text sizes. loadArguments reads alignment, font and the content
 * string, then refreshes the share intent. onCreateView inflates the layout, applies theme
 * background, color and font through applyStyle, and sets text and gravity through showContent.
 * textSize keeps the base pixel size captured by applyStyle, and sizeStep chooses 0.75x, 1x or
 * 1.5x of it. onMessagesChanged reloads everything while keeping the chosen step.
 */
package app.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.FragmentFactory;
import app.core.MenuIds;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ThemeLoader;
import app.util.ViewUtils;

import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.TaltetroActivity;

public class TextDetailFragment extends ShareableFragment {
	private View background;
	private String defaultFont;

	private String font;
	private String content;
	/**
	 * Base pixel size read from the view after theming; every size step scales from this value.
	 */
	private float textSize;
	private TextView textView;
	private int alignment = 0;
	/**
	 * Step 1 is the unscaled size, so text starts at its themed base.
	 */
	private int sizeStep = 1;

	private void applyStyle() {
		Theme theme = ThemeLoader.getTheme(getActivity());
		theme.applyBackground(getActivity(), background, "textViewBackground");
		if (theme.hasColor("textView"))
			textView.setTextColor(theme.getColor("textView"));
		// Empty names fall back to the "textView" theme key. Both names are read from the same
		// "font" config key.
		defaultFont = TextUtils.isEmpty(defaultFont) ? "textView" : defaultFont;
		font = TextUtils.isEmpty(font) ? "textView" : font;
		theme.applyFont(textView, font);
		// This color is set after the optional "textView" color, so the entry named by defaultFont
		// is the one that remains.
		textView.setTextColor(theme.getColor(defaultFont));
		// Read after the theme is applied, and used as the base by cycleTextSize.
		textSize = textView.getTextSize();
	}

	private void loadArguments() {
		JSONObject config = getPageConfig();
		if (config != null) {
			// 1 centers the text, 2 right-aligns it, and any other value left-aligns it, as mapped
			// in showContent.
			alignment = config.optInt("textAlignment", 0);
			font = config.optString("font", "textView");
			defaultFont = config.optString("font", "textView");
		}
		Object text = getContent();
		// A null content object leaves the previous text unchanged.
		if (text != null)
			content = text.toString();
		updateShareMenu();
	}

	private void cycleTextSize() {
		// The cycle goes 1 → 2 → 0 → 1. With a 40 px base, that is 60 px, then 30 px, then 40 px.
		sizeStep = (sizeStep + 1) % 3;
		switch (sizeStep) {
		case 0:
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * 0.75));
			break;
		case 2:
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * 1.5));
			break;
		default:
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	private void showContent() {
		textView.setText(content);
		switch (alignment) {
		case 1:
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			break;
		case 2:
			textView.setGravity(Gravity.RIGHT);
			break;
		default:
			textView.setGravity(Gravity.LEFT);
		}
	}

	@Override
	protected void onTopInsetChanged() {
		applyInset(textView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before any view exists, so it only sets fields and the share intent.
		// onCreateView calls it again.
		loadArguments();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The size item appears only with a back button, and onOptionsItemSelected checks the same
		// condition.
		if (usesBackButton()) {
			inflater.inflate(MenuIds.textSizeMenu, menu);
			ViewUtils.tintMenuItem(getImageLoader(), menu.findItem(ResourceIds2.textSizeItem));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup contentHolder = (ViewGroup) view.findViewById(ResourceIds2.contentHolder);
		View root = inflater.inflate(ResourceIds3.textDetail, contentHolder, true);
		background = root.findViewById(ResourceIds2.textBackground);
		textView = (TextView) root.findViewById(ResourceIds2.textView);
		applyInset(textView);
		// The views must be found before styling, and arguments must be loaded before showContent
		// applies text and alignment.
		loadArguments();
		applyStyle();
		showContent();
		if (usesBackButton())
			setHasOptionsMenu(true);
		return setupContainer(view);
	}

	@Override
	protected void updateShareMenu() {
		// Shares the current content as plain text. The current action id is added as the subject
		// when the host activity provides a non-empty one.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		if (getActivity() instanceof TaltetroActivity) {
			String actionId = ((TaltetroActivity) getActivity()).getCurrentActionId();
			if (actionId != null && actionId.length() > 0)
				intent.putExtra(Intent.EXTRA_SUBJECT, actionId);
		}
		setShareIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (usesBackButton() && ResourceIds2.textSizeItem == item.getItemId()) {
			cycleTextSize();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMessagesChanged(String group) {
		super.onMessagesChanged(group);
		loadArguments();
		showContent();
		// Restore the unscaled size so applyStyle reads the base, then re-apply the current step.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		applyStyle();
		// (sizeStep + 2) % 3 steps back by one, so the following cycleTextSize returns to the same
		// step. For example, 2 becomes 1, then 2 again, giving 1.5x the new base.
		sizeStep = (sizeStep + 2) % 3;
		cycleTextSize();
	}

	public static class DetailTextFactory implements FragmentFactory {
		@Override
		public TextDetailFragment createFragment(Action action) {
			return (TextDetailFragment) attachAction(new TextDetailFragment(), action);
		}

		@Override
		public ScreenMode getRouter() {
			// Text detail pages are routed to the same DETAIL screen mode as DetailListFragment.
			return ScreenMode.DETAIL;
		}
	}
}
