// Stand-in for the title pages of android.studio.example and android.radioj.ch, which can't be
// reached here. It listens on 127.0.0.1 port 80 (stubs/hosts points both names there) and answers
// GET http://HOST/PATH with the file FOLDER/HOST/PATH, so a station's current title is whatever
// its caller last wrote to that file; a page with no file gets 404 and an empty body.
// Run alone: java stubs/TitleServer.java FOLDER
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class TitleServer {
	private final HttpServer server;

	public TitleServer(Path folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
			Path page = folder.resolve(host + exchange.getRequestURI().getPath());
			boolean found = Files.isRegularFile(page);
			byte[] body = found ? Files.readAllBytes(page) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new TitleServer(Paths.get(args[0]));
	}
}
