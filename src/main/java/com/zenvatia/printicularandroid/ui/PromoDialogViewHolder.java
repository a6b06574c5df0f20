/*
 * Inflates the promo dialog layout and fills it from a Promo. initPromoDialog has to run before
 * getView, which returns null until then.
 */
package com.zenvatia.printicularandroid.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.zenvatia.printicularandroid.GlideApp;
import com.zenvatia.printicularandroid.R;

/**
 * The content of the promo dialog: the promo's picture, title, text and coupon code, and a close
 * button.
 */
public class PromoDialogViewHolder {
    private View mView;

    public void initPromoDialog(Context context, Promo promo, View.OnClickListener onCloseListener) {
        // Inflated without a parent; the caller puts the view into the dialog.
        mView = LayoutInflater.from(context).inflate(R.layout.layout_promo_dialog, null);
        ((TextView) mView.findViewById(R.id.tv_promo_title)).setText(promo.getTitle());
        ((TextView) mView.findViewById(R.id.tv_promo_description)).setText(promo.getDescription());
        TextView coupon = mView.findViewById(R.id.tv_promo_coupon);
        // Without a coupon code, the coupon line is hidden instead of showing an empty formatted
        // text.
        if (promo.getCouponCode() != null) {
            coupon.setText(context.getString(R.string.promo_coupon_code, promo.getCouponCode()));
        } else {
            coupon.setVisibility(View.GONE);
        }
        ImageView image = mView.findViewById(R.id.iv_promo_image);
        // Without an image URL, the image view keeps whatever the layout gives it.
        if (promo.getImageUrl() != null) {
            GlideApp.with(context).load(promo.getImageUrl()).into(image);
        }
        // Closing the dialog is left to the caller's listener.
        mView.findViewById(R.id.btn_promo_close).setOnClickListener(onCloseListener);
    }

    public View getView() {
        return mView;
    }
}
