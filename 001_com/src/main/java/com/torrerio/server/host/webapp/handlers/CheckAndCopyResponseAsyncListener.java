/*
 * Listens to a request's async lifecycle and, on each event, takes a snapshot of the response. The
 * snapshot is either reused from a HandleRequestAndSaveToCacheTask stored under the
 * HTTPRESPONSECACHER attribute or cloned from the live response. It then submits a task to the
 * executor that calls ServiceDispatcherHandler.checkAndCopyResponse to copy the snapshot under
 * responseKey. The task runs the failure handler when the copy is not made, and completes the
 * async context when the copy was made or no failure handler is set. The repository and failure
 * handler come from setters and are read only when the task runs.
 */
package com.torrerio.server.host.webapp.handlers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.host.webapp.HttpServletRequestUtil;
import com.torrerio.services.ServerCacheSupport;
import com.torrerio.services.rest.TempObjRepository;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class CheckAndCopyResponseAsyncListener implements AsyncListener {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(CheckAndCopyResponseAsyncListener.class);

    private TempObjRepository tempObjRepository;
    private String responseKey;
    private HttpServletResponse response;
    private HttpServletRequest request;
    private ServiceDispatcherHandler.ResponseCacheFailedHandler failedHandler;

    /**
     * Runs the copy tasks off the container thread that delivers the async event.
     */
    private ExecutorService executor;

    CheckAndCopyResponseAsyncListener(String responseKey,
                                      HttpServletRequest request, HttpServletResponse response,
                                      ExecutorService executor) {
        this.responseKey = responseKey;
        this.response = response;
        this.request = request;
        this.executor = executor;
    }

    public void setTmpRep(TempObjRepository tempObjRepository) {
        this.tempObjRepository = tempObjRepository;
    }

    public void setResponseCacheFailedHandler(ServiceDispatcherHandler.ResponseCacheFailedHandler failedHandler) {
        this.failedHandler = failedHandler;
    }

    @Override
    public void onComplete(AsyncEvent event) throws IOException {
        submitCopyTask(event);
    }

    @Override
    public void onError(AsyncEvent event) throws IOException {
        submitCopyTask(event);
    }

    @Override
    public void onStartAsync(AsyncEvent event) throws IOException {
        // Like the other three events, this submits a copy task, so one request can submit several
        // tasks.
        submitCopyTask(event);
    }

    @Override
    public void onTimeout(AsyncEvent event) throws IOException {
        submitCopyTask(event);
    }

    private void submitCopyTask(AsyncEvent event) {
    	Object obj = event.getAsyncContext().getRequest().getAttribute("HTTPRESPONSECACHER");
		// 这里优化，因为HandleRequestAndSaveToCacheTask进行了一次httpServletResponse到HttpResponse的拷贝，所以可以直接用TASK里的缓存结果
		CachedResponse cachedResponse = null;
		if (obj instanceof HandleRequestAndSaveToCacheTask) {
			cachedResponse = ((HandleRequestAndSaveToCacheTask) obj).getCacheResult();
		} else {
			// The live response is cloned on the event thread before it is handed to the executor,
			// so the snapshot reflects the response at the moment of the event, paired with the
			// current ServerCacheSupport.cacheSupport value.
			HttpResponse httpResponse = HttpServletRequestUtil.cloneHttpResponse((HttpServletResponse) event.getAsyncContext().getResponse());
			cachedResponse = new CachedResponse(httpResponse, ServerCacheSupport.cacheSupport.get());
		}

        executor.submit(new CheckAndCopyResponseRunnable(cachedResponse, failedHandler));
    }

    /**
     * An inner class, so it reads the listener's response, request, responseKey and
     * tempObjRepository fields at run time.
     */
    private class CheckAndCopyResponseRunnable implements Runnable {
        private CachedResponse cachedResponse;
        private ServiceDispatcherHandler.ResponseCacheFailedHandler failedHandler;

        CheckAndCopyResponseRunnable(CachedResponse cachedResponse, ServiceDispatcherHandler.ResponseCacheFailedHandler failedHandler) {
            this.cachedResponse = cachedResponse;
            this.failedHandler = failedHandler;
        }

        @Override
        public void run() {
            // Stays false when checkAndCopyResponse throws, which affects whether the context is
            // completed below.
            boolean copied = false;
            try {
                logger.debug("CheckAndCopyResponseRunnable run!");
                copied = ServiceDispatcherHandler.checkAndCopyResponse(cachedResponse, response,
                        responseKey, tempObjRepository);
                if (!copied && failedHandler != null) {
                    failedHandler.handle();
                }
            } catch (ServletException e) {
                logger.debug(e.getMessage(), e);
            } catch (IOException e) {
                logger.debug(e.getMessage(), e);
            } finally {
                try {
                    // Completes the context when the copy was made or no failure handler is set;
                    // otherwise completion is left to whatever the failure handler does.
                    if (copied || failedHandler == null) {
                        request.getAsyncContext().complete();
                    }
                } catch (Exception e) {
                    // Exceptions from completing the context are logged at debug level only, so
                    // the executor thread is not affected.
                    logger.debug(e.getMessage(), e);
                }
            }
        }
    }
}
