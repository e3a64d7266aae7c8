/*
 * Scores how alike two service responses are, comparing images pixel by pixel and JSON or XML
 * responses as text. Each method first asks tryCalcSimilarityByArgsNullOrEqual for a quick answer,
 * with Integer.MIN_VALUE meaning undecided, then runs its own comparison and passes the counts or
 * texts to the inherited calcSimilarity or getTextSimilarity.
 */
package com.torrerio.services.cluster;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.awt.image.BufferedImage;
import java.util.Locale;

import org.dom4j.Document;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 结果一致性比较：图片像素对比
 *
 */
public class ImageResultContrast extends AbstractResultContrast {

    /**
     * The conveyor and factory exist to create logger3 with messages for the default locale.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    static LocLogger logger3 = loggerFactory.getLocLogger(ImageResultContrast.class);

    @Override
    protected int getImageSimilarity(BufferedImage first, BufferedImage second) {
        // 0 marks images that cannot match; -100 is returned when both images are one uniform
        // colour.
        final int MIN_SIMILARITY = 0;
        final int DEFAULT_SIMILARITY_VALUE = -100;

        // 初步判断是否一致
        int baseValue = tryCalcSimilarityByArgsNullOrEqual(first, second);
        // Any value other than the Integer.MIN_VALUE sentinel, including 0, ends the comparison
        // here.
        if (baseValue != Integer.MIN_VALUE) {
            return baseValue;
        }

        //相似度判断
        int similarCount = 0;
        int differCount = 0;

        int width = first.getWidth();
        int height = first.getHeight();
        // The loops run from these origins up to width and height, so with a zero origin the top
        // 40 rows never count; an image 40 rows tall or less yields no samples, leaves both blank
        // flags true and returns -100.
        int w0 = first.getMinX();
        // 跳过顶部 40 行像素
        int h0 = first.getMinY() + 40;
        // 图片为空或尺寸不一致时相似度最低
        if (width == 0 || height == 0 || second.getWidth() != width) {
            return MIN_SIMILARITY;
        }
        if (second.getHeight() != height) {
            return MIN_SIMILARITY;
        }
        //记录两张图片是否为纯色（空白图）
        boolean firstIsBlank = true;
        boolean secondIsBlank = true;
        // The first sampled pixel of each image is its reference; an image stays blank only while
        // every later pixel equals it exactly, alpha included.
        boolean isInit = true;
        int firstPixel = -100;
        int secondPixel = -100;

        for (int j = w0; j < width; j++) {
            for (int k = h0; k < height; k++) {
                final int firstRGB = first.getRGB(j, k);
                final int secondRGB = second.getRGB(j, k);
                if (isInit) {
                    firstPixel = firstRGB;
                    secondPixel = secondRGB;
                    isInit = false;
                } else {
                    if (firstPixel != firstRGB) {
                        firstIsBlank = false;
                    }
                    if (secondPixel != secondRGB) {
                        secondIsBlank = false;
                    }
                }
                // 逐个比较 R、G、B 分量
                int mask = 0xff << 16;
                // mask starts on the red byte and i steps 16, 8, 0, so each pixel adds three
                // counts and alpha is ignored; channels differing by less than 5 are similar, e.g.
                // red 200 against 203 is similar, 200 against 205 is not.
                for (int i = 16; i >= 0; i -= 8, mask = mask >> 8) {
                    int x = (firstRGB & mask) >> i;
                    int y = (secondRGB & mask) >> i;
                    if (Math.abs(x - y) < 5) {
                        similarCount++;
                    } else {
                        differCount++;
                    }
                }
            }
        }
        //两张图片均为纯色（空白图）
        if (firstIsBlank && secondIsBlank) {
            // Two uniform images score -100 and one uniform image scores 0, so blank output never
            // reaches calcSimilarity.
            return DEFAULT_SIMILARITY_VALUE;
        } else if (firstIsBlank || secondIsBlank) {
            return MIN_SIMILARITY;
        }
        return calcSimilarity(similarCount, differCount);
    }

    @Override
    protected int getJsonSimilarity(JSONObject first, JSONObject second) {

        // 初步判断是否一致
        int baseValue = tryCalcSimilarityByArgsNullOrEqual(first, second);
        if (baseValue != Integer.MIN_VALUE) {
            return baseValue;
        }

        String firstText = first.toString();
        String secondText = second.toString();
        // Serialized texts equal apart from letter case count as a full match of 100.
        if (firstText.equalsIgnoreCase(secondText)) {
            return 100;
        }

        return getTextSimilarity(firstText, secondText);
    }

    @Override
    protected int getXMLSimilarity(Document first, Document second) {
        // 初步判断是否一致
        int baseValue = tryCalcSimilarityByArgsNullOrEqual(first, second);
        if (baseValue != Integer.MIN_VALUE) {
            return baseValue;
        }

        String firstText = first.asXML();
        String secondText = second.asXML();
        if (firstText.equalsIgnoreCase(secondText)) {
            return 100;
        }

        return getTextSimilarity(firstText, secondText);
    }
}
