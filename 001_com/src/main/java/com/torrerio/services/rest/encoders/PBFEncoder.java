/*
 * Wraps raw protocol buffer bytes in a stream representation for the application/x-protobuf and
 * application/pbf media types.
 */
package com.torrerio.services.rest.encoders;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;

/**
 *  pbf格式编码器
 *  将原始pbf编码写入字节流。
 */
public class PBFEncoder extends Encoder{

	private static final List<MediaType> mediaTypes = 
			Lists.newArrayList(new MediaType("application/x-protobuf"),new MediaType("application/pbf"));
	
	/**
	 * 创建支持的媒体类型。
	 * 
	 * @return 媒体类型。
	 */
	@Override
	protected List<MediaType> createSupportedMediaTypes() {
		
		// Returns the shared static list itself, the same object for every instance.
		return mediaTypes;
	}

	/**
	 * 输出到字节流
	 * @param mediaType 将编码的媒体类型。
	 * @param obj       通过模型获取数据的对象,byte[]。
	 */
	@Override
	public Representation toRepresentation(MediaType mediaType, Object obj) {
		 byte[] data = null;
		 // Only byte arrays are encoded, and their bytes are streamed as given with the requested
		 // media type. Any other object, including null, yields null instead of an exception.
		 if( obj instanceof byte[]){
			 data = (byte[])obj;
			 ByteArrayInputStream in = new ByteArrayInputStream(data);
			 return new InputRepresentation(in, mediaType);
		 }
		 // 其他类型返回空
		 return null;
		 
		 
	}

}
