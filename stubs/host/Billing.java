// Stand-in for the store's billing service (a billing service, not rebuilt): nothing can be
// bought or restored here. A purchase answers unpaid; restore finds nothing owned.
package host;

import java.util.ArrayList;
import java.util.List;

public class Billing {

    public interface PurchaseListener {
        void onPurchased(String sku);

        void onNotPurchased(String sku, String reason);
    }

    public static void purchase(String sku, PurchaseListener listener) {
        listener.onNotPurchased(sku, "The store can't take payments here");
    }

    /** The items this account owns, to restore. */
    public static List<String> restore() {
        return new ArrayList<>();
    }
}
