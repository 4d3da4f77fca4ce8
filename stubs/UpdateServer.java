/*
 * Stand-in for the update server that UpdateCheckTask asks (the real one can't be had); it runs
 * only on this machine, for the start command and the tests.
 *
 *   java stubs/UpdateServer.java [PORT [NEWEST_CODE [NEWEST_NAME [MANDATORY [URL]]]]]
 *
 * Defaults: 8090 2 2.0 0 https://www.vendor.example/backgammon (PORT 0 takes a free port). It
 * answers GET /checkupdate/<package>?vCode=N&api=M with "1 NEWEST_NAME MANDATORY URL" when N is
 * older than NEWEST_CODE and "0" otherwise; any other path is 404, a missing or bad vCode 400.
 * Its first line on stdout names the address to set as update.url.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		int newestCode = args.length > 1 ? Integer.parseInt(args[1]) : 2;
		String newestName = args.length > 2 ? args[2] : "2.0";
		String mandatory = args.length > 3 && args[3].equals("1") ? "1" : "0";
		String url = args.length > 4 ? args[4] : "https://www.vendor.example/backgammon";
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getQuery();
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			if (!exchange.getRequestMethod().equals("GET") || !path.matches("/checkupdate/[^/]+")) {
				reply(exchange, 404, "not found");
				return;
			}
			int vCode;
			try {
				vCode = Integer.parseInt(param(query, "vCode"));
			} catch (NumberFormatException e) {
				reply(exchange, 400, "bad vCode");
				return;
			}
			reply(exchange, 200, vCode < newestCode ? "1 " + newestName + " " + mandatory + " " + url : "0");
		});
		server.start();
		System.out.println("update server at http://127.0.0.1:" + server.getAddress().getPort() + "/checkupdate/");
		System.out.flush();
	}

	/** The value of name in a query string, or null. */
	private static String param(String query, String name) {
		if (query == null) return null;
		for (String pair : query.split("&"))
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		return null;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
