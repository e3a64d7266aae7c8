/*
 * Loads a map image, stretches it to the requested width and height, and returns it encoded in the
 * requested format. build decodes the source image, scales it with getScaledInstance, and hands
 * the result to createStretchedImage, which draws it onto a new BufferedImage whose pixel type
 * depends on the format. encodeImage then turns that BufferedImage into bytes with ImageIO.
 * requestWidth, requestHeight, requestFormat and mapImage must be set before build is called. An
 * empty array, rather than an exception, means there was no image to stretch.
 */
package com.torrerio.services.wms;

import com.torrerio.services.OGCException;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

class StretchBuilder extends WMSServiceImageDataBuilder {

    // GetMap 请求参数宽度
    protected int requestWidth;
    // GetMap 请求参数高度
    protected int requestHeight;
    // GetMap 请求参数格式
    protected String requestFormat;

    /**
     * Returns an empty array when mapImage is null or no ImageIO reader recognises the data. Read
     * failures and malformed URLs become OGCException with code GetMapException. An
     * OutOfMemoryError while decoding, scaling or drawing becomes an OGCException with code
     * GetMap.
     */
    @Override
    public byte[] build() throws OGCException {
        Image image ;
        BufferedImage stretchedImage;

        try {
            if (mapImage == null) {
                return new byte[0];
            }

            BufferedImage sourceImage = null;
             try{
	                
	                // Inline bytes take priority over the URL; a URL starting with "http:" or "https:" is
	                // fetched over the network, and any other non-null URL is read as a local file
	                // path.
	                if (mapImage.imageData !=null){
	                	ByteArrayInputStream in = new ByteArrayInputStream(   mapImage.imageData);
	                	sourceImage = ImageIO.read(in);
	                	in.close();
	                } else if( mapImage.imageUrl != null && (mapImage.imageUrl.startsWith("http:") || mapImage.imageUrl.startsWith("https:")) ){
	                	URL url = new URL(mapImage.imageUrl);
	                	sourceImage = ImageIO.read(url);
	                } else if (mapImage.imageUrl != null){
	                	File f = new File(mapImage.imageUrl);
	                	sourceImage = ImageIO.read(f);	                	
	                }
	               
	                // ImageIO.read returns null, rather than throwing, when no registered reader
	                // accepts the input; this is treated like a missing image.
	                if (sourceImage == null){
	                    return new byte[0];
	                }
	            } catch (MalformedURLException e) {
	                OGCException exception = new OGCException(resource.getMessage(
	                        "StretchBuilder.build.imageURL.illegal", mapImage.imageUrl), e);
	                exception.setCode("GetMapException");
	                throw exception;
	            } catch (IOException e) {
	                OGCException exception = new OGCException(resource.getMessage(
	                        "StretchBuilder.build.imageURL.illegal", mapImage.imageUrl), e);
	                exception.setCode("GetMapException");
	                throw exception;
	            }
	            // Width and height are scaled independently, so the aspect ratio is not kept; for
	            // example, a 400x200 source requested at 256x256 comes out stretched vertically.
	            image = sourceImage.getScaledInstance(this.requestWidth, this.requestHeight,
	                    Image.SCALE_SMOOTH);
	            // The source's type and color model are captured here because createStretchedImage
	            // needs them to choose the target pixel layout.
	            int imageType = sourceImage.getType();
	            ColorModel colorModel = sourceImage.getColorModel();
	            
	            sourceImage = null;

            stretchedImage = createStretchedImage(image, imageType,
                    colorModel);
        } catch (OutOfMemoryError e) {
            OGCException exception = new OGCException(resource.getMessage("StretchBuilder.build.stretchImage.outOfMemory"), e);
            exception.setCode("GetMap");
            throw exception;
        }
        return encodeImage(stretchedImage, requestFormat);
    }

    /**
     * 将底图拉伸至请求高宽的 BufferedImage 对象
     *
     * @param sourceImage 已缩放的底图
     * @param imageType   原图类型
     * @param colorModel  原图颜色模型
     * @return 拉伸后的图片
     */
    private BufferedImage createStretchedImage(Image sourceImage, int imageType,
                                               ColorModel colorModel) throws OGCException {
        Graphics graphics = null;
        BufferedImage bufferedImage;
        // requestFormat is compared case-sensitively, so "gif" or "png" fall through to the last
        // branch. Only an indexed GIF source keeps its own palette; a GIF request with any other
        // color model also takes the last branch.
        if ("GIF".equals(requestFormat) && colorModel instanceof IndexColorModel) {
            // requestWidth and requestHeight must be positive, or the BufferedImage constructor
            // throws IllegalArgumentException.
            bufferedImage = new BufferedImage(requestWidth, requestHeight,
                    BufferedImage.TYPE_BYTE_INDEXED, (IndexColorModel) colorModel);
        } else if ("PNG".equals(requestFormat)) {
            // PNG output always gets an alpha channel, so transparent source pixels stay
            // transparent.
            bufferedImage = new BufferedImage(requestWidth, requestHeight, BufferedImage.TYPE_4BYTE_ABGR_PRE);
        } else {
            // This constructor rejects TYPE_CUSTOM (0), so such sources are drawn into
            // TYPE_INT_RGB instead.
            bufferedImage = new BufferedImage(requestWidth, requestHeight,
                    imageType == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_RGB : imageType);
        }
        graphics = bufferedImage.getGraphics();
        if (graphics != null) {
            graphics.drawImage(sourceImage, 0, 0, null);
        } else {
            throw new OGCException(
                    resource.getMessage("StretchBuilder.drawImage.getGraphics.returnNull"));
        }

        return bufferedImage;
    }

    /**
     * encode 图片
     *
     * @param image      输出图片对象
     * @param imageType 图片输出格式
     * @return 编码后的图片数据
     * @throws OGCException
     */
    private byte[] encodeImage(BufferedImage image, String imageType) throws OGCException {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // ImageIO.write returns false when no writer is registered for the format name, which
            // here is requestFormat taken as given.
            if (!ImageIO.write(image, imageType, byteArrayOutputStream)) {
                throw new OGCException(true, resource.getMessage(
                        "StretchBuilder.getImageData.ImageIO_write.returnFalse"));
            }
        } catch (IOException e) {
            throw new OGCException(true, resource.getMessage(
                    "StretchBuilder.getImageData.ImageIO_write.IOException"), e);
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                locLogger.warn(resource
                        .getMessage("StretchBuilder.getImageData.closeByteArrayOutputStream.Exception"), e.getCause());
            }
        }

        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect.
        return byteArrayOutputStream.toByteArray();
    }
}
