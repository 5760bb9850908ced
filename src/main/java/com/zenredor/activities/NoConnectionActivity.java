/*
 * Shows a translated no-connection message with a retry button. On retry, it hands a retry result
 * code back to the activity that started it and then closes.
 */
package com.zenredor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.LauncherMainActivity;
import com.zenredor.R;

import dk.taltaren.controllers.font.NFontContainer;

public class NoConnectionActivity extends AppCompatActivity {

    @Bind(android.R.id.text1)
    TextView text;

    @Bind(R.id.toolbar_title)
    TextView title;

    @Bind(R.id.try_again_button)
    Button tryAgainButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the annotated views up in
        // it.
        setContentView(R.layout.layout_no_connection);
        ButterKnife.bind(this);

        NFontContainer.setFont(App.latoRegular, text);
        NFontContainer.setFont(App.latoBold, title, tryAgainButton);

        setTranslationStrings();
    }

    private void setTranslationStrings() {
        title.setText(App.data.getTranslation().connectionErrorTitle);
        // The two message parts are joined with two newlines, leaving a blank line between them.
        text.setText(App.data.getTranslation().connectionErrorScreenText1+"\n\n"+App.data.getTranslation().connectionErrorScreenText2) ;
        tryAgainButton.setText(App.data.getTranslation().connectionErrorRetry);
    }

    @OnClick (R.id.try_again_button)
    public void retryClicked(View view) {
        // Return to the calling activity with the retry result.
        setResult(LauncherMainActivity.RESULT_RETRY);
        // The result must be set before finish, or the caller receives the default result instead.
        finish();
    }

}
