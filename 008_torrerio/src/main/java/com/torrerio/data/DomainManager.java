/*
 * Wraps a native domain manager tied to one datasource. The constructor loads every domain from
 * the native side, wraps each according to its native type, and caches the wrappers. getDomain and
 * setDomain read or change the domain bound to one field of a vector dataset. isFieldDomainValid
 * and checkFieldValues build on getDomain: the first asks the native side whether the field
 * matches its domain, and the second checks each record value in Java. clearHandle zeroes this
 * object's handle and clears the handles of the cached domains.
 */
package com.torrerio.data;

import java.util.ArrayList;

/**
 * <p>
 * 域管理类,提供通过数据集或字段对象添加，移除，获取域。
 * </p>
 *
 */


public class DomainManager extends InternalHandle {
    private Datasource m_datasource;

    private ArrayList<Domain> m_domains;

    protected DomainManager(long handle, Datasource datasource) {
        super();
        this.setHandle(handle);
        this.m_datasource = datasource;
        this.m_domains = new ArrayList<Domain>();

        // Each native domain's integer type is mapped to DomainType before wrapping. Handles for
        // which Domain.CreateInstance returns null are left out of the cache.
        long[] nativeDomains = DomainManagerNative.jni_GetAllDomain(this.getHandle());
        for (int i = 0; i < nativeDomains.length; i++) {
            int type = DomainNative.jni_GetType(nativeDomains[i]);
            DomainType domainType = (DomainType) com.torrerio.data.Enum.parseUGCValue(DomainType.class, type);
            Domain domain = Domain.CreateInstance(nativeDomains[i], domainType);
            if (null != domain) {
                this.m_domains.add(domain);
            }
        }


    }

    /**
     * <p>
     * 根据当前数据集对象和字段名称，获取指定字段关联的域。
     * </p>
     *
     * @param dataset   数据集对象。
     * @param fieldName 字段名称。
     * @return 字段关联的域，如果不存在，则返回null。
     */
    public Domain getDomain(DatasetVector dataset, String fieldName) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // Only the empty string is caught here. A whitespace-only name passes, and a null name
        // throws NullPointerException from isEmpty.
        if (fieldName.isEmpty()) {
            String message = InternalResource.loadString(fieldName, "Recordset_FieldIsNotExsit", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // A null dataset is reported as IllegalStateException with the disposed message, not as an
        // argument error.
        if (null == dataset) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        long domainhandle = DomainManagerNative.jni_GetDomain(getHandle(), dataset.getHandle(), fieldName);
        // A zero handle means no domain is bound to the field.
        if(domainhandle == 0)
        {
            return null;
        }

        int type= DomainNative.jni_GetType(domainhandle);
        DomainType domainType = (DomainType) com.torrerio.data.Enum.parseUGCValue(DomainType.class, type);
        // Builds a new wrapper on each call instead of returning one from the cache, so
        // clearHandle does not reach the wrappers returned here.
        return Domain.CreateInstance(domainhandle, domainType);
    }

    /**
     * <p>
     * 为数据集指定字段设置或取消关联域，传入域为null时，取消字段与原域之间的关联。
     * </p>
     *
     * @param dataset   数据集对象。
     * @param fieldName 字段名称。
     * @param domain    需要关联的域对象。
     * @return 是否设置成功。
     */
    public boolean setDomain(DatasetVector dataset, String fieldName, Domain domain) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        if (fieldName.isEmpty()) {
            String message = InternalResource.loadString(fieldName, "Recordset_FieldIsNotExsit", "data_resources");
            throw new IllegalArgumentException(message);
        }

        if (null == dataset) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }

        // With a null domain, handle 0 is passed, which removes the field's current association.
        long domainhandle = 0;
        if(null != domain)
        {
            domainhandle = domain.getHandle();
        }
        return DomainManagerNative.jni_SetDomain(getHandle(), dataset.getHandle(), fieldName, domainhandle);
    }

    /*
     * <p>
     * 判断给定的字段名与给定数据集域的配置与数据表中存在的字段与类型是否相对应。
     * </p>
     *
     * @param dataset   需要判断的数据集。
     * @param fieldName 需要判断的字段。
     * @return 是否相对应，有效返回true，否则false。
     */
    public boolean isFieldDomainValid(DatasetVector dataset, String fieldName) {
        if (fieldName.isEmpty()) {
            String message = InternalResource.loadString(fieldName, "Recordset_FieldIsNotExsit", "data_resources");
            throw new IllegalArgumentException(message);
        }

        if (null == dataset) {
            String message = InternalResource.loadString("", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // There is no handle check in this method itself; getDomain makes it and throws once the
        // manager has been cleared.
        Domain domain = getDomain(dataset, fieldName);
        if (domain != null) {
            return DomainManagerNative.jni_CheckFieldIsValid(getHandle(), domain.getHandle(), dataset.getHandle(), fieldName);
        }
        // A field with no bound domain counts as valid.
        return true;
    }

    /**
     * <p>
     * 判断指定字段内所有字段值是否处于域的范围内，并且返回不处于域范围内的记录的SmID。
     * </p>
     *
     * @param dataset   数据集对象。
     * @param fieldName 需要判断的字段名称。
     * @return 不处于域范围内的记录的SmID.
     */
    public ArrayList<Integer> checkFieldValues(DatasetVector dataset, String fieldName)
    {
        ArrayList<Integer> result = new ArrayList<Integer>();
        // The argument checks come from getDomain. With no bound domain, the method returns an
        // empty list without opening a recordset.
        Domain domain = getDomain(dataset, fieldName);
        if (domain != null) {
            Recordset recordset = dataset.getRecordset(false, CursorType.STATIC);
            recordset.moveFirst();
            dataset.getFieldInfos().get(fieldName);
            while (!recordset.isEOF()) {
                Object fieldValue = recordset.getFieldValue(fieldName);
                // Collects the ID of each record whose value domain.check rejects. For example, if
                // records 1, 2 and 3 hold values where only record 2 fails, the result is [2].
                if (!domain.check(fieldValue)) {
                    result.add(recordset.getID());
                }
                recordset.moveNext();
            }
            recordset.dispose();
        }

        return result;
    }

    @Override
    protected void clearHandle() {
        // Zeroing the handle first makes getDomain and setDomain throw from now on.
        this.setHandle(0);
        this.m_datasource = null;

        if (null != this.m_domains) {
            int size = this.m_domains.size();
            for (int i = 0; i < size; i++) {
                this.m_domains.get(i).clearHandle();
            }
            this.m_domains.clear();
            this.m_domains = null;
        }
    }
}
