/*
 * Builds the argument Bundle that SheetFragment.onAttach reads. Each setter stores an int under
 * "gravity", "width" or "height" and returns this same builder, so calls can be chained.
 */
package app.translate.page;

import cache.BundleBuilder;

public class SheetArgsBuilder extends BundleBuilder {
    public static SheetArgsBuilder create() {
        return new SheetArgsBuilder();
    }

    public SheetArgsBuilder setGravity(int gravity) {
        this.putInt("gravity", gravity);

        return this;
    }

    public SheetArgsBuilder setWidth(int width) {
        this.putInt("width", width);

        return this;
    }

    public SheetArgsBuilder setHeight(int height) {
        this.putInt("height", height);

        return this;
    }
}
