package com.torrerio.blockchain.fabricsdk;

import java.io.File;

import org.hyperledger.fabric.sdk.Channel;
import org.hyperledger.fabric.sdk.HFClient;

/**
 * Stand-in for the maker's blockchain SDK, which no registry serves: a chain opened on a channel of
 * a Hyperledger Fabric network from its network configuration file, with only the members
 * services.cert calls. This machine has no Fabric network, so no chain can be opened: getChain
 * reports that no network is configured.
 */
public class SmChain {
	private final HFClient hfClient;
	private final Channel hfChannel;
	private final SmChaincode chaincode;

	private SmChain(HFClient hfClient, Channel hfChannel) {
		this.hfClient = hfClient;
		this.hfChannel = hfChannel;
		this.chaincode = new SmChaincode();
	}

	public static SmChain getChain(String channelName, File networkConfigFile) {
		throw new IllegalStateException("No Fabric network is configured: channel " + channelName + " of "
				+ networkConfigFile + " cannot be opened");
	}

	public HFClient getHfClient() {
		return hfClient;
	}

	public Channel getHFChannel() {
		return hfChannel;
	}

	public SmChaincode getChaincode() {
		return chaincode;
	}
}
