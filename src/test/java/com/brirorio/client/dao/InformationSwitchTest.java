package com.brirorio.client.dao;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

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
		while (!InformationSwitch.subscripertable.containsKey("TableStatus"))
			Thread.sleep(100);

		player.notifyResourceUpdated("TableStatus", "12");
		assertEquals("TableStatus 12", received.poll(30, TimeUnit.SECONDS));
	}
}
