// Stand-in for the network receipt printer: a TCP listener on 127.0.0.1 at Apkutils.Default_PORT.
// It turns what it gets (GBK text; printer commands and images left out) into text, prints it to
// standard output and keeps it.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class NetPrinter {
	/** Everything printed so far. */
	public static final StringBuffer printed = new StringBuffer();
	private static ServerSocket server;

	public static synchronized void start(int port) throws Exception {
		printed.setLength(0);
		if (server != null) {
			return;
		}
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
						String text = text(in.readAllBytes());
						System.out.print(text);
						printed.append(text);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** The text of ESC/POS data: the commands the app sends are skipped, the rest is GBK text. */
	public static String text(byte[] b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < b.length) {
			int c = b[i] & 0xFF, cmd = i + 1 < b.length ? b[i + 1] : 0;
			if (c == 0x1B && (cmd == '@' || cmd == '2')) {
				i += 2;
			} else if (c == 0x1B && cmd == '*') {
				int m = b[i + 2], n = (b[i + 3] & 0xFF) + 256 * (b[i + 4] & 0xFF);
				i += 5 + (m >= 32 ? 3 * n : n);
			} else if ((c == 0x1B || c == 0x1C || c == 0x1D) && cmd != 'v' && cmd != 'V') {
				i += 3;
			} else if (c == 0x1D && cmd == 'V') {
				i += (b[i + 2] == 65 || b[i + 2] == 66) ? 4 : 3;
			} else if (c == 0x1D && cmd == 'v') {
				i += 8 + ((b[i + 4] & 0xFF) + 256 * (b[i + 5] & 0xFF)) * ((b[i + 6] & 0xFF) + 256 * (b[i + 7] & 0xFF));
			} else {
				if (c != '\r' && c != 0) {
					out.write(c);
				}
				i++;
			}
		}
		return new String(out.toByteArray(), Charset.forName("GBK"));
	}
}
