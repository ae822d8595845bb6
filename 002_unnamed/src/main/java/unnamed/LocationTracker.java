/*
 * Receives location updates from a provider, tells GpsLocator about the first callback, and stores
 * the offset position, speed and bearing on a MapCanvas. When the marker comes near a screen edge,
 * the map is recentred on it by scrolling the existing map image. Provider state changes become
 * gpsStatus codes, each followed by a view refresh.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public final class LocationTracker
    implements LocationListener {
  /**
   * Set before the validity check, so onFirstFix runs once even when the first location is
   * invalid.
   */
  private boolean fixReceived = false;

  private GpsLocator locator = null;

  MapCanvas mapView = null;

  public LocationTracker(GpsLocator locator, LocationProvider provider,MapCanvas mapView) {
    this.locator = locator;
    this.mapView = mapView;
    // provider's default update interval, locations up to 5 seconds old
    if (provider != null) {
       provider.setLocationListener(this, -1, 0, 5);
    }
  }

  public final void locationUpdated(LocationProvider provider, Location location) {

    if (!fixReceived) {
      fixReceived = true;
      locator.onFirstFix();
    }

    if (location == null || !location.isValid() || mapView == null) return;

    QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
    // Degrees become integers in units of 1e-5 degree, e.g. 116.39123 gives 11639123.
    int location_x = (int) (coordinates.getLongitude() * 100000);
    int location_y = (int) (coordinates.getLatitude() * 100000);
    float speed = location.getSpeed();
    float bearing = location.getCourse();

    //更新箭头位置
    MapCanvas map = mapView;
    map.gpsStatus = (byte) 1;
    int[] pt = Projection.getInstance().applyOffset(new int[] {location_x, location_y});
    if (pt == null) return;
    map.guiderPoint.x = pt[0];
    map.guiderPoint.y = pt[1];

    // Converts metres per second to km/h, e.g. 10 gives 36.
    map.gpsSpeed = speed * 3.6f;
    map.gpsBearing = bearing;

    // get pixel coordinates of guider in MAP, relative to top-left
    GeoPoint guider = map.toScreenPoint(map.guiderPoint);
    guider.y -= 40;
    guider.y += AppConfig.topBarHeight;
    guider.x -= 40;
    // if any part of guider is out-of-screen or out of [Map Margin]
    if (guider.x <= 20 || guider.x >= AppConfig.screenWidth - 20 ||
        guider.y <= 20 + AppConfig.topBarHeight || guider.y >= AppConfig.screenHeight - AppConfig.bottomBarHeight - 20) {
      // dx and dy are the shift that brings the marker to screen centre. They are converted to map
      // units by MapScale; x is subtracted and y is added because screen y grows downward.
      int dx = AppConfig.screenWidth / 2 - guider.x;
      int dy = AppConfig.screenHeight / 2 - guider.y;
      int glng = map.params.center.x -
                 MapScale.scaleDistance(map.params.zoom, dx);
      int glat = map.params.center.y +
                 MapScale.scaleDistance(map.params.zoom, dy);
      boolean ok = false;
      // The new centre is accepted only inside these fixed bounds; outside them the map does not
      // scroll.
      if (
          glng > 6763888 && glng < 14145858 &&
          glat < 6395361 && glat > 0) {
        map.params.center.x = glng;
        map.params.center.y = glat;
        ok = true;
      }
      if (ok) {
        Graphics g2 = map.mapImage.getGraphics();
        g2.setColor(AppConfig.backgroundColor);

        map.centerX += dx;
        map.centerY -= dy;
        AppConfig.targetX = map.params.center.x;
        AppConfig.targetY = map.params.center.y;

        // Shifts the current map pixels by (dx, dy); each branch then fills the uncovered strips
        // with the background colour. E.g. dx=30, dy=-20 clears a 30-pixel left column and a
        // 20-pixel bottom row.
        g2.copyArea(0, 0, map.params.width, map.params.height, dx, dy,
                    Graphics.LEFT | Graphics.TOP);
        g2.setColor(AppConfig.backgroundColor);
        if (dx > 0) {
          if (dy > 0) {
            g2.fillRect(0, 0, map.params.width, dy);
            g2.fillRect(0, dy, dx, map.params.height - dy);
          }
          else {
            g2.fillRect(0, 0, dx, map.params.height);
            g2.fillRect(dx, map.params.height + dy, map.params.width - dx, -dy);
          }
        }
        else {
          if (dy > 0) {
            g2.fillRect(0, 0, map.params.width, dy);
            g2.fillRect(map.params.width + dx, dy, -dx, map.params.height - dy);
          }
          else {
            g2.fillRect(0, map.params.height + dy, map.params.width, -dy);
            g2.fillRect(map.params.width + dx, 0, -dx, map.params.height + dy);
          }
        }
        map.flushView((byte) 0);
        map.redrawMap();
      }
    }

    // Requested on every valid located update, whether or not the map scrolled.
    map.flushView((byte) 5);

  }

  /**
   * Maps AVAILABLE to 0, OUT_OF_SERVICE to 2 and TEMPORARILY_UNAVAILABLE to 3 (a fix sets 1); any
   * other state changes nothing.
   */
  public final void providerStateChanged(LocationProvider provider,
                                         int newState) {
    if (mapView == null) return;
    switch (newState) {
      case LocationProvider.AVAILABLE:
         mapView.gpsStatus = (byte) 0;
         mapView.flushView((byte) 2);
        break;
      case LocationProvider.OUT_OF_SERVICE:
        mapView.gpsStatus = (byte) 2;
        mapView.flushView((byte) 2);
        break;
      case LocationProvider.TEMPORARILY_UNAVAILABLE:

        mapView.gpsStatus = (byte) 3;
        mapView.flushView((byte) 2);
        break;
    }
  }
}
