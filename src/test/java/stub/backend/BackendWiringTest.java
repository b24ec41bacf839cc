package stub.backend;

import static org.junit.Assert.assertTrue;

import com.obmemex.gz.utils.NetUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From inside Robolectric, the app's host names reach the stand-in over HTTPS, and its data zip guides today. */
@RunWith(RobolectricTestRunner.class)
public class BackendWiringTest {

	@Test
	public void configAndZipOverHttps() throws Exception {
		JSONObject config = new JSONObject(new String(NetUtils.getByteArray("https://mobile-api.example/p3/appInfo.json"), StandardCharsets.UTF_8));
		byte[] zip = NetUtils.getByteArray(config.getString("jsonVersionPath") + "/PKG.zip");
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e; (e = in.getNextEntry()) != null;) {
			if (e.getName().equals("liveDetail.json")) {
				JSONArray programs = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("liveDetail").getJSONObject(0).getJSONArray("programs");
				long now = System.currentTimeMillis();
				boolean onAir = false;
				for (int i = 0; i < programs.length(); i++) {
					onAir |= programs.getJSONObject(i).getLong("start") <= now && now < programs.getJSONObject(i).getLong("end");
				}
				assertTrue("a programme on air now", onAir);
				return;
			}
		}
		throw new AssertionError("no liveDetail.json in " + zip.length + " bytes");
	}
}
