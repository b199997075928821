/*
 * Splits the pay answer on ';' into key={value} parts, keeping resultStatus and result without
 * their braces; other keys, and parts without '=', are skipped, and a null answer leaves both
 * null.
 */
package com.dy.rcp.bean;

/**
 * What Alipay's pay call answers: "resultStatus={9000};memo={...};result={...}"; the order number is the
 * out_trade_no inside result.
 */
public class AlipayResult {
	private String resultStatus;
	private String result;

	public AlipayResult(String raw) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split(";")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = part.substring(eq + 1).trim();
			// Only a value wrapped in both braces is unwrapped: {9000} becomes 9000.
			if (value.startsWith("{") && value.endsWith("}")) {
				value = value.substring(1, value.length() - 1);
			}
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	/** The out_trade_no of result, or null. */
	public String getOrderNumber() {
		if (result == null) {
			return null;
		}
		for (String kv : result.split("&")) {
			if (kv.startsWith("out_trade_no=")) {
				// Example: result a="1"&out_trade_no="X9" gives X9, with the quotes removed.
				return kv.substring("out_trade_no=".length()).replace("\"", "");
			}
		}
		return null;
	}
}
