/*
 * Wraps one shared AsyncHttpClient, and the DefaultHttpClient inside it, to run blocking GETs (as
 * text or as a stream), callback-based GETs, JSON or entity POSTs, and a buffered image mode.
 * Buffered image requests are queued by executeImageRequestAsync and drained by a background
 * thread started in the constructor. That thread admits at most MAXDOWNLOADIMAGEREQUESTSINPROGRESS
 * downloads at once, re-issues each one through the unbuffered path, and gets the slot back in
 * onFinish. A redirect handler on the inner client records the last redirect target for
 * getUrlRedirected and getHostRedirected. shutdown cancels requests, closes connections, empties
 * the queue, interrupts the thread and drops the singleton.
 */
package com.lanrotor.anywhere.controller;

import android.content.Context;

import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWDebug.eSeverityType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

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
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 *
 * Classe Singleton gérant les requêtes HTTP synchrones et asynchrones.
 */
public class ANWHttpClientManager {

    private static final String TAG = "ANW_ANWHttpClientManager";

    /**
     * Created lazily by getInstance and set back to null by shutdown, so a later getInstance
     * builds a new client and a new worker thread.
     */
    private static ANWHttpClientManager httpClientManager = null;

    /**
     * The single consumer of downloadBufferUrlQueue; it is started once per instance in
     * initializeDownloadBufferThread and interrupted by Dispose.
     */
    private Thread ANWDownloadBufferThread;

    /**
     * Cap on buffered image downloads running at once; with 1, queued images download strictly one
     * after another, each starting only after the previous one's onFinish has run.
     */
    private final int MAXDOWNLOADIMAGEREQUESTSINPROGRESS = 1;
    /**
     * Count of buffered downloads started and not yet finished; it is read and changed only while
     * holding downloadImageRequestsInProgressToken, incremented by the worker and decremented in
     * the wrapper's onFinish.
     */
    private int downloadImageRequestsInProgress = 0;

    /**
     * These two strings serve only as monitors for wait/notifyAll: the first guards the
     * in-progress counter, the second guards whether the queue is empty.
     */
    private String downloadImageRequestsInProgressToken = "downloadImageRequestsInProgressToken";
    private String downloadBufferUrlQueueToken = "downloadBufferUrlQueueToken";

    /**
     * Buffered image requests in arrival order; producers add under downloadBufferUrlQueueToken
     * and notify it so that the waiting worker wakes.
     */
    private ConcurrentLinkedQueue<ANWRequestData> downloadBufferUrlQueue;
    private AsyncHttpClient asyncHttpClient;

    /**
     * Written by the redirect handler on whichever thread follows a redirect; stays null until the
     * first redirect and then keeps the last value, because nothing resets it between requests.
     */
    private String urlRedirected = null;
    private String hostRedirected = null;

    private ANWHttpClientManager() {
        downloadBufferUrlQueue = new ConcurrentLinkedQueue<ANWRequestData>();

        /**********************************/
        /* Gestion des certificats de sécurité */
        /**********************************/
        try {
            // Default socket factory with browser-compatible hostname checking, handed to the
            // async client; if anything in this block throws, the catch falls back to a plain
            // AsyncHttpClient without the custom user agent or socket factory.
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            //Gestion asynchrone.
            asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.setUserAgent("AnywhereAndroid_iPhone");
            asyncHttpClient.setSSLSocketFactory(sf);

        } catch (Exception e) {
            e.printStackTrace();
            asyncHttpClient = new AsyncHttpClient();
        }

        // The worker starts during construction, so it exists before getInstance returns; it
        // blocks on the empty queue until the first buffered request arrives.
        initializeDownloadBufferThread();

        /**********************************/
        /****** Gestion du REDIRECT *******/
        /**********************************/
        getHttpClient().getParams().setParameter(
                "http.protocol.allow-circular-redirects", true);

        // The handler runs the default resolution of the Location header, records the resulting
        // URI and returns it unchanged, so redirects are still followed as usual while their
        // target is remembered.
        getHttpClient().setRedirectHandler(new DefaultRedirectHandler() {
            @Override
            public URI getLocationURI(HttpResponse response, HttpContext context)
                    throws ProtocolException {

                URI uri = super.getLocationURI(response, context);
                urlRedirected = uri.toString();
                hostRedirected = uri.getHost();

                ANWDebug.log(TAG, "hostRedirected = " + hostRedirected + ", urlRedirected = " + urlRedirected);
                return (uri);
            }
        });

    }

    /**
     * Builds the manager on first use, and again after shutdown has nulled the field.
     */
    public static final ANWHttpClientManager getInstance() {
        if (httpClientManager == null) {
            httpClientManager = new ANWHttpClientManager();
        }

        return httpClientManager;
    }

    /**
     * The order matters: pending async requests are cancelled first, then the inner client's
     * connection manager closes, then Dispose stops the worker. Because getInstance creates a
     * manager when none exists, calling shutdown with no instance builds one and tears it down at
     * once.
     */
    public static final void shutdown() {
        ANWDebug.log(TAG, "Shutdown HttpClient connection manager");

        // Annuler les téléchargements
        getInstance().getAsyncHttpClient().cancelRequests(null, true);

        // Fermer les connexions
        getInstance().getHttpClient().getConnectionManager().shutdown();

        // Annuler le singleton
        if (httpClientManager != null) {
            httpClientManager.Dispose();
        }

        httpClientManager = null;
    }

    /**
     * Accesseur permettant d'accéder au client synchrone.
     */
    private final DefaultHttpClient getHttpClient() {

        // The async client's underlying client is cast to DefaultHttpClient, so the synchronous
        // requests here share its connection pool, parameters and redirect handler with the async
        // ones.
        return (DefaultHttpClient) asyncHttpClient.getHttpClient();
    }

    /**
     * Accesseur permettant d'accéder au client asynchrone.
     */
    private final AsyncHttpClient getAsyncHttpClient() {

        return asyncHttpClient;
    }

    /**
     * Builds and starts the worker that turns queued ANWRequestData into real downloads. Each pass
     * waits for a non-empty queue, then for a free slot, then takes the head and hands it to
     * executeImageRequestAsync without buffering. InterruptedException from either wait ends the
     * loop and the thread.
     */
    private void initializeDownloadBufferThread() {
        ANWDownloadBufferThread = new Thread() {
            @Override
            public void run() {
                try {
                    ANWDebug.log(TAG, "START");
                    while (true) {
                        //WAIT
                        ANWDebug.log(TAG, "Wait request");
                        // The while loop re-tests the queue after each wakeup; after Dispose
                        // clears the queue and notifies, the queue is still empty, so the thread
                        // goes on waiting here until the interrupt arrives.
                        synchronized (downloadBufferUrlQueueToken) {
                            while (downloadBufferUrlQueue.isEmpty()) {
                                downloadBufferUrlQueueToken.wait();
                            }
                        }
                        ANWDebug.log(TAG, "Wait request End");

                        while (downloadBufferUrlQueue.size() > 0) {

                            ANWDebug.log(TAG, "downloadBufferUrlQueue.size() = " + downloadBufferUrlQueue.size());

                            // Loops on the counter monitor until a slot is free; with a cap of 1,
                            // the second queued item waits here until the first download's
                            // onFinish decrements the counter and notifies.
                            boolean wait = true;
                            while (wait) {
                                ANWDebug.log(TAG, "synchronized (downloadImageRequestsInProgressToken)");
                                synchronized (downloadImageRequestsInProgressToken) {
                                    if (downloadImageRequestsInProgress < MAXDOWNLOADIMAGEREQUESTSINPROGRESS) {
                                        downloadImageRequestsInProgress++;
                                        wait = false;
                                    } else {
                                        downloadImageRequestsInProgressToken.wait();
                                    }
                                }
                            }
                            ANWDebug.log(TAG, "synchronized (downloadImageRequestsInProgressToken) End");

                            final ANWRequestData requestData;

                            // The queue is checked again under its lock because Dispose may have
                            // cleared it while this thread waited for a slot; in that case
                            // requestData is null and nothing is sent.
                            synchronized (downloadBufferUrlQueueToken) {
                                requestData = (downloadBufferUrlQueue.size() > 0) ? downloadBufferUrlQueue.remove() : null;
                            }

                            if (requestData != null) {
                                ANWDebug.log(TAG, "DOWNLOAD BUFFER DEQUEUE URL = " + requestData.urlImg);
                                // The queue size is logged as a warning once 15 or more requests
                                // remain, and as verbose below that.
                                ANWDebug.log(TAG, "DOWNLOAD BUFFER QUEUE SIZE = " + downloadBufferUrlQueue.size(), downloadBufferUrlQueue.size() < 15 ? eSeverityType.VERBOSE : eSeverityType.WARN );

                                // Sent with useBuffer false, so the request goes straight to the
                                // async client and is not queued again.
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
                                    public void onFailure(Throwable throwable, byte[] responseBody) {
                                        requestData.responseHandler.onFailure(throwable, responseBody);
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable, String responseBody) {
                                        requestData.responseHandler.onFailure(throwable, responseBody);
                                    }

                                    // The slot is freed and waiters are notified before the
                                    // caller's onFinish runs, so the next queued download can
                                    // start even if that callback throws.
                                    @Override
                                    public void onFinish() {
                                        synchronized (downloadImageRequestsInProgressToken) {
                                            downloadImageRequestsInProgress--;
                                            downloadImageRequestsInProgressToken.notifyAll();
                                        }

                                        requestData.responseHandler.onFinish();
                                    }

                                });
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    ANWDebug.log(TAG, "ANWDownloadBufferThread interrupted", eSeverityType.WARN);
                    ANWDebug.log(TAG, "End of ANWDownloadBufferThread");
                }
            }
        };

        ANWDownloadBufferThread.setName("ANWDownloadBufferThread");
        ANWDownloadBufferThread.start();

    }

    /**
     * Retourne l'url finale de la requete
     */
    public String getUrlRedirected() {
        // The value is shared by all requests and threads, so it may come from any earlier
        // redirect, not necessarily the caller's last request.
        return urlRedirected;
    }

    /**
     * Retourne le host final de la requete
     */
    public String getHostRedirected() {
        return hostRedirected;
    }

    /**
     * Clearing and notifying under the queue lock, then interrupting, makes the worker exit
     * whether it is waiting on the queue or on the slot counter.
     */
    private void Dispose() {
        synchronized (downloadBufferUrlQueueToken) {
            downloadBufferUrlQueue.clear();
            downloadBufferUrlQueueToken.notifyAll();
        }
        ANWDownloadBufferThread.interrupt();
    }

    /****************************/
		/****** REQUETES GET ******/
		/****************************/

    /* REQUETE GET */
    /**
     * Execute une requête GET et retourne la réponse textuelle
     *
     * @param url URL à envoyer.
     * @return La réponse textuelle.
     */
    public final String executeRequest(String url) {
        // The body is read line by line and appended without separators, so "a\nb" comes back as
        // "ab"; on any exception the text read so far is returned, or an empty string if nothing
        // was read.
        StringBuffer result = new StringBuffer();

        try {

            ANWDebug.log(TAG, "EXECUTE A SYNCHRONOUS REQUEST: " + url);

            HttpGet httpGet = new HttpGet(url);
            DefaultHttpClient httpClient = getHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                // read the response
                String charset = EntityUtils.getContentCharSet(httpEntity);
                // Falls back to UTF-8 when the entity declares no charset.
                BufferedReader is = new BufferedReader(new InputStreamReader(
                        httpEntity.getContent(), charset != null ? charset : "UTF-8"));

                String line = null;
                while ((line = is.readLine()) != null) {
                    result.append(line);
                }
            }
        } catch (Exception ex) {
            ANWDebug.log(TAG, "SYNCHORNOUS REQUEST ON ERROR: " + url);
            ANWDebug.log(TAG, ex);
        }

        return result.toString();
    }

    /**
     * Execute une requête GET ET retourne un BufferedReader.
     *
     * @param url URL à envoyer.
     * @return La réponse dans un BufferedReader.
     */
    public final BufferedReader executeRequestStreaming(String url) {
        // Returns the open entity stream wrapped in a reader that uses the platform default
        // charset, leaving the caller to read and close it; returns null when there is no entity
        // or the request throws.
        try {
            ANWDebug.log(TAG, "NEW STREAMING REQUEST: " + url);

            HttpGet httpGet = new HttpGet(url);
            DefaultHttpClient httpClient = getHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                return new BufferedReader(
                        new InputStreamReader(httpEntity.getContent()));
            }
        } catch (InterruptedIOException ex) {
            ANWDebug.log(TAG, "Request stream was interrupted");
        } catch (Exception ex) {
            ANWDebug.log(TAG, "executeRequestStreaming exception with url : " + url, ex);
        }
        return null;
    }

    /**
     * Execute une requête asynchrone GET.
     *
     * @param url            URL à éxécuter.
     * @param responseHandler Handler de la réponse.
     */
    public final void executeRequestAsync(String url,
                                          AsyncHttpResponseHandler responseHandler) {
        // Same as the three-argument form with no callback.
        executeRequestAsync(url, responseHandler, null);
    }

    /**
     * Execute une requête asynchrone GET.
     *
     * @param url            URL à éxécuter.
     * @param responseHandler Handler de la réponse.
     * @param callback       Callback de l'évènement.
     */
    public final void executeRequestAsync(final String url,
                                          final AsyncHttpResponseHandler responseHandler,
                                          final ANWCallbackEvent callback) {

        ANWDebug.log(TAG, "NEW ASYNCHRONOUS REQUEST: " + url);

        // If the caller's onSuccess throws, the exception is caught and callback.onFailed is
        // called instead, so after a success the callback gets either onFinish or onFailed, never
        // both.
        getAsyncHttpClient().get(url,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String result) {

                        try {
                            ANWDebug.log(TAG, "DOWNLOAD SUCCESS: " + url);
                            responseHandler.onSuccess(result);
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
                    public void onFailure(Throwable error, String response) {
                        try {
                            ANWDebug.log(TAG, "DOWNLOAD FAILED (" + url + "): " + error.getMessage(), eSeverityType.WARN);
                            responseHandler.onFailure(error, response);
                        } catch (Exception e) {
                            ANWDebug.log(TAG, e);
                        }
                        // Called outside the try, so onFailed still fires when the caller's
                        // onFailure throws.
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }

                });

    }

    /* REQUETE GET POUR LES IMAGES */

    /**
     * Execute une requête asynchrone GET.
     *
     * @param urlImg          URL à éxécuter.
     * @param responseHandler Handler de la réponse.
     */
    public final void executeImageRequestAsync(final String urlImg,
                                               final BinaryHttpResponseHandler responseHandler) {
        // The default is unbuffered: the download starts at once on the async client.
        executeImageRequestAsync(urlImg, responseHandler, false);
    }

    /**
     * Execute une requête asynchrone GET.
     *
     * @param urlImg          URL à éxécuter.
     * @param responseHandler Handler de la réponse.
     * @param useBuffer       défini si le téléchargement se fera en mode buffer
     */
    public final void executeImageRequestAsync(final String urlImg,
                                               final BinaryHttpResponseHandler responseHandler,
                                               boolean useBuffer) {
        try {
            AsyncHttpClient asyncClientHttp = getAsyncHttpClient();

            // Passed to BinaryHttpResponseHandler, which reports a response with any other content
            // type as a failure.
            final String allowedContentTypes[] = {
                    "image/png", "image/jpeg", "image/jpg"
            };

            // Buffered mode only queues the request and wakes the worker; the handler gets no
            // callback until the worker dequeues the request and starts it.
            if (useBuffer) {

                ANWDebug.log(TAG, "Fill the buffer");
                final ANWRequestData requestData = new ANWRequestData(urlImg, responseHandler);

                synchronized (downloadBufferUrlQueueToken) {
                    downloadBufferUrlQueue.add(requestData);
                    downloadBufferUrlQueueToken.notifyAll();
                }
            } else {
                asyncClientHttp.get(urlImg, new BinaryHttpResponseHandler(
                        allowedContentTypes) {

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

                    // A failed image download triggers a second GET to the same URL as text, so
                    // that the body can be logged and passed to the caller as a string. On success
                    // of that fetch the original error is passed on; on its failure, the new one.
                    // Because of this, the caller's onFailure comes only after the second request
                    // completes.
                    @Override
                    public void onFailure(final Throwable error, final byte[] response) {
                        try {
                            ANWDebug.log(TAG, "DOWNLOAD IMAGE FAILURE (" + urlImg + "): " + error.getMessage(), eSeverityType.WARN);
                            // Nouvelle requête texte pour récupérer la raison de l'échec
                            executeRequestAsync(urlImg, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String result) {
                                    ANWDebug.log(TAG, "DOWNLOAD FAILURE REASON (" + urlImg + "): " + result, eSeverityType.WARN);
                                    responseHandler.onFailure(error, result);
                                }

                                @Override
                                public void onFailure(Throwable error, String reason) {
                                    ANWDebug.log(TAG, "DOWNLOAD FAILURE REASON (" + urlImg + "): " + error.getMessage(), eSeverityType.WARN);
                                    responseHandler.onFailure(error, reason);
                                }
                            });
                        } catch (Exception e) {
                            ANWDebug.log(TAG, e);
                        }
                    }

                    // For buffered requests responseHandler is the worker's wrapper, whose
                    // onFinish frees the download slot.
                    @Override
                    public void onFinish() {
                        ANWDebug.log(TAG, "END DOWNLOAD: " + urlImg, eSeverityType.DEBUG);
                        responseHandler.onFinish();
                    }

                });
            }
        } catch (Exception e) {
            // The handler learns of the failure, and its onFinish frees a buffered download's slot.
            ANWDebug.log(TAG, e);
            responseHandler.onFailure(e, (String) null);
            responseHandler.onFinish();
        }

    }

    /*****************************/
		/****** REQUETES POST ******/
		/*****************************/

    /* REQUETE POST */

    /**
     * Execute une requête asynchrone POST.
     *
     * @param url            URL à éxécuter.
     * @param json           Objet JSON à envoyer.
     * @param responseHandler Handler de la réponse.
     */
    public final void executePOSTRequestAsync(String url, JSONObject json,
                                              final AsyncHttpResponseHandler responseHandler) {
        // Sends the JSON object as a UTF-8 body to the URL and forwards the text result or failure
        // to responseHandler, logging any exception the handler throws.
        try {

            ANWDebug.log(TAG, "New asynchronous post request: " + url);

            StringEntity entity = null;
            // A null json sends the literal body {}.
            if (json == null)
                entity = new StringEntity("{}");
            else
                entity = new StringEntity(json.toString(), "UTF-8");

            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json; charset=utf-8"));

            // addHeader sets headers on the shared client itself, so they stay on every later
            // request it makes, GETs included.
            getAsyncHttpClient().addHeader("X-Requested-With", "XMLHttpRequest");
            getAsyncHttpClient().addHeader("Accept",
                    "application/json, text/javascript, */*; q=0.01");
            getAsyncHttpClient().addHeader("Accept-Charset",
                    "UTF-8,utf-8;q=0.7,*;q=0.3");

            getAsyncHttpClient().post(null, url, entity,
                    "application/json; charset=UTF-8",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                ANWDebug.log(TAG, "Download success: " + url);
                                responseHandler.onSuccess(result);
                            } catch (Exception e) {
                                ANWDebug.log(TAG, e);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String response) {
                            try {
                                ANWDebug.log(TAG, "Download failed (" + url + "): " + error.getMessage(), eSeverityType.WARN);
                                responseHandler.onFailure(error, response);
                            } catch (Exception e) {
                                ANWDebug.log(TAG, e);
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // The StringEntity constructors can throw this exception; in that case nothing is sent
            // and responseHandler gets no callback.
            ANWDebug.log(TAG, e);
        }
    }

    /* REQUETE POST */

    /**
     * Execute une requête asynchrone POST avec une entité HTTP donnée.
     *
     * @param url            URL à éxécuter.
     * @param responseHandler Handler de la réponse.
     */
    public final void executePOSTRequestAsync(
            Context context,
            String url,
            HttpEntity httpEntity,
            String contentType,
            final AsyncHttpResponseHandler responseHandler) {

        // Same wrapping as the JSON variant, but the caller supplies the entity, content type and
        // context, and no extra headers are added here.
        getAsyncHttpClient().post(context,
                url,
                httpEntity,
                contentType,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            ANWDebug.log(TAG, "Download success: " + url);
                            responseHandler.onSuccess(result);
                        } catch (Exception e) {
                            ANWDebug.log(TAG, e);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String response) {
                        try {
                            ANWDebug.log(TAG, "Download failed (" + url + "): " + error.getMessage(), eSeverityType.WARN);
                            responseHandler.onFailure(error, response);
                        } catch (Exception e) {
                            ANWDebug.log(TAG, e);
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

        public ANWRequestData(String urlImg,
                              BinaryHttpResponseHandler responseHandler) {
            this.urlImg = urlImg;
            this.responseHandler = responseHandler;
        }
    }

}
