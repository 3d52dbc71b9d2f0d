/*
 * Holds a display's width, height, scale and dpi as a mutable value with setters, and compares
 * instances by all four fields.
 */
package app.remote;

public final class DisplayInfo {

    public int width;
    public int height;
    public int scale;
    public int dpi;

    public DisplayInfo(int width, int height, int scale, int dpi) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.dpi = dpi;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getScale() {
        return this.scale;
    }

    public final int getDpi() {
        return this.dpi;
    }

    public final void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public String toString() {
        return "Info(width=" + this.width + ", height=" + this.height + ", scale=" + this.scale + ", dpi=" + this.dpi + ")";
    }

    public int hashCode() {
        // Combines the fields in order with the multiplier 31: width 1080, height 1920, scale 1
        // and dpi 420 give 34019851. Every field has a setter, so changing one after the instance
        // is stored in a hash-based collection changes this value.
        return (((((this.width * 31) + this.height) * 31) + this.scale) * 31) + this.dpi;
    }

    /**
     * Two instances are equal only when width, height, scale and dpi all match, and an object of
     * another type is never equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DisplayInfo)) {
            return false;
        }
        if (this.width != ((DisplayInfo) other).width) {
            return false;
        }
        if (this.height != ((DisplayInfo) other).height) {
            return false;
        }
        if (this.scale != ((DisplayInfo) other).scale) {
            return false;
        }
        if (this.dpi != ((DisplayInfo) other).dpi) {
            return false;
        }
        return true;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setScale(int scale) {
        this.scale = scale;
    }

    public final void setWidth(int width) {
        this.width = width;
    }
}
