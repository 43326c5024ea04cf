// Replacement for the exif2 reader's ExifTag (not served by a registry): one numeric tag value.
package it.sephiroth.android.library.exif2;

public class ExifTag {

    private final Integer value;

    ExifTag(Integer value) {
        this.value = value;
    }

    public int getValueAsInt(int defaultValue) {
        return value == null ? defaultValue : value;
    }
}
