// Stand-in for the modified hellocharts line chart: one labelled value on an axis.
package lecho.lib.hellocharts.model;

public class AxisValue {
    private float value;
    private char[] label;

    public AxisValue(float value, char[] label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public char[] getLabelAsChars() {
        return label;
    }
}
