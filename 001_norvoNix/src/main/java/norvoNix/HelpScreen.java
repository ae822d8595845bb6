/*
 * A help panel that pages through four bundled images. Each repaint loads the image for the
 * current page and centres it, or pins it to the left or top edge when it is wider or taller than
 * the panel. It then draws the page frame and the return icon over it. Up and down game actions
 * move the page within 0..3 and ask the owner to repaint, and resetPage returns to the first page.
 */
package norvoNix;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import window.Host;
import window.Panel;

public final class HelpScreen extends Panel {

    /**
     * The array order sets the page order, and its length bounds pageIndex.
     */
    private String[] helpImagePaths = {"/res/help/help1.png", "/res/help/help2.png", "/res/help/help3.png", "/res/help/help4.png"};
    private Image helpImage = null;
    private int pageIndex = 0;

    public HelpScreen(String name, Host owner) {
        super(name, owner);
    }

    protected final void paint(Graphics g) {

        paintContent(g);
        drawPageFrame(g);
        drawOverlay(g);

    }

    public final void paintContent(Graphics g) {
        int left;
        int top;
        loadHelpImage();
        // For a 240-wide panel, a 200-wide image gives left 20, while a 260-wide image gives -10,
        // which becomes 0 below.
        left = (getWidth() - helpImage.getWidth()) / 2;
        top = (getHeight() - helpImage.getHeight()) / 2;
        left = left > 0 ? left : 0;
        top = top > 0 ? top : 0;

        g.drawImage(helpImage, left, top, 0);
    }

    /**
     * The image is read from resources again on every paint rather than kept between pages.
     */
    private void loadHelpImage() {
        if (helpImage != null) {
            helpImage = null;
        }
        try {
            helpImage = Image.createImage(helpImagePaths[pageIndex]);

        } catch (IOException e) {
            System.out.print("Load help image error");
        }

    }
    
    public final void drawPageFrame(Graphics g) {
        UiImages.drawHelpScrollBack(g);
        UiImages.drawHelpScrollTop(g, pageIndex);
    }

    public final void drawOverlay(Graphics g) {
        UiImages.drawReturnIcon(g);

    }

    public final boolean handleGameAction(int keyCode) {
        switch (keyCode) {
            // Up on the first page stays at 0 but still triggers a repaint and consumes the key.
            case Canvas.UP:
                pageIndex--;
                if (pageIndex < 0) {
                    pageIndex = 0;
                }
                owner.refresh();
                return true;

            case Canvas.DOWN:
                pageIndex++;
                if (pageIndex > (helpImagePaths.length - 1)) {
                    pageIndex = (helpImagePaths.length - 1);
                }
                owner.refresh();
                return true;
        }
        // Any other key is reported as unhandled so the caller can deal with it.
        return false;
    }

    public final void resetPage() {
        pageIndex = 0;
    }
    

    public final void onRightSoftKey() {
        handleInput("return");
        System.gc();
    }
}
