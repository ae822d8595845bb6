package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays an image inside a form.
 */
public final class PictureItem extends FormItem {
    /**
     * @param id       id
     * @param text     unused
     * @param img      image
     * @param alt      unused
     * @param alignStr alignment
     */
    public PictureItem(int id, String text, Image img, String alt, String alignStr) {
        super(id, 0, 0);
        this.image = img;
        this.url = text;
        this.method = alt;

        if (alignStr != null) {
            this.align = alignStr;
        }
    }

    /**
     * @param id       id
     * @param img      image
     * @param alignStr alignment
     */
    public PictureItem(int id, Image img, String alignStr) {
        super(id, 0, 0);
        this.image = img;

        if (alignStr != null) {
            this.align = alignStr;
        }
    }

    public final int getHeight() {
        return image.getHeight() + 2;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final void paint(Graphics g) {
        if (align.equalsIgnoreCase("LEFT")) {
            bounds[0] = bounds[0];
        } else if (align.equalsIgnoreCase("CENTER")) {
            bounds[0] = bounds[0] + (AppConfig.screenWidth - bounds[0]) / 2 - image.getWidth() / 2;
        } else if (align.equalsIgnoreCase("RIGHT")) {
            bounds[0] = AppConfig.screenWidth - image.getWidth();
        } else {
            System.err.println("align error!align=" + align);
            bounds[0] = bounds[0];
        }

        g.drawImage(image, bounds[0], bounds[1], Graphics.LEFT | Graphics.TOP);

        if (selected) {
            g.setColor(0xFDCA12);
            g.drawRoundRect(bounds[0] + 2, bounds[1] + 2, image.getWidth() - 4, image.getHeight() - 4, 8, 8);
        }
    }

    protected final void updateBounds() {
        if (isMeasured()) {
            return;
        }

        bounds[3] = image.getHeight();
        bounds[2] = image.getWidth();

        super.setMeasured(true);
    }


}
