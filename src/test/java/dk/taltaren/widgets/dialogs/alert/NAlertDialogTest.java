/*
 * Drives NAlertDialog in a Robolectric activity using the two-button red-confirm layout. Each
 * button must hide the dialog and call its own listener method. A null title or right-button text
 * must hide that view while the dialog still shows.
 */
package dk.taltaren.widgets.dialogs.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenredor.AppRun;

import dk.taltaren.ncore.R;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NAlertDialogTest
{
    /**
     * Records clicks in order across every dialog shown in one test; JUnit builds a new test
     * instance per test, so the list starts empty each time.
     */
    private final List<String> clicks = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds options with the given title and right-button text, a fixed message and a Cancel left
     * button, then shows the dialog and drains the main looper so its views exist before the
     * caller looks them up.
     */
    private NAlertDialog show(String title, String right)
    {
        NAlertDialogOptions options = new NAlertDialogOptions();
        options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        options.setStrings(title, "Message", "Cancel", right);
        NAlertDialog dialog = new NAlertDialog(activity, options, new NAlertListener()
        {
            @Override
            public void onRightClicked()
            {
                clicks.add("right");
            }

            @Override
            public void onLeftClicked()
            {
                clicks.add("left");
            }
        });
        dialog.show();
        // Without idling the main looper, work posted by show may not have run when findViewById
        // is called.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void eachButtonClosesTheDialogAndCallsItsListenerMethod()
    {
        NAlertDialog dialog = show("Title", "Delete");
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.ndialog_right_btn)).getText().toString());
        // Tapping the right button must both close the dialog and record "right".
        AppRun.tap(dialog.findViewById(R.id.ndialog_right_btn));
        assertFalse(dialog.isShowing());

        // A second dialog is shown because the first one is already closed.
        dialog = show("Title", "Delete");
        AppRun.tap(dialog.findViewById(R.id.ndialog_left_btn));
        assertFalse(dialog.isShowing());
        // One entry per tap, in tap order, so right comes before left.
        assertEquals(List.of("right", "left"), clicks);
    }

    @Test
    public void nullTitleOrRightButtonTextHidesThatView()
    {
        // Both title and right text are null, yet the dialog still shows with only the left button
        // visible.
        NAlertDialog dialog = show(null, null);
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.ndialog_title_tv).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ndialog_right_btn).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ndialog_left_btn).getVisibility());
    }
}
