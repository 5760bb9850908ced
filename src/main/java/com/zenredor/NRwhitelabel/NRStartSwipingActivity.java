package com.zenredor.NRwhitelabel;

import android.os.Bundle;

import com.zenredor.whitelabel.StartSwipingActivity;

/**
 * The start-swiping intro after a social-first login, which names no community: the intro of
 * StartSwipingActivity with empty extras.
 */
public class NRStartSwipingActivity extends StartSwipingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setIntent(getIntent().putExtras(new Bundle()));
        super.onCreate(savedInstanceState);
    }
}
