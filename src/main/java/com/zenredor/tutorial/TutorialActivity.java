package com.zenredor.tutorial;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The tutorial cards on their own screen (More and Settings open it): TutorialFragment loads the
 * cards and calls removeTutorial once the last one is swiped away.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new TutorialFragment(), TutorialFragment.TAG)
                    .commit();
        }
    }

    public void removeTutorial() {
        finish();
    }
}
