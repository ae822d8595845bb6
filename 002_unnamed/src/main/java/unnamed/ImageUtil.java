/*
 * Image helpers built on plain MIDP graphics. scale resizes by a ratio with nearest-neighbour
 * sampling done through one-pixel clip strips, and adjustShade lowers alpha by an amount derived
 * from a percentage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
   public static Image scale(Image source, int numerator, int denominator) {
      // Integer division truncates; a ratio that gives a zero size makes the step division below
      // throw ArithmeticException.
      int targetWidth = source.getWidth() * numerator / denominator;
      int targetHeight = source.getHeight() * numerator / denominator;
      int sourceWidth = source.getWidth();
      int sourceHeight = source.getHeight();
      // horizontal pass, stepping through source columns in 16.16 fixed point
      Image stretched;
      Graphics stretchedGraphics = (stretched = Image.createImage(targetWidth, sourceHeight)).getGraphics();
      // Scaling width 4 to 2: step is 2.0 (131072) and position starts at 1.0, so target columns 0
      // and 1 take source columns 1 and 3, near the centre of each span.
      int step = (sourceWidth << 16) / targetWidth;
      int position = step >> 1;

      for(int x = 0; x < targetWidth; ++x) {
         stretchedGraphics.setClip(x, 0, 1, sourceHeight);
         // Shifting the image left by the sampled column places that column under the one-pixel
         // clip at x.
         stretchedGraphics.drawImage(source, x - (position >> 16), 0, Graphics.TOP | Graphics.LEFT);
         position += step;
      }

      // vertical pass over the horizontally scaled image
      Image result;
      Graphics resultGraphics = (result = Image.createImage(targetWidth, targetHeight)).getGraphics();
      step = (sourceHeight << 16) / targetHeight;
      position = step >> 1;

      for(int y = 0; y < targetHeight; ++y) {
         resultGraphics.setClip(0, y, targetWidth, 1);
         resultGraphics.drawImage(stretched, 0, y - (position >> 16), Graphics.TOP | Graphics.LEFT);
         position += step;
      }

      return result;
   }

   public static Image adjustShade(Image source, int amount) {
      int width = source.getWidth();
      int height = source.getHeight();
      // amount 60 gives 255 * 40 / 100 = 102 in the alpha byte: pixels with alpha below 102 become
      // fully transparent, the rest lose 102 of alpha, and amount 100 changes nothing.
      long alphaDelta = (long)(255 * (100 - amount) / 100) << 24;
      System.out.println(alphaDelta);
      int[] pixels = new int[width * height];
      source.getRGB(pixels, 0, width, 0, 0, width, height);

      for(int i = width * height - 1; i >= 0; --i) {
         pixels[i] = (pixels[i] >>> 24) < (alphaDelta >>> 24) ? pixels[i] & 0xFFFFFF : (int)(pixels[i] - alphaDelta);
      }

      return Image.createRGBImage(pixels, width, height, true);
   }
}
