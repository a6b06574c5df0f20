/*
 * Binds photo thumbnails to a layout the caller gives, which must contain an iv_thumbnail view.
 * updateList swaps in a new photo list and redraws, and getPhoto lets a click handler turn a
 * position back into a photo. Each bind loads the thumbnail with Glide; when a cart was given, it
 * also shows the tick if any cart item's photo equals the bound photo.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.GlideApp;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo thumbnails in the given item layout. With a cart, a tick marks the photos in it.
 */
class PhotoRvAdapter extends RecyclerView.Adapter<PhotoRvAdapter.PhotoViewHolder> {
    private List<Photo> mPhotos = new ArrayList<>();
    /**
     * Null means no ticks are ever set, so a layout used without a cart needs no iv_tick view.
     */
    private final List<OrderItem> mCart;
    private final int mItemLayout;

    PhotoRvAdapter(List<OrderItem> cart, int itemLayout) {
        mCart = cart;
        mItemLayout = itemLayout;
    }

    void updateList(List<Photo> photos) {
        // The list is kept as given, not copied here, and every row is rebound.
        mPhotos = photos;
        notifyDataSetChanged();
    }

    Photo getPhoto(int position) {
        return mPhotos.get(position);
    }

    /**
     * A linear scan using equals, so a cart of n items costs up to n checks per bound row; for
     * example, a match on the second of three items returns after two checks.
     */
    static boolean isInCart(List<OrderItem> cart, Photo photo) {
        for (OrderItem item : cart) {
            if (photo.equals(item.getPhoto())) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(mItemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        Photo photo = mPhotos.get(position);
        // A null photo passes a null model rather than calling getThumbnailUri on it.
        GlideApp.with(holder.itemView).load(photo == null ? null : photo.getThumbnailUri())
                .placeholder(R.drawable.img_placeholder).into(holder.mIvThumbnail);
        if (mCart != null) {
            // INVISIBLE rather than GONE keeps the tick's space in the layout, so thumbnails do
            // not shift when it toggles.
            holder.mIvTick.setVisibility(isInCart(mCart, photo) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mPhotos.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIvThumbnail;
        final ImageView mIvTick;

        PhotoViewHolder(View itemView) {
            super(itemView);
            mIvThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            mIvTick = itemView.findViewById(R.id.iv_tick);
        }
    }
}
