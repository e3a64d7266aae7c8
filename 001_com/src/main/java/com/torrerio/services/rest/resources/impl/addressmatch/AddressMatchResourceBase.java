/*
 * Shared base for the address lookup resources. The constructor records whether the request
 * carries the subclass's required keys, and templates read that flag through getCustomVariables.
 * Static helpers turn raw query strings into filters, projections and clamped numbers.
 * getAddressMatch picks one registered AddressMatch component per call, at random when there are
 * several. Subclasses supply getNecessaryKeys, which must work before their own constructors run
 * because the base constructor calls it.
 */
package com.torrerio.services.rest.resources.impl.addressmatch;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.AddressMatch;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.restlet.data.Status;

/**
 * 地址解析抽象类基类
 *
 */
public abstract class AddressMatchResourceBase extends JaxrsResourceBase {

    private InterfaceContext interfaceContext;
    // 是否包含必须的参数
    protected boolean containNecessaryKeys = true;

    public AddressMatchResourceBase(InterfaceContext interfaceContext, HttpServletRequest request) {
        this.interfaceContext = interfaceContext;
        // This runs during base construction, so an overriding getNecessaryKeys must not rely on
        // subclass instance fields; the shown subclasses return static arrays, which are already
        // initialised by then.
        this.checkNecessaryKeys(request);
    }

    /**
     * 获取筛选行政区
     * 
     * @param filters
     * @return
     */
    protected static String[] getParameterDistricts(String filters) {
        String[] districts = null;
        if (StringUtils.isNotEmpty(filters)) {
            try {
                // filters is a JSON array of strings, e.g. ["A","B"] becomes a two-element array;
                // a parse failure is reported as 400 carrying the parser's message.
                List<String> ds = JsonConverter.parseJsonToList(filters, String.class);
                districts = ds.toArray(new String[ds.size()]);
            } catch (JSONException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
            }
        }
        return districts;
    }

    /**
     * 获取坐标系
     * 
     * @param prjCoordSysStr
     * @return
     */
    protected static PrjCoordSys getParameterPrjCoordSys(String prjCoordSysStr) {
        PrjCoordSys prjCoordSys = null;
        if (StringUtils.isNotEmpty(prjCoordSysStr)) {
            prjCoordSys = MappingUtil.getPrjcoordSysFromJson(prjCoordSysStr);
        }
        return prjCoordSys;
    }

    /**
     * 获取整数参数
     * 
     * @param str
     * @return
     */
    protected static int getParameterInt(String str) {
        // 默认为0
        int num = 0;
        if (StringUtils.isNotBlank(str)) {
            // Values that are numeric but not an int also give 0. For example, "1.5" is creatable,
            // but toInt falls back to its default of 0; "7" gives 7 and "-4" gives 0.
            if (NumberUtils.isCreatable(str)) {
                int num_p = NumberUtils.toInt(str);
                if (num_p > 0) {
                    num = num_p;
                }
            }
        }
        return num;
    }

    /**
     * 获取数字参数
     * 
     * @param str
     * @return
     */
    protected static double getParameterDouble(String str) {
        // 默认为0
        double num = 0;
        if (StringUtils.isNotBlank(str)) {
            if (NumberUtils.isCreatable(str)) {
                double num_p = NumberUtils.toDouble(str);
                // 不限制:-1 或者 > 0
                if (num_p == -1 || num_p > 0) {
                    num = num_p;
                }
            }
        }
        return num;
    }

    /**
     * 验证必须的参数
     * 
     * @param httpRequest
     */
    private void checkNecessaryKeys(HttpServletRequest httpRequest) {
        Map<String, String[]> map = httpRequest.getParameterMap();
        // With an empty query, no required key can be present.
        if (map == null || map.size() == 0) {
            this.containNecessaryKeys = false;
            return;
        }
        // 必须包含的参数
        String[] necessaryParams = getNecessaryKeys();
        for (String key : necessaryParams) {
            if (!map.containsKey(key)) {
                this.containNecessaryKeys = false;
                break;
            }
        }
    }

    /**
     * 获取必须的参数
     * 
     * @return
     */
    protected abstract String[] getNecessaryKeys();

    protected AddressMatch getAddressMatch() {
        List<AddressMatch> services = getAddressMatches();
        if (services == null || services.isEmpty()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid addressMatch!");
        }
        int size = services.size();
        AddressMatch match;
        if (size == 1) {
            match = services.get(0);
        } else {
            // The upper bound of nextInt is exclusive, so with 3 components idx is 0, 1 or 2;
            // successive requests may therefore reach different components.
            int idx = RandomUtils.nextInt(0, size);
            match = services.get(idx);
        }
        return match;
    }

    private List<AddressMatch> getAddressMatches() {
        return interfaceContext.getComponents(AddressMatch.class);
    }

    protected String[] getResouceSuppportedUrlPostfix() {
        String[] urlPostfix = {"*/"};
        return urlPostfix;
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Templates see this under the name containNecessaryParams, which differs from the field
        // name.
        map.put("containNecessaryParams", this.containNecessaryKeys);
        return map;
    }

}
