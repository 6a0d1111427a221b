/*
 * Mutable record pairing a count with either a numeric code or a text label.
 */
package app.dialog;

public class ValueHolder {
    public String label;
    public int count;
    public int code;

    /**
     * Leaves label null; the other constructor leaves code at 0.
     */
    public ValueHolder(int code, int count) {
        this.code = code;
        this.count = count;
    }

    public ValueHolder(String label, int count) {
        this.label = label;
        this.count = count;
    }
}
