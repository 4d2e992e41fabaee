package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.skplanet.dev.guide.pdu.Response;

/**
 * Hands out the converter that turns the store's JSON content into a Response.
 */
public class ConverterFactory {
	private static final Converter CONVERTER = new Converter();

	public static Converter getConverter() {
		return CONVERTER;
	}

	public static class Converter {
		private final Gson gson = new Gson();

		/** Returns null when the content can't be converted. */
		public Response fromJson(String content) {
			try {
				return gson.fromJson(content, Response.class);
			} catch (JsonParseException e) {
				return null;
			}
		}
	}
}
