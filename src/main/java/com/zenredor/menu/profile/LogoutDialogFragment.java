/*
 * Asks the user to confirm logging out, using translated texts for the prompt and upper-cased
 * translated labels for OK and cancel. Tapping OK calls the LogoutListener and then dismisses the
 * dialog, while cancel only dismisses. The listener must be set through setLogoutListener before
 * OK is tapped, since the click handler calls it without a null check.
 */
package com.zenredor.menu.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenredor.App;
import com.zenredor.R;

import dk.taltaren.controllers.font.NFontContainer;

public class LogoutDialogFragment extends DialogFragment {

    private Button logout;
    private Button cancel;
    private TextView introTv;

    private LogoutListener mLogoutListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.dialog_fragment_logout, container, false);
        logout = (Button) view.findViewById(R.id.dialog_fragment_logout_btn);
        cancel = (Button) view.findViewById(R.id.dialog_fragment_logout_cancel_btn);
        introTv = (TextView) view.findViewById(R.id.dialog_fragment_logout_tv);

        introTv.setText(App.data.getTranslation().myProfileLogoutAlert);
        logout.setText(App.data.getTranslation().utilOk.toUpperCase());
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                mLogoutListener.onLogout();
                dismiss();
            }
        });

        cancel.setText(App.data.getTranslation().utilCancel.toUpperCase());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        NFontContainer.getInstance().setFont('r', new TextView[]{
                introTv,
                logout,
                cancel
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here in onCreate, before the dialog and its view are made, which
        // setStyle requires. STYLE_NO_FRAME drops the standard dialog frame and NAppTheme is
        // applied instead.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NAppTheme);
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.mLogoutListener = logoutListener;
    }

    public interface LogoutListener {
        void onLogout();
    }
}
