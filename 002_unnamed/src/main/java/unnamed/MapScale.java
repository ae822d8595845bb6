/*
 * Converts pixel distances to map units per zoom level, using GeoUtil.scaleFor(z)/200 per pixel
 * and truncating the result.
 */
package unnamed;

public final class MapScale
{
    private MapScale()
    {
    }

    public static double metersPerPixel(int z)
    {
        return GeoUtil.scaleFor(z) / 200D;
    }

    public static int scaleDistance(int z, int pix)
    {
        return (int)((double)pix * metersPerPixel(z));
    }
}
