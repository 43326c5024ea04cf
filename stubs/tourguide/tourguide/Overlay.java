// Replacement for TourGuide's Overlay (not served by a registry): the dimmed layer over the
// activity, with the click listener it runs.
package tourguide.tourguide;

import android.view.View;

/**
 * Only a click listener is kept; TourGuide's Overlay also takes a colour, a style and a switch
 * that blocks clicks.
 */
public class Overlay {

    View.OnClickListener onClickListener;

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
