/*
 * Wraps one shared Sigar proxy. Base hardware facts, namely the core count and MHz of the first
 * CPU entry and the total memory, are read once in the static initializer and shared. The ratio
 * methods query live values and scale them to percentages.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.commontypes.SystemBaseInfo;

import org.gridkit.lab.sigar.SigarFactory;
import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;

public class SystemInfoHelper
{
    private static SigarProxy sigar = SigarFactory.newSigar();
    private static SystemBaseInfo baseInfo = new SystemBaseInfo();
    static {
        try {
            CpuInfo infos[] = sigar.getCpuInfoList();
            if(infos!=null && infos.length >0) {
                baseInfo.cpuTotalCores =infos[0].getTotalCores();
                baseInfo.cpuFrequency = infos[0].getMhz();
            }

            Mem mem = sigar.getMem();
            baseInfo.memorySize= mem.getTotal();
        } catch (SigarException e) {
        }
    }
    public static double getCurrentMemoryRatio() throws SigarException {
        Mem mem = sigar.getMem();
        // Used over total times 100.0 gives a percentage; 4 GB used of 16 GB gives 25.0.
        return mem.getUsed()*100.0/mem.getTotal();
    }

    public static double getCurrentCpuRatio() throws SigarException {
        // The combined CPU fraction, between 0 and 1, is scaled to a percentage.
        return sigar.getCpuPerc().getCombined() * 100;
    }

    /**
     * Returns the same shared instance on every call, so a change made by one caller is seen by
     * all others.
     */
    public static SystemBaseInfo getSystemBaseInfo() throws SigarException {
        return baseInfo;
    }
}
