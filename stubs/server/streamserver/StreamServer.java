// Stand-in for the app's stream server (get_stream.php and error_page.php), which can't be had here.
// It answers from its data file (stubs/server/channels.txt: the account and the channel table),
// read again at each request, on the JDK's own HTTP server.
// Start: java stubs/server/streamserver/StreamServer.java [port, 8917] [data file]
package streamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamServer {
	private final Path data;

	public StreamServer(int port, Path data) throws IOException {
		this.data = data;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/android_tv/get_stream.php", ex -> answer(ex,
				getStream(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))));
		http.createContext("/android_tv/error_page.php", ex -> answer(ex, errorPage(form(ex.getRequestURI().getRawQuery()))));
		http.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8917;
		new StreamServer(port, Path.of(args.length > 1 ? args[1] : "stubs/server/channels.txt"));
		System.out.println("Server di prova su http://127.0.0.1:" + port + "/android_tv/");
	}

	/** user, pass, tv: the channel's data, with the stream prepared for the player when vitamio is posted. */
	private String getStream(Map<String, String> req) throws IOException {
		List<String[]> rows = rows();
		if (!account(rows, req.get("user"), req.get("pass")))
			return "Accesso negato: utente o password errati";
		String[] tv = channel(rows, req.get("tv"));
		if (tv == null)
			return "Canale " + req.get("tv") + " non trovato";
		if (req.containsKey("vitamio"))
			return String.join("#", "androidTvOK", tv[2], tv[1], tv[3].equals("preroll") ? "live" : tv[3]);
		return String.join("*", "androidTvOK", tv[2], tv[1], tv[3], tv[4], tv[5], tv[6]);
	}

	/** errortv, pass: a short page that tells the channel is off. */
	private String errorPage(Map<String, String> req) throws IOException {
		List<String[]> rows = rows();
		String[] tv = channel(rows, req.get("errortv"));
		if (!account(rows, null, req.get("pass")) || tv == null)
			return "<html><body><p>Pagina non disponibile</p></body></html>";
		return "<html><body><h1>" + tv[1] + "</h1><p>La diretta tv non \u00e8 al momento disponibile, riprova pi\u00f9 tardi.</p></body></html>";
	}

	/** The account matches the password, and the user unless it is null. */
	private static boolean account(List<String[]> rows, String user, String pass) {
		for (String[] row : rows)
			if (row[0].equals("account"))
				return (user == null || row[1].equals(user)) && row[2].equals(pass);
		return false;
	}

	private static String[] channel(List<String[]> rows, String id) {
		for (String[] row : rows)
			if (row.length == 7 && row[0].equals(id))
				return row;
		return null;
	}

	private List<String[]> rows() throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.split("\\|", -1));
		return rows;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<>();
		if (encoded != null)
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return fields;
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
