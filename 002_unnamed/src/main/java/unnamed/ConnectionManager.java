package unnamed;

import java.util.Vector;

/**
 * Hands out keep-alive socket connections: kind 1 to the main server, kind 0 to the map server.
 * An idle connection to the same host and port is reused.
 */
public final class ConnectionManager {
	private static ConnectionManager instance = null;
	private Vector clients = new Vector(4);

	private ConnectionManager() {}

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * Only an idle (state 0), reusable client for the same host and port is reused. Whether found
	 * or new, it is set to state 1 before returning. Because the method is synchronized, two
	 * callers never get the same one. Clients are never removed from the list.
	 */
	public final synchronized HttpConnection create(byte kind) {
		String host = kind == 1 ? AppConfig.mainUrl : AppConfig.mapUrl;
		String port = kind == 1 ? AppConfig.mainPort : AppConfig.mapPort;
		for (int i = 0; i < clients.size(); i++) {
			SocketHttpClient client = (SocketHttpClient) clients.elementAt(i);
			if (client.getState() == 0 && client.reusable && host.equals(client.host) && port.equals(client.port)) {
				client.setState((byte) 1);
				return client;
			}
		}
		SocketHttpClient client = new SocketHttpClient(host, port);
		client.setState((byte) 1);
		clients.addElement(client);
		return client;
	}
}
