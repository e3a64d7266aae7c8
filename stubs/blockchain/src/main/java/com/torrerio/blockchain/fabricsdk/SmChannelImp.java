package com.torrerio.blockchain.fabricsdk;

import java.util.Set;

import org.hyperledger.fabric.sdk.Channel;
import org.hyperledger.fabric.sdk.HFClient;
import org.hyperledger.fabric.sdk.exception.InvalidArgumentException;

/**
 * Stand-in for the maker's blockchain SDK, which no registry serves: a channel of a Fabric client,
 * with only the member services.cert calls. Without a Fabric network no peer can be asked.
 */
public class SmChannelImp {
	private final Channel channel;

	public SmChannelImp(HFClient hfClient, Channel channel) {
		this.channel = channel;
	}

	/**
	 * Names of the channels the peers joined.
	 */
	public Set<String> listChannelOfPeerJoined() throws InvalidArgumentException {
		throw new InvalidArgumentException("No Fabric network is configured: the peers of channel "
				+ (channel == null ? null : channel.getName()) + " cannot be asked");
	}
}
