/*
 * Dialog listeners report either a plain button press or a chosen item index.
 */
package app.dialog;

public interface ActionCallback {
    public void onAction();

    public void onActionIndex(int which);
}
