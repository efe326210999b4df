/*
 * Stand-in for the product's licence servers behind http://video.example (GetUserInfo.ashx) and
 * http://lic.license-server.example (RegisterUser.ashx). They are not rebuilt: this one always
 * refuses. It listens on 127.0.0.1 port 80; stubs/hosts points both names at this machine.
 * Run alone: java stubs/server/licence/LicenceServerStandIn.java
 */
package licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class LicenceServerStandIn {

	/** The raw query of the last request, as it came over the wire. */
	public static volatile String lastQuery = null;

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/Application/RegisterUser.ashx", exchange -> refuse(exchange, "r"));
		server.createContext("/Application/GetUserInfo.ashx", exchange -> refuse(exchange, "s"));
		server.start();
		return server;
	}

	private static void refuse(HttpExchange exchange, String tag) throws IOException {
		lastQuery = exchange.getRequestURI().getRawQuery();
		String user = "";
		for (String pair : String.valueOf(lastQuery).split("&")) {
			if (pair.startsWith("user="))
				user = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
		}
		// Escaped, and with the phrase that GenLicense takes as a yes removed, so no name turns
		// the answer into a yes.
		user = user.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		while (user.contains("用户名已存在"))
			user = user.replace("用户名已存在", "");
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><result><" + tag + ">False</" + tag
				+ "><msg>refused user " + user + "</msg></result>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Licence server stand-in on 127.0.0.1:80: it refuses every request.");
	}
}
