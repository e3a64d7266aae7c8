/*
 * Answers keyword matches from an in-memory list of address lines and hands geocoding, reverse
 * geocoding and index work to an address-match provider from the component context.
 * setComponentContext must run first: it stores the context and, only when the config is an
 * AddressMatchConfig, loads the data file, the map name and the map provider. match scans the
 * loaded lines for the keyword, and getImageURI renders one highlighted map image per hit through
 * the map provider. When the config is of another type the data list stays empty, so match returns
 * an empty array.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.AddressMatch;
import com.torrerio.services.components.AddressMatchConfig;
import com.torrerio.services.components.AddressMatchResult;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.GeoAddress;
import com.torrerio.services.components.commontypes.GeoCodingParam;
import com.torrerio.services.components.commontypes.GeoDecodingParam;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.IndexUpdateParameter;
import com.torrerio.services.components.commontypes.LabelBackShape;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.TextAlignment;
import com.torrerio.services.components.commontypes.TextStyle;
import com.torrerio.services.components.commontypes.ThemeLabel;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.spi.AddressMatchProvider;
import com.torrerio.services.components.spi.MapProvider;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地址匹配组件的实现类。其通过利用地址匹配组件配置的地址数据路径下的数据对地址
 * 进行匹配，然后将匹配到的结果返回并绘图。Geocoding, reverse geocoding and index updates go to
 * the address-match provider it is published on (as the management publishers and the REST
 * address resources use it).
 */
@Component(providerTypes = {MapProvider.class, AddressMatchProvider.class}, type = "")
public class AddressMatchImpl implements AddressMatch, ComponentContextAware {

    // Set only in setComponentContext for an AddressMatchConfig, and used only by getImageURI,
    // which match reaches only when data lines exist.
    private MapProvider mapProvider;

    private String mapName;

    // Data lines after the header line, kept verbatim; match reads field 0 as the address name and
    // fields 1 and 2 as x and y, and ignores any further fields.
    private List<String> datas = new ArrayList<>();

    // Stored before anything else in setComponentContext, because every provider lookup below goes
    // through it.
    private ComponentContext context;

    @Override
    public List<GeoAddress> geocoding(GeoCodingParam param) {
        return getAddressMatchProvider().geocoding(param);
    }

    @Override
    public List<GeoAddress> geodecoding(GeoDecodingParam param) {
        return getAddressMatchProvider().geodecoding(param);
    }

    @Override
    public void updateIndex(IndexUpdateParameter param) {
        getAddressMatchProvider().updateIndex(param);
    }

    // Unlike the other delegating methods, this asks every registered address-match provider and
    // reports true if any one of them is updating; with no providers it returns false.
    @Override
    public boolean isUpdatingIndex() {
        for (AddressMatchProvider provider : context.getProviders(AddressMatchProvider.class)) {
            if (provider.isUpdatingIndex()) {
                return true;
            }
        }
        return false;
    }

    // Shared by geocoding, geodecoding and updateIndex, so all three fail with the same
    // IllegalStateException when the context has no address-match provider.
    private AddressMatchProvider getAddressMatchProvider() {
        AddressMatchProvider provider = context.getProvider(AddressMatchProvider.class, null);
        if (provider == null) {
            throw new IllegalStateException("No address-match provider");
        }
        return provider;
    }

    // Linear scan over the loaded lines with a case-sensitive substring test on the first field;
    // an empty keyword matches every line. Example: the line "广州;113.2;23.1" and the keyword "广"
    // give one result at (113.2, 23.1).
    @Override
    public AddressMatchResult[] match(String keyWord) {
        if (keyWord == null) {
            throw new IllegalArgumentException("Argument keyWord can not be null");
        }
        List<AddressMatchResult> matchResults = new ArrayList<>();
        for (String dataStr : datas) {
            String[] dataArray = dataStr.split(";");
            String capital = dataArray[0];
            String matchedAddress = null;
            if (capital.contains(keyWord)) {
                matchedAddress = capital;
            }
            if (matchedAddress != null) {
                AddressMatchResult result = new AddressMatchResult();
                result.keyWord = keyWord;
                // A line whose coordinates are not numbers or that has fewer than three fields is
                // skipped with a printed stack trace, while other lines still match; exceptions
                // thrown from getImageURI are not caught here.
                try {
                    double smx = Double.parseDouble(dataArray[1]);
                    double smy = Double.parseDouble(dataArray[2]);
                    result.location = new Point2D(smx, smy);
                    result.matchedAddress = matchedAddress;
                    result.imageUrl = getImageURI(result);
                    matchResults.add(result);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty match list yields a zero-length array, never null.
        AddressMatchResult[] resultArray = new AddressMatchResult[matchResults.size()];
        matchResults.toArray(resultArray);
        return resultArray;
    }

    /**
     * 利用获取到的地址匹配信息，从而获取到的地图显示的图片的URL地址
     *
     * @param result 地址匹配信息结果
     * @return 地址匹配显示的图片的URL地址
     */
    private String getImageURI(AddressMatchResult result) {
        // 获取到默认的地图参数设置
        MapParameter defaultMapParameter = mapProvider.getDefaultMapParameter(mapName);
        // The image is built from the default map parameter of the configured map, plus a label
        // theme layer that highlights only the matched feature, centred on the match location.
        ImageOutputOption outputOption = new ImageOutputOption();
        outputOption.format = OutputFormat.BMP;

        ThemeLabel themeLabel = new ThemeLabel();
        themeLabel.memoryData = new HashMap<String, String>();
        String capitalName = result.matchedAddress;
        // Label text shows the name and coordinates rounded to one decimal, for example x 113.25
        // and y 23.14 give "广州 地址 : (113.3 ,23.1)".
        String value = capitalName + " 地址 : (" + String.format("%.1f", result.location.x) + " ,"
                + String.format("%.1f", result.location.y) + ")";
        // The label text is keyed by the matched name, which is compared against the feature field
        // named in labelExpression.
        themeLabel.memoryData.put(capitalName, value);
        themeLabel.labelExpression = "AdminName";
        themeLabel.labelBackShape = LabelBackShape.ROUNDRECT;
        Style style = new Style();
        style.fillBackColor = new Color(java.awt.Color.MAGENTA.getRed(), java.awt.Color.MAGENTA.getGreen(),
                java.awt.Color.MAGENTA.getBlue());
        style.fillBackOpaque = true;
        style.fillForeColor = new Color(java.awt.Color.YELLOW.getRed(), java.awt.Color.YELLOW.getGreen(),
                java.awt.Color.YELLOW.getBlue());
        style.fillGradientMode = FillGradientMode.RADIAL;
        themeLabel.backStyle = style;

        TextStyle textStyle = new TextStyle();
        textStyle.backColor = new Color(java.awt.Color.BLUE.getRed(), java.awt.Color.BLUE.getGreen(),
                java.awt.Color.BLUE.getBlue());
        textStyle.fontWidth = 50000;
        textStyle.fontHeight = 50000;
        textStyle.align = TextAlignment.MIDDLECENTER;
        themeLabel.uniformStyle = textStyle;

        DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
        datasetVectorInfo.name = "China_Capital_P";
        datasetVectorInfo.type = DatasetType.POINT;
        datasetVectorInfo.dataSourceName = "China400";

        UGCThemeLayer themelayer = new UGCThemeLayer();
        themelayer.theme = themeLabel;
        themelayer.datasetInfo = datasetVectorInfo;
        themelayer.visible = true;
        // The filter keeps only features whose AdminName equals the matched name, so one label is
        // drawn per image.
        themelayer.displayFilter = "AdminName = '" + capitalName + "'";

        // Requires the default parameter to have at least one layer; the theme layer is added to
        // the first layer's sublayers.
        defaultMapParameter.layers.get(0).subLayers.add(true, themelayer);
        // Centre-and-scale rectification places the match location at the centre of a fixed 512 by
        // 512 viewer at the fixed scale.
        defaultMapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        defaultMapParameter.center = result.location;
        defaultMapParameter.viewer = new Rectangle(0, 0, 512, 512);
        defaultMapParameter.scale = 3.e-8;
        // The returned URL may hold {port} and {ip} placeholders, which the REST resource replaces
        // per request.
        MapImage mapImage = mapProvider.getMapImage(defaultMapParameter, outputOption);
        return mapImage.imageUrl;
    }

    @Override
    public void setComponentContext(ComponentContext context) {
        this.context = context;
        // A component published on an address-match provider has another config and no data file.
        if (!(context.getConfig(Object.class) instanceof AddressMatchConfig)) {
            return;
        }
        // 从Context中拿到配置类获得地址数据文件路径。
        AddressMatchConfig config = context.getConfig(AddressMatchConfig.class);
        String dataConfigPath = config.addressMatchDataPath;
        initDataInfo(dataConfigPath);
        // 初始化访问的地图名称
        mapName = config.mapName;
        MapProvider tempMapProvider = context.getProvider(MapProvider.class, null);
        mapProvider = tempMapProvider;
    }

    /**
     * 初始化地址匹配的地理数据信息列表，需要首先制定相应文件路径
     *
     * @param dataFilePath 包含地址匹配信息的文件路径
     */
    private void initDataInfo(String dataFilePath) {
        // A missing or unreadable file is caught as an IOException and printed, which leaves the
        // data list empty or partly filled.
        try {
            FileInputStream stream = new FileInputStream(dataFilePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            String dataLine = reader.readLine();
            boolean firstLine = true;
            while (dataLine != null) {
                // The first line is treated as a header and dropped; each later line, including
                // blank ones, is added as-is.
                if (!firstLine) {
                    datas.add(dataLine);
                } else {
                    firstLine = false;
                }
                dataLine = reader.readLine();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
