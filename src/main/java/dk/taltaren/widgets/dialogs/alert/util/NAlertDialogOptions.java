/*
 * A plain holder that its setters fill and that NAlertDialog reads when it applies the options.
 * Every field starts unset except cancelOnTouchOutside, which starts true.
 */
package dk.taltaren.widgets.dialogs.alert.util;

import android.graphics.Typeface;

/**
 * What an NAlertDialog shows: its layout, fonts, texts and whether a touch outside closes it.
 */
public class NAlertDialogOptions
{
    /**
     * A layout resource id that is passed to setContentView. The default 0 is not a valid
     * resource, so it must be set before the dialog is built.
     */
    private int customTheme;
    private Typeface titleFont, messageFont, buttonFont;
    private String title, message, leftButton, rightButton;
    /**
     * Starts true, so a touch outside closes the dialog unless this is turned off.
     */
    private boolean cancelOnTouchOutside = true;

    public void setCustomTheme(int layoutRes)
    {
        customTheme = layoutRes;
    }

    public int getCustomTheme()
    {
        return customTheme;
    }

    public void setFonts(Typeface titleFont, Typeface messageFont, Typeface buttonFont)
    {
        this.titleFont = titleFont;
        this.messageFont = messageFont;
        this.buttonFont = buttonFont;
    }

    public Typeface getTitleFont()
    {
        return titleFont;
    }

    public Typeface getMessageFont()
    {
        return messageFont;
    }

    public Typeface getButtonFont()
    {
        return buttonFont;
    }

    /**
     * A null text hides its view.
     */
    public void setStrings(String title, String message, String leftButton, String rightButton)
    {
        // Any call replaces all four texts, so pass the current value for each text to keep; pass
        // null to hide one.
        this.title = title;
        this.message = message;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMessage()
    {
        return message;
    }

    public String getLeftButton()
    {
        return leftButton;
    }

    public String getRightButton()
    {
        return rightButton;
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside)
    {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public boolean isCancelOnTouchOutside()
    {
        return cancelOnTouchOutside;
    }
}
