/*
 * Resolves button settings from a print-service ID and the order's store through
 * PickupDeliveryBtnResolver. It applies their colours, text, logo and store name to the pickup
 * views, and their colour to the delivery button. When a pickup button is present, it also logs a
 * UI analytics event named after the logo.
 */
package com.zenvatia.printicularandroid.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.PickupDeliveryBtnResolver;
import com.zenvatia.printicularandroid.settings.PickupDeliveryBtnSettings;
import com.zenvatia.printicularandroid.util.GeneralUtils;

/**
 * Styles the pickup and delivery buttons for the retailer of the pickup print service: the order's
 * when it is a pickup one, else the country's. Either button may be absent.
 */
public class ButtonInflater {

    /**
     * pickupText, pickupLogo and storeNameInButton are used whenever pickupButton is non-null.
     * pickupLogo and storeNameInButton are still hidden when it is null, so they must be given in
     * both cases.
     */
    public static void setConfirmOrderButtons(Activity activity, AnalyticsTracker tracker, PrinticularOrder order,
                                              View pickupButton, View deliveryButton,
                                              TextView pickupText, ImageView pickupLogo, TextView storeNameInButton) {
        PrintService printService = order.getPrintService();
        // A pickup print service on the order wins, and its ID string is parsed to an Integer. A
        // delivery service, or no service, falls back to the current country's preferred pickup
        // ID, which may itself be null.
        Integer providerId = printService != null && printService.isPickup() ? Integer.valueOf(printService.getId())
                : GeneralUtils.getCurrentCountry(activity).getDefaultPrintServiceSettings().getPreferredPickupPrintServiceId();
        Store store = order.getStore();
        // A null ID is passed on as 0, for example when the country names no preferred pickup
        // service.
        PickupDeliveryBtnSettings settings = PickupDeliveryBtnResolver.getSettings(activity, providerId == null ? 0 : providerId, store);

        if (pickupButton != null) {
            pickupButton.setBackgroundColor(ContextCompat.getColor(activity, settings.getPickupColorRes()));
            pickupText.setText(settings.getPickupStringRes());
            pickupText.setTextColor(ContextCompat.getColor(activity, settings.getPickupTextColorRes()));
            // A logo resource of 0 means no logo, so the view is hidden rather than given an empty
            // image.
            if (settings.getLogoRes() == 0) {
                pickupLogo.setVisibility(View.GONE);
            } else {
                pickupLogo.setImageResource(settings.getLogoRes());
                pickupLogo.setVisibility(View.VISIBLE);
            }
            // Needs both the settings flag and a store on the order. Otherwise the view is hidden
            // so that no earlier name stays visible.
            boolean showStoreName = settings.doesShowStoreName() && store != null;
            storeNameInButton.setVisibility(showStoreName ? View.VISIBLE : View.GONE);
            if (showStoreName) {
                storeNameInButton.setText(store.getName());
            }
            // The action is "pickup_button_" plus the logo name, and the label is the calling
            // screen's class name.
            tracker.logEvent("UI", "pickup_button_" + settings.getNameOfLogo(), activity.getClass().getSimpleName(), null);
        } else {
            // Without a pickup button, its logo and store name are hidden and no event is logged.
            pickupLogo.setVisibility(View.GONE);
            storeNameInButton.setVisibility(View.GONE);
        }
        // Only the background colour of the delivery button is set; its text is left as laid out.
        if (deliveryButton != null) {
            deliveryButton.setBackgroundColor(ContextCompat.getColor(activity, settings.getDeliveryColorRes()));
        }
    }
}
