/*
 * Serialises parsing of server data: enqueueData puts strings on a shared queue and one worker
 * thread, started when the singleton is created, takes them off in arrival order and passes each
 * to ANWParseActionPull.parseActionPull. A string recognised as a close-session action is not
 * queued; it empties the queue so pending items are never parsed.
 */
package com.lanrotor.anywhere.controller;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ANWEventParserManager {
	private static final String TAG = "ANWEventParserManager";

	/**
	 * Single-ton.
	 */
	public static final ANWEventParserManager getInstance = new ANWEventParserManager();

	// INSTANCE VARIABLES
	private String requestQueueToken = "requestQueueToken";
	private ConcurrentLinkedQueue<String> requestQueue = new ConcurrentLinkedQueue<String>();

	private String step = TAG;

	// INSTANCE THREAD
	private Thread ANWEventParserThread = new Thread() {
		public void run() {
			step = "Start";
			try {
				for (;;) {
					step = "Wait request";
					synchronized (requestQueueToken) {
						while (requestQueue.isEmpty()) requestQueueToken.wait();
					}

					step = "Request received";
					while (requestQueue.size() > 0) {
						step = "Get data and remove them in queue";
						String data = null;
						// Size is checked again under the lock because enqueueData may clear the
						// queue after the outer check, and remove() on an empty queue throws.
						synchronized (requestQueueToken) {
							if (requestQueue.size() > 0) {
								data = requestQueue.remove();
							}
						}

						if (data != null) {

							// Parse data
							ANWParseActionPull.parseActionPull(data);
						}
					}
					step = "End while";
				}
			} catch (InterruptedException e) {
				step = "ANWEventParserThread interrupted";
			}
			step = "End of ANWEventParserThread";
		}
	};

	// CONSTRUCTOR
	private ANWEventParserManager() {
		ANWEventParserThread.setName("ANWEventParserThread");
		ANWEventParserThread.start();
	}

	// PUBLIC INSTANCE METHODS
	public final void enqueueData(String data) {
		if (ANWParseActionPull.parseCloseSessionAction(data)) {
			synchronized (requestQueueToken) {
				// remove all action in queue
				requestQueue.clear();
				requestQueueToken.notifyAll();
			}
		} else {
			synchronized (requestQueueToken) {
				// add data to queue
				requestQueue.add(data);
				requestQueueToken.notifyAll();
			}

		}
	}
}
