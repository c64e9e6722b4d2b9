package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.core.ResourceIds;
import app.core.ResourceIds3;

/**
	A ContentView that displays a simple text view on one side and another content view on its rear.
*/

public class PageCardText extends FlipCard {

	public PageCardText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void bindContent() {
		// The parent binding runs first, and the text pane styling is applied after it. theme is
		// the field inherited from FlipCard.
		super.bindContent();
		// Style the background of the text pane.
		View view = this.findViewById(ResourceIds.card_text_background);
		if(view != null) {
			theme.applyBackground(getContext(), view, "cardTextViewBackground");
		}
		// Look up the text view and bind it.
		TextView tv = (TextView) findViewById(ResourceIds.card_text);
		if(tv != null) {
			theme.applyFont(tv, "cardTextView");
			int color = theme.getColor("cardTextView");
			tv.setTextColor(color);
		}
	}
	
	@Override
	protected int getLayout() {
		return ResourceIds3.app_pagecardtext1;
	}

}
