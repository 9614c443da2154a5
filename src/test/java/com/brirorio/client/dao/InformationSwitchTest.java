/*
 * Starts the in-process switch server and drives it from two client executors or from a raw
 * socket, waiting on the server's static subscription table before each step that depends on it.
 * In the first test one client subscribes to a resource through a consumer and the other announces
 * an update, which must reach the consumer within the poll timeout. In the second a client
 * registers under a resource and then closes its socket, after which the server's socket for it
 * must close too.
 */
package com.brirorio.client.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.brirorio.util.Tools;

/**
 * The switch server relays a table update from one client to the clients that subscribed to it.
 */
public class InformationSwitchTest {

	@Test(timeout = 60000)
	public void relaysTableUpdateBetweenTwoClients() throws Exception {
		InformationSwitch.runListner();
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		InformationSwitchClientExecutor watcher = new InformationSwitchClientExecutor();
		InformationSwitchClientExecutor player = new InformationSwitchClientExecutor();
		// Each executor's listener is started before its consumer is registered or an update is
		// sent.
		watcher.runInvListner();
		player.runInvListner();
		watcher.registerConsumer(new InformationConsumer() {
			public String requestedResource() {
				return "TableStatus";
			}

			public boolean validate() {
				return true;
			}

			public void notifyUpdate(String resource, String argument, String source) {
				received.add(resource + " " + argument);
			}
		});
		// Subscription reaches the server asynchronously, so publishing before the key appears
		// could send the update to nobody.
		while (!InformationSwitch.subscripertable.containsKey("TableStatus"))
			Thread.sleep(100);

		player.notifyResourceUpdated("TableStatus", "12");
		// The consumer joins resource and argument with a space, so an update of TableStatus with
		// 12 arrives as the single string checked here.
		assertEquals("TableStatus 12", received.poll(30, TimeUnit.SECONDS));
	}

	@Test(timeout = 60000)
	public void closesTheSocketOfAClientThatLeaves() throws Exception {
		InformationSwitch.runListner();
		Socket client = null;
		// The listener may still be binding its port, so connecting is retried every 100 ms until
		// it succeeds.
		while (client == null) {
			try {
				client = new Socket("localhost", 8038);
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		// A request is a set of header lines closed by a blank line, and the name travels
		// hex-encoded through Tools.toHexString.
		client.getOutputStream().write(("Request: LeavingClient\r\nName: " + Tools.toHexString("leaver") + "\r\n\r\n").getBytes());
		client.getOutputStream().flush();
		while (!InformationSwitch.subscripertable.containsKey("LeavingClient"))
			Thread.sleep(100);
		// The first subscriber under the key is the server side of this client's connection, since
		// only this test registers that resource.
		InformationSwitch.Subscriper server = InformationSwitch.subscripertable.get("LeavingClient").get(0);
		client.close();
		// Waits up to 100 tries of 100 ms, about ten seconds, for the server to notice the
		// disconnect.
		for (int i = 0; i < 100 && !server.socket.isClosed(); i++)
			Thread.sleep(100);
		assertTrue(server.socket.isClosed());
	}
}
