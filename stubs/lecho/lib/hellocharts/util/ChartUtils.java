// Stand-in for the modified hellocharts line chart: its colour constants.
package lecho.lib.hellocharts.util;

public class ChartUtils {
    /** Default colour of a line's segments. */
    public static final int LINE_COLOR = 0xFF33B5E5;
    /** Default colour of a line's points. */
    public static final int POINT_COLOR = 0xFF0099CC;
}
