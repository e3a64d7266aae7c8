package com.torrerio.blockchain.fabricsdk;

import java.io.File;

import org.hyperledger.fabric.sdk.Channel;
import org.hyperledger.fabric.sdk.HFClient;

/**
 * Stand-in for the maker's blockchain SDK, which no registry serves: a chain opened on a channel of
 * a Hyperledger Fabric network from its network configuration file, with only the members
 * services.cert calls. This machine has no Fabric network, so no chain can be opened: getChain
 * reports that no network is configured, and no chain is ever made.
 */
public abstract class SmChain {

	public static SmChain getChain(String channelName, File networkConfigFile) {
		throw new IllegalStateException("No Fabric network is configured: channel " + channelName + " of "
				+ networkConfigFile + " cannot be opened");
	}

	public abstract HFClient getHfClient();

	public abstract Channel getHFChannel();

	public abstract SmChaincode getChaincode();
}
