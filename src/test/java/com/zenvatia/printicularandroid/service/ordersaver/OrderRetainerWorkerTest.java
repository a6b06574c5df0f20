/*
 * Checks the save and load round trip of the cart. Three photo items are saved, one photo file is
 * then deleted, and loading must leave the application's order with only the two items whose files
 * remain, each with its product and quantity. The receiver's completion callback tells the test
 * that the load has finished.
 */
package com.zenvatia.printicularandroid.service.ordersaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.google.gson.Gson;
import com.zenvatia.photokit.SourceTypeEnum;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.galvaren.printicularsdk.SdkServerBase;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.model.PrinticularOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderRetainerWorkerTest {

    /**
     * Creates an empty file so the photo exists at save time. Builds an order item with one line
     * item for product 101, category 11, quantity 3, and a photo id of "local_" plus the file
     * name.
     */
    private static OrderItem photoItem(File file) throws IOException {
        assertTrue(file.createNewFile());
        OrderItem item = new OrderItem(new Photo("local_" + file.getName(), Uri.fromFile(file), Uri.fromFile(file), SourceTypeEnum.LOCAL));
        LineItem lineItem = new LineItem(item);
        lineItem.setProduct(new Gson().fromJson("{\"id\":\"101\",\"categoryId\":11}", Product.class));
        lineItem.setQuantity(3);
        item.getLineItems().add(lineItem);
        return item;
    }

    @Test
    public void theNextLaunchReplacesTheCartWithTheItemsWhosePhotosAreStillThere() throws Exception {
        PrinticularApplication app = (PrinticularApplication) RuntimeEnvironment.getApplication();
        app.resetOrder();
        File gone = new File(app.getFilesDir(), "c.jpg");
        PrinticularOrder order = PrinticularApplication.getPrinticularOrder();
        order.getOrderItems().add(photoItem(new File(app.getFilesDir(), "a.jpg")));
        order.getOrderItems().add(photoItem(new File(app.getFilesDir(), "b.jpg")));
        order.getOrderItems().add(photoItem(gone));

        OrderRetainerWorker.Companion.orderRetainerSave(app);
        // The save finishes asynchronously, so the test waits for the Order key in the order
        // preferences before deleting c.jpg.
        SdkServerBase.waitFor(() -> app.getSharedPreferences("com.galvaren.picdrop.order", Context.MODE_PRIVATE).contains("Order"));
        assertTrue(gone.delete());

        // A one-element array lets the lambda set the flag, because a captured local must be
        // effectively final.
        boolean[] loaded = new boolean[1];
        OrderRetainerBroadcastReceiver receiver = new OrderRetainerBroadcastReceiver();
        receiver.setOnComplete(() -> loaded[0] = true);
        // The receiver is registered before the load starts, so its completion broadcast cannot be
        // missed.
        app.registerReceiver(receiver, OrderRetainerBroadcastReceiver.FILTER);
        OrderRetainerWorker.Companion.orderRetainerLoad(app);
        SdkServerBase.waitFor(() -> loaded[0]);

        List<String> ids = new ArrayList<>();
        for (OrderItem item : PrinticularApplication.getPrinticularOrder().getOrderItems()) {
            ids.add(item.getPhoto().getId());
            assertEquals("101", item.getLineItems().get(0).getProduct().getId());
            assertEquals(3, item.getLineItems().get(0).getQuantity());
        }
        assertEquals(List.of("local_a.jpg", "local_b.jpg"), ids);
    }
}
