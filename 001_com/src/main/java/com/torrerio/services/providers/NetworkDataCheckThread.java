/*
 * Runs a transportation network dataset check on its own thread. The constructor rejects a null
 * checker, derives a sign from each of the network and turn datasets, and names the thread after
 * them. It also installs a handler that logs any uncaught failure at debug level with both signs.
 * run disposes the checker and clears it whatever the check does.
 */
package com.torrerio.services.providers;

import com.torrerio.data.DatasetVector;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.Validate;
import org.slf4j.cal10n.LocLogger;

public class NetworkDataCheckThread extends Thread {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCTransportationAnalystProviderResource");
    private static final LocLogger logger = LogUtil.getLocLogger(NetworkDataCheckThread.class, resourceManager);

    private TransportationCheckUtil.NetworkDataChecker checker;
    private String networkSign;
    private String turnSign;

    public NetworkDataCheckThread(TransportationCheckUtil.NetworkDataChecker checker, DatasetVector networkDS, DatasetVector turnDS) {
        // Validate.notNull throws NullPointerException for a null checker.
        this.checker = Validate.notNull(checker);
        this.networkSign = TransportationCheckUtil.getDatasetSign(networkDS);
        this.turnSign = TransportationCheckUtil.getDatasetSign(turnDS);
        this.setName("CheckTransportationDataset-" + this.networkSign + "-" + this.turnSign);
        this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                logger.debug("TransportationAnalyst check failed. Network dataset:" + networkSign + "; Turn dataset:" + turnSign + ".", e);
            }
        });
    }

    @Override
    public void run() {

        try {
            new TransportationCheckUtil(checker, networkSign, turnSign).checkNetwork();
        } finally {
            checker.dispose();
            checker = null;
        }

    }
}
