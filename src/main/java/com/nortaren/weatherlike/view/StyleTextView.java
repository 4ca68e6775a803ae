/*
 * A TextView that reads a font asset path from the fontAssetPath attribute and applies the
 * typeface FontCache loads for it; an empty or absent path keeps the default typeface. setFontIcon
 * does nothing.
 */
package com.nortaren.weatherlike.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.base.FontCache;

public class StyleTextView extends TextView {
    public StyleTextView(Context context) {
        this(context, null);
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyleTextView);
        setTypeface(a.getString(R.styleable.StyleTextView_fontAssetPath));
        a.recycle();
    }

    public void setFontIcon(int icon) {
    }

    /**
     * Overload taking a path, separate from TextView's setTypeface(Typeface), which it calls with
     * the loaded font.
     */
    public void setTypeface(String typeface) {
        if (!TextUtils.isEmpty(typeface))
            setTypeface(FontCache.load(getContext(), typeface));
    }
}
