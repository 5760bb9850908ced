/*
 * A Dialog whose content is the layout named in its options. applyNAlertDialogOptions sets up the
 * window once; on every call it refreshes the outside-touch setting, the four texts and fonts, and
 * the click handlers. show runs this when it has not run yet. Calling it again after changing the
 * same options object updates the views in place. Each button dismisses the dialog before it tells
 * the listener.
 */
package dk.taltaren.widgets.dialogs.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import dk.taltaren.ncore.R;
import dk.taltaren.widgets.dialogs.alert.util.NAlertDialogOptions;
import dk.taltaren.widgets.dialogs.alert.util.NAlertListener;

/**
 * A dialog showing the options' layout with a title, a message and a left and a right button.
 * Either button closes the dialog and then tells the listener, which may be null.
 */
public class NAlertDialog extends Dialog
{
    private final NAlertDialogOptions options;
    private final NAlertListener listener;
    /**
     * Guards the window setup, which may run only once: requestWindowFeature throws once content
     * has been added, so a second pass would fail.
     */
    private boolean applied;

    public NAlertDialog(Context context, NAlertDialogOptions options, NAlertListener listener)
    {
        super(context);
        this.options = options;
        this.listener = listener;
    }

    /**
     * Builds the dialog from its options; show() does it too when it was not done.
     */
    public void applyNAlertDialogOptions()
    {
        if (!applied)
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(options.getCustomTheme());
            // The transparent window background leaves only the layout's own drawing visible
            // around the content.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            applied = true;
        }
        // These steps run on every call, so options changed since the last call reach the views.
        setCanceledOnTouchOutside(options.isCancelOnTouchOutside());
        setText(R.id.ndialog_title_tv, options.getTitle(), options.getTitleFont());
        setText(R.id.ndialog_message_tv, options.getMessage(), options.getMessageFont());
        setText(R.id.ndialog_left_btn, options.getLeftButton(), options.getButtonFont());
        setText(R.id.ndialog_right_btn, options.getRightButton(), options.getButtonFont());

        findViewById(R.id.ndialog_left_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissal comes first, so the dialog is already closing when the listener runs.
                dismiss();
                if (listener != null)
                    listener.onLeftClicked();
            }
        });
        findViewById(R.id.ndialog_right_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (listener != null)
                    listener.onRightClicked();
            }
        });
    }

    /**
     * The layout must hold a TextView (a Button is one) under each of the four ids, or
     * findViewById returns null and this throws. A null text hides the view as GONE, so it takes
     * no space.
     */
    private void setText(int id, String text, Typeface font)
    {
        TextView view = findViewById(id);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
        view.setTypeface(font);
    }

    @Override
    public void show()
    {
        // Applies the options only on first show; later shows reuse the views as they were last
        // applied.
        if (!applied)
            applyNAlertDialogOptions();
        super.show();
    }
}
