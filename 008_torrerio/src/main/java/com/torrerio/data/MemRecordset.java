/*
 * An in-memory record set whose native object is built from a field description; nearly every
 * method first rejects a zero handle, then forwards to MemRecordsetNative. Geometries that addNew
 * stores successfully are kept in m_geoList and flagged non-disposable. dispose releases the
 * native set, then restores that flag and clears each kept geometry's handle. The projection
 * getter returns a fresh PrjCoordSys copied through XML, and addFeature re-reads field infos once
 * the record count reaches one. isReadOnly and isClosed always return false, and close does
 * nothing.
 */
package com.torrerio.data;

import java.util.ArrayList;
import java.util.Map;

public class MemRecordset  extends Recordset {

    public MemRecordset(FieldInfos fieldInfos) {

        // The native set takes its field layout from fieldInfos' handle, so fieldInfos must not be
        // disposed before this call.
        long handle = MemRecordsetNative.jni_New(fieldInfos.getHandle());
        setHandle(handle, true);
      

    }

    public PrjCoordSys getPrjCoordSys() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "GetPrjCoordSys()",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // A zero handle means the set has no coordinate system, and the caller gets null rather
        // than an exception.
        long nativeHandle = MemRecordsetNative.jni_GetPrjCoordSys(getHandle());

        if (nativeHandle == 0) {
            return null;
        }

        // The native projection is serialized to XML and parsed into a new PrjCoordSys, so the
        // returned object has its own native handle and is not a wrapper around the record set's.
        PrjCoordSys prjCoordSys = new PrjCoordSys();
        String xml = PrjCoordSysNative.jni_ToXML(nativeHandle, 0);
        PrjCoordSysNative.jni_FromXML(prjCoordSys.getHandle(), xml, 0);
        InternalHandleDisposable.makeSureNativeObjectLive(prjCoordSys);
        return prjCoordSys;
    }
    
    public void setPrjCoordSys(PrjCoordSys value) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "SetPrjCoordSys(PrjCoordSys value)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // A null value fails with NullPointerException on getHandle before any resource message is
        // loaded.
        if (value.getHandle() == 0) {
            String message = InternalResource.loadString(
                    "SetPrjCoordSys(PrjCoordSys value)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        
        MemRecordsetNative.jni_SetPrjCoordSys(getHandle(), value.getHandle());
    }

    
    
    
    
    
    /**
     * Since these always return false, the isClosed and isReadOnly checks in addNew(Geometry, Map)
     * can never throw.
     */
    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public void close() {

    }

    /**
     * Holds only geometries whose native add returned true; dispose walks this list to restore
     * their flag and clear their handles after the native set is released.
     */
    ArrayList<Geometry> m_geoList = new ArrayList<Geometry>();

    @Override
    public boolean addNew(Geometry geometry) {

        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "addNew(Geometry geometry) ",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        if (geometry.getHandle() == 0) {
            String message = InternalResource.loadString(
                    "addNew(Geometry geometry)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // On success the geometry is flagged non-disposable until this set's dispose resets it; on
        // failure it is neither stored nor flagged.
        boolean result = MemRecordsetNative.jni_AddNew(getHandle(), geometry.getHandle());
        if (result == true) {
            m_geoList.add(geometry);
            geometry.setIsDisposable(false);
        }
        return result;
    }

    @Override
    public boolean addNew(Geometry geometry, Map<String, Object> attributes) {
        // A null map falls back to the single-argument overload, which skips the empty-geometry
        // check done below.
        if (attributes == null) {
            return  addNew(geometry);
        }
        
        if (isClosed()) {
            String message = InternalResource.loadString(
                    "",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        if (isReadOnly()) {
            String message = InternalResource.loadString(
                    "",
                    "Recordset_RecordsetIsReadOnly",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        Geometry geo = geometry;
        // A null geometry throws NullPointerException here, before the null test on the next
        // condition runs.
        long handle = geo.getHandle();

        if (geo == null || handle == 0) {
            String message = InternalResource.loadString(
                    "addNew(Geometry geometry)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        if (geo.isEmpty()) {
            String message = InternalResource.loadString(
                    "geometry",
                    "Recordset_GeometryIsEmpty",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        // Keys are cast to String, so a non-String key throws ClassCastException; a key equal to
        // "smid" in any letter case is rejected.
        Object[] values = attributes.keySet().toArray();

        int count = values.length;
        String[] fieldNames = new String[count];
        long[] fieldValues = new long[count];
        InternalVariant[] internalVals = new InternalVariant[count];

        // Names and variant handles share index i, so the native call pairs them by position; for
        // {"NAME": "a", "POP": null}, NAME gets a variant holding "a" and POP an empty variant.
        for (int i = 0; i < count; i++) {
             fieldNames[i] = (String)values[i];
            if (fieldNames[i].equalsIgnoreCase("smid")) {
                String message = InternalResource.loadString(
                        "map",
                        "MAPCannotContainSMID",
                        "data_resources");
                throw new IllegalArgumentException(message);
            }

            if (attributes.get(fieldNames[i]) != null) {
                 // A value of unsupported type aborts the add with IllegalArgumentException before
                 // anything is sent to the native set.
                 if (!InternalVariant.isSupportedInstance(attributes.get(fieldNames[i]))) {
                     String message = InternalResource.loadString("value", "Global_ArgumentTypeInvalid",
                              "data_resources");
                      throw new IllegalArgumentException(message);
                  }  
                 internalVals[i] = new InternalVariant(attributes.get(fieldNames[i])) ;
            } else {
                internalVals[i] = new InternalVariant();
            }          
            
            // Each variant is non-disposable while its handle is in fieldValues; the cleanup loop
            // below sets the flag back so dispose is allowed.
            internalVals[i].setIsDisposable(false);  
            fieldValues[i] = internalVals[i].getHandle();
        }

        boolean result = false;
        // The four-argument native add receives the geometry handle plus the parallel name and
        // value arrays built above.
        result = MemRecordsetNative.jni_AddNew(getHandle(), handle,
                fieldNames, fieldValues);
        if (result) {
            m_geoList.add(geometry);
            geometry.setIsDisposable(false);
        }
        // The temporary variants are disposed whether or not the add succeeded.
        for (int i = 0; i < internalVals.length; i++) {
            internalVals[i].setIsDisposable(true);
            internalVals[i].dispose();
            internalVals[i] = null;
        }
        makeSureNativeObjectLive(geo);
        return result;

    }

    @Override
    public Geometry getGeometry() {

        Geometry Geometry = null;

        if (getHandle() == 0) {
            String message = InternalResource.loadString("getGeometry",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // A zero handle for the current geometry raises IllegalStateException rather than
        // returning null.
        long geometryHandle = MemRecordsetNative.jni_GetGeometry(getHandle());

        if (geometryHandle == 0) {
            String message = InternalResource.loadString("getGeometry",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // The native type code is mapped to GeometryType; only GEOPOINT is wrapped, as a GeoPoint,
        // and every other type returns null.
        int ngeometryType = GeometryNative.jni_GetType(geometryHandle);
        GeometryType geotype = (GeometryType) Enum.parseUGCValue(GeometryType.class,
                ngeometryType);
        if (geotype.equals(GeometryType.GEOPOINT)) {
            Geometry = new GeoPoint(geometryHandle);
        }

        if (null != Geometry) {
            // The returned wrapper is flagged disposable, so the caller may dispose it.
            Geometry.setIsDisposable(true);
        }
        return Geometry;
    }
    
    
    /**
	 * 向记录集中添加一个要素。
	 * 
	 * @param feature
	 *            要添加的要素。
	 * @return 添加成功返回 true，否则返回 false。
	 * @throws IllegalStateException
	 *             记录集或要素已被释放时，将抛出异常。
	 */
    public boolean addFeature(Feature feature) {
        int result = 0;

        if (getHandle() == 0) {
            String message = InternalResource.loadString(
                    "addFeature(Feature feature) ",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        if (feature.getHandle() == 0) {
            String message = InternalResource.loadString(
                    "addFeature(Feature feature)",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        // The add result is returned as-is; the field refresh below happens even when the add
        // failed.
        boolean blResult = MemRecordsetNative.jni_AddFeature(getHandle(), feature.getHandle());



        // The count is read after the add, so exactly one record means this was the first feature;
        // getFieldInfos then replaces m_fieldInfos and m_fieldCount with the layout the native set
        // now reports.
        int nRecordCount = RecordsetNative.jni_GetRecordCount(getHandle());
        // 添加第一条记录后刷新字段信息
        if (nRecordCount == 1) {
            getFieldInfos();
        }
        return blResult;
    }
    
    

    @Override
    public com.torrerio.data.Feature getFeature() {
        Feature feature = null;

        if (getHandle() == 0) {
            String message = InternalResource.loadString("getFeature",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // The native feature handle is wrapped without a zero check, and the wrapper is flagged
        // disposable for the caller.
        long featureHandle = MemRecordsetNative.jni_GetFeature(getHandle());
        feature = new Feature(featureHandle);

        // 设置为可释放
        if (null != feature) {
            feature.setIsDisposable(true);
        }

        return feature;
    }

    @Override
    public void dispose() {
        // Disposing an object flagged non-disposable throws UnsupportedOperationException.
        if (!super.getIsDisposable()) {
            String message = InternalResource.loadString("dispose()",
                    "Handle_UndisposableObject",
                    "data_resources");
            throw new UnsupportedOperationException(message);
        }
        // Once the handle is zero a second call does nothing, and m_geoList has already been
        // cleared.
        if (getHandle() != 0) {
            MemRecordsetNative.jni_Dispose(getHandle());
            clearHandle();
            // The native set is released first; each kept geometry then gets its flag back and its
            // handle cleared.
            for (Geometry geometry : m_geoList) {
                geometry.setIsDisposable(true);
                geometry.clearHandle();
            }
            m_geoList.clear();

        }

    }

    /**
     * 返回记录集中所有字段的字段信息对象。
     * <p>
     * 该方法返回记录集所有字段的字段信息对象 FieldInfos,可以通过该类提供的属性和方法获取和设置字段信息。
     * </p>
     * 
     * @return 字段信息对象。
     */
    @Override
    public FieldInfos getFieldInfos() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getFieldInfos",
                    "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }

        // Each call builds a new FieldInfos from the native handle and overwrites the cached
        // m_fieldInfos and m_fieldCount.
        long handle = RecordsetNative.jni_GetFieldInfos(getHandle());
        m_fieldInfos = new FieldInfos(handle);
        m_fieldCount = m_fieldInfos.getCount();

        return m_fieldInfos;
    }
}
