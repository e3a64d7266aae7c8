/*
 * Builds an administrator certificate record for a blockchain network from a configuration held as
 * nested maps, such as a parsed network YAML. The map constructor copies the name and registrar
 * credentials. It then fills channel, chaincode, organization, peer and orderer names in one of
 * two ways: straight from the map keys, or, when a network file path is given, by connecting
 * through SmChain and the Fabric SDK and asking peers what they have joined and installed. The
 * copy constructor and copy duplicate a record field by field, giving bcUserCerts its own array.
 */
package com.torrerio.services.cert;

import com.torrerio.blockchain.fabricsdk.SmChain;
import com.torrerio.blockchain.fabricsdk.SmChannelImp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hyperledger.fabric.sdk.Channel;
import org.hyperledger.fabric.sdk.HFClient;
import org.hyperledger.fabric.sdk.Orderer;
import org.hyperledger.fabric.sdk.exception.InvalidArgumentException;

public class BCAdminCert extends BCAdminCertResponse {
    public String mapServiceNames; //TODO: 这个字段，之后看使用BCAdminCertResponse，还是用BCAdminCert？
    public String filePath;
    public String registerName;
    public String registerPassword;
    public String caName;
    public String caPassword;
    public String createTime;

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String fileContent;

    public BCAdminCert() {
        // method empty
    }

    /**
     * @param fromNetwork 为true 表示从服务器获取网络配置信息，为false 表示使用yaml中的网络配置信息
     */
    public BCAdminCert(Map<String, Object> bcAdminCertMap, Boolean fromNetwork) {
        // Unboxing a null fromNetwork throws NullPointerException. With true, the map's filePath
        // entry selects the network branch; if that entry is absent the path is null and the
        // map-reading branch runs anyway.
        if (fromNetwork) {
            buildBCAdminCert(bcAdminCertMap, (String) bcAdminCertMap.get("filePath"));
        } else {
            buildBCAdminCert(bcAdminCertMap, null);
        }
    }

    /**
     * A null path means names are read from the map itself, any other path means a live query;
     * afterwards importTime is stamped with the current epoch milliseconds as text.
     */
    private void buildBCAdminCert(Map<String, Object> bcAdminCertMap, String filePath) {
        if (bcAdminCertMap == null) {
            throw new IllegalArgumentException("bcCert null");
        }
        name = (String) bcAdminCertMap.get("certName");
        setNameAndPassword(bcAdminCertMap);

        //根据networkFile文件获得网络链接参数
        if (filePath == null) {
            getNetInfoFromYaml(bcAdminCertMap);
        } else {
            getNetInfoFromNetwork(bcAdminCertMap, filePath);
        }

        //导入时间
        importTime = String.valueOf(System.currentTimeMillis());
        description = (String) bcAdminCertMap.get("certDescription");
        // Service name lists and expireTime start as empty strings rather than null.
        dataServiceNames = "";
        mapServiceNames = "";
        expireTime = "";
        this.filePath = (String) bcAdminCertMap.get("filePath");
        this.fileContent = (String) bcAdminCertMap.get("fileContent");
    }

    /**
     * Reads names from the map's own keys without contacting the network; isAdmin becomes true
     * here too, while status is left unset.
     */
    private void getNetInfoFromYaml(Map<String, Object> bcCertMap) {
        isAdmin = true;
        channels = getChannelName(bcCertMap);
        chaincodes = getChainCodeName(bcCertMap);
        orgs = getOrgName(bcCertMap);
        peers = getPeerName(bcCertMap);
        orderers = getOrdererName(bcCertMap);
    }

    /**
     * Connects with the chain for the channel named in the map and the network file at filePath.
     * It then asks the client organization's peers for the channels they joined and, per channel,
     * the chaincodes installed under each peer name. status becomes the string true only on this
     * path.
     */
    private void getNetInfoFromNetwork(Map<String, Object> bcCertMap, String filePath) {
        HashMap<String, List<String>> channelToChaincodeMap = new HashMap<>();
        status = "true"; //证书处于激活状态
        SmChain smChain = SmChain.getChain(getChannelName(bcCertMap), new File(filePath));
        HFClient hfClient = smChain.getHfClient();
        Channel hfChannel = smChain.getHFChannel();
        SmChannelImp smChannelImp = new SmChannelImp(hfClient, hfChannel);
        // 获取channel
        Channel channel = hfClient.getChannel(getChannelName(bcCertMap));

        // 获取channels、chaincodes、organizations、peers、orderers信息

        List<String> channelsList = new ArrayList<>();
        List<String> chaincodesList = new ArrayList<>();
        Collection<String> ordersList = new ArrayList<>();
        // The organization comes from client.organization, and its peers list under organizations
        // gives the peer names that drive the loop and end up, comma-joined, in peers.
        String orgName = (String) ((Map<String, Object>) bcCertMap.get("client")).get("organization");
        //获取组织的peers数组
        ArrayList<String> orgNames = (ArrayList<String>) ((Map<String, Object>) (((Map<String, Object>) bcCertMap.get("organizations")).get(orgName))).get("peers");


        Map<String, Object> peersMap = (Map<String, Object>) bcCertMap.get("peers");
        // Filled as peer name to channel name to chaincode names and stored as extendedInfo.
        Map<String, Map<String, List<String>>> channelNames = new HashMap<>();
        //遍历数组获取peer的url
        for (String peerName : orgNames) {
            String peerUrl = (String) ((Map<String, Object>) peersMap.get(peerName)).get("url");
            // An InvalidArgumentException is printed and ends work for that peer only; channels
            // and chaincodes it already added stay in the lists, and that peer gets no
            // extendedInfo entry.
            try {
                Set<String> listChannelInfo = smChannelImp.listChannelOfPeerJoined();
                // Lists are appended per peer, so a channel joined by two peers appears twice in
                // the comma-joined channels text.
                channelsList.addAll(listChannelInfo);
                Map<String, List<String>> channelToChdiane = new HashMap<>();
                for (String channelName : listChannelInfo) {
                    // 初始化新的通道
                    SmChain.getChain(channelName, new File(filePath));
                    // 对链码进行查询
                    Map<String, ?> nameApproleWithDetails = smChain.getChaincode().listChaincodesOfPeerInstalled(channelName);
                    List<String> listChaincodeInfo = (List<String>) nameApproleWithDetails.get(peerName);
                    chaincodesList.addAll(listChaincodeInfo);
                    channelToChdiane.put(channelName, listChaincodeInfo);
                }
                channelNames.put(peerName, channelToChdiane);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        // Orderer names come from the channel looked up by name on the client, not from the map's
        // orderers section.
        Collection<Orderer> orderers = channel.getOrderers();
        Iterator<Orderer> iterator = orderers.iterator();
        while (iterator.hasNext()) {
            ordersList.add(iterator.next().getName());
        }

        isAdmin = true;
        // Each list is flattened into one comma-separated string, e.g. channels a and b give a,b.
        channels = String.join(",", channelsList);
        chaincodes = String.join(",", chaincodesList);
        orgs = orgName;
        peers = String.join(",", orgNames);
        this.orderers = String.join(",", ordersList);
        extendedInfo = channelNames;

    }

    private String getOrdererNames(Map<String, Object> bcCertMap) {
        return null;
    }

    private String getPeerNames(Map<String, Object> bcCertMap) {
        return null;
    }

    private String getOrgNames(Map<String, Object> bcCertMap) {
        return null;
    }

    private String getChainCodeNames(Map<String, Object> bcCertMap) {
        return null;
    }

    private String getChannelNames(Map<String, Object> bcCertMap) {
        return null;
    }

    // 获取指定channel中的chainCode名称
    public static String getChainCodeName(Map<String, Object> networkFileMap) {
        // Uses the channel picked by getChannelName and returns only the first entry of its
        // chaincodes list; an empty list throws IndexOutOfBoundsException.
        String channelName = getChannelName(networkFileMap);
        Map<String, Object> channelInfo = (Map<String, Object>) ((Map<String, Object>) networkFileMap.get("channels")).get(channelName);
        return ((List<String>) channelInfo.get("chaincodes")).get(0);
    }

    // 获取指定channel名称
    public static String getChannelName(Map<String, Object> networkFileMap) {
        // Keeps the last key seen while iterating the channels map: a single-channel map yields
        // that key and an empty map yields an empty string. With several keys, the result depends
        // on the map's iteration order.
        Set<String> channelName = ((Map<String, Object>) networkFileMap.get("channels")).keySet();
        String realName = "";
        for (String s : channelName)
            realName = s;
        return realName;
    }

    // 获取指定peer的名称
    public static String getPeerName(Map<String, Object> networkFileMap) {
        Set<String> peerNames = ((Map<String, Object>) networkFileMap.get("peers")).keySet();
        List<String> peerNamesList = new ArrayList<>();
        peerNamesList.addAll(peerNames);
        //TODO: peer数量多于一个

        return null;
    }

    // 获取指定orderer的名称
    public static String getOrdererName(Map<String, Object> networkFileMap) {
        // Same last-key rule as getChannelName, applied to the orderers section.
        Set<String> ordererNames = ((Map<String, Object>) networkFileMap.get("orderers")).keySet();
        String realName = "";
        for (String s : ordererNames) {
            realName = s;
        }
        //TODO：多于一个orderer
        return realName;
    }

    // 获取指定organization名称
    public static String getOrgName(Map<String, Object> networkFileMap) {
        // Same last-key rule, applied to the organizations section.
        Set<String> orgName = ((Map<String, Object>) networkFileMap.get("organizations")).keySet();
        String realName = "";
        for (String s : orgName)
            realName = s;
        return realName;
    }

    private void setNameAndPassword(Map<String, Object> bcCertMap) {

        // Only the first certificate authority key is used; its registrar enrollId and
        // enrollSecret fill both the register and the CA name and password, and an empty section
        // sets all four to null.
        Map<String, Object> certificateAuthorities = (Map<String, Object>) bcCertMap.get("certificateAuthorities");
        Object[] caNames = certificateAuthorities.keySet().toArray();
        if (caNames != null && caNames.length != 0) {
            Map<String, Object> ca = (Map<String, Object>) certificateAuthorities.get(caNames[0].toString());
            Map<String, Object> registrar = (Map<String, Object>) ca.get("registrar");
            String enrollId = registrar.get("enrollId").toString();
            String enrollSecret = registrar.get("enrollSecret").toString();
            registerName = enrollId;
            registerPassword = enrollSecret;
            caName = enrollId;
            caPassword = enrollSecret;
        } else {
            registerName = null;
            registerPassword = null;
            caName = null;
            caPassword = null;
        }
    }

    /**
     * Copies every field from bcCert; bcUserCerts gets a new array so edits to one record's array
     * leave the other alone, but extendedInfo is the same map object in both. A null argument
     * throws IllegalArgumentException.
     */
    public BCAdminCert(BCAdminCert bcCert) {
        if (bcCert == null) {
            throw new IllegalArgumentException("bcCert null");
        }

        name = bcCert.name;
        registerName = bcCert.registerName;
        registerPassword = bcCert.registerPassword;
        caName = bcCert.caName;
        caPassword = bcCert.caPassword;
        dataServiceNames = bcCert.dataServiceNames;
        mapServiceNames = bcCert.mapServiceNames;
        createTime = bcCert.createTime;
        importTime = bcCert.importTime;
        expireTime = bcCert.expireTime;
        description = bcCert.description;
        status = bcCert.status;
        filePath = bcCert.filePath;
        fileContent = bcCert.fileContent;
        isAdmin = bcCert.isAdmin;
        orgs = bcCert.orgs;
        channels = bcCert.channels;
        orderers = bcCert.orderers;
        peers = bcCert.peers;
        chaincodes = bcCert.chaincodes;
        extendedInfo = bcCert.extendedInfo;
        if (null != bcCert.bcUserCerts) {
            int length = bcCert.bcUserCerts.length;
            bcUserCerts = new String[length];
            System.arraycopy(bcCert.bcUserCerts, 0, bcUserCerts, 0, length);
        }

    }

    /**
     * Equivalent to calling the copy constructor with this record.
     */
    public BCAdminCert copy() {
        return new BCAdminCert(this);
    }


    public String getMapServiceNames() {
        return mapServiceNames;
    }

    public void setMapServiceNames(String mapServiceNames) {
        this.mapServiceNames = mapServiceNames;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
