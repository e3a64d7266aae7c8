/*
 * Timer task that LicenseChecker schedules to re-verify each cached licence. Any feature whose
 * License.verify() no longer returns 0 is dropped from both licNotNeedVerify and licVerifyCache,
 * so the next isAllowed call connects afresh.
 */
package com.torrerio.services.providers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * @instruction 定时重新校验已缓存的 License，移除校验失败的项
 */
class LicVerifyTask extends TimerTask{
    @Override
    public void run(){
        int elementCount = LicenseChecker.licNotNeedVerify.size();
        List<Integer> toBeRemove = new ArrayList();
        for ( int i = 0; i < elementCount; i ++ ) {
            Integer productTypeKey = LicenseChecker.licNotNeedVerify.get(i);
            // Relies on every id in licNotNeedVerify having a License in licVerifyCache.
            int LicVerifyResult = LicenseChecker.licVerifyCache.get(productTypeKey).verify();

            if ( LicVerifyResult != 0 ) {
                toBeRemove.add(productTypeKey);
            }
        }
        // Removal happens after the loop so the indexed walk above is not disturbed.
        // remove(Integer) removes by value, not by index.
        for ( Integer key: toBeRemove) {
            LicenseChecker.licNotNeedVerify.remove(key);
            LicenseChecker.licVerifyCache.remove(key);
        }
    }
}
