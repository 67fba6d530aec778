/*
 * STAND-IN for the ad-id server: serves one JSON list of ad ids over HTTP on this machine
 * (loopback only), for AdConfig.adUrl to point at.
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdIdServer {

	public static final String PATH = "/adids.json";

	private final HttpServer server;

	/** Serves the bytes of json at PATH on a free loopback port. */
	public AdIdServer(byte[] json) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, json.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(json);
			}
		});
		server.start();
	}

	/** Serves stubs/adids.json. */
	public AdIdServer() throws IOException {
		this(Files.readAllBytes(Path.of("stubs", "adids.json")));
	}

	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}
}
