package unnamed;

public final class AppState {
	/**
	 * Shared map canvas; null until something assigns it, so readers must check.
	 */
	public static MapCanvas mapCanvas = null;
	
	/**
	 * Prevents the creation of instances of this class.
	 */
	private AppState() {}
}
