/*
 * Returns a new default NAlertDialogOptions per call, so each dialog configures its own.
 */
package com.zenredor.util;

import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;

public class AlertOptionBuilder {

    public static NAlertDialogOptions getInstance() {

        NAlertDialogOptions options = new NAlertDialogOptions();

        return options;
    }

}
