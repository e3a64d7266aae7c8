/*
 * Enumerates pixel formats. Each bit-depth format is coded by its bits per pixel, from 1 to 64.
 * The double and single floating-point formats use codes that differ from all of those.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * 像素格式
 */
class PixelFormat extends Enum {
   
   private static final long serialVersionUID = 1L;
   /**
    * 每个像素占用1个比特位。
    */
   public static final PixelFormat BIT1 = new PixelFormat(1);
   /**
    * 每个像素占用4个比特位。
    */
   public static final PixelFormat BIT4 = new PixelFormat(4);
   /**
    * 每个像素占用8个比特位。
    */
   public static final PixelFormat BIT8 = new PixelFormat(8);
   /**
    * 每个像素占用16个比特位。
    */
   public static final PixelFormat BIT16 = new PixelFormat(16);
   /**
    * 每个像素占用24个比特位。
    */
   public static final PixelFormat BIT24 = new PixelFormat(24);
   /**
    * 每个像素占用32个比特位。
    */
   public static final PixelFormat BIT32 = new PixelFormat(32);
   /**
    * 每个像素占用64个比特位。
    */
   public static final PixelFormat BIT64 = new PixelFormat(64);
   /**
    * 每个像素为双精度浮点数。
    */
   public static final PixelFormat DOUBLE = new PixelFormat(6400);
   /**
    * 每个像素为单精度浮点数。
    */
   public static final PixelFormat SINGLE = new PixelFormat(3200);

   /**
    * Public, unlike the coded constructors of the other Enum subclasses here, so callers can build
    * a format from any code, including one that matches no constant.
    */
   public PixelFormat(int num) {
       super(num);
   }


}
