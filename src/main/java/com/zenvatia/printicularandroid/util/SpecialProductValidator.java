/*
 * Walks each print service that the app-wide order reports as available and adds the category id
 * of each special product to the order's collection. ProductUtils decides what is special: any
 * category but photo prints. The method only adds, so ids from earlier calls remain.
 */
package com.zenvatia.printicularandroid.util;

import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.model.PrinticularOrder;

/**
 * Notes on the order which special product categories the country's print services offer.
 */
public class SpecialProductValidator {
    private final PrinticularApplication mApplication;

    public SpecialProductValidator(PrinticularApplication application) {
        mApplication = application;
    }

    public void checkSpecialProductAvailability() {
        PrinticularOrder order = PrinticularApplication.getPrinticularOrder();
        for (PrintService printService : order.getAvailablePrintServices(mApplication)) {
            // A service without a product list contributes nothing.
            if (printService.getProducts() == null) {
                continue;
            }
            for (Product product : printService.getProducts()) {
                // A null product counts as not special.
                if (ProductUtils.INSTANCE.isSpecialCategoryProduct(product)) {
                    order.getAvailableSpecialCategoryIds().add(product.getCategoryId());
                }
            }
        }
    }
}
