package com.obderen.markup;

import com.obderen.network.MarkupSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches ad markup from the ad server with a GET of the request's URL. Any status other than 200,
 * or an empty body, is a MarkupException.
 */
public class MarkupFetcher implements MarkupSource {

	@Override
	public String fetch(MarkupResponse request) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			if (request.getUserAgent() != null) {
				connection.setRequestProperty("User-Agent", request.getUserAgent());
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new MarkupException("Ad server returned status " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			String markup = out.toString("UTF-8");
			if (markup.trim().length() == 0) {
				throw new MarkupException("Ad server returned no markup");
			}
			return markup;
		} finally {
			connection.disconnect();
		}
	}
}
