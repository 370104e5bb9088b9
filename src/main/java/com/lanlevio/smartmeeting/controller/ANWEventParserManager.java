package com.lanlevio.smartmeeting.controller;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class manage call Action Pull parse
 * 
 */
public class ANWEventParserManager {

	private static final String TAG = "ANWEventParserManager";
	/**
	 * Created when the class loads, and the constructor starts the parser thread at the same time.
	 */
	public static final ANWEventParserManager getInstance = new ANWEventParserManager();

	private String requestQueueToken;
	private ConcurrentLinkedQueue<String> requestQueue;
	private Thread ANWEventParserThread;
	private String step;

	private ANWEventParserManager() {
		requestQueueToken = "requestQueueToken";
		requestQueue = new ConcurrentLinkedQueue<String>();
		step = TAG;

		// Single consumer: pulls queued action-pull data and parses it in FIFO order.
		ANWEventParserThread = new Thread() {

			@Override
			public void run() {
				step = "Start";
				while (true) {
					try {
						step = "Wait request";
						synchronized (requestQueueToken) {
							// Blocks while the queue is empty until enqueueData calls notifyAll.
							while (requestQueue.isEmpty()) {
								requestQueueToken.wait();
							}
						}
						step = "Request received";
						// Drains every item queued before going back to wait.
						while (requestQueue.size() > 0) {
							step = "Get data and remove them in queue";

							String data = null;

							// Re-checks under the lock because enqueueData may clear the queue
							// after the size test, and remove() throws NoSuchElementException on
							// an empty queue.
							synchronized (requestQueueToken) {
								if (requestQueue.size() > 0) {
									data = requestQueue.remove();
								}
							}

							if (data != null) {
								// Parsed outside the lock so enqueueData is not blocked while
								// parsing.
								ANWParseActionPull.parseActionPull(data);
							}

						}
						step = "End while";
						// If "wait" is interrupted by an exception
					} catch (InterruptedException e) {
						step = "ANWEventParserThread interrupted";
						break;
					}
				}
				step = "End of ANWEventParserThread";
			}
		};
		ANWEventParserThread.setName("ANWEventParserThread");
		ANWEventParserThread.start();
	}

	public final void enqueueData(String data) {
		// Test if data manage a closeSession action pull if true delete all
		// elements in queue
		if (ANWParseActionPull.parseCloseSessionAction(data)) {
			synchronized (requestQueueToken) {
				requestQueue.clear();
				requestQueueToken.notifyAll();
			}
		} else {
			synchronized (requestQueueToken) {
				requestQueue.add(data);
				requestQueueToken.notifyAll();
			}
		}
	}

}
