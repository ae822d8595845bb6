/*
 * Mutable holder for a named map point: integer longitude and latitude plus an optional image and
 * icon, all public fields that callers set directly.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapPoint
{
	public String name;

    public Image image;

    public Image icon;

    public int longitude;

    public int latitude;

    public MapPoint()
    {
        this.name = null;
        this.image = null;
        this.icon = null;
        this.longitude = 0;
        this.latitude = 0;
    }

    /**
     * Produces debug text such as "lng:5 lat:7 img:null"; name and icon are left out.
     */
    public final String toString()
    {
        return "lng:" + this.longitude + " " + "lat:" + this.latitude + " " + "img:" + this.image;
    }
}
