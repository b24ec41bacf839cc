/*
 * Feeds hand-written JSON to the model parsers and checks what they keep. VOD parses a category
 * tree and then per-node product details, reports complete after both succeed and no longer after
 * a failed detail parse. The article, live catalog, live detail and playlist parsers are tried on
 * good, broken and partial input. ProgramHighlight parses genres, then programmes, and files each
 * programme under its genre id; the highlight() helper pads each object with every field the
 * parser reads, so only the fields under test vary.
 */
package com.obmemex.nmal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmemex.nmal.model.Article;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.LiveDetail;
import com.obmemex.nmal.model.PlayList;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.model.VOD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data file rules: the VOD tree, products under nodeId+episodeId, flags and failed or partial parses; the highlights. */
@RunWith(RobolectricTestRunner.class)
public class NmalDataTest {

	@Test
	public void vodKeepsTreeAndProductsUnderNodeAndEpisode() {
		// A new VOD instance, not the singleton, so no earlier data takes part.
		VOD vod = new VOD();
		// The tree is root R holding genre G, which holds series S.
		assertTrue(vod.parseVODCatergories("{\"vodCatalog\":[{\"nodeId\":\"R\",\"type\":\"root\",\"data\":{\"name\":\"root\"},"
				+ "\"childNodes\":[{\"nodeId\":\"G\",\"type\":\"genre\",\"data\":{\"name\":\"Drama\",\"tags\":[\"Movie\"]},"
				+ "\"childNodes\":[{\"nodeId\":\"S\",\"type\":\"series\",\"data\":{\"name\":\"Show\",\"synopsis\":\"s\"}}]}]}]}"));
		// Categories alone do not complete the list; the details below do.
		assertFalse(vod.isVODDataListCompleted());
		assertTrue(vod.parseVODDetails("{\"vodDetail\":[{\"nodeId\":\"S\",\"products\":[{\"episodeId\":\"E1\",\"classification\":\"III\","
				+ "\"duration\":1800,\"hlsAssetStatus\":\"1\"},{\"episodeId\":\"E2\"}]}]}"));
		assertTrue(vod.isVODDataListCompleted());
		assertEquals("R", vod.getVODRootNodeID());
		VOD.VODCategoryNodeData genre = vod.getVODCategoryByNodeId("R").childNodes.get("G");
		// Products are keyed by node id then episode id, so E1 under node S is found as "SE1".
		assertTrue(vod.getVODDataByNodeId("S").get("SE1").isHlsAssetStatus());
		// Products are gathered from the genre's descendants: both episodes of S count for G.
		assertEquals(2, vod.getVODProductFromNodes(genre).size());
		assertEquals(2, vod.getVODCategoryByNodeId("S").getChildNodesAndProductList().size());
		// An unknown node gives an empty product map but a null category.
		assertTrue(vod.getVODDataByNodeId("nothing").isEmpty());
		assertNull(vod.getVODCategoryByNodeId("nothing"));
		// A detail file without vodDetail fails, and the asserted flag shows it also undoes the
		// completed state.
		assertFalse(vod.parseVODDetails("{}"));
		assertFalse(vod.isVODDataListCompleted());
	}

	@Test
	public void filesLackingAPartFailOrSkipItWithoutCrashing() throws Exception {
		assertTrue(Article.getInstance().parseArticle("{\"article\":[{\"id\":\"A1\",\"tags\":[],\"link1\":\"pid\"},{\"id\":\"A2\",\"tags\":[],\"link1\":\"ch:202\"}]}"));
		// A link1 of "pid" comes back empty, while "ch:202" comes back as "202" with its prefix
		// removed.
		assertEquals("", Article.getInstance().getArticleDataById("A1").getLink1());
		assertEquals("202", Article.getInstance().getArticleDataById("A2").getLink1());

		LiveCatalog catalog = LiveCatalog.getInstance();
		assertTrue(catalog.parseLiveCatalogJSON("{\"liveCatalog\":[{\"nodeId\":\"G1\",\"data\":{\"id\":\"1\"},\"childNodes\":[{\"nodeId\":\"C202\",\"data\":{\"id\":\"202\",\"isLive\":\"1\"}}]}]}"));
		// A reply that is not JSON fails, and the asserts after it show the catalog parsed just
		// before is not kept.
		assertFalse(catalog.parseLiveCatalogJSON("Service Unavailable"));
		assertTrue(catalog.isLiveChannelGenreListEmpty());
		assertFalse(catalog.isLiveChannelListLoaded());
		assertFalse(catalog.isliveChannelGenreListCompleted());

		// A file without its data part fails and leaves the detail unloaded.
		assertFalse(LiveDetail.getInstance().parseLiveDetailJSON("{}"));
		assertFalse(LiveDetail.getInstance().isLiveDetailLoaded());

		// Only the series comes back here, as a category node with its title; the product entry E1
		// is left out of the result.
		List<Object> mine = PlayList.getInstance().parseMyPlayListJSON(new JSONObject("{\"productList\":[{\"productId\":\"E1\"}],"
				+ "\"seriesList\":[{\"seriesId\":\"S1\",\"seriesTitle\":\"Show\",\"seriesActors\":\"\",\"seriesLanguage\":\"\"}]}"));
		assertEquals(1, mine.size());
		assertEquals("Show", ((VOD.VODCategoryNodeData) mine.get(0)).getName());
	}

	/** A highlight programme or episode with every field the parser asks for "0", then the given ones. */
	private static JSONObject highlight(String keys, Object... pairs) throws Exception {
		JSONObject o = new JSONObject();
		// Each space-separated key gets "0", then the pairs override or add, e.g. highlight("a b",
		// "b", 1) gives {a:"0", b:1}.
		for (String k : keys.split(" ")) {
			o.put(k, "0");
		}
		// Pairs are read two at a time in key, value order; an odd count runs past the end of the
		// array.
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}

	@Test
	public void highlightGenresHoldTheirOwnProgramsAndEpisodesListWithoutDates() throws Exception {
		String common = "classification disclaimer duration enableNextEpisode isAdultContent isDummy isEpisode isHD isLock isRestricted"
				+ " isSD isSuperHD languages libId offAirDate paymentType scheduleId subscriptionCheck webImg1Path webImg2Path";
		String program = common + " actors assetStatus channelId channelName description directors genreName orderSeq synopsis";
		String episode = common + " cpId displayWhenAssetReady episodeName flvAssetId flvAssetStatus hasChapter hlsAssetId hlsAssetStatus"
				+ " isRestrictedToApp npvrId webActors webAssetId webAssetStatus webDirectors webSynopsis";
		// Programme S1 in genre free has E2 then E1, and only E1 has an on-air date; S2 in genre
		// news has no episodes.
		JSONArray programs = new JSONArray()
				.put(highlight(program, "genreId", "free", "seriesId", "S1", "seriesTitle", "One", "episodes", new JSONArray()
						.put(highlight(episode, "episodeId", "E2")).put(highlight(episode, "episodeId", "E1", "onAirDate", "01/01/2020"))))
				.put(highlight(program, "genreId", "news", "seriesId", "S2", "seriesTitle", "Two", "episodes", new JSONArray()));
		ProgramHighlight highlights = ProgramHighlight.getInstance();
		// Genres are parsed before programmes; the genre "empty" gets no programme.
		assertTrue(highlights.parseRootCategory_nowFreeTV("{\"data\":{\"data\":{\"genre\":[{\"id\":\"empty\",\"name\":\"Empty\"},"
				+ "{\"id\":\"free\",\"name\":\"Free\"},{\"id\":\"news\",\"name\":\"News\"}]}}}"));
		assertTrue(highlights.parseProgramHighlight(new JSONObject().put("data", new JSONObject().put("data", new JSONObject().put("programs", programs))).toString()));

		// Each genre holds only its own programme: free has S1 and news has S2.
		assertEquals("[S1]", highlights.getCategoryById("free").getProgramObjectList().keySet().toString());
		assertEquals("[S2]", highlights.getCategoryById("news").getProgramObjectList().keySet().toString());
		List<ProgramHighlight.EpisodeObject> all = highlights.getAllEpisodeList();
		List<String> ids = new ArrayList<String>();
		for (ProgramHighlight.EpisodeObject e : all) {
			ids.add(e.getEpisodeId());
		}
		// E1 comes before E2 although E2 is first in the file and only E1 carries a date.
		assertEquals("[E1, E2]", ids.toString());
		assertEquals(2, highlights.getEpisodeListBySeriesID("S1").size());
		// Two episodes in all: the series list and the full list agree.
		assertEquals(2, all.size());
		assertEquals("E2", highlights.getEpisodeByEpisodeId("E2").getEpisodeId());
	}
}
