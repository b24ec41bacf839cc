/*
 * Part of the stand-in for the maker's servers (see Backend): the terms text, the service-notice page (with a tel:
 * link and a link to the terms) and the related-apps page (with intent: links, carrying the app's store page as
 * fallback URL when it has one), each in English or Chinese by the name's "-zh" / "-en"
 * suffix, from pages.json; and a small solid PNG for any image path, its colour taken from the path.
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.loc;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

final class Pages {

	static void register() {
		Backend.route("[^/]+/\\w+/page/(tnc|notice|apps)(?:-(en|zh))?\\.(?:txt|html)", Pages::page);
		Backend.route("[^/]+/.+\\.(?:png|jpe?g|gif)", Pages::image);
	}

	static void page(Backend.Req r) throws Exception {
		Map<String, Object> pages = obj(Backend.data("pages.json"));
		String lang = r.group(2) == null ? "en" : r.group(2);
		if (r.group(1).equals("tnc")) {
			r.send(200, "text/plain", loc(pages.get("tnc"), lang));
			return;
		}
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html lang=\"" + lang + "\"><head><meta charset=\"utf-8\"></head><body>");
		if (r.group(1).equals("notice")) {
			Map<String, Object> n = obj(pages.get("notice"));
			b.append("<h1>").append(loc(n.get("title"), lang)).append("</h1><p>").append(loc(n.get("text"), lang))
					.append("</p><p><a href=\"tel:").append(str(n.get("tel"))).append("\">").append(str(n.get("tel"))).append("</a></p>")
					.append("<p><a href=\"tnc-").append(lang).append(".txt\">").append(loc(pages.get("tnc"), lang).split("\n")[0]).append("</a></p>");
		} else {
			b.append("<ul>");
			for (Object o : arr(pages.get("apps"))) {
				Map<String, Object> a = obj(o);
				b.append("<li><a href=\"intent://open#Intent;package=").append(str(a.get("package")));
				if (a.get("store") != null) {
					b.append(";S.browser_fallback_url=").append(URLEncoder.encode(str(a.get("store")), StandardCharsets.UTF_8));
				}
				b.append(";end\">").append(loc(a.get("name"), lang)).append("</a></li>");
			}
			b.append("</ul>");
		}
		r.send(200, "text/html", b.append("</body></html>").toString());
	}

	static void image(Backend.Req r) throws Exception {
		BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = r.x.getRequestURI().getPath().hashCode() & 0xffffff;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		r.send(200, "image/png", out.toByteArray());
	}
}
