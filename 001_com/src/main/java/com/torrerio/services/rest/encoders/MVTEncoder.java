/*
 * Turns vector tile content into a byte-stream representation for the application/mvt media type.
 * Raw byte arrays pass through unchanged, while VectorTileData is converted to bytes by a
 * converter from a shared factory. The media type list, the subtype array derived from it and the
 * factory are static and built once when the class loads, so every instance and both static
 * accessors share them.
 */
package com.torrerio.services.rest.encoders;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.rest.encoders.MVTConverterFactory.MVTConverter;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;

/**
 *  mvt格式编码器，将原始mvt编码写入编码数据或将受保护的矢量切片数据写入图像信息中的矢量切片编码中 。
 */
public class MVTEncoder extends Encoder{

	private static final List<MediaType> mediaTypes = Lists.newArrayList(new MediaType("application/mvt"));	

	/**
	 * Holds the subtype of each entry in mediaTypes, in the same order. The static block below
	 * fills it, and this works because mediaTypes is initialized earlier in textual order.
	 */
	private static final String[] subTypes;	
	
	/**工厂类*/
	private static final MVTConverterFactory converterFactory = new MVTConverterFactory();
	static{
		int size = mediaTypes.size();
		subTypes = new String[size];
		for(int i=0; i<size; i++){
			// For the single entry application/mvt this stores mvt.
			subTypes[i] = mediaTypes.get(i).getSubType();
		}		
	}
	
	/**
	 * 创建支持的媒体类型。
	 * 
	 * @return 媒体类型。
	 */
	@Override
	protected List<MediaType> createSupportedMediaTypes() {
		// Returns the shared static list itself, so every instance exposes the same list object.
		return mediaTypes;
	}

	/**
	 * 输出到字节流
	 * @param mediaType 将编码的媒体类型。
	 * @param obj       通过模型获取数据的对象,可能为VectorTileData或者byte[]。
	 */
	@Override
	public Representation toRepresentation(MediaType mediaType, Object obj) {
		 byte[] data = null;
		 // Any other type, including null, returns a null representation instead of throwing.
		 if(obj instanceof byte[]){
			 data = (byte[])obj;
		 }else if(obj instanceof VectorTileData){
			 // A new converter is created on each call for the given tile data.
			 MVTConverter converter = converterFactory.createConverter((VectorTileData)obj);
			 data = converter.convert().toByteArray();
		 }else{
			 // 其他类型返回空
			 return null;
		 }
		 ByteArrayInputStream in = new ByteArrayInputStream(data);
		 return new InputRepresentation(in, mediaType);
	}
	
	/**
	 * 获取支持的子mvt的类型
	 * 
	 * @return 支持的子mvt的类型
	 */
	public static String[] getMvtsubtypes() {
		// Returns a copy, so a caller that changes the array does not alter the shared subtypes.
		return Arrays.copyOf(subTypes, mediaTypes.size());
	}
	
	/**
	 * 获取矢量转换实体的获取工厂
	 * 
	 * @return 矢量转换实体的获取工厂
	 */
	public static MVTConverterFactory getConverterfactory() {
		return converterFactory;
	}
	

}
