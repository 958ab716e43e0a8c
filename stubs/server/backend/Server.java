// Replacement of the app's back end for local runs and tests: a plain JDK HTTP server on localhost (see Api).
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
	private final HttpServer http;

	/** Starts a server with the state of seed.json, on the port of the system property backend.port (8765). */
	public static Server start() throws IOException {
		return start(Files.readString(Path.of("stubs/server/backend/seed.json")));
	}

	/** Starts a server with the given seed state (the text of a seed file). */
	public static Server start(String seed) throws IOException {
		return new Server(Integer.getInteger("backend.port", 8765), seed);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Back-end replacement listening on http://localhost:" + Integer.getInteger("backend.port", 8765) + "/");
	}

	private Server(int port, String seed) throws IOException {
		Api api = new Api("http://localhost:" + port + "/", seed);
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", ex -> {
			int code = 200;
			String type = "application/json; charset=utf-8";
			byte[] out;
			try {
				Object o = api.handle(new Req(ex));
				if (o instanceof byte[] b) {
					out = b;
					type = b[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
				} else
					out = o.toString().getBytes(UTF_8);
			} catch (Api.Fail f) {
				code = f.code;
				out = error(f.getMessage());
			} catch (Exception e) {
				code = e instanceof IllegalArgumentException || e instanceof DateTimeException ? 400 : 500;
				if (code == 500)
					e.printStackTrace();
				out = error("Bad request: " + e);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The error body that the app reads: {"errors":[{"message":...}],"message":...}. */
	private static byte[] error(String message) {
		JsonObject e = new JsonObject(), o = new JsonObject();
		e.addProperty("message", message);
		o.add("errors", new JsonArray());
		o.getAsJsonArray("errors").add(e);
		o.addProperty("message", message);
		return o.toString().getBytes(UTF_8);
	}

	/** A request: its pairs in the order sent (query, form or multipart text parts) and the uploaded file. */
	static class Req {
		final String method, path;
		final List<String[]> pairs = new ArrayList<>();
		byte[] file;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			form(ex.getRequestURI().getRawQuery(), UTF_8);
			String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/"))
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			else
				form(body, ISO_8859_1); // the app's form bodies are ISO-8859-1
		}

		private void form(String s, Charset cs) {
			if (s != null && !s.isEmpty())
				for (String kv : s.split("&")) {
					int i = kv.indexOf('=');
					pairs.add(new String[] { URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), cs), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), cs) });
				}
		}

		/** body holds one char per byte, so the file part keeps its bytes. */
		private void multipart(String body, String boundary) {
			for (String part : body.split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
				if (h < 0 || !m.find() || m.start() > h)
					continue;
				String v = part.substring(h + 4, part.length() - 2);
				if (part.substring(0, h).contains("filename="))
					file = v.getBytes(ISO_8859_1);
				else
					pairs.add(new String[] { m.group(1), v });
			}
		}

		/** The first value sent under name n, or null. */
		String p(String n) {
			for (String[] x : pairs)
				if (x[0].equals(n))
					return x[1];
			return null;
		}

		/** options[n] of a base call. */
		String o(String n) {
			return p("options[" + n + "]");
		}

		/** The pairs sent as w[name], by name, first value first. */
		Map<String, String> fields(String w) {
			Map<String, String> m = new LinkedHashMap<>();
			for (String[] x : pairs)
				if (x[0].startsWith(w + "[") && x[0].endsWith("]"))
					m.putIfAbsent(x[0].substring(w.length() + 1, x[0].length() - 1), x[1]);
			return m;
		}
	}
}
