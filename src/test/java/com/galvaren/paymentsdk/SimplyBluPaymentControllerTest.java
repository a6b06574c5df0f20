/*
 * Checks that a stubbed Simplify receives the order amount as whole cents and the currency
 * unchanged, by capturing the secure request data it is handed.
 */
package com.galvaren.paymentsdk;

import static org.junit.Assert.assertEquals;

import com.simplify.android.sdk.Simplify;
import com.simplify.android.sdk.SimplifyMap;

import org.junit.Test;

import io.reactivex.Single;

public class SimplyBluPaymentControllerTest {

    /** 19.99 x 100 is 1998.9999999999998 as a double: the secure request data still asks for 1999 cents. */
    @Test
    public void theAmountIsSentInWholeCents() {
        // A one-element array lets the anonymous class store the captured map.
        SimplifyMap[] sent = new SimplifyMap[1];
        SimplyBluPaymentController controller = new SimplyBluPaymentController("key");
        controller.setSimplify(new Simplify("key") {
            @Override
            public Single<SimplifyMap> createCardToken(SimplifyMap card, SimplifyMap secure3DRequestData) {
                sent[0] = secure3DRequestData;
                return Single.just(new SimplifyMap().set("id", "tok"));
            }
        });

        controller.getCardToken("4242424242424242", "12", "2030", "123", null, 19.99, "USD", "Prints").blockingGet();

        // The expected 1999 is boxed as an Integer, so a stored Long would not be equal.
        assertEquals(1999, sent[0].get("amount"));
        assertEquals("USD", sent[0].get("currency"));
    }
}
