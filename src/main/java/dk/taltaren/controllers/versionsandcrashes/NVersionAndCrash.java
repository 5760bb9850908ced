package dk.taltaren.controllers.versionsandcrashes;

import android.app.Activity;
import android.graphics.Typeface;

import dk.taltaren.utils.NLog;

/**
 * Stand-in for the update and crash-report service, which can't be had here: it keeps the dialog
 * options the app sets, and checkForEverything finds no update and sends no crash report.
 */
public class NVersionAndCrash
{
    private static NVersionAndCrash instance;
    private final Options options = new Options();

    public static NVersionAndCrash getInstance()
    {
        if (instance == null)
        {
            instance = new NVersionAndCrash();
        }
        return instance;
    }

    public Options getOptions()
    {
        return options;
    }

    public void checkForEverything(Activity activity, String appKey)
    {
        NLog.i(NVersionAndCrash.class.getSimpleName(), "update and crash service not available, nothing checked");
    }

    /**
     * The update dialog's layout, fonts and texts.
     */
    public static class Options
    {
        int customTheme;
        Typeface headerFont, textFont, buttonFont;
        String header, update, updateForce, googlePlayText, no, newInVersion;

        public void setCustomTheme(int layoutRes)
        {
            customTheme = layoutRes;
        }

        public void setFonts(Typeface headerFont, Typeface textFont, Typeface buttonFont)
        {
            this.headerFont = headerFont;
            this.textFont = textFont;
            this.buttonFont = buttonFont;
        }

        public void setStrings(String header, String update, String updateForce, String googlePlayText, String no, String newInVersion)
        {
            this.header = header;
            this.update = update;
            this.updateForce = updateForce;
            this.googlePlayText = googlePlayText;
            this.no = no;
            this.newInVersion = newInVersion;
        }
    }
}
