// Stand-in for the store's billing service (a billing service, not rebuilt): nothing can be
// bought or restored here. A purchase answers unpaid; only a test's own call to setOwnedForTest
// makes an item owned.
package host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Billing {

    public interface PurchaseListener {
        void onPurchased(String sku);

        void onNotPurchased(String sku, String reason);
    }

    private static final Set<String> owned = new HashSet<>();

    public static void setOwnedForTest(String sku) {
        owned.add(sku);
    }

    public static void purchase(String sku, PurchaseListener listener) {
        if (owned.contains(sku)) {
            listener.onPurchased(sku);
        } else {
            listener.onNotPurchased(sku, "The store can't take payments here");
        }
    }

    /** The items this account owns, to restore. */
    public static List<String> restore() {
        return new ArrayList<>(owned);
    }
}
