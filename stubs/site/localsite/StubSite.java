/*
 * Stand-in for the web sites the app reads, which can't be had here: the mixtape site
 * (www.livemixtapes.com: listing pages, mix pages, /play/ tracks and covers), the news feed at
 * feeds.feedburner.com, the article pages its items link to (www.hiphopdx.com) and
 * en.wikipedia.org. One local HTTP server on 127.0.0.1 answers for all of them: start() points the
 * JVM's http.proxyHost/http.proxyPort at it, so the app's URLs stay as written and each request
 * line carries the whole URL. Every answer is computed from the request and from site.txt beside
 * this file; tracks and covers are track.mp3 (silent MP3 frames) and cover.png.
 */
package localsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubSite {
	public static final File DIR = new File("stubs/site/localsite");
	static final String MIXTAPES = "http://www.livemixtapes.com";
	static final String NEWS = "http://www.hiphopdx.com/index/news/id.";
	static final int PAGE = 32;

	/** Each request's whole URL, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	final List<String[]> mixes = new ArrayList<String[]>();
	final List<String[]> news = new ArrayList<String[]>();
	final Map<String, String[]> artists = new HashMap<String, String[]>();
	private final HttpServer server;

	private StubSite() throws IOException {
		for (String line : Files.readAllLines(new File(DIR, "site.txt").toPath())) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("mix")) mixes.add(f);
			else if (f[0].equals("news")) news.add(f);
			else if (f[0].equals("artist")) artists.put(f[1], f);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubSite start() throws IOException {
		StubSite site = new StubSite();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
		return site;
	}

	/** The proxy settings stay, so that later requests are refused here rather than sent out. */
	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		requests.add("http://" + host + uri.getRawPath()
				+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		String type = "text/html; charset=utf-8";
		byte[] body = null;
		if ("www.livemixtapes.com".equals(host)) {
			if (path.equals("/main.php")) body = bytes(listing(query));
			else if (path.startsWith("/mixtapes/")) body = bytes(mixPage(path));
			else if (path.startsWith("/play/")) {
				body = Files.readAllBytes(new File(DIR, "track.mp3").toPath());
				type = "audio/mpeg";
			} else if (path.contains("cover")) {
				body = Files.readAllBytes(new File(DIR, "cover.png").toPath());
				type = "image/png";
			}
		} else if ("feeds.feedburner.com".equals(host)) {
			body = bytes(feed());
			type = "text/xml; charset=utf-8";
		} else if ("www.hiphopdx.com".equals(host)) {
			body = bytes(article(path));
		} else if ("en.wikipedia.org".equals(host) && path.startsWith("/wiki/")) {
			body = bytes(wiki(path.substring(6)));
		}
		if (body == null) {
			body = bytes("<html><body><h1>Not Found</h1></body></html>");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] bytes(String text) {
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String slug(String text) {
		return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
	}

	/** The listing of 32 a page: artist= matches the DJ or a track's artist, search= the title. */
	private String listing(Map<String, String> query) {
		String artist = query.get("artist"), search = query.get("search");
		int page = Integer.parseInt(query.getOrDefault("p", "0"));
		List<Integer> found = new ArrayList<Integer>();
		for (int id = 0; id < mixes.size(); id++) {
			String[] mix = mixes.get(id);
			boolean match = search == null || contains(mix[2], search);
			if (artist != null) {
				match = contains(mix[1], artist);
				for (String track : mix[3].split(";")) match |= contains(track.split(" - ")[0], artist);
			}
			if (match) found.add(id);
		}
		StringBuilder html = new StringBuilder("<html><body><div id=\"mixtapes\">");
		for (int i = page * PAGE; i < Math.min(found.size(), (page + 1) * PAGE); i++) {
			int id = found.get(i);
			String[] mix = mixes.get(id);
			String link = "/mixtapes/" + id + "/" + slug(mix[2]) + ".html";
			html.append("<div class=\"mixtape_container\"><a href=\"").append(link).append("\"><img src=\"")
					.append(mix.length > 4 ? mix[4] : MIXTAPES + "/images/mixtapes/" + id + "/tn_cover.png").append("\"></a>")
					.append("<div class=\"mixtape_djs\">").append(esc(mix[1])).append("</div>")
					.append("<div class=\"mixtape_title\"><a href=\"").append(link).append("\">")
					.append(esc(mix[2])).append("</a></div></div>\n");
		}
		return html.append("</div></body></html>").toString();
	}

	private static boolean contains(String text, String part) {
		return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}

	/** A mix's page: each track's title in a track-td cell, its /play/ id in a track-check box. */
	private String mixPage(String path) {
		int id = Integer.parseInt(path.split("/")[2]);
		if (id >= mixes.size()) return null;
		String[] mix = mixes.get(id);
		StringBuilder html = new StringBuilder("<html><body><h1>").append(esc(mix[2])).append("</h1><table>");
		String[] tracks = mix[3].split(";");
		for (int n = 0; n < tracks.length; n++) {
			html.append("<tr><td><input type=\"checkbox\" class=\"track-check\" value=\"").append(id).append('-')
					.append(n + 1).append("\"></td><td class=\"track-td\">")
					.append(String.format(Locale.ROOT, "%02d. ", n + 1)).append(esc(tracks[n])).append("</td></tr>\n");
		}
		return html.append("</table></body></html>").toString();
	}

	/** The RSS feed; each description ends in a "<div" of links, as the real feed's do. */
	private String feed() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">"
				+ "<channel><title>HipHopDX News</title><link>http://www.hiphopdx.com/</link>\n");
		for (int id = 0; id < news.size(); id++) {
			String[] item = news.get(id);
			xml.append("<item><title>").append(esc(item[2])).append("</title><link>").append(NEWS).append(id)
					.append("/title.").append(slug(item[2])).append("</link><description>")
					.append(esc(item[3] + " <div class=\"feedflare\"><a href=\"" + NEWS + id + "\">Share</a></div>"))
					.append("</description><pubDate>Fri, 1" + id + " Dec 2026 10:00:00 GMT</pubDate></item>\n");
		}
		return xml.append("</channel></rss>").toString();
	}

	/** An article in the item's layout: div.grid_5 with span#intelliTXT, or h1 with div.byline. */
	private String article(String path) {
		int id = Integer.parseInt(path.replaceAll(".*/id\\.(\\d+).*", "$1"));
		if (id >= news.size()) return null;
		String[] item = news.get(id);
		StringBuilder body = new StringBuilder();
		for (String paragraph : item[4].split(";")) {
			if (!paragraph.isEmpty()) body.append("<p>").append(esc(paragraph)).append("</p>");
		}
		String image = "<div class=\"article\"><img src=\"" + MIXTAPES + "/images/news/" + id + "/cover.png\"></div>";
		if (item[1].equals("grid")) {
			return "<html><body><div class=\"grid_5\"><h1>" + esc(item[2]) + "</h1></div>" + image
					+ (body.length() == 0 ? "" : "<span id=\"intelliTXT\">" + body + "</span>") + "</body></html>";
		}
		return "<html><body><h1>" + esc(item[2]) + "</h1><div class=\"byline\">By Staff</div>" + image + body
				+ "</body></html>";
	}

	/** A wiki page of the artist's paragraphs; as on the real site, edge underscores are dropped. */
	private String wiki(String title) {
		String[] artist = artists.get(URLDecoder.decode(title, StandardCharsets.UTF_8).replace('_', ' ').trim());
		if (artist == null) return null;
		StringBuilder html = new StringBuilder("<html><body><h1>").append(esc(artist[1])).append("</h1>");
		for (String paragraph : artist[2].split(";")) html.append("<p>").append(esc(paragraph)).append("</p>");
		return html.append("</body></html>").toString();
	}
}
