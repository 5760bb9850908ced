package dk.taltaren.controllers.font;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Sets typefaces on text views, either given directly or by style char ('b' bold, 'r' regular,
 * 'l' light, 'i' italic) from a registry that the application fills with registerFont.
 */
public class NFontContainer
{
    private static NFontContainer instance;
    private final HashMap<Character, Typeface> fonts = new HashMap<>();

    public static NFontContainer getInstance()
    {
        if (instance == null)
        {
            instance = new NFontContainer();
        }
        return instance;
    }

    public void registerFont(char style, Typeface typeface)
    {
        fonts.put(style, typeface);
    }

    /**
     * A style with no registered font gives the default typeface.
     */
    public void setFont(char style, TextView... views)
    {
        setFont(fonts.get(style), views);
    }

    /** A null view (one its screen's layout does not have) is skipped. */
    public static void setFont(Typeface typeface, TextView... views)
    {
        for (TextView view : views)
        {
            if (view != null)
                view.setTypeface(typeface);
        }
    }
}
