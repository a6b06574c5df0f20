/*
 * Supplies the zoomed cart pager with one page per preview photo of an order item, loading each
 * image with Glide over a placeholder. The photo list is taken once in the constructor, so the
 * activity builds a new adapter on each resume to pick up changes, and the item count is that
 * list's size.
 */
package com.zenvatia.printicularandroid.screen.zoomedcart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.GlideApp;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;

import java.util.List;

public class ZoomedCartItemsRvAdapter extends RecyclerView.Adapter<ZoomedCartItemsRvAdapter.ZoomedCartItemViewHolder> {


    /**
     * Binds its image view once at construction, so rebinding a recycled holder only changes the
     * loaded image.
     */
    static class ZoomedCartItemViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.iv_zoom_image)
        ImageView mImageView;

        public ZoomedCartItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

    private List<Photo> previewPhotos;

    public ZoomedCartItemsRvAdapter(OrderItem orderItem){
        // Both page content and page count come from this list.
        previewPhotos = orderItem.getPreviewPhotos();
    }


    @Override
    public ZoomedCartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zoomed_image, parent, false);

        return new ZoomedCartItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ZoomedCartItemViewHolder holder, int position) {
        Photo photo = previewPhotos.get(position);

        String imageUrl;
        // Designer prints with a non-empty preview URL load that URL; every other photo, and
        // designer prints with a null or empty URL, load the photo's URI string.
        if (photo.getSourceTypeEnum() == SourceTypeEnum.DESIGNER_PRINTS &&
                photo.getPreviewUrlString() != null && !photo.getPreviewUrlString().isEmpty()) {
            imageUrl = photo.getPreviewUrlString();
        } else {
            imageUrl = photo.getUri().toString();
        }

        // The placeholder shows until the load finishes, and a new into() on a recycled ImageView
        // replaces its earlier request.
        GlideApp.with(holder.itemView.getContext())
                .load(imageUrl)
                .placeholder(R.drawable.img_placeholder)
                .into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return previewPhotos.size();
    }
}
