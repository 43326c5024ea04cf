// Replacement for TourGuide's Pointer (not served by a registry): the dot drawn on the target.
package tourguide.tourguide;

/**
 * There is no colour or gravity here, unlike TourGuide's Pointer.
 */
public class Pointer {
}
