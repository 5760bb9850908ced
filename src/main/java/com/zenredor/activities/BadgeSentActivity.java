/*
 * Shows the confirmation that the badge ID was sent, with header, text and button label from the
 * translation data and the same optional banner as the retrieval screen. Its button only closes
 * this screen. The retrieval screen finishes itself when it starts this one, so closing here does
 * not reopen the email form.
 */
package com.zenredor.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;

import dk.taltaren.controllers.font.NFontContainer;

public class BadgeSentActivity extends BaseActivityNew {

    @Bind(R.id.banner)
    ImageView bannerImage;
    @Bind(R.id.title_tv)
    TextView title;
    @Bind(R.id.description_tv)
    TextView description;
    @Bind(R.id.go_to_login_btn)
    Button goToLoginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_sent);

        ButterKnife.bind(this);

        NFontContainer.setFont(App.latoBold, title, goToLoginButton);
        NFontContainer.setFont(App.latoRegular, description);

        title.setText(App.data.getTranslation().loginBadgeIdRetrieveSuccessHeader);
        description.setText(App.data.getTranslation().loginBadgeIdRetrieveSuccessText);
        goToLoginButton.setText(App.data.getTranslation().loginBadgeIdRetrieveSuccessButton);

        // The banner is loaded only when a URL is configured.
        if (!TextUtils.isEmpty(com.zenredor.util.Properties.getInstance().getBannerUrl())) {
            App.loadImage(bannerImage, com.zenredor.util.Properties.getInstance().getBannerUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        }
    }

    @OnClick(R.id.go_to_login_btn)
    public void goToLoginClick(View view) {
        // Finishing is all that is needed here, because the retrieval form is no longer on the
        // back stack.
        finish();
    }
}
