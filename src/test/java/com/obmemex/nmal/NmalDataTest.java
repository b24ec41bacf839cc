package com.obmemex.nmal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obmemex.nmal.appdata.JsonZip;
import com.obmemex.nmal.model.VOD;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VOD file rules and the PKG zip version rule, without network (a file: URL stands for the zip host). */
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
		assertEquals("Movie", genre.getTags().get(0));
		assertEquals("Show", vod.getVODCategoryByNodeId("S").getName());
		VOD.VODData e1 = vod.getVODDataByNodeId("S").get("SE1");
		assertEquals("III", e1.getClassification());
		assertEquals(1800, e1.getDuration());
		assertTrue(e1.isHlsAssetStatus());
		assertEquals(2, vod.getVODProductFromNodes(genre).size());
		assertEquals(2, vod.getVODCategoryByNodeId("S").getChildNodesAndProductList().size());
		assertTrue(vod.getVODDataByNodeId("nothing").isEmpty());
		assertNull(vod.getVODCategoryByNodeId("nothing"));
		assertFalse(vod.parseVODDetails("{}"));
		assertFalse(vod.isVODDataListCompleted());
	}

	@Test
	public void zipVersionIsKeptAfterDownloadAndComparedWithThePath() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File v1 = Files.createTempDirectory("v1").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(v1, "PKG.zip")))) {
			zip.putNextEntry(new ZipEntry("article.json"));
			zip.write("{\"article\":[]}".getBytes("UTF-8"));
		}
		String path = v1.toURI().toString().replaceAll("/$", "");
		JsonZip jsonZip = new JsonZip(context, path, "", "en");
		assertTrue(jsonZip.shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG));
		final boolean[] result = new boolean[2];
		jsonZip.startDownload(JsonZip.ZipType.PKG, new JsonZip.Callback() {
			@Override
			public void updateProgress(int progress) {
			}

			@Override
			public void onDownloadCompleted(JsonZip.ZipType zipType, boolean success) {
				result[0] = true;
				result[1] = success;
			}
		});
		for (int i = 0; i < 500 && !result[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(result[1]);
		JsonZip again = new JsonZip(context, path, "", "zh");
		assertFalse(again.shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG));
		assertEquals("{\"article\":[]}", again.getJSONData(JsonZip.ZipType.PKG, "article.json"));
		assertTrue(new JsonZip(context, path + "2", "", "en").shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG));
		assertTrue(new JsonZip(context, path, "/%1$s", "en").shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG));
		again.clearJSONZipVersion(JsonZip.ZipType.PKG);
		assertTrue(jsonZip.shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG));
	}
}
