/*
 * Part of the stand-in for the maker's servers (see Backend): the store's device slots (https://store.example/chkDeviceP
 * and chgDeviceP, forms) and getMachineNameByUUID. Each account (nPID) starts with its devices of accounts.json and has
 * deviceSlots of them; chgDeviceP adds a device to a free slot, or puts it in place of from_deviceID, which is allowed
 * once in deviceChangeDays. getMachineNameByUUID answers the signed-in account's device named by uuid. Kept in memory.
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.map;
import static stub.backend.Json.num;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Devices {

	/** nPID → its devices; nPID → when it may next replace one (epoch ms). */
	private static final Map<String, List<Object>> DEVICES = new ConcurrentHashMap<>();
	private static final Map<String, Long> NEXT_CHANGE = new ConcurrentHashMap<>();

	static void register() {
		Backend.route("store\\.example/chkDeviceP", Devices::check);
		Backend.route("store\\.example/chgDeviceP", Devices::change);
		Backend.route("api\\.videoservice\\.example/\\w+/\\d+/getMachineNameByUUID", Devices::machineName);
	}

	/** The account's devices, or null for an nPID no account has. */
	private static List<Object> devices(String npid) throws Exception {
		Map<String, Object> data = obj(Backend.data("accounts.json"));
		for (Object a : arr(data.get("accounts"))) {
			if (str(obj(a).get("npid")).equals(npid)) {
				return DEVICES.computeIfAbsent(npid, k -> new ArrayList<>(arr(obj(data.get("devices")).get(k))));
			}
		}
		return null;
	}

	private static String date(long ms) {
		return ms <= System.currentTimeMillis() ? "" : Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate().toString();
	}

	static void check(Backend.Req r) throws Exception {
		String npid = str(r.param("nPID"));
		List<Object> devices = devices(npid);
		if (devices == null) {
			r.json(map("respCode", "ACCOUNT_NOT_FOUND", "respMessage", "no account " + npid));
			return;
		}
		long next = NEXT_CHANGE.getOrDefault(npid, 0L);
		r.json(map("respCode", "SUCCESS", "respMessage", "", "allowChangeInd", next <= System.currentTimeMillis() ? "Y" : "N",
				"nextChangeDate", date(next), "currDevice", devices));
	}

	static void change(Backend.Req r) throws Exception {
		String npid = str(r.param("nPid")), from = str(r.param("from_deviceID")), code = "SUCCESS";
		List<Object> devices = devices(npid);
		Map<String, Object> device = map("deviceID", str(r.param("deviceID")), "deviceName", str(r.param("deviceName")));
		long slots = num(obj(Backend.data("accounts.json")).get("deviceSlots")), days = num(obj(Backend.data("accounts.json")).get("deviceChangeDays"));
		synchronized (Devices.class) {
			int at = -1;
			for (int i = 0; devices != null && i < devices.size(); i++) {
				at = str(obj(devices.get(i)).get("deviceID")).equals(from) ? i : at;
			}
			if (devices == null) {
				code = "ACCOUNT_NOT_FOUND";
			} else if (from.isEmpty()) {
				code = devices.size() < slots ? code : "DEVICE_LIMIT";
			} else if (at < 0) {
				code = "DEVICE_NOT_FOUND";
			} else if (NEXT_CHANGE.getOrDefault(npid, 0L) > System.currentTimeMillis()) {
				code = "CHANGE_NOT_ALLOWED";
			}
			if (code.equals("SUCCESS") && at < 0) {
				devices.add(device);
			} else if (code.equals("SUCCESS")) {
				devices.set(at, device);
				NEXT_CHANGE.put(npid, System.currentTimeMillis() + days * 86400000L);
			}
		}
		r.json(map("status", code.equals("SUCCESS") ? "SUCCESS" : "FAIL", "respCode", code, "respMessage", "",
				"nextChangeDate", date(NEXT_CHANGE.getOrDefault(npid, 0L))));
	}

	static void machineName(Backend.Req r) throws Exception {
		Map<String, Object> account = Accounts.signedIn(r);
		List<Object> devices = account == null ? null : devices(str(account.get("npid")));
		String name = null;
		for (Object d : devices == null ? List.of() : devices) {
			name = str(obj(d).get("deviceID")).equals(r.param("uuid")) ? str(obj(d).get("deviceName")) : name;
		}
		r.json(account == null ? map("responseCode", "NOT_LOGIN") : name == null ? map("responseCode", "DEVICE_NOT_REGISTER")
				: map("responseCode", "SUCCESS", "machineName", name));
	}
}
