/*
 * A vertical layout around an inflated TextView that shows at most maxLines lines, ending in an
 * ellipsis, and switches between that limit and no limit each time the layout is clicked. maxLines
 * comes from the expandMaxLines attribute, which is read before initView so the first limit uses
 * it. setText posts the new text to the TextView and collapses it again when the text has more
 * lines than the limit.
 */
package com.nortaren.weatherlike.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortaren.weatherlike.R;

public class ExpandTextView extends LinearLayout {

    private int maxLines = 3;
    private boolean expanded = false;
    private TextView contentText;

    public TextView getContentText() {
        return contentText;
    }

    /**
     * Attributes are not read here, so maxLines keeps the attribute's default of 3.
     */
    public ExpandTextView(Context context) {
        super(context);
        initView();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initView, which applies maxLines to the TextView.
        readAttributes(attrs);
        initView();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_magic_text, this);
        contentText = (TextView) findViewById(R.id.contentText);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        // A value of 0 or less leaves the TextView's own line limit in place.
        if (maxLines > 0) {
            contentText.setMaxLines(maxLines);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expanded) {
                    expanded = true;
                    contentText.setMaxLines(Integer.MAX_VALUE);
                } else {
                    expanded = false;
                    contentText.setMaxLines(maxLines);
                }
            }
        });
    }

    private void readAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ExpandTextView, 0, 0);

        try {
            // An absent attribute keeps 3, the same default as the field.
            maxLines = a.getInt(R.styleable.ExpandTextView_expandMaxLines, 3);
        } finally {
            a.recycle();
        }
    }

    public void setText(final CharSequence text) {
        contentText.post(new Runnable() {
            @Override
            public void run() {
                contentText.setText(text);
                // Text that fits leaves the expanded state as it was.
                if (contentText.getLineCount() > maxLines) {
                    expanded = false;
                    contentText.setMaxLines(maxLines);
                }
            }
        });
    }
}
