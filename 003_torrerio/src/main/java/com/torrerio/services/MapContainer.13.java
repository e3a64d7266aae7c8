package com.torrerio.services;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PointM;
import com.torrerio.data.PointMs;
import com.torrerio.data.Recordset;
import com.torrerio.data.TextPart;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.JoinItem;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.QueryLayerParam;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.Record;
import com.torrerio.services.commontypes.RecordSet;
import com.torrerio.services.commontypes.ReturnResultSetInfo;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MapContainer {

    /**
     * Join queries name fields "Table.Field", but the recordset holds them with "." replaced by
     * this separator. For example, "Table.Field" is looked up as "Table___Field" and reported back
     * with the dot restored.
     */
    private String spliter = "___";
    protected String logName;
    private ResourceManager resource = new ResourceManager("com.torrerio.services.service");

    /**
     * Converts a client geometry to a SuperMap geometry. It returns null for a null geometry, for
     * one with no points, or if any exception is thrown during conversion, since the catch
     * swallows it.
     */
    protected Geometry convertGeometry(com.torrerio.services.commontypes.Geometry geo) {
        Geometry objRetGeo = null;

        try {
            Geometry smGeo = null;

            if (geo != null) {
                if (geo.point2Ds != null && geo.point2Ds.length > 0) {

                    Point2Ds smPnts = new Point2Ds();
                    // For LINEM and POLYGON this shared list stays empty. Those branches build
                    // their own point lists, and the POLYGON branch without parts fills smPnts
                    // itself.
                    if (!FeatureType.LINEM.equals(geo.feature) && !FeatureType.POLYGON.equals(geo.feature)) {
                        smPnts = new Point2Ds();

                        for (int i = 0; i < geo.point2Ds.length; i++) {
                            Point2D tpnt = geo.point2Ds[i];
                            if (tpnt != null) {
                                smPnts.add(new com.torrerio.data.Point2D(tpnt.x, tpnt.y));
                            }
                        }
                    }

                    if (FeatureType.POINT.equals(geo.feature)) {
                        // A point uses only the first coordinate, and any extra points are
                        // ignored.
                        smGeo = new GeoPoint(geo.point2Ds[0].x, geo.point2Ds[0].y);
                        smGeo.setID(geo.id);
                    } else if (FeatureType.LINE.equals(geo.feature)) {
                        smGeo = new GeoLine();

                        // Without parts, all non-null points form a single part.
                        if(geo.parts == null){
                            ((GeoLine)smGeo).addPart(smPnts);
                        } else {
                            // Same flat layout as for regions: each parts[i] is the number of
                            // consecutive entries of point2Ds belonging to part i, and c carries
                            // over between parts.
                            int c = 0;
                            for (int i = 0; i < geo.parts.length; i++) {
                                int partCount = geo.parts[i];

                                Point2Ds points = new Point2Ds();
                                for (int j = 0; j < partCount; j++) {
                                    if (geo.point2Ds[c] != null) {
                                        points.add(new com.torrerio.data.Point2D(geo.point2Ds[c].x, geo.point2Ds[c].y));
                                    }
                                    c++;
                                }

                                ((GeoLine)smGeo).addPart(points);
                            }
                        }
                        smGeo.setID(geo.id);
                    } else if (FeatureType.LINEM.equals(geo.feature)) {
                        smGeo = new GeoLineM();

                        if(geo.parts == null){
                            PointMs points = new PointMs();
                            for (int i = 0; i < geo.point2Ds.length; i++) {
                                if (geo.point2Ds[i] != null) {
                                    PointM pm = new PointM();
                                    pm.setX(geo.point2Ds[i].x);
                                    pm.setY(geo.point2Ds[i].y);

                                    points.add(pm);
                                }
                            }

                            ((GeoLineM)smGeo).addPart(points);
                        } else{
                            // As for LINE, parts[i] counts consecutive flat points, and c advances
                            // past null entries too. Only X and Y are copied, so the M value of
                            // each PointM stays at its default.
                            int c = 0;
                            for (int i = 0; i < geo.parts.length; i++) {
                                int partCount = geo.parts[i];
                                PointMs points = new PointMs();
                                for (int j = 0; j < partCount; j++) {
                                    if (geo.point2Ds[c] != null) {
                                        PointM pm = new PointM();
                                        pm.setX(geo.point2Ds[c].x);
                                        pm.setY(geo.point2Ds[c].y);

                                        points.add(pm);
                                    }
                                    c++;
                                }

                                ((GeoLineM)smGeo).addPart(points);
                            }
                        }

                        smGeo.setID(geo.id);
                    } else if (FeatureType.POLYGON.equals(geo.feature)) {
                        smGeo = new GeoRegion();
                        int c = 0;

                        if(geo.parts == null){
                            for(int i = 0; i< geo.point2Ds.length;i++){
                                smPnts.add(new com.torrerio.data.Point2D(geo.point2Ds[i].x, geo.point2Ds[i].y));
                            }

                            ((GeoRegion)smGeo).addPart(smPnts);
                        } else{
                            // The parts entries are counts that consume the flat point2Ds array in
                            // order, with c as the running index. With parts {3,4}, part 0 takes
                            // points 0–2 and part 1 takes points 3–6. Null points are skipped but
                            // still advance c, so later parts stay aligned.
                            for (int i = 0; i < geo.parts.length; i++) {
                                int partCount = geo.parts[i];
                                int curC = c;
                                Point2Ds points = new Point2Ds();

                                for (int j = 0; j < partCount; j++) {
                                    if (geo.point2Ds[c] != null) {
                                        com.torrerio.data.Point2D p = new com.torrerio.data.Point2D();
                                        p.setX(geo.point2Ds[c].x);
                                        p.setY(geo.point2Ds[c].y);

                                        points.add(p);

                                    }
                                    c++;
                                }

                                ((GeoRegion)smGeo).addPart(points);
                            }
                        }

                        smGeo.setID(geo.id);
                    } else if (FeatureType.TEXT.equals(geo.feature)) {
                        // Each non-null point becomes a text part carrying only its anchor
                        // position. No text content is set.
                        smGeo = new GeoText();
                        smGeo.setID(geo.id);
                        if (geo.point2Ds != null) {
                            int count = geo.point2Ds.length;
                            for (int i = 0; i < count; i++) {
                                if (geo.point2Ds[i] != null) {
                                    TextPart tp = new TextPart();
                                    tp.setAnchorPoint(new com.torrerio.data.Point2D(geo.point2Ds[i].x, geo.point2Ds[i].y));
                                    ((GeoText)smGeo).addPart(tp);
                                }
                            }
                        }
                    } else {
                        // FeatureType 为空，则根据几何对象的条件来确定几何对象的类型
                        Logger.warning(resource.getMessage("MapContainer.convertGeometry.Geometry.feature.null"), LogType.FILE, logName);
                        // With no recognised feature type, the type is inferred from the point
                        // count: one point gives a point, two points give a line, and three or
                        // more give a region built from smPnts.
                        if (geo.point2Ds.length == 1)  // 点
                        {
                            smGeo = new GeoPoint(geo.point2Ds[0].x, geo.point2Ds[0].y);
                        } else if (geo.point2Ds.length == 2) // 线
                        {
                            smGeo = new GeoLine();
                            ((GeoLine) smGeo).addPart(smPnts);
                        } else {
                            smGeo = new GeoRegion();
                            ((GeoRegion) smGeo).addPart(smPnts);
                        }
                        smGeo.setID(geo.id);
                    }

                    objRetGeo = smGeo;
                }
            }
        } catch(Exception ex){

        }

        return objRetGeo;
    }

    /**
     * Converts a SuperMap geometry to the client form. Multi-part lines and regions are flattened
     * into one point2Ds array plus per-part counts in parts. Unhandled types return null.
     */
    protected com.torrerio.services.commontypes.Geometry convertGeometry(Geometry smGeo) {
        com.torrerio.services.commontypes.Geometry dtGeo = null;

        if (smGeo != null) {
            GeometryType geoType = smGeo.getType();
            if (GeometryType.GEOPOINT.equals(geoType)) {
                GeoPoint ptSm = (GeoPoint) smGeo;
                Point2D point = new Point2D(ptSm.getX(), ptSm.getY());
                dtGeo = new com.torrerio.services.commontypes.Geometry();
                dtGeo.point2Ds = new Point2D[1];
                dtGeo.point2Ds[0] = point;
                dtGeo.feature = FeatureType.POINT;
                dtGeo.id = smGeo.getID();
            } else if (GeometryType.GEOLINE.equals(geoType)) {
                GeoLine lineSm = (GeoLine) smGeo;
                dtGeo = new com.torrerio.services.commontypes.Geometry();
                dtGeo.feature = FeatureType.LINE;
                dtGeo.id = smGeo.getID();
                int nPartCount = lineSm.getPartCount();
                if (nPartCount > 0) {
                    Point2D[] point2Ds;
                    // SM的组对象传都给客户端，二维数组过于复杂，因此把SM组对象的线和线内的点集合放在一个二维数组中
                    dtGeo.parts = new int[nPartCount];
                    // Points of all parts are gathered here in part order, so the parts counts can
                    // be used later to split them again.
                    ArrayList<Point2D> listPt = new ArrayList<Point2D>();
                    for (int i = 0; i < nPartCount; i++) {
                        Point2Ds curpts = lineSm.getPart(i);
                        if (curpts != null) {
                            int count = curpts.getCount();
                            dtGeo.parts[i] = count;
                            point2Ds = new Point2D[count];
                            for (int j = 0; j < count; j++) {
                                com.torrerio.data.Point2D pt = curpts.getItem(j);
                                if (pt != null) {
                                    listPt.add(new Point2D(pt.getX(), pt.getY()));
                                }
                            }
                        }
                    }

                    // 组对象数组点的统计
                    int ptCount = listPt.size();
                    // When no points were collected, point2Ds stays null while parts still holds
                    // the counts.
                    if (ptCount > 0) {
                        dtGeo.point2Ds = new Point2D[ptCount];

                        for (int i = 0; i < ptCount; i++) {
                            if (listPt.get(i) != null) {
                                Point2D temppt = listPt.get(i);
                                dtGeo.point2Ds[i] = new Point2D(temppt.x, temppt.y);
                            }
                        }
                    }
                }
            } else if(GeometryType.GEOLINEM.equals(geoType)){
                GeoLineM lineM = (GeoLineM) smGeo;
                dtGeo = new com.torrerio.services.commontypes.Geometry();
                dtGeo.feature = FeatureType.LINEM;
                dtGeo.id = smGeo.getID();
                int nPartCount = lineM.getPartCount();
                if (nPartCount > 0) {
                    // SM的组对象传都给客户端，二维数组过于复杂，因此把SM组对象的线和线内的点集合放在一个二维数组中
                    dtGeo.parts = new int[nPartCount];
                    ArrayList<Point2D> listPt = new ArrayList<Point2D>();
                    for (int i = 0; i < nPartCount; i++) {
                        PointMs curpts = lineM.getPart(i);
                        if (curpts != null) {
                            int count = curpts.getCount();
                            dtGeo.parts[i] = count;
                            for (int j = 0; j < count; j++) {
                                PointM pt = curpts.getItem(j);
                                if (pt != null) {
                                    listPt.add(new Point2D(pt.getX(), pt.getY()));
                                }
                            }
                        }
                    }

                    // 组对象数组点的统计
                    int ptCount = listPt.size();
                    if (ptCount > 0) {
                        dtGeo.point2Ds = new Point2D[ptCount];

                        for (int i = 0; i < ptCount; i++) {
                            if (listPt.get(i) != null) {
                                Point2D temppt = listPt.get(i);
                                dtGeo.point2Ds[i] = new Point2D(temppt.x, temppt.y);
                            }
                        }
                    }
                }
            }else if (GeometryType.GEOREGION.equals(geoType)) {
                GeoRegion revSm = (GeoRegion) smGeo;
                dtGeo = new com.torrerio.services.commontypes.Geometry();
                dtGeo.feature = FeatureType.POLYGON;
                dtGeo.id = smGeo.getID();
                int nPartCount = revSm.getPartCount();
                if (nPartCount > 0) {
                    // 面类比线类的转换原理
                    dtGeo.parts = new int[nPartCount];
                    ArrayList<Point2D> listPt = new ArrayList<Point2D>();
                    for (int i = 0; i < nPartCount; i++) {
                        Point2Ds curpts = revSm.getPart(i);
                        if (curpts != null) {
                            int count = curpts.getCount();
                            // Region parts are stored closed, with the last point repeating the
                            // first, so that point is dropped on the way out. For example, a ring
                            // stored as 5 points is sent as part count 4 with 4 points. The
                            // client-to-region conversion adds parts back as given.
                            dtGeo.parts[i] = count - 1;     // 不计每部分末尾的闭合点
                            for (int j = 0; j < count - 1; j++) {
                                com.torrerio.data.Point2D pt = curpts.getItem(j);
                                if (pt != null) {
                                    listPt.add(new Point2D(pt.getX(), pt.getY()));
                                }
                            }
                        }
                    }

                    // 组对象数组点的统计
                    int ptCount = listPt.size();
                    if (ptCount > 0) {
                        dtGeo.point2Ds = new Point2D[ptCount];

                        for (int i = 0; i < ptCount; i++) {
                            if (listPt.get(i) != null) {
                                Point2D temppt = listPt.get(i);
                                dtGeo.point2Ds[i] = new Point2D(temppt.x, temppt.y);
                            }
                        }
                    }
                }
            } else if (GeometryType.GEOTEXT.equals(geoType)) {
                GeoText smGeoText = (GeoText) smGeo;
                dtGeo = new com.torrerio.services.commontypes.Geometry();
                dtGeo.feature = FeatureType.TEXT;
                dtGeo.id = smGeo.getID();
                int nCount = smGeoText.getPartCount();
                // The array is sized to the part count, so a null text part leaves a null slot at
                // its index.
                dtGeo.point2Ds = new Point2D[nCount];
                for(int i = 0; i < nCount; i++){
                    TextPart textPart = smGeoText.getPart(i);
                    if(textPart != null){
                        Point2D point = new Point2D(textPart.getX(), textPart.getY());
                        dtGeo.point2Ds[i] = point;
                    }
                }
            }
        }

        return dtGeo;
    }

    /**
     * Builds the client record set from a SuperMap recordset, paging from param.startRecord and
     * filling each record's attributes, geometry and center point as param.returnResultSetInfo
     * asks. A null recordset gives an empty RecordSet with only a warning logged.
     */
    protected RecordSet getRecordSet(Recordset smRecordset, String layerName, QueryParam param) {
        RecordSet recordSet = new RecordSet();

        if (smRecordset != null) {
            int recordCount = smRecordset.getRecordCount();
            int startRecord = param.startRecord;
            // Negative paging values are clamped to 0. An expectCount of 0 means no limit.
            if (startRecord < 0) {
                startRecord = 0;
            }
            int expectCount = param.expectCount;
            if (expectCount < 0) {
                expectCount = 0;
            }

            String[] returnFields = null;
            if (layerName != null && param.queryLayerParams != null) {
                for (int i = 0; i < param.queryLayerParams.length; i++) {
                    // The first entry whose name matches the layer and which carries return fields
                    // wins. Later entries for the same layer are ignored.
                    if (param.queryLayerParams[i] != null && layerName.equals(param.queryLayerParams[i].name)
                            && param.queryLayerParams[i].sqlParam != null
                            && param.queryLayerParams[i].sqlParam.returnFields != null) {
                        returnFields = param.queryLayerParams[i].sqlParam.returnFields;
                        break;
                    }
                }
            }
            recordSet.layerName = layerName;
            // A count of 0 means every field passing checkFieldInfo is returned.
            int returnFieldCount = returnFields != null ? returnFields.length : 0;
            FieldInfos fieldInfos = smRecordset.getFieldInfos();
            int fieldCount = fieldInfos.getCount();
            String[] joinFields = null;
            JoinItem[] joinItems = null;
            QueryLayerParam queryLayerParam = getQueryLayerParam(layerName, param.queryLayerParams);
            if (param.queryLayerParams != null && queryLayerParam != null) {
                joinItems = queryLayerParam.joinItems;
            }
            // The default is written back into param, so the caller sees RETURNATTRIBUTE
            // afterwards.
            if (param.returnResultSetInfo == null) {
                param.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTE;
            }

            if (ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY.equals(param.returnResultSetInfo)
                    || ReturnResultSetInfo.RETURNATTRIBUTE.equals(param.returnResultSetInfo)) {
                if (returnFieldCount > 0) {
                    if (joinItems != null && joinItems.length > 0) {
                        // 关联查询时，字段名中的"."替换为分隔符
                        joinFields = new String[returnFields.length];
                        for (int i = 0; i < returnFields.length; i++) {
                            if (returnFields[i] != null) {
                                // Only join queries use the converted names, for both field info
                                // lookup and value reading. returnFields keeps the dotted names
                                // the client sent.
                                joinFields[i] = returnFields[i].replace(".", spliter);
                            }
                        }
                        recordSet.returnFields = returnFields;
                        recordSet.returnFieldTypes = new com.torrerio.services.commontypes.FieldType[returnFieldCount];
                        recordSet.returnFieldCaptions = new String[returnFieldCount];
                        for (int i = 0; i < returnFieldCount; i++) {
                            FieldInfo info = fieldInfos.get(joinFields[i]);
                            if (info != null) {
                                FieldType type = info.getType();
                                if (type != null) {
                                    com.torrerio.services.commontypes.Enum e = com.torrerio.services.commontypes.FieldType.parse(
                                            com.torrerio.services.commontypes.FieldType.class, type.name());
                                    if (e != null) {
                                        recordSet.returnFieldTypes[i] = (com.torrerio.services.commontypes.FieldType) e;
                                    }
                                }
                                recordSet.returnFieldCaptions[i] = info.getCaption();
                            }
                        }
                    } else {
                        recordSet.returnFields = returnFields;
                        recordSet.returnFieldTypes = new com.torrerio.services.commontypes.FieldType[returnFieldCount];
                        recordSet.returnFieldCaptions = new String[returnFieldCount];
                        for (int i = 0; i < returnFieldCount; i++) {
                            // Names absent from fieldInfos leave null type and caption slots at
                            // that index, rather than shifting later fields.
                            if (returnFields[i] != null && returnFields.length > 0 && fieldInfos.indexOf(returnFields[i]) != -1) {
                                FieldInfo info = fieldInfos.get(returnFields[i]);
                                if (info != null) {
                                    FieldType type = info.getType();
                                    if (type != null) {
                                        com.torrerio.services.commontypes.Enum e = com.torrerio.services.commontypes.FieldType.parse(
                                                com.torrerio.services.commontypes.FieldType.class, type.name());
                                        if (e != null) {
                                            recordSet.returnFieldTypes[i] = (com.torrerio.services.commontypes.FieldType) e;
                                        }
                                    }
                                    recordSet.returnFieldCaptions[i] = info.getCaption();
                                }
                            }
                        }
                    }
                } else {
                    // 未指定返回字段时，返回所有可用字段
                    int validCount = 0;
                    String[] names = new String[fieldCount];
                    String[] captions = new String[fieldCount];
                    com.torrerio.services.commontypes.FieldType[] types = new com.torrerio.services.commontypes.FieldType[fieldCount];
                    for (int i = 0; i < fieldCount; i++) {
                        FieldInfo info = fieldInfos.get(i);
                        if (checkFieldInfo(info)) {
                            // Turns the separator back into "." so the client sees the same names
                            // it uses in requests.
                            names[validCount] = info.getName().replace(spliter, ".");
                            captions[validCount] = info.getCaption();
                            FieldType type = info.getType();
                            if (type != null) {
                                com.torrerio.services.commontypes.Enum e = com.torrerio.services.commontypes.FieldType.parse(
                                        com.torrerio.services.commontypes.FieldType.class, type.name());
                                if (e != null) {
                                    types[validCount] = (com.torrerio.services.commontypes.FieldType) e;
                                }
                            }
                            validCount++;
                        }
                    }
                    recordSet.returnFields = new String[validCount];
                    recordSet.returnFieldCaptions = new String[validCount];
                    recordSet.returnFieldTypes = new com.torrerio.services.commontypes.FieldType[validCount];
                    for (int i = 0; i < validCount; i++) {
                        recordSet.returnFields[i] = names[i];
                        recordSet.returnFieldCaptions[i] = captions[i];
                        recordSet.returnFieldTypes[i] = types[i];
                    }
                }
            }

            if (recordCount > 0) {
                // The cursor is positioned once here, and the loop advances it with moveNext after
                // each record.
                smRecordset.moveTo(startRecord);
                int resultCount;
                // Worked example: with 10 records and start 3, an expectCount of 5 returns 5
                // records. An expectCount of 0, meaning no limit, or of 9, which exceeds the 7
                // remaining, returns 7.
                if (expectCount != 0 && expectCount <= recordCount - startRecord) {
                    resultCount = expectCount;
                } else {
                    resultCount = recordCount - startRecord;
                }
                recordSet.records = new Record[resultCount];
                Object value = null;
                FieldInfos recordFieldInfos = smRecordset.getFieldInfos();
                for (int i = 0; i < resultCount; i++) {
                    Record record = new Record();
                    if (ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY.equals(param.returnResultSetInfo)
                            || ReturnResultSetInfo.RETURNATTRIBUTE.equals(param.returnResultSetInfo)) {
                        if (returnFieldCount > 0) {
                            record.fieldValues = new String[returnFieldCount];
                            for (int j = 0; j < returnFieldCount; j++) {
                                value = null;
                                if (joinItems != null && joinItems.length > 0) {
                                    if (recordFieldInfos != null && joinFields[j] != null && recordFieldInfos.indexOf(joinFields[j]) != -1) {
                                        value = smRecordset.getFieldValue(joinFields[j]);
                                    }
                                } else if (recordFieldInfos != null && returnFields[j] != null && recordFieldInfos.indexOf(returnFields[j]) != -1) {
                                    value = smRecordset.getFieldValue(returnFields[j]);
                                }
                                if (value != null) {
                                    FieldInfo info;
                                    // joinFields is non-null only when join items and explicit
                                    // return fields are both present, matching the branch that
                                    // read the value.
                                    if (joinFields != null) {
                                        info = recordFieldInfos.get(joinFields[j]);
                                    } else {
                                        info = recordFieldInfos.get(returnFields[j]);
                                    }
                                    // 日期字段统一转换为 yyyy-MM-dd HH:mm:ss 格式
                                    if (info.getType().value() == FieldType.DATETIME.value()) {
                                        String text = value.toString();
                                        // The raw value's string form is parsed with this pattern.
                                        // Locale.US makes the English day and month names parse
                                        // regardless of the server locale.
                                        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyy",
                                                Locale.US);
                                        Date date = null;
                                        try {
                                            date = format.parse(text);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        record.fieldValues[j] = outFormat.format(date);
                                    } else {
                                        // Newlines and tabs are stripped from the value.
                                        String text = value.toString().replaceAll("\n", "").replaceAll("\t", "");
                                        record.fieldValues[j] = text;
                                    }
                                } else {
                                    // Null values become empty strings, so fieldValues stays
                                    // aligned index-for-index with returnFields.
                                    record.fieldValues[j] = "";
                                }
                            }
                        } else {
                            // Sized for all fields and then trimmed to validCount, keeping values
                            // aligned with the names listed when no return fields were given. Both
                            // loops apply the same checkFieldInfo filter.
                            String[] values = new String[fieldCount];
                            int validCount = 0;
                            for (int j = 0; j < fieldCount; j++) {
                                FieldInfo info = fieldInfos.get(j);
                                if (checkFieldInfo(info)) {
                                    value = smRecordset.getFieldValue(j);
                                    if (value != null) {
                                        // 日期字段统一转换为 yyyy-MM-dd HH:mm:ss 格式
                                        if (info.getType().value() == FieldType.DATETIME.value()) {
                                            String text = value.toString();
                                            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyy",
                                                    Locale.US);
                                            Date date = null;
                                            try {
                                                date = format.parse(text);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            values[validCount] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                                        } else {
                                            values[validCount] = value.toString().replaceAll("\n", "").replaceAll("\t", "");
                                        }
                                    } else {
                                        values[validCount] = "";
                                    }
                                    validCount++;
                                }
                            }
                            record.fieldValues = new String[validCount];
                            for (int j = 0; j < validCount; j++) {
                                record.fieldValues[j] = values[j];
                            }
                        }
                    }

                    Geometry smGeo = smRecordset.getGeometry();
                    if (smGeo != null) {
                        if (ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY.equals(param.returnResultSetInfo)
                                || ReturnResultSetInfo.RETURNGEOMETRY.equals(param.returnResultSetInfo)) {
                            // The shape is filled only when geometry is requested, but the center
                            // point is filled whenever a geometry exists.
                            record.shape = convertGeometry(smGeo);
                        }
                        com.torrerio.data.Point2D innerPoint = smGeo.getInnerPoint();
                        if (innerPoint != null) {
                            record.center = new Point2D(innerPoint.getX(), innerPoint.getY());
                        }
                        // The geometry is disposed only after both the shape conversion and the
                        // inner point have been read from it.
                        smGeo.dispose();
                    }
                    recordSet.records[i] = record;
                    smRecordset.moveNext();
                }
            }
            return recordSet;
        }

        Logger.warning(resource.getMessage("MapContainer.getRecordSet.smRecordset.null"), LogType.FILE, logName);
        return recordSet;
    }

}
