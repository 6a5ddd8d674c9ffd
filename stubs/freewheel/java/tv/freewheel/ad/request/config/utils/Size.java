/*
 * Stand-in for the FreeWheel ad SDK (not served by any registry): see tv.freewheel.ad.AdManager.
 */
package tv.freewheel.ad.request.config.utils;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
