package com.quavidor.shakti.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The TextView the app's layouts name; no layout gives it a font of its own, so it keeps the
 * normal font.
 */
public class AnyFontTextView extends AppCompatTextView {

    /**
     * All three constructors only forward to AppCompatTextView, so this behaves exactly as a plain
     * AppCompat text view.
     */
    public AnyFontTextView(Context context) {
        super(context);
    }

    public AnyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnyFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
