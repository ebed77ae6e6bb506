/*
 * Tests HttpMultipartPost against a JDK HttpServer on a free localhost port. A 200 KB file of 'x'
 * bytes is posted, and every Message the upload sends to a main-looper Handler is copied into a
 * list. what 3 carries progress percentages, 4 means success with a JSONObject holding the file
 * name and the server answer, and 5 means failure with the file name. The server decodes the body
 * as ISO-8859-1, so each byte maps to one char and the file content can be found verbatim in the
 * multipart body.
 */
package com.caldanor.imp.plugin.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@Test
	public void postsFileReportingProgressAndServerAnswer() throws Exception {
		// 接收端：回答收到的字节数，"/fail" 回答 500
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String[] body = new String[1];
		server.createContext("/upload", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			body[0] = buf.toString("ISO-8859-1");
			byte[] answer = ("received " + buf.size()).getBytes(StandardCharsets.UTF_8);
			// The answer reports how many bytes the request body had, and the content length is
			// the exact size of that answer.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("/fail") ? 500 : 200, answer.length);
			OutputStream out = ex.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		try {
			File file = File.createTempFile("report", ".txt");
			byte[] content = new byte[200 * 1024];
			Arrays.fill(content, (byte) 'x');
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(content);
			}
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";

			List<Message> msgs = upload(file, base);
			Message last = end(msgs);
			assertEquals(4, last.what);
			JSONObject result = (JSONObject) last.obj;
			assertEquals(file.getName(), result.getString("fileName"));
			assertTrue(result.getString("data").startsWith("received "));
			assertTrue(body[0].contains("name=\"data\"; filename=\"" + file.getName() + "\""));
			assertTrue(body[0].contains(new String(content, StandardCharsets.ISO_8859_1)));
			// 进度：多次报告，递增到 100
			List<Integer> progress = new ArrayList<Integer>();
			for (Message m : msgs) {
				if (m.what == 3) {
					progress.add((Integer) m.obj);
				}
			}
			assertTrue(progress.size() > 1);
			assertEquals(100, (int) progress.get(progress.size() - 1));

			// 服务器出错：消息 5 带文件名
			last = end(upload(file, base + "/fail"));
			assertEquals(5, last.what);
			assertEquals(file.getName(), last.obj);
		} finally {
			server.stop(0);
		}
	}

	private static List<Message> upload(File file, String url) throws Exception {
		final List<Message> msgs = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A message is recycled after handleMessage returns, so a copy is kept rather than
				// the original.
				Message copy = new Message();
				copy.copyFrom(msg);
				msgs.add(copy);
			}
		};
		new HttpMultipartPost(file.getPath(), handler, url).execute();
		// Polls up to 250 times at 20 ms intervals, idling the main looper, until an end message
		// arrives.
		for (int i = 0; i < 250 && end(msgs) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return msgs;
	}

	/** 结束消息：4 成功或 5 失败 */
	private static Message end(List<Message> msgs) {
		// Returns the first message that is not progress, or null while only progress messages
		// have arrived.
		for (Message m : msgs) {
			if (m.what != 3) {
				return m;
			}
		}
		return null;
	}
}
