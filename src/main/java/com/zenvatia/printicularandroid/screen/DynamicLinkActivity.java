/*
 * Adds Firebase Dynamic Links handling to a screen. On each resume the intent is checked for a
 * link; a found link is recorded on the shared order, and its promotion_id, if present, is used to
 * fetch a promo from the SDK. An active promo is either shown in a dialog here or, when it asks
 * for the first screen and this screen is not AddPhotosActivity, flagged on the order while the
 * app goes back to that screen.
 */
package com.zenvatia.printicularandroid.screen;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.promo.Promo;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.ui.PromoDialogViewHolder;

import timber.log.Timber;

public abstract class DynamicLinkActivity extends BaseActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // Uses the current intent on every resume; a handled link is taken off it in onSuccess.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this::onSuccess)
                .addOnFailureListener(this::onFailure);
    }

    /**
     * A failed lookup is only logged; nothing changes on screen.
     */
    public void onFailure(Exception e) {
        Timber.e(e, "No Dynamic Links");
        mTracker.logError("failed_to_get_dynamic_link", "Failed to get Firebase Dynamic link");
    }

    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
        // No pending link, or one without a URI, leaves nothing to do.
        if (pendingDynamicLinkData == null || pendingDynamicLinkData.getLink() == null) {
            return;
        }
        getIntent().setData(null);
        // The link is kept on the order even when it carries no promotion.
        sPrinticularOrder.setClickedEventLink(pendingDynamicLinkData.getLink());
        final String promotionId = pendingDynamicLinkData.getLink().getQueryParameter("promotion_id");
        // A missing or empty promotion_id ends here without any request.
        if (promotionId != null && !promotionId.isEmpty()) {
            PrinticularCallback<Promo> callback = new PrinticularCallback<Promo>() {
                @Override
                public void onSuccess(Promo result) {
                    sPrinticularOrder.setPromo(result);
                    // The flag tells showPromoDialog whether this screen is already the first one.
                    showPromoDialog(result, DynamicLinkActivity.this instanceof AddPhotosActivity);
                }

                @Override
                public void onFailure(PrinticularSdkError error) {
                    Timber.e(error, "No Dynamic Links");
                    mTracker.logError("failed_to_get_dynamic_link", "Failed to get Firebase Dynamic link config from the server");
                }
            };
            PrinticularSDK.shared(this).getPromoDialog(promotionId, callback);
        }
    }

    public void showPromoDialog(Promo promo, boolean isAddPhotosActivity) {
        // As in showBlacklistDialog, a dialog marked as showing is dismissed and the promo shown
        // in its place.
        if (isShowingDialog && dialog != null) {
            dialog.dismiss();
        }
        isShowingDialog = false;

        // An inactive promo shows nothing, although any earlier dialog has already been dismissed
        // above.
        if (promoUtils.isActive(promo, this)) {
            if (promo.isRedirectToFirstScreen() && !isAddPhotosActivity) {
                // The order records that the promo still has to be shown, then this screen closes
                // and AddPhotosActivity starts; when the promo is shown here the flag is cleared
                // instead.
                sPrinticularOrder.setShouldShowPromoDialog(true);
                revertToFirstScreen();
                return;
            } else {
                sPrinticularOrder.setShouldShowPromoDialog(false);
            }

            PromoDialogViewHolder holder = new PromoDialogViewHolder();
            // The close action dismisses whatever dialog the field holds at click time, which is
            // this promo dialog unless another has replaced it.
            holder.initPromoDialog(this, promo, v -> dialog.dismiss());

            // The transparent background lets the promo's own view draw the whole dialog.
            dialog = new MaterialDialog.Builder(this)
                    .customView(holder.getView(), false)
                    .backgroundColorRes(R.color.colorTransparent)
                    .cancelable(false)
                    .build();

            //Preventing crashes due to dialogs happening while activity not there.
            if (!isFinishing()) {
                isShowingDialog = true;
                dialog.show();
            }
        }
    }
}
