package com.lordavan.cobranzadigital.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Se usa para anadir espacio entre los elementos de un RecyclerView
 *
 */

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        this.mItemOffset = itemOffset;
    }

    /**
     * Puede ser llamada desde un Context
     * @param context
     * @param itemOffsetId Es el valor del identificador de dimension tomado desde dimens.xml
     */

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        // The dimension resource is converted to whole pixels.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The same offset is applied on all four sides. Two neighbouring items are separated by
        // twice the offset, while the list edges get it once.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
