/*
 * Serves canned HTTP answers to the client under test from a loopback socket, with one thread per
 * connection. Tests register pages with put or putRaw, point the client at url(...), then await
 * the recorded Request to check its method, headers and body. The requests list is shared by the
 * serving threads and await, which both lock on it. After close the accept loop stops, and the
 * port refuses connections.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small web site for the WebClient tests: listens on 127.0.0.1 on a free port, answers the pages
 * put into it (404 otherwise) and records every request it receives.
 */
public class WebTestServer implements AutoCloseable
{
	/** One request as received: method, path with query, headers (lower-case names), body. */
	public static class Request
	{
		/**
		 * path keeps its query string; only the page lookup strips it.
		 */
		public String method, path;
		public Map<String, String> headers = new HashMap<String, String>();
		public byte[] body;

		/**
		 * serve stores header names lower-cased, so this lookup ignores case.
		 */
		public String header(String name) { return headers.get(name.toLowerCase()); }
		public String bodyText()
		{
			try { return new String(body, "UTF-8"); } catch (IOException e) { throw new RuntimeException(e); }
		}
	}

	private static class Page
	{
		/**
		 * A status below zero marks a raw page whose body already holds the status line and
		 * headers.
		 */
		int status;
		byte[] body;
		String[] headers;
	}

	private final ServerSocket socket;
	private final Map<String, Page> pages = new HashMap<String, Page>();
	public final List<Request> requests = new ArrayList<Request>();

	public WebTestServer() throws IOException
	{
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("WebTestServer")
		{
			public void run()
			{
				// Once close runs, accept throws and isClosed turns true, which ends the loop;
				// accept errors are otherwise ignored.
				while (!socket.isClosed())
				{
					try
					{
						final Socket s = socket.accept();
						new Thread() { public void run() { serve(s); } }.start();
					}
					catch (IOException e)
					{
					}
				}
			}
		};
		// As a daemon, the accept thread does not keep the JVM alive when a test skips close.
		t.setDaemon(true);
		t.start();
	}

	public int port() { return socket.getLocalPort(); }

	public String url(String path) { return "http://127.0.0.1:" + port() + path; }

	/** Serves body under path (query ignored); headers are "Name: value" lines, e.g. a Content-Type. */
	public void put(String path, int status, byte[] body, String... headers)
	{
		Page p = new Page();
		p.status = status;
		p.body = body;
		p.headers = headers;
		// Serving threads read pages concurrently, and a later put replaces the page for the same
		// path even while the server runs.
		synchronized (pages) { pages.put(path, p); }
	}

	/** Answers path with exactly these bytes (status line and headers included), then closes. */
	public void putRaw(String path, String response)
	{
		try { put(path, -1, response.getBytes("UTF-8")); } catch (IOException e) { throw new RuntimeException(e); }
	}

	public void put(String path, String html, String... headers)
	{
		// HTML pages always lead with a UTF-8 text/html Content-Type, and any extra headers follow
		// it.
		String[] all = new String[headers.length + 1];
		all[0] = "Content-Type: text/html; charset=utf-8";
		System.arraycopy(headers, 0, all, 1, headers.length);
		try { put(path, 200, html.getBytes("UTF-8"), all); } catch (IOException e) { throw new RuntimeException(e); }
	}

	/** Waits up to timeoutMs for a request whose path starts with prefix; returns the last one, or null. */
	public Request await(String prefix, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		do
		{
			synchronized (requests)
			{
				// The search runs newest first, so several requests to one prefix yield the
				// latest.
				for (int i = requests.size() - 1; i >= 0; i--)
					if (requests.get(i).path.startsWith(prefix))
						return requests.get(i);
				// wait releases the lock so serve can add and notify; the 50 ms cap lets the
				// deadline be rechecked, e.g. about 20 rounds for 1000 ms with no request.
				requests.wait(50);
			}
		}
		while (System.currentTimeMillis() < end);
		return null;
	}

	public void close() throws IOException { socket.close(); }

	private void serve(Socket s)
	{
		try
		{
			InputStream in = s.getInputStream();
			Request r = new Request();
			// A line such as "GET /a?b HTTP/1.1" gives method "GET" and path "/a?b".
			String[] line = readLine(in).split(" ");
			r.method = line[0];
			r.path = line[1];
			// Headers are read up to the blank line; a line without a colon makes substring throw,
			// and the catch closes the socket with no answer.
			for (String h = readLine(in); h.length() > 0; h = readLine(in))
			{
				int c = h.indexOf(':');
				r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if ("chunked".equalsIgnoreCase(r.header("transfer-encoding")))
			{
				// Each size line is hex, e.g. "40" is 64 bytes, and the readLine step consumes the
				// CRLF after the chunk; a zero size ends the body.
				for (int n; (n = Integer.parseInt(readLine(in).trim(), 16)) > 0; readLine(in))
					copy(in, body, n);
			}
			else if (r.header("content-length") != null)
				copy(in, body, Integer.parseInt(r.header("content-length")));
			r.body = body.toByteArray();
			// The request is recorded before answering, so await can return while the response is
			// still being written.
			synchronized (requests) { requests.add(r); requests.notifyAll(); }
			int q = r.path.indexOf('?');
			Page p;
			synchronized (pages) { p = pages.get(q < 0 ? r.path : r.path.substring(0, q)); }
			if (p == null)
			{
				p = new Page();
				p.status = 404;
				p.body = "<html><body>Not Found</body></html>".getBytes("UTF-8");
				p.headers = new String[] {"Content-Type: text/html"};
			}
			// Raw pages get no status line and, further down, no Content-Length or Connection, so
			// their bytes go out exactly as given.
			StringBuilder head = new StringBuilder(p.status < 0 ? "" : "HTTP/1.1 " + p.status + " X\r\n");
			for (String h : p.headers)
				head.append(h).append("\r\n");
			// Connection: close plus the socket close below means each connection carries one
			// request.
			if (p.status >= 0)
				head.append("Content-Length: " + p.body.length + "\r\nConnection: close\r\n\r\n");
			OutputStream out = s.getOutputStream();
			out.write(head.toString().getBytes("UTF-8"));
			out.write(p.body);
			out.flush();
			s.close();
		}
		catch (Exception e)
		{
			// Any failure, including an unparsable request line, drops the connection; the request
			// is only recorded if parsing got that far.
			try { s.close(); } catch (IOException e2) { }
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder b = new StringBuilder();
		// Bytes become chars one by one, CR is dropped, and end of stream before a newline is an
		// error.
		for (int c; (c = in.read()) != '\n'; )
		{
			if (c < 0)
				throw new IOException("eof");
			if (c != '\r')
				b.append((char) c);
		}
		return b.toString();
	}

	private static void copy(InputStream in, OutputStream out, int n) throws IOException
	{
		byte[] buf = new byte[4096];
		// The copy stops quietly at end of stream, so a short body is recorded short.
		for (int k; n > 0 && (k = in.read(buf, 0, Math.min(n, buf.length))) > 0; n -= k)
			out.write(buf, 0, k);
	}
}
