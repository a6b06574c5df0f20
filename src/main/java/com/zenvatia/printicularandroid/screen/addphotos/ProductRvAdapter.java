/*
 * Lists fixed products in item_product rows. Each bind loads the product's thumbnail through
 * FixedProductUtils, shows its name and sets the tick when findOrderItem finds a cart item for
 * that product. The cart list is stored as passed, so calling notify after the cart changes is
 * enough to refresh the ticks; updateList replaces only the product list.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.base.IProduct;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.GlideApp;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.util.FixedProductUtils;

import java.util.List;

/**
 * Fixed products with their image and name; a tick marks those in the cart.
 */
public class ProductRvAdapter extends RecyclerView.Adapter<ProductRvAdapter.ProductViewHolder> {
    private List<IProduct> mProducts;
    private final List<OrderItem> mOrderItems;

    public ProductRvAdapter(List<IProduct> products, List<OrderItem> orderItems) {
        mProducts = products;
        mOrderItems = orderItems;
    }

    /**
     * The cart's item of the product, or null.
     */
    static OrderItem findOrderItem(List<OrderItem> orderItems, IProduct product) {
        // Only product order items are compared, and only through the product of their first line
        // item, with ids matched by equals. Two separate product objects with equal ids therefore
        // count as the same product.
        for (OrderItem item : orderItems) {
            if (item.isProductOrderItem() && product.getId().equals(item.getLineItems().get(0).getProduct().getId())) {
                return item;
            }
        }
        return null;
    }

    public void updateList(List<IProduct> products) {
        // The cart reference from the constructor stays the same; every row is rebound against it.
        mProducts = products;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        IProduct product = mProducts.get(position);
        // A product without a thumbnail photo passes a null model, so the placeholder stays.
        Photo thumbnail = FixedProductUtils.Companion.getThumbnailPhoto(product);
        GlideApp.with(holder.itemView).load(thumbnail == null ? null : thumbnail.getUri())
                .placeholder(R.drawable.img_placeholder).into(holder.mIvProduct);
        // Every entry given to this adapter must be a Product, or this cast throws.
        holder.mTvName.setText(((Product) product).getName());
        // Searches the whole cart on every bind, so a product's tick follows the cart's contents
        // at bind time.
        holder.mIvTick.setVisibility(findOrderItem(mOrderItems, product) != null ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIvProduct;
        final TextView mTvName;
        final ImageView mIvTick;

        ProductViewHolder(View itemView) {
            super(itemView);
            mIvProduct = itemView.findViewById(R.id.iv_product);
            mTvName = itemView.findViewById(R.id.tv_product_name);
            mIvTick = itemView.findViewById(R.id.iv_tick);
        }
    }
}
