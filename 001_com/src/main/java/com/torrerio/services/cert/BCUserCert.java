/*
 * Builds a certificate record from a nested map whose sections are keyed "channels", "peers",
 * "orderers", "client" and "certificateAuthorities", and fills the fields inherited from
 * BCUserCertResponse. The map constructor runs buildBCUserCert, which reads registrar credentials
 * first, then the network names through the static get*Name helpers, then probes the chain in
 * getstat, and finally sets timestamps and file data. Each helper casts map sections directly, so
 * a missing section raises NullPointerException and a wrongly typed one raises ClassCastException.
 * The copy constructor and copy() duplicate a record field by field.
 */
package com.torrerio.services.cert;

import com.torrerio.blockchain.fabricsdk.SmChain;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hyperledger.fabric.sdk.HFClient;
import org.hyperledger.fabric.sdk.Peer;

public class BCUserCert extends BCUserCertResponse {

	public String registerName;
	public String registerPassword;

	/**
	 * After map construction, caName and caPassword hold the same registrar enrollId and
	 * enrollSecret as registerName and registerPassword. All four are null when the
	 * certificateAuthorities section is empty.
	 */
	public String caName;
	public String caPassword;
	public String filePath;
	public String mapServiceNames;
	public String fileContent;


	public String getFileContent() {
		return fileContent;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}

	public String getRegisterName() {
		return registerName;
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

	public String getRegisterPassword() {
		return registerPassword;
	}

	public void setRegisterPassword(String registerPassword) {
		this.registerPassword = registerPassword;
	}

	public String getCaName() {
		return caName;
	}

	public void setCaName(String caName) {
		this.caName = caName;
	}

	public String getCaPassword() {
		return caPassword;
	}

	public void setCaPassword(String caPassword) {
		this.caPassword = caPassword;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public BCUserCert() {
	}

	/**
	 * Construction is not pure: besides parsing, it opens a chain connection in getstat to set
	 * status.
	 */
	public BCUserCert(Map<String, Object> bcUserCertMap) {
		buildBCUserCert(bcUserCertMap);
	}

	/**
	 * 通过 json 数据构建BCUserCert
	 */
	private void buildBCUserCert(Map<String, Object> bcUserCertMap) {
		// Null is rejected before any field is read, so nothing is partly filled.
		if (bcUserCertMap == null) {
			throw new IllegalArgumentException("bcCert null");
		}
		// The name comes from "certName". A non-String value fails the cast with
		// ClassCastException.
		name = (String) bcUserCertMap.get("certName");
		setNameAndPassword(bcUserCertMap);
		// getNetInfoFromYaml reads "filePath" from the map itself, because this.filePath is only
		// assigned near the end of this method.
		getNetInfoFromYaml(bcUserCertMap);

		// An absent parentCertName becomes "" rather than null.
		if (bcUserCertMap.get("parentCertName") != null) {
			this.parentCertName = (String) bcUserCertMap.get("parentCertName");
		} else {
			this.parentCertName = "";
		}
		// importTime and createTime are decimal millisecond strings from two separate clock reads,
		// so they can differ by a millisecond.
		this.importTime = String.valueOf(System.currentTimeMillis());
		this.description = (String) bcUserCertMap.get("certDescription");
		this.dataServiceNames = "";
		this.mapServiceNames = "";
		this.createTime = String.valueOf(System.currentTimeMillis());

		this.expireTime = "";
		// A missing expireTime leaves "". Any exception while reading it, such as a
		// ClassCastException for a non-String value, surfaces as IllegalStateException.
		try {
			if (bcUserCertMap.get("expireTime") != null) {
				this.expireTime = (String) bcUserCertMap.get("expireTime");
			}
		} catch (Exception e) {
			throw new IllegalStateException(" get expireTime fail");
		}
		this.filePath = (String) bcUserCertMap.get("filePath");
		this.fileContent = (String) bcUserCertMap.get("fileContent");

	}

	/**
	 * 通过yaml文件获取 证书包含网络的相关信息
	 */
	private void getNetInfoFromYaml(Map<String, Object> bcCertMap) {

		// Certificates built from a map are never marked admin.
		this.isAdmin = false;
		// Each of channels, chaincodes, peers and orderers holds a single name chosen by the
		// helpers below, not a list.
		this.channels = getChannelName(bcCertMap);
		this.chaincodes = getChainCodeName(bcCertMap);
		// The organization is read from client.organization; a missing "client" section throws
		// NullPointerException.
		this.orgs = (String) ((Map<String, Object>) bcCertMap.get("client")).get("organization");
		this.peers = getPeerName(bcCertMap);
		this.orderers = getOrdererName(bcCertMap);
		// 获取状态
		getstat(bcCertMap, (String) bcCertMap.get("filePath"));
	}


	/**
	 * 获取证书状态
	 */
	private void getstat(Map<String, Object> bcCertMap, String filePath) {
		try {
			SmChain smChain = SmChain.getChain(getChannelName(bcCertMap), new File(filePath));
			HFClient client = smChain.getHfClient();
			smChain.getHFChannel();
			// The channel is looked up on the client again by the same channel name that getChain
			// received.
			Collection<Peer> peers = client.getChannel(getChannelName(bcCertMap)).getPeers();

			for (Peer peer : peers) {
				// Only the one configured peer name, as returned by getPeerName, is compared with
				// each Peer.getName().
				if (peer.getName().equals(getPeerName(bcCertMap))) {
					this.status = "true";
				}
			}
		} catch (Exception e) {
			// Any exception, including one from new File(null) when filePath is absent, sets
			// status to "false".
			this.status = "false";
		}
	}


	/**
	 * Returns the first entry of the chosen channel's "chaincodes" list. For example, {mychannel:
	 * {chaincodes: [cc1, cc2]}} gives "cc1". An empty list throws IndexOutOfBoundsException.
	 */
	public static String getChainCodeName(Map<String, Object> networkFileMap) {
		String channelName = getChannelName(networkFileMap);
		Map<String, Object> channels = (Map<String, Object>) networkFileMap.get("channels");
		Map<String, Object> channel = (Map<String, Object>) channels.get(channelName);
		List<String> chaincodeNames = (List<String>) channel.get("chaincodes");
		return chaincodeNames.get(0);
	}

	/**
	 * Returns the last key the keySet iteration yields. For a single channel {c1: ...} that is
	 * "c1"; an empty section gives "". With several keys, the result depends on the map's
	 * iteration order.
	 */
	public static String getChannelName(Map<String, Object> networkFileMap) {
		Set<String> channelSet = ((Map<String, Object>) networkFileMap.get("channels")).keySet();
		String channelname = "";
		for (String channel : channelSet) {
			channelname = channel;
		}
		return channelname;
	}

	/**
	 * Same last-key rule, applied to the "peers" section.
	 */
	public static String getPeerName(Map<String, Object> networkFileMap) {
		Set<String> peerSet = ((Map<String, Object>) networkFileMap.get("peers")).keySet();
		String peerName = "";
		for (String peer : peerSet) {
			peerName = peer;
		}
		return peerName;
	}

	/**
	 * Same last-key rule, applied to the "orderers" section.
	 */
	public static String getOrdererName(Map<String, Object> networkFileMap) {
		Set<String> peerSet = ((Map<String, Object>) networkFileMap.get("orderers")).keySet();
		String peerName = "";
		for (String peer : peerSet) {
			peerName = peer;
		}
		return peerName;
	}

	/**
	 * Same last-key rule, applied to the "organizations" section.
	 */
	public static String getOrgName(Map<String, Object> networkFileMap) {
		Set<String> peerSet = ((Map<String, Object>) networkFileMap.get("organizations")).keySet();
		String peerName = "";
		for (String peer : peerSet) {
			peerName = peer;
		}
		return peerName;
	}

	/**
	 * 构造用户名
	 */
	private void setNameAndPassword(Map<String, Object> bcCertMap) {
		// A missing certificateAuthorities section throws NullPointerException at keySet().
		Map<String, Object> map = (Map<String, Object>) bcCertMap.get("certificateAuthorities");
		Object[] objects = map.keySet().toArray();
		if (objects == null || objects.length == 0) {
			this.registerName = null;
			this.registerPassword = null;
			this.caName = null;
			this.caPassword = null;
		} else {
			// 下面是有用户名的情况
			Map<String, Object> orgCA = (Map<String, Object>) map.get(objects[0].toString());
			// Only the first key of the keySet array is used. Missing registrar, enrollId or
			// enrollSecret entries throw NullPointerException.
			Map<String, Object> orgCARegistrar = (Map<String, Object>) orgCA.get("registrar");
			String enrollId = orgCARegistrar.get("enrollId").toString();
			String enrollSecret = orgCARegistrar.get("enrollSecret").toString();
			this.registerName = enrollId;
			this.registerPassword = enrollSecret;
			this.caName = enrollId;
			this.caPassword = enrollSecret;

		}
	}

	/**
	 * 复制 bcUserCert
	 */
	public BCUserCert(BCUserCert bcCert) {
		// Copying a null record is rejected with IllegalArgumentException.
		if (bcCert == null) {
			throw new IllegalArgumentException("bcCert null");
		}
		this.name = bcCert.name;
		this.parentCertName = bcCert.parentCertName;
		this.registerName = bcCert.registerName;
		this.registerPassword = bcCert.registerPassword;
		this.caName = bcCert.caName;
		this.caPassword = bcCert.caPassword;

		this.dataServiceNames = bcCert.dataServiceNames;
		this.createTime = bcCert.createTime;
		this.importTime = bcCert.importTime;
		this.expireTime = bcCert.expireTime;
		this.description = bcCert.description;
		this.status = bcCert.status;

		this.filePath = bcCert.filePath;
		this.mapServiceNames = bcCert.mapServiceNames;
		this.fileContent = bcCert.fileContent;
		this.isAdmin = bcCert.isAdmin;
		this.orgs = bcCert.orgs;
		this.channels = bcCert.channels;
		this.orderers = bcCert.orderers;
		this.peers = bcCert.peers;
		this.chaincodes = bcCert.chaincodes;

		// certKVMapping and userCertMapping are shared references, so changes made to those maps
		// show in both copies.
		this.certKVMapping = bcCert.certKVMapping;
		this.userCertMapping = bcCert.userCertMapping;

		// The users array is duplicated with arraycopy, so replacing an element in the copy leaves
		// the source array unchanged.
		if (bcCert.users != null) {
			int length = bcCert.users.length;
			this.users = new String[length];
			System.arraycopy(bcCert.users, 0, this.users, 0, length);
		}
	}


	/**
	 * BlockchainManager.getBCUserCert returns this copy instead of the cached instance.
	 */
	public BCUserCert copy() {
		return new BCUserCert(this);
	}


}
