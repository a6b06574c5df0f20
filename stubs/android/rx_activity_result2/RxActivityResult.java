// Stand-in for RxActivityResult (not served): only register is called, and nothing starts activities through it.
package rx_activity_result2;

import android.app.Application;

public class RxActivityResult {

    public static void register(Application application) {
    }
}
