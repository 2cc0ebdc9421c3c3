package com.quavidor.shakti.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.quavidor.shakti.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A TextView that can take its font from a file in the app's assets, named in the layout by the
 * app attribute customFont, e.g. {@code app:customFont="fonts/Roboto-Regular.ttf"}. Without the
 * attribute, or when the file can't be read, it keeps the normal font.
 */
public class AnyFontTextView extends AppCompatTextView {
    private static final String TAG = AnyFontTextView.class.getSimpleName();
    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private static final String ATTRIBUTE_CUSTOM_FONT = "customFont";
    /**
     * Fonts read so far, by asset path, so each file is loaded once.
     */
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    public AnyFontTextView(Context context) {
        super(context);
    }

    public AnyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public AnyFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        if (attrs == null || isInEditMode()) {
            return;
        }
        String fontPath = attrs.getAttributeValue(APP_NAMESPACE, ATTRIBUTE_CUSTOM_FONT);
        if (TextUtils.isEmpty(fontPath)) {
            return;
        }
        Typeface typeface = getTypeface(context, fontPath);
        if (typeface != null) {
            setTypeface(typeface, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }

    private static Typeface getTypeface(Context context, String fontPath) {
        synchronized (sTypefaces) {
            if (!sTypefaces.containsKey(fontPath)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Could not read font " + fontPath);
                }
                sTypefaces.put(fontPath, typeface);
            }
            return sTypefaces.get(fontPath);
        }
    }
}
