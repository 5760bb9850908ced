/*
 * The constructor binds each annotated field to the child with that id inside the given row view,
 * so the row must be inflated from a layout that contains all four ids.
 */
package com.zenredor.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenredor.R;

/**
 * The views of one representative row (item_represent) on a profile card.
 */
public class RepresentativesViewHolder {

    @Bind(R.id.item_represent_fl)
    public View itemRepresentFl;
    @Bind(R.id.item_represent_iv)
    public ImageView itemRepresentIv;
    @Bind(R.id.item_represent_top_tv)
    public TextView itemRepresentTopTv;
    @Bind(R.id.item_represent_bot_tv)
    public TextView itemRepresentBotTv;

    public RepresentativesViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
