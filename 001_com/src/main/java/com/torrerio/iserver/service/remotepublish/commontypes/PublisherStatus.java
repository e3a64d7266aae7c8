package com.torrerio.iserver.service.remotepublish.commontypes;

/**
 * 描述利用一个{@link PublisherParameter }发布一个服务时的具体状态
 */
public class PublisherStatus implements java.io.Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -355602483220203316L;
    /**
     * 发布的服务是否完成，发布服务完成时 exist 为 true，发布服务未完成时 exist 值为 false。
     */
    public boolean exist = false;
    /**
     * 服务发布的进度。
     * <p>存在<br>
     * exist=true，progress=1<br>
     * 正在发布<br>
     * exist=false，progress在0或1之间<br>
     */
    public double progress = 0;

    public PublisherStatus() {

    }

    /**
     * Ignores param and leaves exist false and progress 0.
     */
    public PublisherStatus(PublisherParameter param) {
    }

    public PublisherStatus(PublisherStatus param) {
        this.exist = param.exist;
        this.progress = param.progress;
    }
}
