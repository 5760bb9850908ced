/*
 * Binds the event's Extension tiles to RecyclerView rows, each showing the tile's name in regular
 * font and an icon. The icon drawable is looked up by the tile's icon name. Each tap reports only
 * a position, so the listener reads the tile from its own list.
 */
package com.zenredor.menu.more;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.TileDrawables;
import com.zenredor.util.retrofit.models.Extension;

import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;

/**
 * The current event's tiles in the More tab, one row per extension. The list is the caller's own,
 * so its changes show after a notify call; a tap reports the row's position.
 */
public class MoreCommunityAdapter extends RecyclerView.Adapter<MoreCommunityAdapter.ViewHolder> {

    public interface OnMoreCommunityAdapterListener {
        void onItemPressed(int position);
    }

    /**
     * Kept by reference, not copied: row count and contents always follow the caller's list.
     */
    private ArrayList<Extension> tiles;
    private OnMoreCommunityAdapterListener listener;

    public MoreCommunityAdapter(ArrayList<Extension> tiles, OnMoreCommunityAdapterListener listener) {
        this.tiles = tiles;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Extension tile = tiles.get(position);
        holder.name.setText(tile.getName());
        // TileDrawables resolves the tile's icon name to a drawable, which App.loadImage loads
        // with no transform.
        App.loadImage(holder.icon, TileDrawables.getInstance().getDrawableWithName(tile.getIcon()), App.IMAGE_TRANSFORM_TYPE.NONE, false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than the bound one, so it stays current
                // after rows move. During a removal it can be RecyclerView.NO_POSITION, which is
                // -1.
                listener.onItemPressed(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item_more_tile_iv)
        ImageView icon;
        @Bind(R.id.item_more_tile_tv)
        TextView name;

        /**
         * The views are bound and the font set once per holder; rebinding only changes text and
         * icon.
         */
        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            NFontContainer.setFont(App.latoRegular, name);
        }
    }
}
