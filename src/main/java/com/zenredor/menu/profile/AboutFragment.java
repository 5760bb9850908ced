/*
 * Shows an about and legal screen whose texts all come from the app's loaded translations.
 * getLayoutResource names the layout, and initResources receives its view to look up the views,
 * fill in the texts, set the fonts and the scroll view's edge color and tint, and wire up the
 * close button. Both the toolbar close button and the home menu item leave the screen.
 */
package com.zenredor.menu.profile;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BaseFragment;
import com.zenredor.util.UIUtils;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.widgets.edgeeffect.NEdgeEffectScrollView;

public class AboutFragment extends BaseFragment {

    private TextView aboutHeaderTv;
    private TextView aboutBodyTv;
    private TextView legalHeaderTv;
    private TextView legalBodyTv;
    private TextView mTitleTv;
    private Toolbar toolbar;
    private NEdgeEffectScrollView sv;
    private ImageView closeBtn;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_menu_profile_about;
    }

    @Override
    public void initResources(View view) {
        // Needed so that onOptionsItemSelected below receives menu item taps such as the home
        // button.
        setHasOptionsMenu(true);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        aboutHeaderTv = (TextView) view.findViewById(R.id.fragment_menu_profile_about_about_header_tv);
        aboutBodyTv = (TextView) view.findViewById(R.id.fragment_menu_profile_about_about_body_tv);
        legalHeaderTv = (TextView) view.findViewById(R.id.fragment_menu_profile_about_legal_header_tv);
        legalBodyTv = (TextView) view.findViewById(R.id.fragment_menu_profile_about_legal_body_tv);

        // The title and close button are looked up inside the toolbar, so the toolbar must be
        // found first.
        mTitleTv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        closeBtn = (ImageView) toolbar.findViewById(R.id.toolbar_close_ibtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes by popping the main activity's back stack.
                getMainFragmentActivity().popBackStack();
            }
        });

        aboutHeaderTv.setText(App.data.getTranslation().aboutAboutUsHeader);
        aboutBodyTv.setText(App.data.getTranslation().aboutAboutUsBody);
        legalHeaderTv.setText(App.data.getTranslation().aboutLegalHeader);
        legalBodyTv.setText(App.data.getTranslation().aboutLegalBody);
        mTitleTv.setText(App.data.getTranslation().settingsAboutUs);

        sv = (NEdgeEffectScrollView) view.findViewById(R.id.fragment_menu_profile_about_sv);
        sv.setEdgeEffectColorRes(R.color.colorPrimary);

        NFontContainer.getInstance().setFont('b', new TextView[]{
                aboutHeaderTv,
                legalHeaderTv,
                mTitleTv
        });
        NFontContainer.getInstance().setFont('r', new TextView[]{
                aboutBodyTv,
                legalBodyTv
        });

        UIUtils.setListGlobalTint(sv);
    }

    @Override
    public void setFragment() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home item goes through the activity's back handling instead of the back-stack
            // pop used by the close button. Any other item falls through to the default handling.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
