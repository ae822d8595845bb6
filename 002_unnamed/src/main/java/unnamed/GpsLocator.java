/*
 * Singleton that finds a JSR-179 location provider on a background thread and connects it to a
 * MapCanvas through a LocationTracker. setOwner must come first, because the provider and running
 * paths use owner without a null check. The first start checks the location API version and spawns
 * run, which builds the provider and tracker and then sets running. Later start calls take the
 * running branch and re-register the stored listener, and stopTracking detaches it while keeping
 * the provider and tracker for that reuse.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

public final class GpsLocator implements Runnable {
	private  MapCanvas owner = null;
	private static GpsLocator instance=new GpsLocator();;
	private LocationProvider provider = null;
	private LocationTracker locationListener = null;
   	/**
   	 * Set only after run has both a provider and a tracker, so the fast path in start can use
   	 * them.
   	 */
   	private boolean running=false;
   

	private GpsLocator() {	}
	
	private synchronized void startTracking()	{
		owner.gpsStatus = (byte) 0;
		locationListener=new LocationTracker(this,provider, owner);
		owner.flushView((byte) 2);
	}
	
	public final synchronized void start(){
		if(running){
				owner.startGps();
				// An interval of -1 asks the provider for its default update interval.
				provider.setLocationListener(locationListener,-1,0,5);
				owner.gpsStatus = (byte) 0;
				// Reattaches the map, undoing the null that stopTracking sets.
				locationListener.mapView=owner;
				return;
		}
		// A missing or empty location version property means there is no location API, so GPS is
		// marked off and the user is told the phone does not support GPS positioning.
		String property = System.getProperty("microedition.location.version");
        if (property== null || "".equals(property)) {
        	if (owner != null) {
    			owner.stopGps();
    		owner.overlay.show("提示信息",
    					"对不起，您的手机不支持GPS定位！",(byte) 0);
    		}
        	return;
        }
        owner.startGps();
		// Provider lookup runs on a new thread, so start returns before any provider exists.
		new Thread(this).start();	
	}
	
	/**
	 * Needs a prior successful run, since it dereferences both the tracker and the provider.
	 */
	public final synchronized void stopTracking()	{
		locationListener.mapView=null;
		provider.setLocationListener(null, 0, 0, 0);
		owner.stopGps();
	 }
	  
	public final synchronized void onFirstFix(){
		owner.drawBackground();
		owner.redrawMap();
		owner.flushView((byte) 2);
	}
	  
    public final void setOwner(MapCanvas mapCanvas) {
	 this.owner=mapCanvas;
	}
    
    public static GpsLocator getInstance() {
		return instance;
	}

	public final void run(){
		    // Asks for 500 m horizontal accuracy with speed, course and altitude, allows cost, and
		    // leaves the other criteria open.
		    Criteria cr = new Criteria();
	        cr.setHorizontalAccuracy(500);
	        cr.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
	        cr.setPreferredResponseTime(Criteria.NO_REQUIREMENT);
	        cr.setPreferredPowerConsumption(Criteria.NO_REQUIREMENT);
	        cr.setCostAllowed(true);
	        cr.setSpeedAndCourseRequired(true);
	        cr.setAltitudeRequired(true);
	        cr.setAddressInfoRequired(false);
	        // getInstance throws LocationException when every provider is out of service and
	        // returns null when none meets the criteria; both cases leave provider null and reach
	        // the notice below that the GPS device is unavailable.
	        try {
				provider = LocationProvider.getInstance(cr);
			} catch (LocationException e) {
			}
	        
			if(provider != null){
				startTracking();
				running=true;
			}
		
	         else {
	        	if (owner != null) {
	    			owner.stopGps();
	    		owner.overlay.show("提示信息",
	    					"对不起，当前GPS设备不可用！",(byte) 0);
	    		}
		      
	          }
	}
}
