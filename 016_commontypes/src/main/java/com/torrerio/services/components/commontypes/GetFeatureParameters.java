package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 本类用于各种搜索操作中，用于指定查询条件的子类的公共父类。<br />
 * 该类的子类将分别作为多种搜索操作的参数：<br /> 查询要素或要素集 
 * 
 * @see SpatialParameters<br />
 */
public abstract class GetFeatureParameters implements Serializable {

    private static final long serialVersionUID = 7805744111810291611L;
    
    /**
     * @brief 当前操作的搜索的类型。只读属性。    
     * 
     * 获取当前搜索的类型。该类型的值是在构造相应子类对象时被设置的。<br />
     * 如：
     * {@link SQLParameters#SQLParameters()}{@code }的类型为 {@link Type#SQL}。<br />
     * {@link BoundsParameters#BoundsParameters()}{@code }的
     * 类型为 {@link Type#BOUNDS}。<br />
     * {@link BufferParameters#BufferParameters()}{@code }的
     * 类型为 {@link Type#BUFFER}。<br />
     * {@link SpatialParameters#SpatialParameters()}{@code }的
     * 类型为 {@link Type#SPATIAL}。<br />
     * 该属性为只读属性。
     */
    public final transient Type type;
    
    /**
     * @brief 数据源名称。默认为 null。  
     *    
     * 获取要查询的数据源的名称。
     */
    public String datasourceName;
    
    /**
     * @brief 查询返回值字段数组。默认为 null，即返回所有字段。
     * 
     * 获取查询返回值字段。用户可以指定所要返回的字段，留空表示返回所有字段。
     */
    public String[] fields;
    
    /**
     *  @brief 最大返回要素个数，默认为 -1。  
     * 
     * 获取或设置最大返回要素个数。
     */
    public int maxFeatures = -1;

    /**
     * @brief 查询结果的起始序号（含），默认为 0。
     */
    public int fromIndex;

    /**
     * @brief 查询结果的终止序号（不含），默认为 0。
     */
    public int toIndex;

    /**
     * @brief 查询结果的目标坐标系，默认为 null，即数据集自身的坐标系。
     */
    public PrjCoordSys targetPrj;

    /**
     * @brief 查询结果是否包含几何对象，默认为 true。
     */
    public boolean hasGeometry = true;

    /**
     * @brief 聚合查询的参数，默认为 null，即不聚合。
     */
    public AggregationParameter aggregations;

    /**
     * type is final and transient: each subclass fixes it in its constructor, and it is not
     * written during serialization, so a deserialized object ends up with a null type.
     */
    public GetFeatureParameters(Type type) {
        this.type = type;
    }

    /**
     * 本方法返回要查询的数据集名称。
     * 
     * @return 数据集名称。
     */
    public abstract String datasetName();

    /**
     * 设置要查询的数据集名称。
     *
     * @param datasetName 数据集名称。
     */
    public abstract void setDatasetName(String datasetName);
    
    /**
     * 类{@link GetFeatureParameters}的公共子类 <br />
     * 在具体的多种搜索操作中，有以下几种可以作为搜索参数的子类：<br />
     * 返回要素的查询操作：{@link GetFeatureParameters}<br />
     * 返回要素的集合的查询操作：{@link SQLParameters}、
     * {@link BoundsParameters}、{@link BufferParameters}、{@link SpatialParameters}<br />
     */
    public static enum Type {
        /**
         * ID查询
         */
        ID,
        /**
         * SQL查询
         */
        SQL,
        /**
         * 范围查询
         */
        BOUNDS,
        /**
         * 缓冲区查询
         */
        BUFFER,
        /**
         * 几何体查询
         */
        SPATIAL
    }

    /**
     * 本类定义了按要素 ID 查询时的参数：整数 ID 数组 ids，或字符串 ID 数组 sIds。
     */
    public static class IDParameters extends GetFeatureParameters {
        private static final long serialVersionUID = 1L;

        public String datasetName;

        public int[] ids;

        public String[] sIds;

        public IDParameters() {
            super(Type.ID);
        }

        @Override
        public String datasetName() {
            return this.datasetName;
        }

        @Override
        public void setDatasetName(String datasetName) {
            this.datasetName = datasetName;
        }
    }

    /**
     * 本类定义了 SQL 查询时所设置的查询参数，作为搜索操作 <br />
     * {@code GetFeaturesBySQL}（或 {@code EditFeaturesBySQL}）的参数。
     * <p>
     * 在该类中指定查询字段值，在 @see getFeaturesBySQL<br />
     * 例如：将其属性中GDP大于1000亿元、小于5千亿元的地区的信息取出，
     * 则需将 QueryParameter.attributeFilter = “GDP ＞ 1000 And GDP ＜ 5000”设置在内。例如：<br />
     * QueryParameter queryParameter = new QueryParameter();
     * queryParameter.expectCount=1000;<br />
     * queryParameter.attributeFilter="SmID>0";<br />
     * queryParameter.name="世界地图";<br />
     * queryParameter.fields=new Strings[]{"SmID","SmShape"};
     */
    public static class SQLParameters extends GetFeatureParameters {
        private static final long serialVersionUID = 15974324243451628L;

        /**
         * @brief SQL查询的查询参数，默认为 null。  
         * 
         * 获取或设置SQL查询的 {@link QueryParameter} 对象。
         */
        public QueryParameter queryParam;

        /**
         * 构造函数。
         * <p>
         * 创建一个 SQLParameters 对象。
         */
        public SQLParameters() {
            super(Type.SQL);
        }

        @Override
        public String datasetName() {
            // Throws NullPointerException when queryParam has not been set; unlike the other
            // subclasses, the name is not stored as a field here.
            return this.queryParam.name;
        }

        @Override
        public void setDatasetName(String datasetName) {
            this.queryParam.name = datasetName;
        }
    }

    /**
     * 本类定义了按范围（矩形）查询时的参数，作为搜索操作 <br />
     * {@code getFeaturesByBounds dataset}（或<br />
     * {@code getFeatureByBounds datasourceName, datasetName}）<br />
     * 的参数。
     * <p>
     * 在本类中设置相关参数，用于返回指定图层的要素集合。 
     * 应用于返回指定图层或数据集空间(属性)查询结果的要素的合集。对于指定数据集，它根据几何或属性搜索查询出符合条件的所有要素结果集。
     * 空间查询条件即为请求方法参数中提交的范围（矩形）。 <br />
     * 例如:<br />
     * GetFeatureParameters getFeatureParam = new GetFeatureParameter();<br />
     * getFeatureParam.datasetName="Land_R@DataSource_UDB";<br />
     * getFeatureParam.datasourceName="DataSource";<br />
     * getFeatureParam.fields=new Strings[]{"SmID","SmUserId","CHANGLVU_T","HUlI_T","BUFFER_LEN","CHANGLVU_3"};<br />
     * getFeatureParam.attributeFilter="SmID=1";<br />
     * getFeatureParam.bounds=new Rectangle2D(-97.11299991607666,-59.0099983215332,102.6969985961914,66.72600257396698);<br />
     * getFeatureParam.maxFeatures=100;
     */
    public static class BoundsParameters extends GetFeatureParameters {
        private static final long serialVersionUID = -6407723444215962517L;

        /**
         * @brief 待判断相交的二维范围的地理坐标范围对象(Rectangle2D)。  
         * 
         * 获取或设置待判断相交的二维范围的指定空间范围的地理坐标范围对象。 
         */
        public Rectangle2D bounds;
        
        /**
         * @brief 数据集名称。默认为 null。
         * 
         * 获取或设置要对其中的要素查询是否与 {@link GetFeatureParameters.BoundsParameters#bounds} 相交的条件的数据集名称。
         */
        public String datasetName;   
        
        /**
         *  @brief 属性过滤条件字符串。
         *  
         *  获取或设置查询过滤条件。属性过滤条件字符串，可以包含各种 SQL 语句。 
         */
        public String attributeFilter;

        /**
         * 查询范围 bounds 的坐标系，默认为 null，即数据集自身的坐标系。
         */
        public PrjCoordSys sourcePrj;

        /**
         * 构造函数。
         * <p>
         * 创建一个 BoundsParameters 类的对象。
         */
        public BoundsParameters() {
            super(Type.BOUNDS);
        }

        @Override
        public String datasetName() {
            // Returns the field as it stands, which may be null.
            return this.datasetName;
        }

        @Override
        public void setDatasetName(String datasetName) {
            this.datasetName = datasetName;
        }
    }

    /**
     * 本类定义了按缓存区（Buffer）查询时的参数，作为搜索操作 <br />
     * {@code getFeaturesByBufferdataset}（或<br />
     * {@code getFeaturesByBufferdatasourceName, datasetName}）<br />
     * 的参数。
     * <p>
     * 在本类中设置相关参数，用于返回指定图层或数据集空间(属性)查询结果的要素的合集。根据几何或属性搜索查询出符合条件的所有要素结果集。
     * 以请求方法中提交的距离为半径，以距离对象为圆心的圆形或多边形作为空间查询处理的参数。 
     * 
     * 例如: <br />
     * getFeaturesByBufferdataset + POST方式请求的JSON数据：<br />
     * GetFeatureParameters getFeatureParam = new GetFeatureParameter();<br />
     * getFeatureParam.datasetName="Land_R@DataSource_UDB";<br />
     * getFeatureParam.datasourceName="DataSource";<br />
     * getFeatureParam.fields=new Strings[]{"SmID","SmUserId","CHANGLVU_T","HUlI_T","BUFFER_LEN","CHANGLVU_3"};<br />
     * getFeatureParam.attributeFilter="SmID=1";<br />
     * getFeatureParam.Point2D=new Point2D(0,0);<br />
     * getFeatureParam.bufferDistance=20.0<br />
     * getFeatureParam.maxFeatures=100;
     */
    public static class BufferParameters extends GetFeatureParameters {
        private static final long serialVersionUID = -7272947981526126015L;
        
        /**
         * 数据集名称。<p>默认为 null。</p>
         * 
         * 获取或设置要对其中的要素是否与 bounds 相交的条件的数据集名称。
         */
        public String datasetName;   // 可以为空
        
        /**
         * @brief 设置或返回用于空间运算处理的参数对象。默认为 null。
         * 
         * 获取或设置要素查询用于空间运算处理的参数对象（Geometry）。
         */
        public Geometry geometry;      // 不能为空
        
        /**
         * @brief 判断目标要素与点要素距离的范围值。默认为 0.0。  
         * 
         * 获取或设置目标要素与点要素距离的范围值。如果值为0，表示判断是否相交。
         */
        public double bufferDistance;   // 不能为空
        
        /**
         *  @brief 属性过滤条件字符串。
         *  
         *  获取或设置查询过滤条件。属性过滤条件字符串，可以包含各种 SQL 语句。 
         */
        public String attributeFilter;

        /**
         * 构造函数。
         * <p>
         * 创建 BufferParameters 对象。
         */
        public BufferParameters() {
            super(Type.BUFFER);
        }

        @Override
        public String datasetName() {
            // Returns the field as it stands, which may be null.
            return this.datasetName;
        }

        @Override
        public void setDatasetName(String datasetName) {
            this.datasetName = datasetName;
        }
    }

    /**
     * 本类定义了按几何对象查询时的参数，作为搜索操作 <br />
     * {@code  getFeaturesBySpatialDataset}（或<br />
     * {@code getFeaturesBySpatialdatasourceName, datasetName}）<br />
     * 的参数。
     * <p>
     * 在本类中设置相关参数，用于返回指定图层或数据集空间(属性)查询结果的要素的合集。根据几何或属性搜索查询出
     * 符合条件（规则：包含、相交、完全内含、内含于、相离）的所有要素结果集。根据提交的几何对象和和查询规则返回所有符合查询；
     * 条件的要素集合 <br />
     * 例如: <br />
     * getFeaturesByBufferdataset + POST方式请求的JSON数据：<br />
     * GetFeatureParameters getFeatureParam = new GetFeatureParameter();<br />
     * getFeatureParam.datasetName="Land_R@DataSource_UDB";<br />
     * getFeatureParam.datasourceName="DataSource";<br />
     * getFeatureParam.fields=new Strings[]{"SmID","SmUserId","CHANGLVU_T","HUlI_T","BUFFER_LEN","CHANGLVU_3"};<br />
     * getFeatureParam.attributeFilter="SmID=1";<br />
     * getFeatureParam.geometry=new Geometry;
     * geometry.type = GeometryType.POINT;<br />
     * geometry.points = new Point2D[] { new Point2D(60, 50)}; <br />
     * getFeatureParam.spatialQueryMode=SpatialQueryMode.CONTAIN;;<br />
     * getFeatureParam.maxFeatures=100;
     */
    public static class SpatialParameters extends GetFeatureParameters {
        private static final long serialVersionUID = -1967543703587659970L;
        
        /**
         * 获取或设置要对其中的要素是否与 bounds 相交的条件的数据集名称（可选）。
         */
        public String datasetName;   // 可以为空
        /**
         * Query geometry for this spatial search; it is not checked for null here.
         */
        public Geometry geometry;    // 不能为空
        
        /**
         *  @brief 空间查询模式，默认为 null。 
         *      
         *  获取或设置要进行的空间查询的查询模式。包括：包含、相交、相离。 
         */
        public SpatialQueryMode spatialQueryMode;   // 不能为空
        
        /**
         *  @brief 属性过滤条件字符串。
         *  
         *  获取或设置查询过滤条件。属性过滤条件字符串，可以包含各种 SQL 语句。 
         */
        public String attributeFilter;

        /**
         * 排序字段，默认为 null。
         */
        public String orderBy;

        /**
         * 构造函数。
         * <p>
         * 创建一个 SpatialParameters 对象。
         */
        public SpatialParameters() {
            super(Type.SPATIAL);
        }

        @Override
        public String datasetName() {
            // Returns the field as it stands, which may be null.
            return this.datasetName;
        }

        @Override
        public void setDatasetName(String datasetName) {
            this.datasetName = datasetName;
        }
    }
}
