package com.dradavel.rush.segments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view that holds a competition's team display on its grass.
 */
public class FullScrollView extends ScrollView {

	/**
	 * Only the layout-inflation constructor exists, so this view cannot be built from a Context
	 * alone.
	 */
	public FullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
