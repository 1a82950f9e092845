/*
 * Accepts localhost connections on one daemon thread and serves each client on another, so main
 * must block to keep the JVM alive; the config goes out first as one line, its newlines collapsed
 * to spaces, and all clients share one synchronized list that logNap locks while reading.
 */
package gameserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's server, which can't be had here: plain JDK Java,
 * run by itself with `java stubs/server/gameserver/GameServer.java [port]`.
 * It sends config.json to each client, prints and records each card top-up
 * and verify, and answers logNap with an HTML table of the recorded top-ups.
 */
public class GameServer {

	final ServerSocket server = new ServerSocket();
	final String config;
	public final List<String> received = Collections
			.synchronizedList(new ArrayList<String>());

	public GameServer(int port) throws IOException {
		config = new String(Files.readAllBytes(new File(
				"stubs/server/gameserver/config.json").toPath()), "UTF-8")
				.replaceAll("\\s*\n\\s*", " ");
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("localhost", port));
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket client = server.accept();
						daemon(new Runnable() {
							public void run() {
								serve(client);
							}
						});
					}
				} catch (IOException closed) {
				}
			}
		});
	}

	static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					client.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(
					client.getOutputStream(), "UTF-8"), true);
			out.println("config " + config);
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("napTheCao|") || line.startsWith("verify|")) {
					System.out.println("GameServer received " + line);
					received.add(line);
				} else if (line.equals("logNap")) {
					out.println("logNap " + logNap());
				}
			}
		} catch (IOException e) {
			System.out.println("GameServer: client gone: " + e);
		}
	}

	String logNap() {
		StringBuilder html = new StringBuilder(
				"<table><tr><th>Thẻ</th><th>Mã thẻ</th><th>Seri</th></tr>");
		synchronized (received) {
			for (String line : received) {
				String[] fields = line.split("\\|");
				if (fields[0].equals("napTheCao")) {
					html.append("<tr><td>" + fields[1] + "</td><td>" + fields[2]
							+ "</td><td>" + fields[3] + "</td></tr>");
				}
			}
		}
		return html.append("</table>").toString();
	}

	public void stop() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8810);
		System.out.println("GameServer listening; Ctrl-C stops it");
		Thread.currentThread().join();
	}
}
