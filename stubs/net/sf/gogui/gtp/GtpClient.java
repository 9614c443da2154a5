// Stand-in for GoGui's net.sf.gogui.gtp.GtpClient (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.gtp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;

import net.sf.gogui.go.GoColor;
import net.sf.gogui.go.GoPoint;
import net.sf.gogui.go.Move;
import net.sf.gogui.util.StringUtil;

/**
 * Runs a Go program as a child process and talks GTP (Go Text Protocol) to it: each command is one
 * line on the program's input; the answer is "= text" or, for a failure, "? text", ended by an
 * empty line.
 */
public class GtpClient {
	/** Told of what goes to and comes from the program. */
	public interface IOCallback {
		void receivedInvalidResponse(String line);

		void receivedResponse(boolean error, String line);

		void receivedStdErr(String s);

		void sentCommand(String command);
	}

	private final Process process;

	private final PrintWriter out;

	private final BufferedReader in;

	private final boolean log;

	private final IOCallback callback;

	private ArrayList<String> supportedCommands = new ArrayList<>();

	/**
	 * Starts the program: a command line whose words are split at spaces (quotes keep a word
	 * together), run in dir (null: the current directory). With log, what is sent and received
	 * and the program's error output are printed to System.err.
	 */
	public GtpClient(String program, File dir, boolean log, IOCallback callback) throws GtpError {
		this.log = log;
		this.callback = callback;
		try {
			process = new ProcessBuilder(StringUtil.splitArguments(program)).directory(dir).start();
		} catch (IOException e) {
			throw new GtpError("Could not run " + program + ": " + e.getMessage());
		}
		out = new PrintWriter(process.getOutputStream());
		in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		Thread err = new Thread() {
			public void run() {
				char[] buffer = new char[1024];
				try (Reader reader = new InputStreamReader(process.getErrorStream())) {
					int n;
					while ((n = reader.read(buffer)) > 0) {
						String s = new String(buffer, 0, n);
						if (GtpClient.this.log)
							System.err.print(s);
						if (GtpClient.this.callback != null)
							GtpClient.this.callback.receivedStdErr(s);
					}
				} catch (IOException e) {
				}
			}
		};
		err.setDaemon(true);
		err.start();
	}

	/** Sends one command and returns the program's answer without the "= ". */
	public synchronized String send(String command) throws GtpError {
		if (log)
			System.err.println(">> " + command);
		if (callback != null)
			callback.sentCommand(command);
		out.print(command + "\n");
		out.flush();
		if (out.checkError())
			throw new GtpError("Go program died");
		StringBuilder response = new StringBuilder();
		Boolean error = null;
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (log)
					System.err.println("<< " + line);
				if (error == null) {
					if (line.startsWith("=") || line.startsWith("?")) {
						error = line.startsWith("?");
						response.append(line.substring(1).trim());
					} else if (!line.trim().isEmpty() && callback != null) {
						callback.receivedInvalidResponse(line + "\n");
					}
				} else if (line.isEmpty()) {
					if (callback != null)
						callback.receivedResponse(error, response.toString());
					if (error)
						throw new GtpError(response.toString());
					return response.toString();
				} else {
					if (response.length() > 0)
						response.append('\n');
					response.append(line);
				}
			}
		} catch (IOException e) {
		}
		throw new GtpError("Go program died");
	}

	public int queryProtocolVersion() throws GtpError {
		String response = send("protocol_version");
		try {
			return Integer.parseInt(response.trim());
		} catch (NumberFormatException e) {
			throw new GtpResponseFormatError("Invalid protocol version " + response);
		}
	}

	public void querySupportedCommands() throws GtpError {
		supportedCommands = new ArrayList<>(Arrays.asList(send("list_commands").trim().split("\\s*\n\\s*")));
	}

	public ArrayList<String> getSupportedCommands() {
		return new ArrayList<>(supportedCommands);
	}

	/** "boardsize n", or null if the program has no such command. */
	public String getCommandBoardsize(int size) {
		return supportedCommands.contains("boardsize") ? "boardsize " + size : null;
	}

	/** "clear_board", or else "boardsize n", which also clears the board. */
	public String getCommandClearBoard(int size) {
		// The choice depends on the listed commands, while GoGui's choice depends on the protocol
		// version (boardsize for 1, clear_board otherwise).
		return supportedCommands.contains("clear_board") ? "clear_board" : "boardsize " + size;
	}

	public String getCommandPlay(Move move) {
		return "play " + colorName(move.getColor()) + " " + GoPoint.toString(move.getPoint());
	}

	public String getCommandGenmove(GoColor color) {
		return "genmove " + colorName(color);
	}

	/** Ends the program's input, which a GTP program takes as the end of the session. */
	public void close() {
		out.close();
	}

	public void waitForExit() {
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static String colorName(GoColor color) {
		return color == GoColor.BLACK ? "b" : "w";
	}
}
