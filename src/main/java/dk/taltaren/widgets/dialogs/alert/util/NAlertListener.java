/*
 * Told which alert button was pressed, after the dialog closes.
 */
package dk.taltaren.widgets.dialogs.alert.util;

public interface NAlertListener
{
    void onRightClicked();

    void onLeftClicked();
}
