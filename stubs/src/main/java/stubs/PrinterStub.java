package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the network label/receipt printer and its cash drawer (a device, not rebuilt):
 * a TCP listener on 127.0.0.1 that appends every byte it receives to a file.
 * Run: java -cp stubs/target/classes stubs.PrinterStub PORT FILE
 */
public class PrinterStub implements Runnable {

	private final ServerSocket server;
	private final File out;

	public PrinterStub(int port, File out) throws Exception {
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.out = out;
	}

	public static PrinterStub start(int port, File out) throws Exception {
		PrinterStub p = new PrinterStub(port, out);
		Thread t = new Thread(p, "printer-stub");
		t.setDaemon(true);
		t.start();
		return p;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					synchronized (this) {
						try (OutputStream os = new FileOutputStream(out, true)) {
							os.write(buf, 0, n);
						}
					}
				}
			} catch (Exception e) {
				// a closed server or a dropped client: keep listening while open
			}
		}
	}

	public void stop() throws Exception {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		PrinterStub p = new PrinterStub(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("printer stand-in on 127.0.0.1:" + p.getPort() + " -> " + args[1]);
		p.run();
	}
}
