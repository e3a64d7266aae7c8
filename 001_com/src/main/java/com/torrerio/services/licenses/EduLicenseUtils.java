/*
 * Rewrites the expiry of every entry in a license info to the expiry date of the current online
 * education license, when one is available.
 */
package com.torrerio.services.licenses;

import com.torrerio.services.components.commontypes.EduLicenseInfo;
import com.torrerio.services.util.LicenseEntryInfo;
import com.torrerio.services.util.LicenseInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * @Description:标准化教育版在线许可
 */
public final class EduLicenseUtils {
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(EduLicenseUtils.class, resourceManager);

    /**
     * Does nothing when no manager exists or the last request failed. Otherwise it parses validity
     * with yyyy-MM-dd, which accepts a value whose leading part matches and ignores any trailing
     * text, then writes the reformatted string and the Date to each entry. A parse failure is only
     * logged, and since parsing happens before the loop, all entries stay unchanged.
     */
    public static void standardize(LicenseInfo lincenseInfo) {
        EduLicenseManager elm = EduLicenseManager.getInstance();
        if(elm == null || !elm.isAvailable())
            return;
        EduLicenseInfo eduLicenseInfo = elm.getCurrentUserLicenseInfos();
        String validity = eduLicenseInfo.validity;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(validity);
            for (LicenseEntryInfo info : (List<LicenseEntryInfo>) (List) lincenseInfo.entryInfos) {
                info.expireDateTime = sdf.format(date);
                info.expireDate = date;
            }

        }catch (ParseException e){
            logger.debug(e.getMessage(),e);
            logger.warn(e.getMessage());
        }

    }

}
