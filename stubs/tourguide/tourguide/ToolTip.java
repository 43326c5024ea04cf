// Replacement for TourGuide's ToolTip (not served by a registry): the title and description shown
// beside the target.
package tourguide.tourguide;

/**
 * Only a title and a description are kept; TourGuide's ToolTip also takes colours, gravity and a
 * shadow.
 */
public class ToolTip {

    String title;
    String description;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }
}
