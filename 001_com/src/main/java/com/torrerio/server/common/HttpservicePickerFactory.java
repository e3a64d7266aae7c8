/*
 * Builds the picker that chooses one worker's HTTP service from a list, either at random or by the
 * lowest request count. Setting the mode or the counter manager, in either order, pushes the
 * current mode to the manager as its default-mode flag. create() reads both fields at call time,
 * so pickers made earlier keep the manager they were given.
 */
package com.torrerio.server.common;

import com.torrerio.server.config.RequestDispatchMode;
import com.torrerio.server.master.RequestCounterManager;

import java.util.List;
import java.util.Random;

public class HttpservicePickerFactory {
    private RequestCounterManager counterManager;
    /**
     * Defaults to RANDOM; a null mode also yields a random picker.
     */
    private RequestDispatchMode mode = RequestDispatchMode.RANDOM;

    public void setMode(RequestDispatchMode mode) {
        this.mode = mode;
        applyDispatchMode();

    }

    public HttpServicePicker create() {
        if (mode == null) {
            return new RandomHttpservicePicker();
        }
        // RANDOM falls through to default, so any mode other than TO_LEAST_REQUEST_WORKER gets a
        // random picker.
        switch (mode) {
            case TO_LEAST_REQUEST_WORKER:
                GetLeastRequestHttpService httpService = new GetLeastRequestHttpService();
                // The manager is copied in now; if it is null, this picker falls back to random
                // choice.
                httpService.counters = counterManager;
                return httpService;
            case RANDOM:

            default:
                return new RandomHttpservicePicker();
        }
    }

    /**
     * Extends the random picker so it can reuse its random choice when no counters are set.
     */
    private class GetLeastRequestHttpService extends RandomHttpservicePicker implements HttpServicePicker {
        RequestCounterManager counters;

        @Override
        public HttpServiceWithWorkerId pickHttpservice(List<HttpServiceWithWorkerId> httpServiceWithWorkerIds) {
            if (counters == null) {
                return super.pickHttpservice(httpServiceWithWorkerIds);
            } else {
                return pickLeastRequested(httpServiceWithWorkerIds);
            }

        }

        private HttpServiceWithWorkerId pickLeastRequested(List<HttpServiceWithWorkerId> httpServiceWithWorkerIds) {
            HttpServiceWithWorkerId pickedHttpService = null;
            if (httpServiceWithWorkerIds == null) {
                return pickedHttpService;
            }

            // Ties keep the earliest entry because only a strictly smaller count replaces it;
            // counts 3, 1, 1 pick the second entry, and an empty list returns null.
            long counter = 0;
            for (HttpServiceWithWorkerId httpServiceWithWorkerId : httpServiceWithWorkerIds) {
                if (pickedHttpService == null) {
                    pickedHttpService = httpServiceWithWorkerId;
                    counter = counters.getCounter(httpServiceWithWorkerId.workerId).getCount();
                } else {
                    long currentHttpServiceCounter = counters.getCounter(httpServiceWithWorkerId.workerId).getCount();
                    if (currentHttpServiceCounter < counter) {
                        pickedHttpService = httpServiceWithWorkerId;
                        counter = currentHttpServiceCounter;
                    }
                }
            }
            return pickedHttpService;
        }
    }

    private class RandomHttpservicePicker implements HttpServicePicker {
        private Random random = new Random();

        @Override
        public HttpServiceWithWorkerId pickHttpservice(List<HttpServiceWithWorkerId> httpServiceWithWorkerIds) {
            HttpServiceWithWorkerId pickedHttpService = null;
            if (httpServiceWithWorkerIds != null && !httpServiceWithWorkerIds.isEmpty()) {
                // Uniform index from 0 to size minus one.
                pickedHttpService = httpServiceWithWorkerIds.get(random.nextInt(httpServiceWithWorkerIds.size()));
            }
            return pickedHttpService;
        }
    }

    public RequestCounterManager getRequestCounterManager() {
        return counterManager;
    }

    public void setRequestCounterManager(RequestCounterManager counterManager) {
        this.counterManager = counterManager;
        applyDispatchMode();
    }

    private void applyDispatchMode() {
        if (counterManager != null) {
            // Only RANDOM sets the flag true; a null mode sets it false, though create() still
            // returns a random picker for it.
            if (RequestDispatchMode.RANDOM.equals(mode)) {
                counterManager.setDefaultMode(true);
            } else {
                counterManager.setDefaultMode(false);
            }
        }
    }
}
