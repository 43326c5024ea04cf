// Replacement for TourGuide (not served by a registry): playOn lays a dimmed overlay over the
// activity's content with a dot on the target view and the tooltip's title and description below
// it; a click on the overlay runs its listener; cleanUp removes it all.
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TourGuide {

    /**
     * Only Click exists here; TourGuide also has horizontal and vertical techniques.
     */
    public enum Technique {
        Click
    }

    private final Activity activity;
    private Pointer pointer;
    private ToolTip toolTip;
    private Overlay overlay;
    private FrameLayout layer;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    /**
     * The technique is ignored, where TourGuide stores it.
     */
    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /**
     * The target's position is read at once, so before layout the dot and tooltip land in the
     * wrong place, and the dimmed layer covers the target; TourGuide waits for a layout pass and
     * leaves a hole around the target.
     */
    public TourGuide playOn(View target) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        content.getLocationInWindow(origin);
        int left = at[0] - origin[0];
        int top = at[1] - origin[1];

        layer = new FrameLayout(activity);
        layer.setBackgroundColor(0x99000000);
        if (overlay != null && overlay.onClickListener != null) {
            layer.setOnClickListener(overlay.onClickListener);
        }
        if (pointer != null) {
            View dot = new View(activity);
            dot.setBackgroundColor(Color.WHITE);
            FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(40, 40);
            dotParams.leftMargin = left + target.getWidth() / 2 - 20;
            dotParams.topMargin = top + target.getHeight() / 2 - 20;
            layer.addView(dot, dotParams);
        }
        if (toolTip != null) {
            LinearLayout tip = new LinearLayout(activity);
            tip.setOrientation(LinearLayout.VERTICAL);
            tip.setBackgroundColor(Color.WHITE);
            tip.setPadding(24, 24, 24, 24);
            for (String text : new String[]{toolTip.title, toolTip.description}) {
                TextView line = new TextView(activity);
                line.setText(text);
                line.setTextColor(Color.BLACK);
                tip.addView(line);
            }
            FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tipParams.leftMargin = left;
            tipParams.topMargin = top + target.getHeight();
            layer.addView(tip, tipParams);
        }
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void cleanUp() {
        if (layer != null && layer.getParent() != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
    }
}
