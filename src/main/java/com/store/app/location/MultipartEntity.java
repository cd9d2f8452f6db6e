/*
 * Builds a multipart/form-data request body entirely in memory. Each add call appends one part,
 * opened by a boundary line and headers, to a shared buffer; body() copies that buffer and adds
 * the closing boundary, so more parts can still be appended after a body is produced. The many add
 * methods are aliases of addTextPart or addStreamPart.
 */
package com.store.app.location;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class MultipartEntity extends AbstractHttpEntity {
	private static final String CRLF = "\r\n";
	/**
	 * A fresh 32-character hex boundary per entity; it goes into the Content-Type header set in
	 * the constructor, and every part line must use the same value.
	 */
	private final String boundary = UUID.randomUUID().toString().replace("-", "");
	private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

	public MultipartEntity() {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addTextPart(String name, String value) {
		try {
			// The header string already ends with CRLF, and writeHeader adds another, leaving the
			// blank line that separates headers from content.
			writeHeader("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
					+ "Content-Type: text/plain; charset=UTF-8" + CRLF);
			// A null value is sent as an empty part, not omitted.
			parts.write((value == null ? "" : value).getBytes("UTF-8"));
			parts.write(CRLF.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addStreamPart(String name, String fileName, InputStream in) {
		try {
			writeHeader("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF
					+ "Content-Type: application/octet-stream" + CRLF);
			byte[] buf = new byte[4096];
			int n;
			// Reads the whole stream into memory, so large files cost their full size in heap.
			while ((n = in.read(buf)) != -1) {
				parts.write(buf, 0, n);
			}
			parts.write(CRLF.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				// The stream is always closed here, even if reading failed, so callers must not
				// reuse it; close errors are ignored.
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public void addStringPart(String name, String value) {
		addTextPart(name, value);
	}

	public void addPart(String name, String value) {
		addTextPart(name, value);
	}

	public void addFilePart(String name, String fileName, InputStream in) {
		addStreamPart(name, fileName, in);
	}

	public void addFile(String name, String fileName, InputStream in) {
		addStreamPart(name, fileName, in);
	}

	public void addPart(String name, String fileName, InputStream in) {
		addStreamPart(name, fileName, in);
	}

	private void writeHeader(String headers) throws IOException {
		parts.write(("--" + boundary + CRLF + headers + CRLF).getBytes("UTF-8"));
	}

	/**
	 * Rebuilt on each call. With one text part a=x the result is "--B", CRLF, the two header
	 * lines, a blank line, "x", CRLF, then "--B--" and CRLF.
	 */
	private byte[] body() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			parts.writeTo(out);
			out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	@Override
	public boolean isRepeatable() {
		// Each getContent or writeTo builds a new array from the kept buffer, so the body can be
		// sent again.
		return true;
	}

	@Override
	public long getContentLength() {
		// The length matches what writeTo sends only if no part is added between the two calls.
		return body().length;
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(body());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(body());
		out.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
