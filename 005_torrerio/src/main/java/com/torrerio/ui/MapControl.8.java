package com.torrerio.ui;
import com.torrerio.data.IDisposable;
import com.torrerio.mapping.Map;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * Map control component: it holds the Map it draws and the off-screen image that the pan timer
 * paints from. The nested Cursors class keeps its cursors in static fields, so every MapControl
 * shares them.
 */
public class MapControl extends JComponent implements IDisposable, Serializable {
	private Map m_map;
	private InternalBufferImage m_bufferImage = null;

	//用于表示存放鼠标形状的类
	//提供了获取和设置各种鼠标形状的访问器
	//所有的访问器均以该类名为前缀，例如:Cursors.getCreatePolygon()表示获取创建多边形时的鼠标形状。
	public static class Cursors{
		//定义各种鼠标形状变量
		private static Cursor m_polygon = null;             //创建多边形时的鼠标形状
		private static Cursor m_text = null;   //创建字符串时的鼠标形状
		private static Cursor m_alongLineText = null;  //创建沿直线字符串时的鼠标形状
        private static Cursor m_parallel = null;       //创建多平行线时的鼠标形状
	 	private static Cursor m_pie = null;            //创建饼图时的鼠标形状
		private static Cursor m_parallelogram = null;  //创建平行四边形时的鼠标形状
		private static Cursor m_cross = null;          //多选要素时的鼠标形状
		private static Cursor m_rotation = null;       //旋转选择集时的鼠标形状 
	    private static Cursor m_beam = null;           //编辑线时的鼠标形状
	    private static Cursor m_move = null;           //移动对象时的鼠标形状
		private static Cursor m_northSouth = null;     //缩放时和竖直方向重合时候的鼠标形状
		private static Cursor m_westEast = null;       //缩放时和水平方向重合时候的鼠标形状	
	    private static Cursor m_northeastSouthwest =null;  //缩放时和西南--东北方向重合时候的鼠标形状
		private static Cursor m_northwestSoutheast = null; //缩放时和东南--西北方向重合时候的鼠标形状
	    private static Cursor m_snapPoint = null;    //捕捉点时的鼠标样式
	    private static Cursor m_snapVertex = null;   //捕捉节点时的鼠标样式
	    private static Cursor m_snapMidpoint = null; //捕捉中心时的鼠标样式
	    private static Cursor m_snapLine = null;     //捕捉边时的鼠标样式
	    private static Cursor m_obliqueEllipse = null; //创建斜椭圆的鼠标样式
	    private static Cursor m_snapVertical = null; //捕捉垂直时的鼠标样式      
	    private static Cursor m_snapParallel = null; //捕捉平行时的鼠标样式

		private static Cursor m_moveRotationBase = null;  //位移或旋转选择集对象时的鼠标形状
		private static Cursor m_rectangleSelect = null;   //拉框选择对象时候的鼠标形状；
		private static Cursor m_createNorthArrow = null;  //添加指北针时候的鼠标形状
		private static Cursor m_createMapScale = null;    //添加比例尺时候的鼠标形状
		private static Cursor m_createGeoLegend = null;   //添加图例时候的鼠标形状		
		private static Cursor m_createBSpline;    //添加样条线时候的鼠标形状
		private static Cursor m_createFreePolyline;    //添加徒手画线时候的鼠标形状
		private static Cursor m_createCardinal;   //添加正多边形时候的鼠标形状	
		private static Cursor m_createMap;        //创建地图半径的时候的鼠标形状		

		private static Cursor m_swipeLeft = null;        //卷帘工具的鼠标形状
		private static Cursor m_swipeTop = null;         //卷帘工具的鼠标形状
		private static Cursor m_swipeRight = null;       //卷帘工具的鼠标形状
		private static Cursor m_swipeBottom = null;      //卷帘工具的鼠标形状

		private static Cursor m_swipeHorizontal = null;  //卷帘工具的鼠标形状
		private static Cursor m_swipeVertical = null;    //卷帘工具的鼠标形状
		
		/**
		 * Prefix for every cursor image file name. Each getter reads it only when its field is
		 * still null, so changing it later affects only cursors that have not been loaded yet.
		 */
		private static String imagePath = "";
		/**
		 * 设置创建斜椭圆时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreateObliqueEllipse(Cursor cursor){      		
			// Null is rejected because the getters treat a null field as "not loaded yet". A null
			// stored here would make the next getter call quietly load the default image again
			// instead of keeping the caller's choice.
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				// The message text comes from the "ui_mapping_resources" table under
				// "Global_ArgumentNull", with "cursor" as the argument name. Every setter in this
				// class throws the same message.
				throw new IllegalArgumentException(s);
			}
			m_obliqueEllipse=cursor;
		}

		/**
		 * 获取创建多边形时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreatePolygon() {
			// Lazy load: the first call reads the image and caches it in a static field that all
			// controls share. The check and the assignment are not atomic, so concurrent first
			// calls may each load the file, and the last assignment wins.
			if(m_polygon==null)
			{
				// If the load yields null, the field stays null and the next call tries the file
				// again.
				m_polygon = MapControl.setCursorFromFile(imagePath + "createPolygon.gif");

			}
			
			return m_polygon;
		}
		
		/**
		 * 设置创建多边形时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreatePolygon(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			// Replaces the cached cursor for every MapControl, including one already loaded from
			// file.
			m_polygon=cursor;
		}
		
		/**
		 * 获取创建字符串时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateText() {
			if(m_text==null)
			{
				m_text = MapControl.setCursorFromFile(imagePath + "createText.gif");
			}
			
			return m_text;
		}
		
		/**
		 * 设置创建字符串时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreateText(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_text=cursor;
		}
		
		/**
		 * 获取创建沿直线字符串时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateAlongLineText() {
			if(m_alongLineText==null)
			{

				m_alongLineText = MapControl.setCursorFromFile(imagePath + "createAlongLineText.gif");

			}
			
			return m_alongLineText;
		}
		
		/**
		 * 设置创建沿直线字符串时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreateAlongLineText(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_alongLineText=cursor;
		}		

		
		/**
		 * 获取创建多平行线时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateParallel() {
			if(m_parallel==null)
			{
		
				m_parallel = MapControl.setCursorFromFile(imagePath + "createparallel.gif");
				
			}
			
			return m_parallel;
		}
		
		/**
		 * 设置创建多平行线时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreateParallel(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_parallel=cursor;
		}	
		
		/**
		 * 获取创建饼图时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreatePie() {
			if(m_pie==null)
			{

				m_pie = MapControl.setCursorFromFile(imagePath + "createPie.gif");
			}
			
			return m_pie;
		}
		
		
		/**
		 * 设置创建饼图时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreatePie(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_pie=cursor;
		}			

		/**
		 * 获取创建平行四边形时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateParallelogram() {
			if(m_parallelogram==null)
			{

				m_parallelogram = MapControl.setCursorFromFile(imagePath + "createParallelogram.gif");
			}
			
			return m_parallelogram;
		}
		
		/**
		 * 设置创建平行四边形时的鼠标形状。
		 * @param cursor
		 */
		public static void setCreateParallelogram(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_parallelogram=cursor;
		}		

		
		/**
		 * 获取多选要素时的鼠标形状。
		 * @return
		 */
		public static Cursor getCross() {
			if(m_cross==null)
			{

				m_cross = MapControl.setCursorFromFile(imagePath + "cross.gif");
			}
			
			return m_cross;
		}
		
		/**
		 * 设置多选要素时的鼠标形状。
		 * @param cursor
		 */
		public static void setCross(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_cross=cursor;
		}		

		
		/**
		 * 获取旋转选择集时的鼠标形状。
		 * @return
		 */
		public static Cursor getRotation() {
			if(m_rotation==null)
			{
				m_rotation = MapControl.setCursorFromFile(imagePath + "rotation.gif");
			}
			
			return m_rotation;
		}
		
		/**
		 * 设置旋转选择集时的鼠标形状。
		 * @param cursor
		 */
		public static void setRotation(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_rotation=cursor;
		}	
		
        
		
	    /**
	     * 获取编辑线时的鼠标形状。
         * @return
         */
        public static Cursor getBeam() {
            if(m_beam==null)
            {
            	m_beam = MapControl.setCursorFromFile(imagePath + "beam.gif");
            }
            
            return m_beam;
        }
        
        /**
         * 设置编辑线时的鼠标形状。
         * @param cursor
         */
        public static void setBeam(Cursor cursor){
        	if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
            m_beam=cursor;
        }	
        
        
        
		/**
		 * 获取移动对象时的鼠标形状。
		 * @return
		 */
		public static Cursor getMove() {
			if(m_move==null)
			{

				// Only this getter and getSelectRectangle pass the extra 0,0 arguments to
				// setCursorFromFile. All the other cursors use the one-argument overload.
				m_move = MapControl.setCursorFromFile(imagePath + "move.gif",0,0);
			}
			
			return m_move;
		}
		
		/**
		 * 设置移动对象时的鼠标形状。
		 * @param cursor
		 */
		public static void setMove(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_move=cursor;
		}	
		
		/**
		 * 获取竖直方向增亮符号形状。
		 * @return
		 */
		public static Cursor getNorthSouth() {
			if(m_northSouth==null)
			{
				m_northSouth = MapControl.setCursorFromFile(imagePath + "northSouth.gif");
			}
			
			return m_northSouth;
		}
		
		/**
		 * 设置竖直方向增亮符号形状。
		 * @param cursor
		 */
		public static void setNorthSouth(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_northSouth=cursor;
		}	
		
		/**
		 * 获取水平方向增亮符号形状。
		 * @return
		 */
		public static Cursor getWestEast() {
			if(m_westEast==null)
			{
				// The literal "weateast.gif" must match the image file's name exactly as written,
				// whatever the getter is called.
				m_westEast = MapControl.setCursorFromFile(imagePath + "weateast.gif");
			}
			
			return m_westEast;
		}
		
		/**
		 * 设置水平方向增亮符号形状。
		 * @param cursor
		 */
		public static void setWestEast(Cursor cursor){ 
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_westEast=cursor;
		}		

		/**
		 * 获取西南--东北方向增亮符号形状。
		 * @return
		 */
		public static Cursor getNortheastSouthwest() {
			if(m_northeastSouthwest==null)
			{
				m_northeastSouthwest = MapControl.setCursorFromFile(imagePath + "northeastSouthwest.gif");
			}
			
			return m_northeastSouthwest;
		}
		
		/**
		 * 设置西南--东北方向增亮符号形状。
		 * @param cursor
		 */
		public static void setNortheastSouthwest(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_northeastSouthwest=cursor;
		}		

		/**
		 * 获取东南--西北方向增亮符号形状。
		 * @return
		 */
		public static Cursor getNorthwestSoutheast() {
			if(m_northwestSoutheast==null)
			{
				m_northwestSoutheast = MapControl.setCursorFromFile(imagePath + "northwestSoutheast.gif");
			}
			 
			return m_northwestSoutheast;
		}
		
		/**
		 * 设置东南--西北方向增亮符号形状。
		 * @param cursor
		 */
		public static void setNorthwestSoutheast(Cursor cursor){  
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_northwestSoutheast=cursor;
		}

		/**
		 * 获取捕捉点时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapPoint() {
			if(m_snapPoint==null)
			{
				m_snapPoint = MapControl.setCursorFromFile(imagePath + "snapPoint.gif");
			}
			 
			return m_snapPoint;
		}
		
		/**
		 * 设置捕捉点时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapPoint(Cursor cursor){  
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapPoint=cursor;
		}	

		/**
		 * 获取捕捉节点时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapVertex() {
			if(m_snapVertex==null)
			{
				m_snapVertex = MapControl.setCursorFromFile(imagePath + "snapVertex.gif");
			}
			 
			return m_snapVertex;
		}
		
		/**
		 * 设置捕捉节点时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapVertex(Cursor cursor){  
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapVertex=cursor;
		}

		/**
		 * 获取捕捉中心时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapMidpoint() {
			if(m_snapMidpoint==null)
			{
				m_snapMidpoint = MapControl.setCursorFromFile(imagePath + "snapMidpoint.gif");
			}

			return m_snapMidpoint;
		}
		
		/**
		 * 设置捕捉中心时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapMidpoint(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapMidpoint=cursor;
		}

		/**
		 * 获取捕捉边时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapLine() {
			if(m_snapLine==null)
			{
				m_snapLine = MapControl.setCursorFromFile(imagePath + "snapLine.gif");
			}
			 
			return m_snapLine;
		}
		
		/**
		 * 设置捕捉边时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapLine(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapLine=cursor;
		}


		/**
		 * 获取捕捉垂直时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapVertical() {
			if(m_snapVertical==null)
			{
				m_snapVertical = MapControl.setCursorFromFile(imagePath + "snapVertical.gif");
			}
			 
			return m_snapVertical;
		}
		
		/**
		 * 设置捕捉垂直时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapVertical(Cursor cursor){ 
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapVertical=cursor;
		}

		/**
		 * 获取捕捉平行时的鼠标形状。
		 * @return
		 */
		public static Cursor getSnapParallel() {
			if(m_snapParallel==null)
			{
				m_snapParallel = MapControl.setCursorFromFile(imagePath + "snapParallel.gif");
			}
			 
			return m_snapParallel;
		}
		
		/**
		 * 设置捕捉平行时的鼠标形状。
		 * @param cursor
		 */
		public static void setSnapParallel(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_snapParallel=cursor;
		}
		
		/**
		 * 获取位移或旋转选择集对象时的鼠标形状。
		 * @return
		 */
		public static Cursor getMoveRotationBase() {
			if(m_moveRotationBase==null)
			{
				m_moveRotationBase = MapControl.setCursorFromFile(imagePath + "moveRotationBase.gif");
				
			}
			
			return m_moveRotationBase;
		}
		
		/**
		 * 设置位移或旋转选择集对象时的鼠标形状。
		 * @param cursor
		 */
		public static void setMoveRotationBase(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_moveRotationBase=cursor;
		}	

		
		/**
		 * 获取拉框选择对象时的鼠标形状。
		 * @return
		 */
		public static  Cursor getSelectRectangle(){
			if(m_rectangleSelect==null)
			{
				// Uses the same three-argument overload as getMove, with 0,0.
				m_rectangleSelect = MapControl.setCursorFromFile(imagePath + "selectRect.gif",0,0);
				
			}
			return m_rectangleSelect;
		}
		
		/**
		 * 设置拉框选择对象时的鼠标形状。
		 * @param cursor
		 */
		public static void setSelectRectangle(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_rectangleSelect=cursor;;
		}
		
		/**
		 * 获取添加指北针时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateNorthArrow(){
			if(m_createNorthArrow==null)
			{
				m_createNorthArrow = MapControl.setCursorFromFile(imagePath + "createNorthArrow.gif");
				
			}
			return m_createNorthArrow;
		}
		
		/**
		 * 设置添加指北针时的鼠标形状。
		 * @param cursor
		 */
		public  void setCreateNorthArrow(Cursor cursor){
			// This setter is an instance method, so a caller needs a Cursors object to reach it.
			// It still writes the static field, so the change applies to every control.
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createNorthArrow=cursor;;
		}	
		
		/**
		 * 获取添加比例尺时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateMapScale(){
			if(m_createMapScale==null)
			{
				m_createMapScale = MapControl.setCursorFromFile(imagePath + "createMapScale.gif");
				
			}
			return m_createMapScale;
		}
		
		
		/**
		 * 获取添加图例时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateGeoLegend(){
			if(m_createGeoLegend==null)
			{
				// The legend cursor is loaded from "createRectangle.gif". A custom rectangle image
				// therefore changes the default legend cursor as well.
				m_createGeoLegend = MapControl.setCursorFromFile(imagePath + "createRectangle.gif");
				
			}
			return m_createGeoLegend;
		}
		
		
		/**
		 * 设置添加图例时的鼠标形状。
		 * @param cursor
		 */
		public void setCreateGeoLegend(Cursor cursor){
			// Instance method that writes a static field, so the change is shared by all controls.
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createGeoLegend=cursor;;
		}		
		
		
		/**
		 * 设置添加比例尺时的鼠标形状。
		 * @param cursor
		 */
		public void setCreateMapScale(Cursor cursor){
			// Instance method that writes a static field, so the change is shared by all controls.
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createMapScale=cursor;;
		}	
		
		
		/**
		 * 获取添加Bspline时的鼠标形状
		 * @return
		 */
		public static Cursor getCreateBSpline(){
			if(m_createBSpline==null)
			{
				m_createBSpline = MapControl.setCursorFromFile(imagePath + "createBSpline.gif");
				
			}
			return m_createBSpline;
		}
		
		/**
		 * 设置添加Bspline时候的鼠标形状。
		 * @param cursor
		 */
		public void setCreateBSpline(Cursor cursor){
			// Instance method that writes a static field, so the change is shared by all controls.
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createBSpline=cursor;;
		}	
		
		
		/**
		 * 获取添加徒手画线时的鼠标形状
		 * @return
		 */
		public static Cursor getCreateFreePolyline(){
			if(m_createFreePolyline==null)
			{
				m_createFreePolyline =MapControl.setCursorFromFile(imagePath + "createFreePolyline.gif");
			}
			return m_createFreePolyline;
		}
		
		/**
		 * 设置添加徒手画线时候的鼠标形状。
		 * @param cursor
		 */
		public void setCreateFreePolyline(Cursor cursor){
			// Instance method that writes a static field, so the change is shared by all controls.
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createFreePolyline=cursor;;
		}	
		
		/**
		 * 获取添加正多边形时的鼠标形状
		 * @return
		 */
		public static Cursor getCreateCardinal(){
			if(m_createCardinal==null)
			{
				m_createCardinal = MapControl.setCursorFromFile(imagePath + "createCardinal.gif");
				
			}
			return m_createCardinal;
		}
		
		/**
		 * 设置添加正多边形时候的鼠标形状。
		 * @param cursor
		 */
		public void setCreateCardinal(Cursor cursor){
			// Instance method that writes a static field, so the change is shared by all controls.
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_createCardinal=cursor;;
		}	
		
		/**
		 * 获取创建地图半径时的鼠标形状。
		 * @return
		 */
		public static Cursor getCreateMap(){
			if(m_createMap==null)
			{
				// Loaded only from "createMap.gif". Of the getters shown, this is the only one
				// with no setter beside it.
				m_createMap = MapControl.setCursorFromFile(imagePath + "createMap.gif");
				
			}
			return m_createMap;
		}
		
		
		
		
		
		/**
		 * 获取卷帘左移的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeLeft(){
			if(m_swipeLeft==null)
			{
				m_swipeLeft = MapControl.setCursorFromFile(imagePath + "swipeLeft.gif");
				
			}
			return m_swipeLeft;
		}
		
		/**
		 * 设置卷帘左移的鼠标样式
		 * @param cursor
		 */
		public void setSwipeLeft(Cursor cursor){
			// The swipe setters are instance methods that write static fields, so a change made
			// through one Cursors object is seen by all callers.
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeLeft=cursor;;
		}

		/**
		 * 获取卷帘上移的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeTop(){
			if(m_swipeTop==null)
			{
				m_swipeTop = MapControl.setCursorFromFile(imagePath + "swipeTop.gif");
				
			}
			return m_swipeTop;
		}
		
		/**
		 * 设置卷帘上移的鼠标样式
		 * @param cursor
		 */
		public void setSwipeTop(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeTop=cursor;;
		}
		
		
		/**
		 * 获取卷帘右移的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeRight(){
			if(m_swipeRight==null)
			{
				m_swipeRight = MapControl.setCursorFromFile(imagePath + "swipeRight.gif");
				
			}
			return m_swipeRight;
		}
		
		/**
		 * 设置卷帘右移的鼠标样式
		 * @param cursor
		 */
		public void setSwipeRight(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeRight=cursor;;
		}
		
		/**
		 * 获取卷帘下移的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeBottom(){
			if(m_swipeBottom==null)
			{
				m_swipeBottom = MapControl.setCursorFromFile(imagePath + "swipeBottom.gif");
				
			}
			return m_swipeBottom;
		}
		
		/**
		 * 设置卷帘下移的鼠标样式
		 * @param cursor
		 */
		public void setSwipeBottom(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeBottom=cursor;;
		}

		
		/**
		 * 获取卷帘水平移动的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeHorizontal(){
			if(m_swipeHorizontal==null)
			{
				m_swipeHorizontal = MapControl.setCursorFromFile(imagePath + "swipeHorizontal.gif");
				
			}
			return m_swipeHorizontal;
		}
		
		/**
		 * 设置卷帘水平移动的鼠标样式
		 * @param cursor
		 */
		public void setSwipeHorizontal(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeHorizontal=cursor;;
		}

		/**
		 * 获取卷帘垂直移动的鼠标样式
		 * @return
		 */
		 
		public static Cursor getSwipeVertical(){
			if(m_swipeVertical==null)
			{
				m_swipeVertical = MapControl.setCursorFromFile(imagePath + "swipeVertical.gif");
				
			}
			return m_swipeVertical;
		}
		
		/**
		 * 设置卷帘垂直移动的鼠标样式
		 * @param cursor
		 */
		public void setSwipeVertical(Cursor cursor){
			if(cursor==null)
			{
				//创建的鼠标形状不能为空
				String s = InternalMappingResource.loadString(
						"cursor",
						"Global_ArgumentNull",
						"ui_mapping_resources");
				throw new IllegalArgumentException(s);
			}
			m_swipeVertical=cursor;;
		}
		
	}

	/**
	 * Pan timer listener. It keeps its own reference to the control and, on each tick, refreshes
	 * the map and paints the buffer straight onto the screen.
	 */
	class MapControl_this_PanMapTimer implements ActionListener{
		private MapControl adaptee;
		MapControl_this_PanMapTimer(MapControl adaptee){
			this.adaptee=adaptee;
		}
		public void actionPerformed(ActionEvent e){
			//避免尚未退出延时结束就已经被释放的情况
			if(adaptee != null)
			{
				// With no map attached, the tick does nothing: no refresh and no drawing.
				if (adaptee.m_map != null)
				{
					adaptee.m_map.refresh();
					// getGraphics returns null while the component is not displayable, so the tick
					// skips drawing in that case.
					Graphics g = adaptee.getGraphics();
					if(g != null)
					{
						// Drawing the memory image at 0,0 shows the freshly refreshed map without
						// waiting for a repaint. m_bufferImage is not checked here, so it must be
						// non-null whenever m_map is.
						g.drawImage(adaptee.m_bufferImage.getMemoryImage(), 0,0,null);
						// The Graphics from getGraphics belongs to this method and is released
						// right away after the single draw.
						g.dispose();
					}
				}
			}
		}
	}

	/**
	 * Zoom refresh listener. Unlike the pan listener, it does not check adaptee or the map for
	 * null, so both must be set while the timer runs.
	 */
	class MapControl_this_ZoomRefreshTimer implements ActionListener{
		private MapControl adaptee;
		MapControl_this_ZoomRefreshTimer(MapControl adaptee){
			this.adaptee=adaptee;
		}
		public void actionPerformed(ActionEvent e){
			//如果还不刷新的话
			if(!adaptee.this_GetZoomRefreshFlag())
			{

				// The timer is stopped and the flag set before refreshing. A tick that arrives
				// during a slow refresh then sees the flag and does nothing, so each pause
				// triggers one refresh.
				adaptee.this_StopZoomRefreshTimer();
				adaptee.this_SetZoomRefreshFlag(true);
				// Goes through getMap() rather than m_map, and the result is used without a null
				// check.
				adaptee.getMap().refresh();
			}
		}
	}
}
