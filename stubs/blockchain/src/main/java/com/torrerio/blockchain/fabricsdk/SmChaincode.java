package com.torrerio.blockchain.fabricsdk;

import java.util.List;
import java.util.Map;

import org.hyperledger.fabric.sdk.exception.InvalidArgumentException;

/**
 * Stand-in for the maker's blockchain SDK, which no registry serves: the chaincodes of a chain
 * (SmChain.getChaincode), with only the member services.cert calls. Without a Fabric network no
 * peer can be asked.
 */
public class SmChaincode {

	/**
	 * Chaincode names installed on each peer of the channel, by peer name.
	 */
	public Map<String, List<String>> listChaincodesOfPeerInstalled(String channelName) throws InvalidArgumentException {
		throw new InvalidArgumentException("No Fabric network is configured: no peer of channel " + channelName + " can be asked");
	}
}
