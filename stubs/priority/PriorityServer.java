// Stand-in for the ad-priority server (part of the ad service, not available here): answers every
// GET with the JSON file it was given, {"initdata":{...},"showdata":{...}}, read afresh each time.
// The app reaches it through the JVM's proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
package priority;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PriorityServer {
	/**
	 * Serves the file on this machine's loopback address at the port (0: any free one).
	 */
	public static HttpServer start(int port, final File json) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				System.out.println("priority server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
				byte[] body = Files.readAllBytes(json.toPath());
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/** Arguments: port, JSON file. */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("priority server on port " + server.getAddress().getPort() + ", serving " + args[1]);
	}
}
