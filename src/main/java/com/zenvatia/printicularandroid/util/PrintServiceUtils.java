package com.zenvatia.printicularandroid.util;

import android.content.Context;

import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.printicularandroid.model.PrinticularOrder;

public class PrintServiceUtils {
    /**
     * The currency the order's print service charges in.
     */
    public static String getCurrentCurrency(Context context, PrinticularOrder order) {
        return order.getPrintService().getCurrency();
    }

    /**
     * The unit price of the product, the same at every store of the print service; null when it
     * has none.
     */
    public static Double getPrice(Context context, PrintService printService, Product product, Store store) {
        return product.getPrice();
    }
}
