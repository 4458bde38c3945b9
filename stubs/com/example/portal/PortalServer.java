// Stand-in for the promotion portal behind the code's *.example URLs (an ad service, not rebuilt):
// a local HTTP server that answers each request with the file at <data>/<host>/<path>, answers
// stats requests (a path ending in "stat") with an empty 200 and anything else with 404. The app
// reaches it through the JVM's proxy properties, so no URL in the code changes. Every request is
// printed and kept.
package com.example.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PortalServer implements HttpHandler {
	private final File data;
	private HttpServer server;
	/** "METHOD absolute-uri" of every request, oldest first. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public PortalServer(File data) {
		this.data = data;
	}

	/** Starts on a free loopback port and points http.proxyHost/http.proxyPort at it. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String request = exchange.getRequestMethod() + " " + (uri.isAbsolute() ? uri : "http://" + host + uri);
		requests.add(request);
		System.out.println("portal: " + request);
		InputStream body = exchange.getRequestBody();
		while (body.read() != -1) {
		}
		File file = new File(data, host + uri.getPath());
		byte[] answer = new byte[0];
		int status = 200;
		if (file.isFile()) {
			answer = Files.readAllBytes(file.toPath());
		} else if (!uri.getPath().endsWith("stat")) {
			status = 404;
		}
		// The detail page asks from a file:// page.
		exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
