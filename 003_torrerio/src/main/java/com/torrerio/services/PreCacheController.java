/*
 * Command-line tool that pre-renders map tiles and overview images for one application of a local
 * map service. main only acts on "-precache"; makeCache then reads SuperMapIServer.xml and
 * ICache.xml, picks the application, and parses the level count, optional custom bounds and the
 * "sp3" flag. It gets a map service and, under SimpleCacheStrategy, copies each overview image
 * into cache/overview. It then runs makeCacheForSingalMap per map, which gets a scale list from
 * getCacheScale and requests tiles through viewByBounds. customBounds is set in makeCache and read
 * by the tile loop, so it must be parsed before tiling starts.
 */
package com.torrerio.services;

import com.torrerio.services.commontypes.ImageFormat;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Overview;
import com.torrerio.services.commontypes.Point;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Rect;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.utility.CacheSetting;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * <p>Title: 地图预缓存程序</p>
 * 
 * <p>用法:  <code>java PreCacheController -precache N</code>
 * 其中N表示预缓存的比例尺级数，比如6表示预缓存前6级</p>
 *
 */
public class PreCacheController{

	/**
	 * Stays null unless a fourth argument containing a comma is given. If parsing fails partway,
	 * entries after the failing one stay null, and the tile loop skips null or invalid entries.
	 */
	protected Rect2D[] customBounds=null; // 缓存范围；

    // 进行预缓存
    protected void makeCache(String[] args) {

        //解析服务器配置文件,结果存入info
        ServerConfigInfo info = ServerConfigInfo.parse("SuperMapIServer.xml");
        // Any configuration failure returns before the service is created, so nothing is rendered.
        if( info == null ){
        	System.out.println("解析SuperMapIS.xml失败。");
        	return ;
        }

        // 解析ICache.xml
        CacheSetting setting = CacheSetting.parse("ICache.xml");
        if( setting == null ){
        	System.out.println("解析ICache.xml失败。提示：需要将WEB-INF/ICache.xml复制到bin目录下面。");
        	return ;
        }

        // 开启日志文件
        if( info.getServerInfo().logEnable ){
        	// Logger.enable is a static switch, so this setting applies to all logging in the
        	// process.
        	Logger.enable = true;
        }
        else{
        	Logger.enable = false;
        }

        // With level 0 the tile loop condition l + 1 <= level is never true, so no tiles are
        // produced unless a level argument is given.
        int level = 0;
        if (args.length>=2)
        {
        	level= Tool.parseInt(args[1]);
        }
        
        //获取application name
        String appName ="application1";
        // args[2] is the application name; an empty string counts as missing, so the default name
        // is used.
        if (args.length>=3&&args[2]!=null&&args[2].length()>0) {
			appName = args[2];
			System.out.println("应用名称："+appName);
		}else {
			System.out.println("没有指定地图服务名称，使用默认值"+appName);
		}
        
        ServerConfigInfo.ApplicationInfo applicationInfo = info.getApplicationInfo(appName);
        
        if( applicationInfo==null){
        	System.out.println("解析SuperMapIS.xml失败。名称为" +appName+ "的application不存在");
        	return ;
        }

        // Custom bounds are read only when there are exactly four arguments. For example,
        // "0,0,100,50;200,200,300,300" gives two rectangles, each given as left-bottom x, y then
        // right-top x, y.
        if( args.length == 4 ){
        	try{
        		// 获取bounds参数，格式为左下角x,左下角y,右上角x,右上角y;左下角x,左下角y,右上角x,右上角y;...
        		String bounds = args[3];
        		// An argument without any comma, such as "sp3" in this position, leaves
        		// customBounds null and the whole map extent is cached.
        		if( bounds.indexOf(",") == -1 ){
        			// 格式不对，不使用指定范围
        		}else{
        			String[] arr = null;
        			if( bounds.indexOf(";") == -1 ){
        				// 只有一个bounds
        				arr = new String[1];
        				arr[0] = bounds;
        			}			
        			else{
        				arr = bounds.split(";");
        			}
        			if( arr.length > 0 ){
        				System.out.println("使用了指定的缓存范围。");
        				customBounds = new Rect2D[arr.length];
        				for( int i=0; i < arr.length; i++ ){
        					Rect2D r = new Rect2D();
        					// Each segment needs four numeric values. A missing value throws
        					// ArrayIndexOutOfBoundsException and a bad number throws
        					// NumberFormatException; both are caught below, and the rectangles
        					// already parsed are kept.
        					String[] arr2 = arr[i].split(",");
        					r.leftBottom.x = Double.parseDouble(arr2[0]);
        					r.leftBottom.y = Double.parseDouble(arr2[1]);
        					r.rightTop.x   = Double.parseDouble(arr2[2]);
        					r.rightTop.y   = Double.parseDouble(arr2[3]);
        					System.out.println(r);
        					customBounds[i] = r;
        				}
        				System.out.println();
        			}
        		}
        	}catch(Exception e){
        		String errMsg = Tool.getExceptionMsg("解析CustomBounds发生异常。", e);
            	System.out.println(errMsg);
        	}
        	
        }

        String cacheType = "";
        // "sp3" may appear in any argument position, with surrounding spaces trimmed and case
        // ignored. It only switches tile height from square to a separately computed height.
        if( args != null && args.length > 0 ){
        	for( int i=0; i<args.length; i++ ){
        		if( "sp3".equalsIgnoreCase(args[i].trim()) ){
        			cacheType = "sp3";
        			break;
        		}
        	}
        }

        try {
            // 从配置文件得到ILocalService
            IMapService ms = null;
            // Any exception from here on ends up in the final catch, which prints the trace and
            // returns without stopping the service or exiting.
            ms = ServiceFactory.getLocalMapService(
                    applicationInfo.mapServiceInfo,
                    info.getServerInfo(),
                    applicationInfo.workspaceInfo,
                    applicationInfo.outputSetting,
                    applicationInfo.mapServiceInfo.name);
            if( ms == null ){
            	System.out.println("预缓存失败：获取MapService失败");
            	return ;
            }
            
            // 获取所有的名称
            String[] mapNames = ms.getMapNames();
            // With no maps, both the overview step and the tile step are skipped, but the finish
            // message and the wait for input still run.
            if( mapNames==null || mapNames.length==0 ){
            	System.out.println("指定的地图服务中没有可以发布的地图。");
            }
            else{
            // 如果设置了鹰眼，则缓存鹰眼
            if( setting.cacheStrategyClass.equals("com.torrerio.services.utility.SimpleCacheStrategy")){
            	// The parameters are read by position only, as "width=W;height=H;names=a,b"; the
            	// key text before "=" is ignored. Fewer than three segments throws and ends the
            	// run.
            	String param = setting.cacheStrategyParams;
            	String[] arrays = param.split(";");
            	// width
            	String widthStr = arrays[0];
            	// The default is kept when the segment has no "=" value. A non-numeric value makes
            	// new Integer throw, which aborts the whole run.
            	int width = 174;
            	String[] arrays2 = widthStr.split("=");
            	if( arrays2.length > 1 ){
            		Integer in = new Integer(arrays2[1]);
            		if(in.intValue() > 0){
            			width = in.intValue();
            		}else{
            			System.out.println("设置的鹰眼地图宽度必须为正数，鹰眼地图宽度将使用默认值");
            		}
            	}
            	// height
            	String heightStr = arrays[1];
            	int height = 133;
            	arrays2 = heightStr.split("=");
            	if( arrays2.length > 1 ){
            		Integer in = new Integer(arrays2[1]);
            		if(in.intValue() > 0){
            			height = in.intValue();
            		}else{
            			System.out.println("设置的鹰眼地图高度必须为正数，鹰眼地图高度将使用默认值");
            		}
            	}
            	// names
            	String namesStr = arrays[2];
            	// Names stay null when the third segment has no value, and then every map gets an
            	// overview.
            	String[] names = null;
            	arrays2 = namesStr.split("=");
            	if( arrays2.length > 1 ){
            		names = arrays2[1].split(",");
            	}
            	// 鹰眼的View
            	Rect rvr = new Rect(0, 0, width, height);
            	// 进行缓存
            	if( names == null ){
            		// 为所有的map进行缓存
            		for( int i=0; i<mapNames.length; i++ ){
            			makeCacheForOverview(ms, mapNames[i], rvr, applicationInfo.outputSetting.outputDir);
            		}
            	}else{
            		// The loop follows the configured name order. Names not in mapNames are
            		// skipped without a message, and a name listed twice is rendered twice.
            		for( int i=0; i< names.length; i++ ){
            			for( int j=0; j<mapNames.length; j++){
            				String name = mapNames[j];
            				if( names[i].equals(name)){
            					makeCacheForOverview(ms, name, rvr, applicationInfo.outputSetting.outputDir);
            					break;
            				}
            			}

            		}
                }
            }
            
            // 对所有地图进行缓存
            boolean isDefault = false;
            // Without any per-map settings, the default setting applies to every map. Otherwise
            // only maps with their own entry are cached.
            if( setting.cacheMapSettings.size() == 0 ){
            	isDefault = true;
            }
            for( int i=0; i<mapNames.length; i++ ){
            	String name = mapNames[i];
            	if( isDefault == true ){
            		makeCacheForSingalMap(ms, name, setting.defaultCacheMapSetting, level, cacheType);
            	}else{
            		if( setting.cacheMapSettings.containsKey(name) ){
            			makeCacheForSingalMap(ms, name, (CacheSetting.CacheMapSetting)setting.cacheMapSettings.get(name), level, cacheType);
            		}
            		else{
            			// 不缓存此地图
            			System.out.println("\n不缓存地图" + name);
            		}
            	}
            }
            }

            // 完成
            System.out.println("\n预缓存处理完毕！");
            // Blocks until one byte arrives on standard input, so the console output stays visible
            // before the service stops.
            System.in.read();
            
            ms.stop();
            // Exit is reached only when nothing above threw.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 为整个地图进行缓存
    private void makeCacheForOverview(IMapService ms, String mapName, Rect rvr, String outDir) throws Exception{

        // For example, map "world" with a 174x133 viewer is stored as
        // outDir/cache/overview/world_174x133.png.
        String outputDir = outDir+ "/cache/overview/";
        String fileName = mapName + "_" + rvr.getWidth() + "x" + rvr.getHeight() + ".png";

        
        // Exceptions from getOverview, or a null url, propagate to makeCache and end the run. Only
        // copy errors below are caught here.
        Overview param = new Overview();
        param.mapName = mapName;
        param.viewer = rvr;
        //得到的Overview
        Overview overview = ms.getOverview(param);
        // 从路径中得到文件名称
        String[] arrays = overview.url.split("/");
        // The last path segment of the returned url is taken as the name of a file in outDir. The
        // name is appended without a separator, so outDir must already end with one.
        String tempFileName = arrays[arrays.length-1];

        // 输出目录
        File outPutDir = new File(outDir);
        if(!outPutDir.exists()){
            // mkdir creates only the last directory level, while mkdirs below also creates missing
            // parents.
            outPutDir.mkdir();
        }
        File cacheDir=new File(outputDir);
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        // 进行图片的拷贝
        String fromFile = outDir + tempFileName;
        String toFile = outputDir +fileName;
        try {
            int bytesum = 0;
            int byteread = 0;

            File testFile=new File(fromFile);
            // If the rendered file is not found, nothing is copied and the method returns quietly.
            if (testFile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(fromFile); //读入原文件
                FileOutputStream fs = new FileOutputStream(toFile);

                byte[] buffer = new byte[1444];

                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小

                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
            // The source image is deleted after copying, so only the renamed copy remains in the
            // cache directory.
            testFile.delete();
        }
        catch (Exception e) {
            // Copy errors are printed and swallowed, so the caller goes on to the next map.
            System.out.println("复制鹰眼地图操作出错");
            e.printStackTrace();
        }

    }

    // 对一个指定的地图，在指定的比例尺进行缓存
    private void makeCacheForSingalMap(IMapService ms, String mapName, CacheSetting.CacheMapSetting setting, int level, String cacheType)throws Exception {
    	// Tile size in pixels. It is used both to size each tile request and to turn the scale
    	// into ground size per tile.
    	int picCellWidth= setting.picCellWidth;
        int picCellHeight= setting.picCellHeight;

        // viewBounds, viewer and mapScale from this default parameter together give the ground
        // units per pixel used below.
        MapParam mapParam = new MapParam(ms.getDefaultMapParam(mapName));
        // 得到输出数据的相关参数
        // 显示范围
        Rect2D viewBndas = mapParam.viewBounds;
        // 窗口
        Rect viewer = mapParam.viewer;
        // 比例尺
        double scale = mapParam.mapScale;
        // 地图范围
        Rect2D mapBounds = mapParam.mapBounds;


        Rect2D cacheBounds = new Rect2D();

        // 全幅的比例尺
        double viewEntireScale = 0.0;

        // 得到下面循环执行前的时间
        long t1 = System.currentTimeMillis();

        // 开始做预缓存

        // 先进行viewEntire
        mapParam.returnImage=false;
        // A non-positive defaultScale means the full-extent scale is asked from the service
        // without an image. If returnMapParam is null, viewEntireScale stays 0.0.
        if( setting.defaultScale <= 0 ){
        	MapImage image = ms.viewEntire(mapParam);
        	if( image != null ){
        		if( image.returnMapParam != null ){
        			viewEntireScale = image.returnMapParam.mapScale;
        		}
        	}else{
        		System.out.println("服务全幅返回null，出图错误");
        		return ;
        	}
        }
        else{
        	viewEntireScale = setting.defaultScale;
        }

        // 得到差值后的比例尺
        double[] tempC = getCacheScale(setting, viewEntireScale);

        // Only the left-bottom x and the right-top fields are overwritten per tile; each tile
        // assigns all four coordinates before the request.
        cacheBounds.leftBottom = new Point2D(mapBounds.leftBottom);
        cacheBounds.rightTop = new Point2D();

        // 开始进行预缓存
        MapParam param2 = new MapParam(mapParam);
        // Tile requests use param2, so the per-tile option and viewer changes are made on param2
        // rather than on mapParam.
        param2.returnImage = true;
        
        System.out.println("地图("+mapName+")开始进行预缓存");
        // Only the first min(tempC.length, level) scales are cached. For example, level 6 with ten
        // scales renders tempC[0] to tempC[5].
        for( int l = 0; l < tempC.length && l + 1 <= level; l++ ){
        	double curScale = tempC[l];
        	long t3 = System.currentTimeMillis();

        	// 得到当前比例尺
        	System.out.println("当前缓存地图比例尺: " + curScale + " ");

        	// 计算x和y方向的边长
        	double wX = viewBndas.getWidth() * scale * (double)picCellWidth / (curScale * viewer.getWidth() );
        	// Tiles are square in ground units unless "sp3" is set, which uses the same formula
        	// with heights.
        	double hY = wX;
        	if( "sp3".equalsIgnoreCase(cacheType) ){
        		hY = viewBndas.getHeight() * scale * (double)picCellHeight / (curScale * viewer.getHeight());
        	}
        	// x和y方向上的个数
        	int xC = (int)Math.floor(mapBounds.getWidth()/wX) + 1;
        	int yC = (int)Math.floor(mapBounds.getHeight()/hY) + 1;

        	System.out.print("X和Y方向上图片个数：X: " + xC + " Y: " + yC);

        	int count = 0;
        	System.out.print("\n图片个数：");
        	// With custom bounds, tile indices come from each rectangle instead of the full grid.
        	// Overlapping rectangles request shared tiles more than once.
        	if( this.customBounds != null && customBounds.length > 0 ){
        		// 指定了缓存范围
        		for( int i=0; i<customBounds.length; i++ ){
        			if( this.customBounds[i] == null || customBounds[i].isValid() == false ){
        				//无效
        			}
        			else
        			{
        				// 取得缓存图片Bounds
        				int sx,sy,ex,ey;
        				// Columns count from the map's left edge and rows count downward from its
        				// top edge, so sy comes from the rectangle's top. Example: map top 1000,
        				// rectangle top 800 and bottom 300, hY 256 give sy 0 and ey 2. Indices are
        				// not clamped to xC or yC.
        				sx = (int)Math.floor((customBounds[i].leftBottom.x-mapParam.mapBounds.leftBottom.x)/wX);
        				ex = (int)Math.floor((customBounds[i].rightTop.x-mapParam.mapBounds.leftBottom.x)/wX);
        				sy = (int)Math.floor((mapParam.mapBounds.rightTop.y-customBounds[i].rightTop.y)/hY);
        				ey = (int)Math.floor((mapParam.mapBounds.rightTop.y-customBounds[i].leftBottom.y)/hY);

        				for (int m = sx; m <= ex; m++) {
        					for (int n = sy; n <= ey; n++) {
        						System.out.print( (count++) + " ");
        						// Tile (m, n) spans x from left + m*wX and y downward from top -
        						// n*hY, matching the index scheme sent in the options.
        						cacheBounds.leftBottom.x = mapBounds.leftBottom.x + m * wX;
        						cacheBounds.rightTop.x = cacheBounds.leftBottom.x + wX;
        						cacheBounds.rightTop.y = mapBounds.rightTop.y - n * hY;
        						cacheBounds.leftBottom.y = cacheBounds.rightTop.y - hY;
        						param2.returnImage = true;
        						param2.option.indexX = m;
        						param2.option.indexY = n;
        						param2.option.format = this.getImageFormat(setting.imageFormat);
        						param2.option.compression = setting.compression;
        						// The viewer is reset to the tile size on every request, replacing
        						// the default viewer copied from mapParam.
        						param2.viewer.leftTop = new Point(0,0);
        						param2.viewer.rightBottom = new Point(picCellWidth, picCellHeight);
        						ms.viewByBounds(cacheBounds, param2);
        					}
        				}
        			}
        		}
        	}
        	else
        	{
        		// The full grid is walked column by column, all rows of column m before column
        		// m+1, and count numbers tiles in that order.
        		for (int m = 0; m < xC; m++) {
        			for (int n = 0; n < yC; n++) {
        				System.out.print( (count++) + " ");
        				cacheBounds.leftBottom.x = mapBounds.leftBottom.x + m * wX;
        				cacheBounds.rightTop.x = cacheBounds.leftBottom.x + wX;
        				cacheBounds.rightTop.y = mapBounds.rightTop.y - n * hY;
        				cacheBounds.leftBottom.y = cacheBounds.rightTop.y - hY;
        				param2.returnImage = true;
        				param2.option.indexX = m;
        				param2.option.indexY = n;
        				param2.option.format = this.getImageFormat(setting.imageFormat);
        				param2.option.compression = setting.compression;
        				param2.viewer.leftTop = new Point(0,0);
        				param2.viewer.rightBottom = new Point(picCellWidth, picCellHeight);
        				ms.viewByBounds(cacheBounds, param2);
        			}
        		}
        	}

        	// 当前比例尺预缓存完成
        	long t4 = System.currentTimeMillis();
        	System.out.println("\n该比例尺出图总共耗时：" + (t4-t3) + "\n");

        }

        // 完成所有的预缓存
        long t2 = System.currentTimeMillis();
        // The total includes the viewEntire call and every cached scale of this map.
        System.out.println("地图("+mapName+")出图耗时：" + (t2-t1) + "\n");

    }
    // 获取要预缓存的比例尺
    private double[] getCacheScale(CacheSetting.CacheMapSetting cacheMapSetting, double viewEntireScale){
    	double[] outCacheScales = null;

        // A defaultScaleLevels of 0 returns the configured custom array itself, unchanged.
        if( cacheMapSetting.defaultScaleLevels == 0 ){
            // 外部定义的
            outCacheScales = cacheMapSetting.customCacheScales;
        }
        else{
            // 插值方式
            outCacheScales = new double[cacheMapSetting.defaultScaleLevels + cacheMapSetting.customCacheScales.length];
            // Otherwise the generated scales viewEntireScale*proportion^i are merged with the
            // custom scales. The merge keeps ascending order only when the custom list is
            // ascending and proportion exceeds 1.
            double proportion = cacheMapSetting.defaultScaleProportion;
            // 对外部区间进行赋值
            int n = 0;
            // Custom scales below viewEntireScale are copied first. n counts output slots filled
            // so far.
            for( ; n<cacheMapSetting.customCacheScales.length; n++ ){
            	if( cacheMapSetting.customCacheScales[n] >= viewEntireScale ){
            		break;
            	}
            	outCacheScales[n] = cacheMapSetting.customCacheScales[n];
            }

            // 插入viewEntireScale
            outCacheScales[n] = viewEntireScale;
            n++;
            // 进行插值
            for( int i=1; i<cacheMapSetting.defaultScaleLevels;i++ ){
            	double scale = viewEntireScale*java.lang.Math.pow(proportion, i);
            	// n - i is the next unused custom index, because i generated scales are already in
            	// the output. Example: customs [0.5, 3], full scale 1, proportion 2 and 3 levels
            	// give [0.5, 1, 2, 3, 4].
            	for( ; n-i<cacheMapSetting.customCacheScales.length; n++ ){
            		if( cacheMapSetting.customCacheScales[n - i] >= scale ){
                        break;
                    }
                    outCacheScales[n] = cacheMapSetting.customCacheScales[n - i];
                }
                // 插入此比例尺
                outCacheScales[n] = scale;
                n++;
            }

            // 对外部进行赋值
            for (int b = n; b < outCacheScales.length; b++) {
            	// Remaining custom scales fill the tail; b minus the number of generated scales is
            	// their index in the custom array.
            	outCacheScales[b] = cacheMapSetting.customCacheScales[b - cacheMapSetting.defaultScaleLevels];
            }
        }

        return outCacheScales;

    }

    /**
     *主函数
     *如果要开启预缓存的方式，则将string设置为-precache N
     */
    public static void main(String[] args) {
        PreCacheController cc = new PreCacheController();
        // Sets the default log level for the "localService" logger before any work starts.
        Logger.setDefaultProperty("localService", Level.ALL);

        String action = "";
        if (args.length > 0) {
            action = args[0];
        }
        // The first argument selects the action, with case ignored. "-check" does nothing and any
        // other value prints usage.
        if (action.equalsIgnoreCase("-precache")) {
            cc.makeCache(args);
        }
        else if( !action.equalsIgnoreCase("-check")){
            System.out.println("使用帮助:\n" +
                               "预缓存命令\n" +
                               "java com.torrerio.services.PreCacheController -precache N [application1]\n" +
                               "其中N表示预缓存的比例尺级数，比如6表示预缓存前6级,该参数为必设参数，如果不设置，则不进行缓存。\n" +
                               "[application1] 表示配置文件中的应用名称，为可选项。\n");
        }

    }
    /**
     * Maps a format name to ImageFormat with case ignored, so "JPEG" and "jpg" both give JPG.
     * Null, empty or unknown names fall back to PNG.
     */
    private ImageFormat getImageFormat(String format){
    	// 默认的ImageFormat对象
    	ImageFormat ret = ImageFormat.PNG;
    	if( format != null && format.length() > 0 ){
    		if( "png".equalsIgnoreCase(format) ){
    			ret = ImageFormat.PNG;
    		}else if( "jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format) ){
    			ret = ImageFormat.JPG;
    		}else if( "bmp".equalsIgnoreCase(format) ){
    			ret = ImageFormat.BMP;
    		}else if( "tiff".equalsIgnoreCase(format)){
    			ret = ImageFormat.TIFF;
    		}else if( "eps".equalsIgnoreCase(format)){
    			ret = ImageFormat.EPS;
    		}
    	}
    	return ret;
    }
}
