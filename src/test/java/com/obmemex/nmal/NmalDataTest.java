package com.obmemex.nmal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmemex.nmal.model.VOD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VOD file rules: the tree, products under nodeId+episodeId, flags and a failed parse. */
@RunWith(RobolectricTestRunner.class)
public class NmalDataTest {

	@Test
	public void vodKeepsTreeAndProductsUnderNodeAndEpisode() {
		VOD vod = new VOD();
		assertTrue(vod.parseVODCatergories("{\"vodCatalog\":[{\"nodeId\":\"R\",\"type\":\"root\",\"data\":{\"name\":\"root\"},"
				+ "\"childNodes\":[{\"nodeId\":\"G\",\"type\":\"genre\",\"data\":{\"name\":\"Drama\",\"tags\":[\"Movie\"]},"
				+ "\"childNodes\":[{\"nodeId\":\"S\",\"type\":\"series\",\"data\":{\"name\":\"Show\",\"synopsis\":\"s\"}}]}]}]}"));
		assertFalse(vod.isVODDataListCompleted());
		assertTrue(vod.parseVODDetails("{\"vodDetail\":[{\"nodeId\":\"S\",\"products\":[{\"episodeId\":\"E1\",\"classification\":\"III\","
				+ "\"duration\":1800,\"hlsAssetStatus\":\"1\"},{\"episodeId\":\"E2\"}]}]}"));
		assertTrue(vod.isVODDataListCompleted());
		assertEquals("R", vod.getVODRootNodeID());
		VOD.VODCategoryNodeData genre = vod.getVODCategoryByNodeId("R").childNodes.get("G");
		assertTrue(vod.getVODDataByNodeId("S").get("SE1").isHlsAssetStatus());
		assertEquals(2, vod.getVODProductFromNodes(genre).size());
		assertEquals(2, vod.getVODCategoryByNodeId("S").getChildNodesAndProductList().size());
		assertTrue(vod.getVODDataByNodeId("nothing").isEmpty());
		assertNull(vod.getVODCategoryByNodeId("nothing"));
		assertFalse(vod.parseVODDetails("{}"));
		assertFalse(vod.isVODDataListCompleted());
	}
}
