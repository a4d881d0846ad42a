/*
 * Stand-in for the ad servers that the app names (ads.example and www.publisher.example), not the
 * real ad service. It serves, on a loopback port, the config, the banner ads, the short promo and
 * their images, one line each in the formats that the app reads. start() points the JVM's
 * http.proxyHost and http.proxyPort at it, so the app's own URLs reach it unchanged.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdServer {

	public static final String ADS = "http://ads.example/adsserver/";
	public static final String PUBLISHER = "http://www.publisher.example/adsserver/";

	// Seconds between two banner fetches, as the config gives it
	public static int duration = 30;
	// The config's metadata; the config's id when null
	public static String metadata = null;
	// Application codes that the config leaves unblocked
	public static String unblockedCodes = "FREE";
	// The two banner ads: image name and where a tap leads
	public static String[][] banners = {
			{ "banner1", "http://ads.example/click/banner1" },
			{ "banner2", "http://ads.example/click/banner2" } };
	// Where a tap on the short promo leads
	public static String promoLink = "http://www.publisher.example/apps/promo";
	// Images by name: width, height and colour
	static final Map<String, int[]> IMAGES = Map.of(
			"banner1", new int[] { 320, 50, 0xC62828 },
			"banner2", new int[] { 300, 50, 0x1565C0 },
			"promo", new int[] { 96, 96, 0x2E7D32 });

	// Every request, as host and path with its query
	public static final List<String> requests = new CopyOnWriteArrayList<>();

	static HttpServer server;

	// Starts the server once and points the JVM's HTTP proxy at it
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", AdServer::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		requests.add(uri.getHost() + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		byte[] body = null;
		if (path.endsWith("/common/get_config.aspx")) {
			body = line(duration + "#" + (metadata == null ? query(uri, "id") : metadata) + "#" + unblockedCodes);
		} else if (path.endsWith("/android/get_ads_android.aspx")) {
			StringBuilder ads = new StringBuilder();
			for (String[] banner : banners) {
				ads.append(ADS + "images/" + banner[0] + ".png<br/>" + banner[1] + "<br/>");
			}
			body = line(ads.toString());
		} else if (path.endsWith("/shortads/android/shortads.aspx")) {
			body = line(PUBLISHER + "images/promo.png#uc" + promoLink);
		} else if (path.contains("/images/")) {
			int[] image = IMAGES.get(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
			if (image != null) {
				body = png(image[0], image[1], image[2]);
			}
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	// A parameter of a request's query, decoded
	public static String query(URI uri, String name) {
		for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	static byte[] line(String text) {
		return (text + "\n").getBytes(StandardCharsets.UTF_8);
	}

	static byte[] png(int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
