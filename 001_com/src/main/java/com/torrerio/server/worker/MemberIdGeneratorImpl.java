/*
 * Builds a worker ID from the host name, an underscore and the hex MD5 of all non-empty hardware
 * addresses. The addresses are sorted first, so the result does not depend on the order in which
 * the system lists interfaces. If the interfaces cannot be listed, the value of UUID.uuid takes
 * the place of the hash, so the ID is then not tied to the hardware.
 */
package com.torrerio.server.worker;

import com.google.common.collect.Lists;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 根据当前主机名和网络接口的MAC地址生成工作节点的ID。
 * 
 */
public class MemberIdGeneratorImpl implements MemberIdGenerator {
    @Override
    public String generate() {
        return Tool.getHostName() + "_" + hashHardwareAddresses();
    }

    private String hashHardwareAddresses() {
        Enumeration<NetworkInterface> enumeration = null;
        try {
            enumeration = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return UUID.uuid();
        }
        List<byte[]> addresses = Lists.newLinkedList();
        while (enumeration.hasMoreElements()) {
            NetworkInterface networkInterface = enumeration.nextElement();
            if (networkInterface == null)
                continue;
            byte[] address;
            try {
                address = networkInterface.getHardwareAddress();
            } catch (SocketException e) {
                continue;
            }
            // Interfaces whose hardware address is null or an empty array are left out.
            if (ArrayUtils.isEmpty(address))
                continue;
            addresses.add(address);
        }

        // Orders by length first, then by the first differing byte as a signed value; for example
        // 0x80 counts as -128 and sorts before 0x10.
        Collections.sort(addresses, new Comparator<byte[]>() {
            @Override
            public int compare(byte[] a1, byte[] a2) {
                if (a1.length != a2.length)
                    return a1.length - a2.length;
                for (int i = 0; i < a1.length; ++i) {
                    if (a1[i] != a2[i])
                        return a1[i] - a2[i];
                }
                return 0;
            }
        });

        MessageDigest digest = DigestUtils.getMd5Digest();

        for (byte[] address : addresses) {
            digest.update(address);
        }

        // MD5 gives 16 bytes, so this part is always 32 lowercase hex characters.
        return Hex.encodeHexString(digest.digest());
    }
}
