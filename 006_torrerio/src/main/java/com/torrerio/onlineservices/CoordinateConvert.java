/*
 * Converts a set of 2D points between coordinate systems through an online REST service, without
 * blocking the caller. convert checks the parameter, writes the points as a JSON array into a GET
 * query and passes the URL to requestData, which runs the request on a new background thread. That
 * thread posts either a failure text or a parsed Point2Ds to handler, which forwards it to every
 * callback registered through setConvertCallback. Register callbacks before calling convert, and
 * note that results of overlapping calls arrive in the order the requests finish.
 */
package com.torrerio.onlineservices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torrerio.data.InternalResource;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 坐标转换类<br/>
 *  以{@code Point2Ds}形式传递点坐标<br/>
 *  {@link ConvertCallback}接口回调
 */
public class CoordinateConvert {
	//下条消息为转换失败的消息处理
	private final int MSG_FAILED = 0;
	//下条消息为转换成功的消息处理
	private final int MSG_SUCCESS = 1;
	private Context context ; 	//上下文		
	/** 存储转换返回的结果 */
	private Point2Ds resultPoints = new Point2Ds();
	/**
	 * Observers in registration order; each handler message goes to all of them, and
	 * setConvertCallback keeps out entries that are equal to one already present.
	 */
	private List<ConvertCallback> callbacks = new ArrayList<ConvertCallback>();
	
	/**
	 * 坐标转换构造器
	 * @param context 	传入上下文信息
	 */
	public CoordinateConvert(Context context) {
		this.context = context;
		
		
	}
	/**
	 * 坐标转换
	 * @param parameter 	转换参数信息 包含源坐标类型，目标坐标类型，要转换的点数据集合
	 */
	public void convert(CoordinateConvertParameter parameter){
		
		// The key is read here but checked only after the points are copied; all four checks throw
		// IllegalStateException before any network work starts, so these errors never reach the
		// callbacks.
		String key = parameter.getKey();
		//源坐标类型
		int from ;
		//目标坐标类型
		int to ;
		if (parameter.getSrcCoordinateType() == null) {
			throw new IllegalStateException(InternalResource.loadString("坐标转换中，未设置原坐标类型(SrcCoordinate doesn't set)", "Handle_ObjectHasBeenDisposed", "data_resources"));
			
		}
		//源坐标类型对应编号
		from = Integer.valueOf(parameter.getSrcCoordinateType().getCode());
		
		if (parameter.getDestCoordinateType() == null) {
			throw new IllegalStateException(InternalResource.loadString("坐标转换中，未设置目标类型(DesCoordinate doesn't set)", "Handle_ObjectHasBeenDisposed", "data_resources"));
			
		}
		//目标坐标类型对应编号
		to = Integer.valueOf(parameter.getDestCoordinateType().getCode());
		if (parameter.getPoint2Ds() == null) {
			throw new IllegalStateException(InternalResource.loadString("坐标转换中，未设置坐标点集合", "Handle_ObjectHasBeenDisposed", "data_resources"));
			
		}
		//原始坐标点集合
		int size = parameter.getPoint2Ds().getCount();
		// Copying into an array fixes size, which the comma logic below depends on.
		Point2D[] points = new Point2D[size];
		for (int i = 0; i < size; i++) {
			points[i] = parameter.getPoint2Ds().getItem(i);
			
		}
		if (TextUtils.isEmpty(key)) {
			throw new IllegalStateException(InternalResource.loadString("Key", "Handle_ObjectHasBeenDisposed", "data_resources"));			
		}
		
		StringBuilder builder = new StringBuilder();
		// index counts points already written, and a comma follows only while index < size. For
		// two points this gives {"x":x1,"y":y1},{"x":x2,"y":y2}; an empty set gives "[]" in the
		// query.
		int index = 0;
		//拼接要转换的坐标点字符串
		for (Point2D point2d : points) {
			builder.append("{\"" + "x" + "\":" + point2d.getX() + ",\"" + "y" +
					"\":" + point2d.getY()  + "}");
			index++;
			if (index < size) {
				builder.append(",");
			}
		}
		String pointString = new String(builder);
		//转化参数
		String paramString = "?points=" + URLEncoder.encode("[" + pointString + "]") + "&from=" + from + "&to=" + to +  "&key=" + key;
		//组装URL，执行请求
		String url = OnlineService.portalUrl() + "/iserver/services/coordconvert/rest/coordinate/convert.json" + paramString;
		// The JSON array is URL-encoded with the platform default charset, while from, to and key
		// are appended as they are. requestData returns at once, so the outcome only ever reaches
		// the callbacks.
		requestData(url);
	}
	
	/**
	 * 判断网络是否连接
	 * @return 	是否可用
	 */
	private boolean isNetworkAvailable() {
		// A null context or manager gives false, the same result as no active, available and
		// connected network.
		ConnectivityManager manager = null;
		Context context = this.context;
		if (context != null) {
			manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo info = null == manager ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable() || !info.isConnected()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 根据URL，使用GET方法，执行请求
	 * @param url	坐标转换Url	
	 */
	private void requestData(final String url) {
		// Each call starts its own thread and builds its own HttpClient, so concurrent calls share
		// no connection.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//判断网络是否连接
				if (!isNetworkAvailable()) {
					String failedStr = "网络异常";
					// Failures go through the handler so the callbacks still run on the handler's
					// thread.
					notifyHandler(failedStr, MSG_FAILED);
					Log.e("NetworkConnection", failedStr);
					return ;
				}
				/*
				 * 根据配置参数等数据初始化HttpClient
				 */
				HttpParams httpParameters = new BasicHttpParams();
				
				// Plain sockets serve http on port 80; https uses port 443 with the
				// browser-compatible hostname verifier.
				SchemeRegistry schemeRegisty = new SchemeRegistry();
				schemeRegisty.register(new Scheme("http",
						PlainSocketFactory.getSocketFactory(), 80));
				SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
				factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				HttpProtocolParams.setVersion(httpParameters,
						HttpVersion.HTTP_1_1);
				schemeRegisty.register(new Scheme("https", factory, 443));

				SingleClientConnManager mgr = null;
				try {
					mgr = new SingleClientConnManager(httpParameters, schemeRegisty);
				} catch (Exception e) {					
					Log.e("CoordinateConvert","Please check AndroidManifest.xml" + "\n" + "GetRequest: " + e);
					return ;
				}
				// The socket read timeout and the connect timeout are each 5000 ms, set on the
				// client after it is built.
				HttpClient httpClient = new DefaultHttpClient(mgr, httpParameters);
				// 设置连接超时和 Socket 超时 5秒钟
				httpClient.getParams().setParameter(
						HttpConnectionParams.SO_TIMEOUT, 5000);
				httpClient.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
				
				try {
					//执行请求和相应结果处理
					HttpGet httpGet = new HttpGet(url);
					//设置请求头等编码类型为utf-8
					httpGet.addHeader("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
					// The body is read before the status is checked, so for a non-200 reply the
					// server's text and the code together build the failure message.
					HttpResponse response = httpClient.execute(httpGet);
					HttpEntity entity = response.getEntity();
					//请求返回的结果字符串，json格式
					String result = readStream(entity.getContent());
					//请求返回码
					int returnCode = response.getStatusLine().getStatusCode();
					//如果返回码为200，请求成功，解析结果，否则为请求返回失败，返回错误信息
					if (returnCode == 200) {
						Message msg = new Message();
						msg.what = MSG_SUCCESS;
						// Each successful call passes its own resultPoints instance to every
						// callback; parseResult fills a new one for each call.
						synchronized (CoordinateConvert.this) {
							parseResult(result);
							msg.obj = resultPoints;
						}
						// The message is sent after leaving the lock. msg.obj already points to
						// this call's instance, so a later call that replaces resultPoints does
						// not change what these callbacks receive.
						handler.sendMessage(msg);
					}else {
						String errorStr = NetworkErrorInfo.getErrorInfo(result, returnCode);
						notifyHandler(errorStr, MSG_FAILED);						
					}
				} catch (MalformedURLException e) {					
					e.printStackTrace();
				} catch (ClientProtocolException e) {					
					e.printStackTrace();
					// Protocol and I/O errors, timeouts included, reach the callbacks as the
					// exception's toString text.
					notifyHandler(e.toString(), MSG_FAILED);
				} catch (IOException e) {					
					e.printStackTrace();
					notifyHandler(e.toString(), MSG_FAILED);
				}
				catch (JSONException e) {				
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 读取流信息
	 */
	private String readStream(InputStream in){
		// Reads in 1024-byte chunks until read returns -1. On an IOException the bytes read so far
		// are returned, and decoding uses the platform default charset.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int i = 0;
		byte[] buffer = new byte[1024];  
	    try {
			while((i=in.read(buffer)) != -1){				
				bo.write(buffer, 0, i);  
			}
		} catch (IOException e) {	
			e.printStackTrace();
		} 
	    
	    return new String(bo.toByteArray());
	}
	
	/**
	 * 解析请求返回的结果集合
	 * @param result	请求返回的是一个JSONArray字符串
	 */
	private void parseResult(String result) {
		JSONArray resultArray;
		// Expects [{"x":..,"y":..},...]. A JSONException stops the loop, and the points parsed
		// before it are kept; they are still delivered as a success.
		resultPoints = new Point2Ds();
		try {
			resultArray = new JSONArray(result);
			//数组中的每一个节点都是一个JSONObject，存归O的内容是一个点在目标坐标系中的x,y值
			for (int index = 0; index < resultArray.length(); index++) {
				JSONObject obj = resultArray.getJSONObject(index);
				Point2D point = new Point2D();
				point.setX(obj.getDouble("x"));
				point.setY(obj.getDouble("y"));
				//将结果中的点存储在集合中
				resultPoints.add(point);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 处理handler反馈的消息
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler is bound to the Looper of the thread that constructs this
			// object, so handleMessage and every callback run on that thread. Constructing on a
			// thread without a Looper throws. what selects the branch: MSG_FAILED carries a String
			// and MSG_SUCCESS a Point2Ds.
			switch (msg.what) {
			//转换失败，反馈到其观察者
			case MSG_FAILED:
				//因为可以为坐标转换添加多个回调，因此用到迭代器
				Iterator<ConvertCallback> iterator = callbacks.iterator();
				while(iterator.hasNext()){
					ConvertCallback tempConvertCallback = iterator.next();
					tempConvertCallback.convertFailed((String)msg.obj);
				}
				break;
				//转换成功，反馈到其观察者
			case MSG_SUCCESS:
				//因为可以为坐标转换添加多个回调，因此用到迭代器
				Iterator<ConvertCallback> iterator1 = callbacks.iterator();
				while(iterator1.hasNext()){
					ConvertCallback tempConvertCallback1 = iterator1.next();
					tempConvertCallback1.convertSuccesss((Point2Ds)msg.obj);
				}
				break;

			default:
				break;
			}
		}
	
	};

	/**
	 * 通知handler消息
	 * @param msg 	消息
	 * @param msgCode 消息ID
	 */
	private void notifyHandler(String msg, int msgCode){
		// Wraps a failure text in a message. Both the network check and the HTTP error paths use
		// it.
		Message message = new Message();
		message.what = msgCode;
		message.obj =msg;
		handler.sendMessage(message);
	}
	
	/**
	 * 设置坐标转换回调<br />
	 * 坐标转换完成后，需要向setConvertCallback注册的ConvertCallback来返回结果
	 * @return boolean 	是否添加回调成功
	 */
	public boolean setConvertCallback(ConvertCallback callback){
		// contains compares with equals, so adding the same callback again returns false and the
		// callback still receives each result only once.
		if(callbacks.contains(callback)){
			return false;
		}
		callbacks.add(callback);
		return true;
	}
	/**
	 * 坐标转换回调接口<br/>
	 */
	public interface ConvertCallback{
		/**
		 * 坐标转换成功返回
		 * @param point2Ds 	转换后坐标点的数据集合
		 */
		void convertSuccesss(Point2Ds point2Ds);
		/**
		 * 坐标转换失败返回
		 * @param failedInfo 转换失败的错误信息 
		 */
		void convertFailed(String failedInfo);
	}
}
