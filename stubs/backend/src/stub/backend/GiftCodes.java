/*
 * Part of the stand-in for the maker's servers (see Backend): gift codes (<api>/<app>/1/registerGiftCode,
 * activateGiftCode, resendGiftCode, validateGiftCode). registerGiftCode takes a mobile number or e-mail and gives a key;
 * activateGiftCode ties a code of accounts.json giftCodes to that key for the code's days (a code serves one key);
 * resendGiftCode sends the key's code to its contact again (logged, as if by SMS or e-mail); validateGiftCode and the
 * gift-code checkout (Checkout) accept the key's own code until it expires. Kept in memory.
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.map;
import static stub.backend.Json.num;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class GiftCodes {

	/** key → contact; key → its code; code → its expiry (epoch ms). */
	private static final Map<String, String> CONTACTS = new ConcurrentHashMap<>(), CODES = new ConcurrentHashMap<>();
	private static final Map<String, Long> EXPIRY = new ConcurrentHashMap<>();

	static void register() {
		Backend.route("api\\.videoservice\\.example/\\w+/\\d+/(register|activate|resend|validate)GiftCode", GiftCodes::giftCode);
	}

	static synchronized void giftCode(Backend.Req r) throws Exception {
		String key = str(r.param("key")), code = str(r.param("giftCode")), answer;
		switch (r.group(1)) {
		case "register":
			String contact = r.param("msisdn") != null ? r.param("msisdn") : str(r.param("email"));
			if (contact.isEmpty()) {
				answer = "MISSING_INPUT";
				break;
			}
			key = UUID.randomUUID().toString();
			CONTACTS.put(key, contact);
			r.json(map("responseCode", "SUCCESS", "key", key));
			return;
		case "activate":
			Long days = null;
			for (Object c : arr(obj(Backend.data("accounts.json")).get("giftCodes"))) {
				days = str(obj(c).get("code")).equals(code) ? (Long) num(obj(c).get("days")) : days;
			}
			answer = !CONTACTS.containsKey(key) ? "INVALID_KEY" : days == null ? "INVALID_GIFT_CODE" : EXPIRY.containsKey(code) ? "GIFT_CODE_USED" : "SUCCESS";
			if (answer.equals("SUCCESS")) {
				CODES.put(key, code);
				EXPIRY.put(code, System.currentTimeMillis() + days * 86400000L);
			}
			break;
		case "resend":
			answer = CODES.containsKey(key) ? "SUCCESS" : CONTACTS.containsKey(key) ? "NOT_ACTIVATED" : "INVALID_KEY";
			if (answer.equals("SUCCESS")) {
				System.out.println("stand-in message to " + CONTACTS.get(key) + " (" + r.param("language") + "): your gift code is " + CODES.get(key));
			}
			break;
		default:
			answer = check(key, code);
		}
		r.json(map("responseCode", answer));
	}

	/** SUCCESS for the key's own code before it expires. */
	static String check(String key, String code) {
		return !str(code).equals(CODES.get(str(key))) ? "INVALID_GIFT_CODE" : System.currentTimeMillis() < EXPIRY.get(code) ? "SUCCESS" : "GIFT_CODE_EXPIRED";
	}
}
