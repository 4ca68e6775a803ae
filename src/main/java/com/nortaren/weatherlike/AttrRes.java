package com.nortaren.weatherlike;

/**
 * The styleable arrays of the app's own views, declared in res/values/attrs.xml. Each array is in
 * the index order its view reads: CurveView 0 icon padding, 1 text size, 2 line width;
 * StyleTextView 0 font asset path; ExpandTextView 0 max lines.
 */
public final class AttrRes {

    public static final class Styleables {
        public static final int[] CurveView = R.styleable.CurveView;
        public static final int[] StyleTextView = R.styleable.StyleTextView;
        public static final int[] ExpandTextView = R.styleable.ExpandTextView;
    }
}
