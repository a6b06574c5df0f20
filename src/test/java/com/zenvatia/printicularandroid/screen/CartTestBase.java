package com.zenvatia.printicularandroid.screen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.galvaren.printicularsdk.SdkServerBase;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.util.ClientPrintServiceUtils;

import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import moe.banana.jsonapi2.ArrayDocument;

/**
 * The order as the size screen leaves it: the print service chosen at home (with its payment
 * configuration) and one device photo with a product in 2 copies; the API stand-in running.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class CartTestBase extends SdkServerBase {
    protected PrinticularOrder order;

    protected LineItem cart(String printServiceId, String productId) throws Exception {
        ((PrinticularApplication) context).resetOrder();
        order = PrinticularApplication.getPrinticularOrder();
        ArrayDocument<PrintService> services = await(cb -> sdk().getPrintServices("null", cb));
        order.setAvailablePrintServices(services);
        for (PrintService service : services) if (service.getId().equals(printServiceId)) order.setPrintService(service);
        ClientPrintServiceUtils.setAvailableClientPrintServices(services.getIncluded(), order);
        OrderItem item = new OrderItem(photo("photo-1"));
        LineItem lineItem = new LineItem(item);
        for (Product product : order.getPrintService().getProducts()) if (product.getId().equals(productId)) lineItem.setProduct(product);
        lineItem.setQuantity(2);
        item.getLineItems().add(lineItem);
        order.getOrderItems().add(item);
        return lineItem;
    }

    protected Photo photo(String id) throws IOException {
        File file = new File(context.getCacheDir(), id + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Photo(id, Uri.fromFile(file), null, SourceTypeEnum.LOCAL);
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
