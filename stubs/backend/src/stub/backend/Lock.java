/*
 * Part of the stand-in for the maker's servers (see Backend): the parental-lock PIN store behind
 * <api>/<app>/<v>/{getParentalLockStatus,createParentalLockPIN,changeParentalLockPIN,forgetParentalLockPIN}. One PIN
 * per mobileId, kept in memory; a forgotten PIN is replaced by a new one, logged as the SMS that would carry it.
 * Answers {"responseCode": <code of ParentalLockConstants>}.
 */
package stub.backend;

import static stub.backend.Json.map;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Lock {

	/** mobileId → PIN; checkout reads it too. */
	static final Map<String, String> PINS = new ConcurrentHashMap<>();
	private static final Map<String, Long> FORGOTTEN = new ConcurrentHashMap<>();
	private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register() {
		Backend.route("[^/]+/\\w+/\\d+/(getParentalLockStatus|createParentalLockPIN|changeParentalLockPIN|forgetParentalLockPIN)", Lock::lock);
	}

	static void lock(Backend.Req r) throws Exception {
		r.json(map("responseCode", answer(r.group(1), r.param("mobileId") == null ? "" : r.param("mobileId"), r)));
	}

	private static String answer(String call, String mobile, Backend.Req r) {
		String pin = PINS.get(mobile), next = r.param("pin");
		if (mobile.isEmpty()) {
			return "INTERNAL_ERROR";
		}
		switch (call) {
		case "getParentalLockStatus":
			return pin == null ? "NOT_REGISTERED" : "ALREADY_REGISTERED";
		case "createParentalLockPIN":
			if (pin != null) {
				return "ALREADY_REGISTERED";
			}
			break;
		case "changeParentalLockPIN":
			if (pin == null) {
				return "NOT_REGISTERED";
			}
			if (!pin.equals(r.param("oldPin"))) {
				return "INVALID_PIN";
			}
			break;
		default:
			if (pin == null) {
				return "NOT_REGISTERED";
			}
			Long last = FORGOTTEN.get(mobile);
			if (last != null && System.currentTimeMillis() - last < 60000) {
				return "TOO_FREQUENT";
			}
			FORGOTTEN.put(mobile, System.currentTimeMillis());
			StringBuilder b = new StringBuilder();
			while (b.length() < 6) {
				b.append(DIGITS.charAt(RANDOM.nextInt(DIGITS.length())));
			}
			PINS.put(mobile, b.toString());
			System.out.println("stand-in SMS to " + mobile + " (" + r.param("language") + "): your parental lock PIN is " + b);
			return "SUCCESS";
		}
		if (next == null || !next.matches("[0-9A-Za-z]{6}")) {
			return "PIN_WRONG_FORMAT";
		}
		PINS.put(mobile, next);
		return "SUCCESS";
	}
}
