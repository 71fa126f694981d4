/*
 * Stand-in for the usage-log server: an HTTP server on this machine's loopback that accepts each
 * POST, keeps its body and answers 200.
 * Start: java -cp target/classes logserver.LogServer 18765 (the port of configs/log_config.xml).
 */
package logserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer {
	private final HttpServer server;

	private final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();

	public LogServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			received.add(body);
			System.out.println("log received: " + body.length + " bytes");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	/**
	 * The bodies of the POSTs received so far, oldest first.
	 */
	public List<byte[]> getReceived() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new LogServer(Integer.parseInt(args[0]));
	}
}
