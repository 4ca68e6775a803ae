// Stand-in for the modified hellocharts line chart: the hook a LineChartView calls after each frame it draws.
package lecho.lib.hellocharts.view;

import android.graphics.Canvas;

public interface ChartDrawHook {
    /** Called at the end of LineChartView.onDraw with its canvas; the axes renderer then holds this frame's geometry. */
    void onChartDraw(Canvas canvas);
}
