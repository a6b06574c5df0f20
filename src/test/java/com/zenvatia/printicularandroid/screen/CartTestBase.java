/*
 * Base for screen tests that need an order in a known state. Before each test it resets the
 * application's order and sets print service 7 from the server's list. cart instead rebuilds the
 * order with the named service, the available services, the client print services from the
 * response's included data, and one generated photo whose single line item has the named product
 * in 2 copies. photo and addPhoto write generated JPEGs to build items, and product looks up
 * products on the default service. editIntent builds position extras for a screen, and settle runs
 * queued main-looper work, including after each test.
 */
package com.zenvatia.printicularandroid.screen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import moe.banana.jsonapi2.ArrayDocument;

/**
 * A cart against the API stand-in: by default on its delivery print service (7) as home leaves it
 * for the size screen; {@link #cart} makes the order as the size screen leaves it: the print service
 * chosen at home (with its payment configuration) and one device photo with a product in 2 copies.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class CartTestBase extends SdkServerBase {
    /**
     * Reassigned by setUpCart and by cart right after each reset, so after either it refers to the
     * application's current order.
     */
    protected PrinticularOrder order;
    /**
     * Stays null if the server lists no service with id 7; product then throws a
     * NullPointerException.
     */
    protected PrintService printService;

    @Before
    public void setUpCart() throws Exception {
        ((PrinticularApplication) context).resetOrder();
        order = PrinticularApplication.getPrinticularOrder();
        // The type witness fixes T, which the for-each header does not supply to the call.
        for (PrintService service : SdkServerBase.<ArrayDocument<PrintService>>await(cb -> sdk().getPrintServices("null", cb))) {
            if (service.getId().equals("7")) printService = service;
        }
        order.setPrintService(printService);
    }

    /** ButterKnife's click debouncer re-enables clicks from a posted task: a test ends only after it ran. */
    @After
    public void letClicksReenable() {
        settle();
    }

    protected LineItem cart(String printServiceId, String productId) throws Exception {
        ((PrinticularApplication) context).resetOrder();
        order = PrinticularApplication.getPrinticularOrder();
        ArrayDocument<PrintService> services = await(cb -> sdk().getPrintServices("null", cb));
        order.setAvailablePrintServices(services);
        for (PrintService service : services) if (service.getId().equals(printServiceId)) order.setPrintService(service);
        // Client print services are set on this order from the same response's included resources.
        ClientPrintServiceUtils.setAvailableClientPrintServices(services.getIncluded(), order);
        OrderItem item = new OrderItem(photo("photo-1"));
        LineItem lineItem = new LineItem(item);
        // If no product has that id, the line item keeps no product and is still added to the
        // cart.
        for (Product product : order.getPrintService().getProducts()) if (product.getId().equals(productId)) lineItem.setProduct(product);
        lineItem.setQuantity(2);
        item.getLineItems().add(lineItem);
        order.getOrderItems().add(item);
        return lineItem;
    }

    /**
     * A 1200 x 800 JPEG in the cache dir named after the id, so two calls with one id overwrite
     * the same file.
     */
    protected Photo photo(String id) throws IOException {
        File file = new File(context.getCacheDir(), id + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Photo(id, Uri.fromFile(file), null, SourceTypeEnum.LOCAL);
    }

    /** A device photo of the given size in the cart. */
    protected OrderItem addPhoto(int width, int height) throws IOException {
        // The name uses the cart's current size, for example photo0.jpg for an empty cart, so each
        // added photo gets its own file.
        File file = new File(context.getFilesDir(), "photo" + order.getOrderItems().size() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filled with a solid colour, so the written file has visible content rather than the new
        // bitmap's blank pixels.
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Both URIs point to the same file, and width and height are set explicitly because the
        // constructor is not given them.
        Photo photo = new Photo(file.getName(), Uri.fromFile(file), Uri.fromFile(file), SourceTypeEnum.LOCAL);
        photo.setWidth(width);
        photo.setHeight(height);
        OrderItem item = new OrderItem(photo);
        order.getOrderItems().add(item);
        return item;
    }

    protected Product product(String id) {
        for (Product product : printService.getProducts()) {
            if (product.getId().equals(id)) return product;
        }
        // An unknown id fails at once, with the id as the message.
        throw new IllegalArgumentException(id);
    }

    protected Intent editIntent(Class<?> screen, int orderItemPosition, int lineItemPosition) {
        // The positions of the order item and of its line item, stored under the keys given here.
        return new Intent(context, screen).putExtra("com.galvaren.picdrop.orderItemPosition", orderItemPosition)
                .putExtra("com.galvaren.picdrop.lineItemPosition", lineItemPosition);
    }

    /** Lets queued work, layout and animations run. */
    protected static void settle() {
        // Advances the main looper by 500 ms of clock time, running any posted or delayed task
        // that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
