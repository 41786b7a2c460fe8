/*
 * Stand-in for the app's server, which cannot be reached here: its api.php (checkversion, getsong,
 * getnsong, PHP-serialized PacaMSGs in the form field "input") and its download folder under
 * /mp3admin/. It answers from the request and from the data folder that it is given:
 *   server.properties   softver, updatetype, updateaddress (the current app version and how to get
 *                       it), syncver, sync (the current content version and its sync list)
 *   modules/pacamp3_sys/uploads/<id>.xml, <id>.bdd, <id>.png   the songs, in the order of their ids
 * Tests and the start command run it in-process on 127.0.0.1, at the port of mppp.server.
 */
package com.alvefen.stub;

import com.net.basic.net.php.PHPSerializer;
import com.net.basic.net.php.PacaMSG;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ServerStub {

	private static final String UPLOADS = "modules/pacamp3_sys/uploads/";

	private final File dataDir;
	private final HttpServer server;
	private final Map<String, Integer> userIds = new ConcurrentHashMap<String, Integer>();
	/** the val of the last request of each cmd */
	public final Map<String, Map<?, ?>> received = new ConcurrentHashMap<String, Map<?, ?>>();
	/** the Content-Type of every answer; a server may leave out the charset */
	public volatile String contentType = "text/plain; charset=utf-8";

	/** runs on 127.0.0.1 at the port of the mppp.server setting */
	public ServerStub(File dataDir) throws IOException {
		this.dataDir = dataDir;
		String setting = System.getProperty("mppp.server");
		int port = Integer.parseInt(setting.substring(setting.indexOf(':') + 1));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/mp3admin/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/mp3admin/".length());
		System.out.println("[server] " + ex.getRequestMethod() + " /mp3admin/" + path);
		try {
			if (path.equals("api.php") && ex.getRequestMethod().equals("POST")) {
				send(ex, 200, PHPSerializer.serialize(answer(readInput(ex))));
			} else {
				File file = new File(dataDir, path);
				if (file.isFile()) {
					send(ex, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(ex, 404, new byte[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0]);
		}
	}

	private PacaMSG readInput(HttpExchange ex) throws Exception {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : body.split("&")) {
			if (field.startsWith("input=")) {
				byte[] input = URLDecoder.decode(field.substring(6), "UTF-8").getBytes(StandardCharsets.UTF_8);
				return (PacaMSG) PHPSerializer.unserialize(input, PacaMSG.class);
			}
		}
		throw new IllegalArgumentException("no input field");
	}

	private PacaMSG answer(PacaMSG msg) throws IOException {
		Map<?, ?> in = (Map<?, ?>) msg.val;
		received.put(msg.cmd, in);
		PacaMSG out = new PacaMSG();
		out.cmd = msg.cmd;
		out.subcmd = msg.subcmd;
		out.passwd = "";
		out.userid = msg.userid;
		out.err = 0;
		out.errmsg = "";
		HashMap<Object, Object> val = new HashMap<Object, Object>();
		out.val = val;
		if (msg.cmd.equals("checkversion")) {
			Properties data = properties();
			out.userid = userIds.computeIfAbsent(String.valueOf(in.get("uname")), k -> userIds.size() + 1);
			if (older(String.valueOf(in.get("softver")), data.getProperty("softver", "0"))) {
				val.put("updatetype", Integer.valueOf(data.getProperty("updatetype", "0")));
				val.put("updateaddress", data.getProperty("updateaddress", ""));
			}
			if (older(String.valueOf(in.get("syncver")), data.getProperty("syncver", "0"))) {
				val.put("sync", data.getProperty("sync", ""));
				val.put("syncver", data.getProperty("syncver"));
			}
		} else if (msg.cmd.equals("getsong") || msg.cmd.equals("getnsong")) {
			String id = String.valueOf(in.get("id"));
			TreeMap<Integer, File> songs = songs();
			if (msg.cmd.equals("getnsong")) {
				Map.Entry<Integer, File> next = songs.higherEntry(Integer.valueOf(id));
				id = next == null ? null : String.valueOf(next.getKey());
			}
			File xml = id == null ? null : songs.get(Integer.valueOf(id));
			if (xml == null) {
				return error(out, "no such song");
			}
			val.put("songpath", id + ".bdd");
			val.put("iconpath", id + ".png");
			val.put("xml", new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
		} else {
			return error(out, "unknown cmd " + msg.cmd);
		}
		return out;
	}

	private static PacaMSG error(PacaMSG out, String errmsg) {
		out.err = 1;
		out.errmsg = errmsg;
		return out;
	}

	/** the songs of the uploads folder by id */
	private TreeMap<Integer, File> songs() {
		TreeMap<Integer, File> songs = new TreeMap<Integer, File>();
		File[] files = new File(dataDir, UPLOADS).listFiles();
		for (File f : files == null ? new File[0] : files) {
			String name = f.getName();
			if (name.matches("\\d+\\.xml")) {
				songs.put(Integer.valueOf(name.substring(0, name.length() - 4)), f);
			}
		}
		return songs;
	}

	private Properties properties() throws IOException {
		Properties p = new Properties();
		File file = new File(dataDir, "server.properties");
		if (file.isFile()) {
			try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				p.load(in);
			}
		}
		return p;
	}

	/** dotted versions compared part by part as numbers: "1.2" is older than "1.10" */
	static boolean older(String have, String current) {
		String[] a = have.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
