package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays an image inside a form.
 */
public final class PictureItem extends FormItem {
    /**
     * @param width    item width in pixels
     * @param url      link target
     * @param img      image
     * @param method   HTTP method of the link
     * @param alignStr alignment
     */
    public PictureItem(int width, String url, Image img, String method, String alignStr) {
        super(width, 0, 0);
        this.image = img;
        this.url = url;
        this.method = method;

        if (alignStr != null) {
            this.align = alignStr;
        }
    }

    /**
     * @param width    item width in pixels
     * @param img      image
     * @param alignStr alignment
     */
    public PictureItem(int width, Image img, String alignStr) {
        super(width, 0, 0);
        this.image = img;

        if (alignStr != null) {
            this.align = alignStr;
        }
    }

    public final int getHeight() {
        // Adds 2 px of spacing below the image; bounds[3] keeps the bare image height.
        return image.getHeight() + 2;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final void paint(Graphics g) {
        if (align.equalsIgnoreCase("LEFT")) {
            bounds[0] = bounds[0];
        } else if (align.equalsIgnoreCase("CENTER")) {
            // e.g. x 0, screen 240, image 100: 0 + 120 - 50 = 70.
            bounds[0] = bounds[0] + (AppConfig.screenWidth - bounds[0]) / 2 - image.getWidth() / 2;
        } else if (align.equalsIgnoreCase("RIGHT")) {
            bounds[0] = AppConfig.screenWidth - image.getWidth();
        } else {
            // An unknown alignment is logged and the item stays at its current x.
            System.err.println("align error!align=" + align);
            bounds[0] = bounds[0];
        }

        g.drawImage(image, bounds[0], bounds[1], Graphics.LEFT | Graphics.TOP);

        if (selected) {
            g.setColor(0xFDCA12);
            // Highlight is inset 2 px inside the image edge with 8 px rounded corners.
            g.drawRoundRect(bounds[0] + 2, bounds[1] + 2, image.getWidth() - 4, image.getHeight() - 4, 8, 8);
        }
    }

    protected final void updateBounds() {
        // Bounds are taken once; later calls return early once measured is set.
        if (isMeasured()) {
            return;
        }

        bounds[3] = image.getHeight();
        bounds[2] = image.getWidth();

        super.setMeasured(true);
    }


}
