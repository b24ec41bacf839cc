/*
 * Part of the stand-in for the maker's servers (see Backend): the streams on media.example and the player config.
 * live/<channel>/index.m3u8 is a master playlist (one 1280x720 variant; an audio rendition per audio track of the
 * channel, or of its streamAudio when the stream carries tracks the catalogue does not list) whose media playlists are
 * a sliding window of 6 s segments numbered from the clock, without an end.
 * vod/<episode or target video, or T + episode: its trailer, a minute>/index.m3u8 has one media playlist of 10 s
 * segments adding up to the item's length, with an end; index-<code>.srt are its subtitles (one cue a minute through
 * its length, in the code's language) for each code of player.json.
 * Segments are a few bytes of an empty transport stream. player_config.json lists player.json's subtitle languages.
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.loc;
import static stub.backend.Json.map;
import static stub.backend.Json.num;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.util.Map;

final class Media {

	private static final String HEAD = "#EXTM3U\n#EXT-X-VERSION:3\n";

	static void register() {
		Backend.route("media\\.example/(live|vod)/([\\w-]+)/(index|video|audio-\\w+)\\.m3u8", Media::playlist);
		Backend.route("media\\.example/(live|vod)/([\\w-]+)/[\\w-]+\\.ts", Media::segment);
		Backend.route("media\\.example/vod/([\\w-]+)/index-(\\w+)\\.srt", Media::subtitles);
		Backend.route("[^/]+/np/public/mobile/appstatic/(\\w+)/config/player_config\\.json", Media::config);
	}

	/** The VOD item (episode, movie, trailer or target video of player.json) with that id, or null. */
	private static Map<String, Object> vod(String id) throws Exception {
		Map<String, Object> trailed = id.startsWith("T") ? Checkout.episode(obj(Backend.data("vod.json")), id.substring(1)) : null;
		if (trailed != null) {
			return map("sec", 60, "name", trailed.get("name"));
		}
		for (Object t : arr(obj(Backend.data("player.json")).get("targetVideo"))) {
			if (str(obj(t).get("id")).equals(id)) {
				return obj(t);
			}
		}
		return Checkout.episode(obj(Backend.data("vod.json")), id);
	}

	/** Its length in seconds: "sec", or "min" minutes. */
	private static long seconds(Map<String, Object> item) {
		return item.containsKey("sec") ? num(item.get("sec")) : num(item.get("min")) * 60;
	}

	static void playlist(Backend.Req r) throws Exception {
		boolean live = r.group(1).equals("live");
		Map<String, Object> item = live ? Checkout.channel(r.group(2)) : vod(r.group(2));
		if (item == null || !live && r.group(3).startsWith("audio")) {
			r.send(404, "text/plain", "no stream " + r.group(2));
			return;
		}
		StringBuilder b = new StringBuilder(HEAD);
		if (r.group(3).equals("index")) {
			String audio = "";
			for (Object a : arr(item.getOrDefault("streamAudio", item.get("audio")))) {
				String code = str(arr(a).get(0));
				b.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"").append(code).append("\",NAME=\"").append(loc(arr(a).get(1), "en"))
						.append("\",DEFAULT=").append(audio.isEmpty() ? "YES" : "NO").append(",AUTOSELECT=YES,URI=\"audio-").append(code).append(".m3u8\"\n");
				audio = ",AUDIO=\"aud\"";
			}
			b.append("#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1280x720").append(audio).append("\nvideo.m3u8\n");
		} else if (live) {
			long first = System.currentTimeMillis() / 6000 - 4;
			b.append("#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
			for (long s = first; s < first + 5; s++) {
				b.append("#EXTINF:6.0,\n").append(r.group(3)).append('-').append(s).append(".ts\n");
			}
		} else {
			long total = seconds(item);
			b.append("#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
			for (long s = 0; s * 10 < total; s++) {
				b.append("#EXTINF:").append(Math.min(10, total - s * 10)).append(".0,\nvideo-").append(s).append(".ts\n");
			}
			b.append("#EXT-X-ENDLIST\n");
		}
		r.send(200, "application/vnd.apple.mpegurl", b.toString());
	}

	/** One empty transport stream packet (sync byte, null PID). */
	static void segment(Backend.Req r) throws Exception {
		byte[] packet = new byte[188];
		packet[0] = 0x47;
		packet[1] = 0x1f;
		packet[2] = (byte) 0xff;
		packet[3] = 0x10;
		r.send(200, "video/mp2t", packet);
	}

	static void subtitles(Backend.Req r) throws Exception {
		Map<String, Object> item = vod(r.group(1));
		String lang = null;
		for (Object s : arr(obj(Backend.data("player.json")).get("subtitle"))) {
			lang = str(obj(s).get("code")).equals(r.group(2)) ? str(obj(s).get("lang")) : lang;
		}
		if (item == null || lang == null) {
			r.send(404, "text/plain", "no subtitles " + r.group(2) + " for " + r.group(1));
			return;
		}
		StringBuilder b = new StringBuilder();
		String name = loc(item.get("name"), lang);
		for (long m = 0; m * 60 < seconds(item); m++) {
			b.append(m + 1).append(String.format("\n%02d:%02d:01,000 --> %02d:%02d:05,000\n", m / 60, m % 60, m / 60, m % 60))
					.append(name).append(" (").append(m + 1).append(")\n\n");
		}
		r.send(200, "application/x-subrip", b.toString());
	}

	static void config(Backend.Req r) throws Exception {
		if (!obj(Backend.data("app.json")).containsKey(r.group(1))) {
			r.send(404, "text/plain", "unknown app " + r.group(1));
			return;
		}
		r.json(map("subtitle", obj(Backend.data("player.json")).get("subtitle")));
	}
}
