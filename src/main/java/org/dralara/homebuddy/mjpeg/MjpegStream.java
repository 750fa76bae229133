package org.dralara.homebuddy.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An MJPEG stream (multipart/x-mixed-replace), read one JPEG frame at a time.
 */
public final class MjpegStream extends DataInputStream {

	private static final Pattern CONTENT_LENGTH = Pattern.compile("Content-Length:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

	private MjpegStream(InputStream in) {
		super(new BufferedInputStream(in));
	}

	/**
	 * Opens the stream; a user and password in the URL go as HTTP basic authentication.
	 */
	public static MjpegStream open(String url) throws IOException {
		URL address = new URL(url);
		String credentials = address.getUserInfo();
		// Opened without the credentials, so that error messages don't show them.
		HttpURLConnection connection = (HttpURLConnection) new URL(address.getProtocol(), address.getHost(),
				address.getPort(), address.getFile()).openConnection();
		if (credentials != null) {
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
		}
		return new MjpegStream(connection.getInputStream());
	}

	/**
	 * Reads the next frame: skips the part's headers up to the JPEG start marker (FF D8), then takes
	 * the part's Content-Length bytes, or reads up to the JPEG end marker (FF D9) if it gives none.
	 */
	Bitmap readFrame() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int previous = 0;
		int current = readUnsignedByte();
		while (previous != 0xFF || current != 0xD8) {
			bytes.write(current);
			previous = current;
			current = readUnsignedByte();
		}
		Matcher length = CONTENT_LENGTH.matcher(bytes.toString("ISO-8859-1"));
		bytes.reset();
		bytes.write(0xFF);
		bytes.write(0xD8);
		if (length.find()) {
			byte[] rest = new byte[Integer.parseInt(length.group(1)) - 2];
			readFully(rest);
			bytes.write(rest);
		} else {
			while (previous != 0xFF || current != 0xD9) {
				previous = current;
				current = readUnsignedByte();
				bytes.write(current);
			}
		}
		return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
	}
}
