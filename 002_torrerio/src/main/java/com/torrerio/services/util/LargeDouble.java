package com.torrerio.services.util;

import java.math.BigDecimal;

/**
 * Arithmetic helpers that go through the decimal string form of each double (Double.toString), so
 * 0.1 + 0.2 yields 0.3 rather than 0.30000000000000004.
 */
public final class LargeDouble {
    
    private LargeDouble(){
        super();
    }

    private static final int DIVIDE_SCALE = 16;//精确度
    
    /**
     * 加法运算，定义一个方法，解决double精度丢失问题
     * @param d1 数值
     * @param d2 数值
     * @return double
     */
    public static double add(final double d1, final double d2){
        // Double.toString of NaN or Infinity is not a valid BigDecimal string, so such inputs
        // throw NumberFormatException.
        BigDecimal b1 = new BigDecimal(Double.toString(d1));//获取字符串转成的BigDecimal
        BigDecimal b2 = new BigDecimal(Double.toString(d2));//获取字符串转成的BigDecimal
        return b1.add(b2).doubleValue();//进行运算，将运算结果的BigDecimal转成双精度型
    }
    
    /**
     * 减法运算，定义一个方法，解决double精度丢失问题
     * @param d1 数值
     * @param d2 数值
     * @return double
     */
    public static double sub(final double d1, final double d2){
        BigDecimal b1 = new BigDecimal(Double.toString(d1));//获取字符串转成的BigDecimal
        BigDecimal b2 = new BigDecimal(Double.toString(d2));//获取字符串转成的BigDecimal
        return b1.subtract(b2).doubleValue();//进行运算，将运算结果的BigDecimal转成双精度型
    }
    
    /**
     * 乘法运算，定义一个方法，解决double精度丢失问题
     * @param d1 数值
     * @param d2 数值
     * @return double
     */
    public static double multi(final double d1, final double d2){
        BigDecimal b1 = new BigDecimal(Double.toString(d1));//获取字符串转成的BigDecimal
        BigDecimal b2 = new BigDecimal(Double.toString(d2));//获取字符串转成的BigDecimal
        return b1.multiply(b2).doubleValue();//进行运算，将运算结果的BigDecimal转成双精度型
    }
    
    /**
     * 除法运算，定义一个方法，解决double精度丢失问题
     * @param d1 数值
     * @param d2 数值
     * @return double
     */
    public static double divide(final double d1, final double d2){
        BigDecimal b1 = new BigDecimal(Double.toString(d1));//获取字符串转成的BigDecimal
        BigDecimal b2 = new BigDecimal(Double.toString(d2));//获取字符串转成的BigDecimal
        // The quotient is rounded HALF_UP to 16 decimal places, for example 1/3 becomes
        // 0.3333333333333333. A zero divisor throws ArithmeticException.
        return b1.divide(b2, DIVIDE_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();//进行运算，将运算结果的BigDecimal转成双精度型
    }
    
    /**
     * 除法运算，定义一个方法，解决double精度丢失问题
     * @param d1       数值
     * @param d2       数值
     * @param scale    精确度 
     * @return double  
     */
    public static double divide(final double d1, final double d2, final int scale){
        //小数点后面的位数，即精度必须是非负数或者为零
        if(scale < 0){
            throw new IllegalArgumentException(" Argument scale must be a positive Integer or zero.");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(d1));//获取字符串转成的BigDecimal
        BigDecimal b2 = new BigDecimal(Double.toString(d2));//获取字符串转成的BigDecimal
        // The scale is the number of decimal places kept. scale 0 rounds to an integer, so 5/2
        // gives 3.0.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();//进行运算，将运算结果的BigDecimal转成双精度型
    }
    
    
    /**
     * 精度转换
     * @param d1       数值
     * @param scale    精度
     * @return double
     */
    public static double round(final double d1, final int scale){
        //小数点后面的位数，即精度必须是非负数或者为零
        if(scale < 0){
            throw new IllegalArgumentException(" Argument scale must be a positive Integer or zero.");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(d1));//获取字符串转成的BigDecimal
        BigDecimal b2 = BigDecimal.ONE;
        // Dividing by one is used only to apply the scale with HALF_UP, for example round(2.345,
        // 2) gives 2.35.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
