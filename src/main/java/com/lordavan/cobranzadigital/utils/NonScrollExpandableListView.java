package com.lordavan.cobranzadigital.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView que ajusta su altura a la cantidad de elementos que contiene,
 * en lugar de tener scroll propio, para usarla anidada dentro de otros layouts.
 */

public class NonScrollExpandableListView extends ExpandableListView {
    public NonScrollExpandableListView(Context context) {
        super(context);
    }

    public NonScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressWarnings("All")
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec. Used with
        // AT_MOST, it lets every row be measured instead of clipping to the parent height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST));
        // The full height is stored in the layout params, so layout params must already be set
        // when this view is measured.
        getLayoutParams().height = getMeasuredHeight();
    }
}
