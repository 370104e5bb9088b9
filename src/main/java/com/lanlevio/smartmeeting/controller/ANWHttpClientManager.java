/*
 * Wraps one shared loopj AsyncHttpClient, and the Apache DefaultHttpClient under it, to send GETs
 * (blocking, streamed or async) and POSTs, logging each outcome before passing it to the caller's
 * handler. Image downloads either go straight to the client or are queued for a worker thread,
 * which starts them one at a time by counting in-flight requests under a lock; each request's
 * onFinish releases its slot. A redirect handler set up at construction records the last redirect
 * URL and host for the getters. getInstance creates the singleton lazily; shutdown cancels
 * requests, closes the connection manager, stops the worker and clears the instance.
 */
package com.lanlevio.smartmeeting.controller;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWDebug.eSeverityType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ANWHttpClientManager {

	private final static String TAG = "ANW_ANWHttpClientManager";

	/**
	 * Created on first getInstance call and set back to null by shutdown, so a later getInstance
	 * builds a new client and a new worker thread.
	 */
	private static ANWHttpClientManager httpClientManager = null;
	private AsyncHttpClient asyncHttpClient;
	/**
	 * Filled by executeImageRequestAsync with useBuffer true and drained by the worker thread;
	 * adds and removes are done while holding downloadBufferUrlQueueToken.
	 */
	private ConcurrentLinkedQueue<ANWRequestData> downloadBufferUrlQueue;
	private Thread ANWDownloadBufferThread;

	private final int MAXDOWNLOADIMAGEREQUESTSINPROGRESS = 1;
	/**
	 * Guarded by downloadImageRequestsInProgressToken: the worker increments it before starting a
	 * queued download, and that download's onFinish decrements it, so with the cap of 1 it stays 0
	 * or 1.
	 */
	private int downloadImageRequestsInProgress = 0;

	/**
	 * These two strings serve only as monitors for synchronized, wait and notifyAll.
	 */
	private String downloadImageRequestsInProgressToken = "downloadImageRequestsInProgressToken";
	private String downloadBufferUrlQueueToken = "downloadBufferUrlQueueToken";

	/**
	 * Both stay null until the first redirect and are overwritten by each later one, from
	 * whichever thread ran the request.
	 */
	private String urlRedirected = null;
	private String hostRedirected = null;

	private ANWHttpClientManager() {
		// The queue must exist before initializeDownloadBufferThread starts the worker, which
		// reads it at once.
		this.downloadBufferUrlQueue = new ConcurrentLinkedQueue<ANWRequestData>();
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			this.asyncHttpClient = new AsyncHttpClient();
			this.asyncHttpClient.setUserAgent("AnywhereAndroid_iPhone");
			this.asyncHttpClient.setSSLSocketFactory(sf);
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback client without the custom user agent or SSL factory.
			this.asyncHttpClient = new AsyncHttpClient();
		}
		this.initializeDownloadBufferThread();
		// Lets a redirect chain revisit a URI instead of failing with a circular-redirect error.
		this.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
		// Keeps the default redirect resolution and only records where the redirect points.
		this.getHttpClient().setRedirectHandler(new DefaultRedirectHandler() {
		    @Override
		    public URI getLocationURI(HttpResponse response, HttpContext context) throws org.apache.http.ProtocolException {
		        URI uri = super.getLocationURI(response, context);
		        ANWHttpClientManager.this.urlRedirected = uri.toString(); // This is the redirect URI (i.e URL after redirection)
		        ANWHttpClientManager.this.hostRedirected = uri.getHost(); // Get the host redirected to
		        ANWDebug.log(TAG, "hostRedirected = " + ANWHttpClientManager.this.hostRedirected + ", urlRedirected = " + ANWHttpClientManager.this.urlRedirected);
		        return uri;
		    }
		});
	}

	public final static ANWHttpClientManager getInstance() {
		if(httpClientManager == null) {
			httpClientManager = new ANWHttpClientManager();
		}

		return httpClientManager;
	}

	/**
	 * Order matters: pending requests are cancelled before the connection manager closes, then
	 * Dispose wakes and interrupts the worker.
	 */
	public final static void shutdown() {

		ANWDebug.log(TAG, "Shutdown HttpClient connection manager");
		getInstance().getAsyncHttpClient().cancelRequests(null, true);
		getInstance().getHttpClient().getConnectionManager().shutdown();
		if(httpClientManager!=null) {
			httpClientManager.Dispose();			
		}
		httpClientManager = null;
	}

	/**
	 * The redirect handler and protocol parameters are set on this object, so the synchronous
	 * methods and the async client share them.
	 */
	private final DefaultHttpClient getHttpClient() {
		return (DefaultHttpClient) asyncHttpClient.getHttpClient();
	}

	private final AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}

	/**
	 * Consumer loop: sleep while the queue is empty, then for each queued item reserve an
	 * in-flight slot and start it through the direct path. The thread ends only when interrupted
	 * while waiting.
	 */
	private void initializeDownloadBufferThread() {
		this.ANWDownloadBufferThread = new Thread() {
			@Override
			public void run() {
				try {
					ANWDebug.log(TAG, "START");
					while (true) {
						ANWDebug.log(TAG, "Wait request");
						// While the queue is empty, sleeps until executeImageRequestAsync(..., true)
						// or Dispose notifies on the queue token.
						synchronized(ANWHttpClientManager.this.downloadBufferUrlQueueToken) {
							// The check and the wait share the lock the producer holds for add and
							// notifyAll, so an item added between them still wakes the thread.
							if (ANWHttpClientManager.this.downloadBufferUrlQueue.isEmpty()) {
								ANWHttpClientManager.this.downloadBufferUrlQueueToken.wait();
							}
						}
						ANWDebug.log(TAG, "Wait request End");
						while (ANWHttpClientManager.this.downloadBufferUrlQueue.size() > 0) {
							ANWDebug.log(TAG, "downloadBufferUrlQueue.size() = " + ANWHttpClientManager.this.downloadBufferUrlQueue.size());
							boolean wait = true;
							// With the cap at 1 this blocks until the previous download's onFinish
							// decrements the counter and notifies.
							while (wait) {
								ANWDebug.log(TAG, "synchronized (downloadImageRequestsInProgressToken)");
								synchronized(ANWHttpClientManager.this.downloadImageRequestsInProgressToken) {
									if (ANWHttpClientManager.this.downloadImageRequestsInProgress < MAXDOWNLOADIMAGEREQUESTSINPROGRESS) {
										ANWHttpClientManager.this.downloadImageRequestsInProgress++;
										wait = false;
									} else {
										ANWHttpClientManager.this.downloadImageRequestsInProgressToken.wait();									
									}								
								}
							}
							ANWDebug.log(TAG, "synchronized (downloadImageRequestsInProgressToken) End");
							ANWRequestData requestDataInBuffer = null;
							synchronized(ANWHttpClientManager.this.downloadBufferUrlQueueToken) {
								// Checked again under the lock because Dispose may have cleared
								// the queue after the size check above; a null result starts
								// nothing.
								if(downloadBufferUrlQueue.size() > 0) {
									requestDataInBuffer = downloadBufferUrlQueue.remove();
								}
							}
							if(requestDataInBuffer != null) {
								final ANWRequestData requestData = requestDataInBuffer;
								ANWDebug.log(TAG, "DOWNLOAD BUFFER DEQUEUE URL = " + requestData.urlImg);
								ANWDebug.log(TAG, 
										"DOWNLOAD BUFFER QUEUE SIZE = " + downloadBufferUrlQueue.size(),
										downloadBufferUrlQueue.size() < 15 ? eSeverityType.VERBOSE : eSeverityType.WARN);
								// The two-argument overload passes useBuffer false, so this goes
								// straight to the client with the image content types and is not
								// queued again.
								executeImageRequestAsync(requestData.urlImg, new BinaryHttpResponseHandler() {
									@Override
									public void onStart() {
										requestData.responseHandler.onStart();
									}

									@Override
									public void onSuccess(byte[] fileData) {
										requestData.responseHandler.onSuccess(fileData);
									}

									@Override
									public void onFailure(Throwable e, byte[] response) {
										requestData.responseHandler.onFailure(e, response);
									}

									@Override
									public void onFailure(Throwable e, String response) {
										requestData.responseHandler.onFailure(e, response);
									}

									@Override
									public void onFinish() {
										// The slot is freed before the caller's onFinish runs, so
										// the worker can go on even if that callback throws.
										synchronized(downloadImageRequestsInProgressToken) {
											downloadImageRequestsInProgress--;
											downloadImageRequestsInProgressToken.notifyAll();											
										}
										requestData.responseHandler.onFinish();
									}
								});
							}
						}
					}
				} catch(InterruptedException e) {
					ANWDebug.log(TAG, "ANWDownloadBufferThread interrupted", eSeverityType.WARN);
				}
				ANWDebug.log(TAG, "End of ANWDownloadBufferThread");
			}
		};
		this.ANWDownloadBufferThread.setName("ANWDownloadBufferThread");
		this.ANWDownloadBufferThread.start();
	}
	
	public String getUrlRedirected() {
		return this.urlRedirected;
	}
	
	public String getHostRedirected() {
		return this.hostRedirected;
	}
	
	/**
	 * Clearing and notifying under the queue lock wakes a worker blocked on an empty queue; the
	 * interrupt then stops it.
	 */
	private void Dispose() {
		synchronized(downloadBufferUrlQueueToken) {
			downloadBufferUrlQueue.clear();
			downloadBufferUrlQueueToken.notifyAll();
		}
		ANWDownloadBufferThread.interrupt();
	}
	
	/**
	 * Blocks the calling thread until the whole body is read. readLine strips line endings and
	 * lines are joined with nothing between them, so a body "a\nb" returns "ab". It decodes with
	 * the entity's charset, or UTF-8 if none is given. Any exception is logged, and whatever was
	 * read so far (often "") is returned.
	 */
	public final String executeRequest(String url) {
		StringBuffer sb = new StringBuffer();
		try {
			ANWDebug.log(TAG, "EXECUTE A SYNCHRONOUS REQUEST: " + url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpClient = getHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);

			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				String charset = EntityUtils.getContentCharSet(httpEntity);
				BufferedReader is = new BufferedReader(new InputStreamReader(
						httpEntity.getContent(), charset != null ? charset : "UTF-8"));
				String line = null;
				while ((line = is.readLine()) != null) {
					sb.append(line);
				}
			}
		} catch (Exception e) {
			ANWDebug.log(TAG, "SYNCHORNOUS REQUEST ON ERROR: " + url);
			ANWDebug.log(TAG, e);
		}

		return sb.toString();
	}

	/**
	 * Returns a reader over the live response stream, which the caller must read and close; it
	 * decodes with the platform default charset. It returns null when there is no entity or the
	 * request fails.
	 */
	public final BufferedReader executeRequestStreaming(String url) {
		try {
			ANWDebug.log(TAG, "NEW STREAMING REQUEST: " + url);

			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpClient = getHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				return new BufferedReader(new InputStreamReader(httpEntity.getContent()));
			}

		} catch(InterruptedIOException e)  {
			ANWDebug.log(TAG, "Request stream was interrupted");
		} catch (Exception e) {
			ANWDebug.log(TAG, "executeRequestStreaming exception with url : " + url, e);
		}

		return null;
	}

	public final void executeRequestAsync(final String url, final AsyncHttpResponseHandler responseHandler) {
		executeRequestAsync(url, responseHandler, null);
	}

	/**
	 * callback.onFinish runs only after responseHandler.onSuccess returns normally;
	 * callback.onFailed runs if that handler throws, or once on any request failure.
	 */
	public final void executeRequestAsync(final String url, final AsyncHttpResponseHandler responseHandler, final ANWCallbackEvent callback) {
		ANWDebug.log(TAG, "NEW ASYNCHRONOUS REQUEST: " + url);
		getAsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ANWDebug.log(TAG, "DOWNLOAD SUCCESS: " + url);
					responseHandler.onSuccess(response);
					if (callback != null) {
						callback.onFinish();
					}
				} catch (Exception e) {
					ANWDebug.log(TAG, e);
					if (callback != null) {
						callback.onFailed();
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				try {
					ANWDebug.log(TAG, "DOWNLOAD FAILED (" + url + "): " + e.getMessage(), eSeverityType.WARN);
					responseHandler.onFailure(e, response);
				} catch (Exception exception) {
					ANWDebug.log(TAG, exception);
				}

				if (callback != null) {
					callback.onFailed();
				}
			}
		});
	}

	public final void executeImageRequestAsync(final String urlImg, final BinaryHttpResponseHandler responseHandler) {
		executeImageRequestAsync(urlImg, responseHandler, false);
	}

	/**
	 * With useBuffer true the request is only queued for the worker thread; otherwise it starts at
	 * once. The handler accepts only the listed content types, and loopj reports any other as a
	 * failure.
	 */
	public final void executeImageRequestAsync(final String urlImg, final BinaryHttpResponseHandler responseHandler, boolean useBuffer) {
		try {
			AsyncHttpClient asyncClientHttp = getAsyncHttpClient();
			String[] allowedContentTypes = new String[] { "image/png", "image/jpeg", "image/jpg" };

			if(useBuffer) {
				ANWDebug.log(TAG, "Fill the buffer");
				ANWRequestData requestData = new ANWRequestData(urlImg, responseHandler);
				synchronized(downloadBufferUrlQueueToken) {
					downloadBufferUrlQueue.add(requestData);
					downloadBufferUrlQueueToken.notifyAll();					
				}
			} else {
				asyncClientHttp.get(urlImg, new BinaryHttpResponseHandler(allowedContentTypes) {

					@Override
					public void onStart() {
						ANWDebug.log(TAG, "BEGIN DOWNLOAD: " + urlImg, eSeverityType.DEBUG);
						responseHandler.onStart();
					}

					@Override
					public void onSuccess(byte[] fileData) {
						try {
							ANWDebug.log(TAG, "DOWNLOAD IMAGE SUCCESS : " + urlImg, eSeverityType.INFO);
							responseHandler.onSuccess(fileData);
						} catch (Exception e) {
							ANWDebug.log(TAG, e);
						}
					}

					@Override
					public void onFailure(final Throwable e, byte[] response) {
						try {
							ANWDebug.log(TAG, "DOWNLOAD IMAGE FAILURE (" + urlImg + "): " + e.getMessage(), eSeverityType.WARN);
							// Fetch the response as text to log the failure reason
							executeRequestAsync(urlImg, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String response) {
									ANWDebug.log(TAG, "DOWNLOAD FAILURE REASON (" + urlImg + "): " + response, eSeverityType.WARN);
									responseHandler.onFailure(e, response);
								}

								@Override
								public void onFailure(Throwable e, String response) {
									ANWDebug.log(TAG, "DOWNLOAD FAILURE REASON (" + urlImg + "): " + e.getMessage(), eSeverityType.WARN);
									responseHandler.onFailure(e, response);
								}

							});
						} catch (Exception exception) {
							ANWDebug.log(TAG, exception);
						}
					}

					@Override
					public void onFinish() {
						ANWDebug.log(TAG, "END DOWNLOAD: " + urlImg, eSeverityType.DEBUG);
						responseHandler.onFinish();
					}

				});
			}
		} catch (Exception e) {
			// A synchronous error still reaches the caller as onFailure with a null string, then
			// onFinish, each guarded so one throwing cannot skip the other.
			ANWDebug.log(TAG, e);
			try {
				responseHandler.onFailure(e, (String) null);
			} catch (Exception exception) {
				ANWDebug.log(TAG, exception);
			}
			try {
				responseHandler.onFinish();
			} catch (Exception exception) {
				ANWDebug.log(TAG, exception);
			}
		}
	}

	/**
	 * A null postData is sent as the body "{}". An UnsupportedEncodingException is only logged,
	 * and the handler is never called.
	 */
	public final void executePOSTRequestAsync(final String url, JSONObject postData, final AsyncHttpResponseHandler responseHandler) {
		try {
			ANWDebug.log(TAG, "New asynchronous post request: " + url);

			StringEntity postEntity = null;
			if(postData == null) {
				postEntity = new StringEntity("{}");
			} else {
				postEntity = new StringEntity(postData.toString(), "UTF-8");
			}
			
			postEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json; charset=utf-8"));

			// addHeader sets client-wide headers, so these go with every later request from the
			// shared client, GETs included.
			getAsyncHttpClient().addHeader("X-Requested-With", "XMLHttpRequest");
			getAsyncHttpClient().addHeader("Accept", "application/json, text/javascript, */*; q=0.01");
			getAsyncHttpClient().addHeader("Accept-Charset", "UTF-8,utf-8;q=0.7,*;q=0.3");

			getAsyncHttpClient().post(null, url, postEntity, "application/json; charset=UTF-8", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						ANWDebug.log(TAG, "Download success: " + url);
						responseHandler.onSuccess(response);
					} catch (Exception e) {
						ANWDebug.log(TAG, e);
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					try {
						ANWDebug.log(TAG, "Download failed (" + url + "): " + e.getMessage(), eSeverityType.WARN);
						responseHandler.onFailure(e, response);
					} catch (Exception exception) {
						ANWDebug.log(TAG, exception);
					}
				}
			});

		} catch (UnsupportedEncodingException e) {
			ANWDebug.log(TAG, e);
		}
	}

	/**
	 * The context is passed to loopj so requests can be cancelled per context; unlike the JSON
	 * overload, no extra headers are added.
	 */
	public final void executePOSTRequestAsync(final Context context, final String url, HttpEntity postEntity, String contentType, final AsyncHttpResponseHandler responseHandler) {
		getAsyncHttpClient().post(context, url, postEntity, contentType, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ANWDebug.log(TAG, "Download success: " + url);
					responseHandler.onSuccess(response);
				} catch (Exception e) {
					ANWDebug.log(TAG, e);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				try {
					ANWDebug.log(TAG, "Download failed (" + url + "): " + e.getMessage(), eSeverityType.WARN);
					responseHandler.onFailure(e, response);
				} catch (Exception exception) {
					ANWDebug.log(TAG, exception);
				}
			}
		});
	}
	
	/**
	 * Pairs a queued image URL with the caller's handler until the worker dequeues it.
	 */
	private class ANWRequestData {
		private String urlImg;
		private BinaryHttpResponseHandler responseHandler;
		
		public ANWRequestData(String urlImg, BinaryHttpResponseHandler responseHandler) {
			this.urlImg = urlImg;
			this.responseHandler = responseHandler;
		}
	}
}
