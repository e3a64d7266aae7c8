/*
 * Chooses one of three FreeMarker templates for a template model map, based on the type of its
 * content entry and the requested media type. For either accepted content type,
 * application/openrealspace renders openScene.ftl. Otherwise SceneInfo content renders
 * sceneRealspace.ftl and RealspaceDataInfo content renders map3DDataRealspace.ftl. The inherited
 * getRepresentation does the rendering, with the whole map as the model.
 */
package com.torrerio.services.rest.encoders;

import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.SceneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * 场景信息的XML编码。
 * <p>
 * 输出标准的XML表示。根节点为XML声明 &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * 
 * </p>
 * 
 *
 */
public class SceneRealspaceEncoder extends TemplateEncoder {

    /**
     * Scene XML的freemarker模版文件名。
     */
    private static final String sceneTemplate = "sceneRealspace.ftl";

    /**
     * 图层XML的freemarker模版文件名。
     */
    private static final String map3DDataTemplate = "map3DDataRealspace.ftl";

    /**
     * 打开场景的freemarker模版文件名。
     */
    private static final String openSceneTemplate = "openScene.ftl";

    /**
     * Each call builds a new list holding both media types.
     */
    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        List<MediaType> li = new ArrayList<MediaType>();
        li.add( new MediaType( "application/realspace" ) );
        li.add( new MediaType( "application/openrealspace" ) );
        return li;
    }

    /**
     * 将场景信息输出为XML。
     * 
     * @param mediaTypeName 将编码的媒体类型。
     * @param obj 通过模型获取数据的对象。
     * @return 编码后的数据。
     */
    @Override
    public Representation toRepresentation(MediaType mediaTypeName, Object obj) {

        // obj must be the template model Map. Anything else, including null, fails with
        // IllegalStateException before a template is chosen.
        if( !( obj instanceof Map ) ) {
            throw new IllegalStateException( "only support encode template representation" );
        }

        // Only the content key of the raw Map is read. A missing key gives null, which matches
        // neither type and ends in the final IllegalStateException.
        Object content = ( ( Map )obj ).get( "content" );
        // 处理三维环境
        if( content instanceof SceneInfo ) {
            // Matching is by exact media type name. For example, application/openrealspace picks
            // openScene.ftl, while application/realspace falls through to sceneRealspace.ftl.
            if( mediaTypeName.getName().equals( "application/openrealspace" ) ) {
                return getRepresentation( mediaTypeName, obj, openSceneTemplate );
            } else {
                return getRepresentation( mediaTypeName, obj, sceneTemplate );
            }
        } else if( content instanceof RealspaceDataInfo ) {
            // Layer data gets the same name test, so both content types share openScene.ftl under
            // application/openrealspace.
            if( mediaTypeName.getName().equals( "application/openrealspace" ) ) {
                return getRepresentation( mediaTypeName, obj, openSceneTemplate );
            } else {
                return getRepresentation( mediaTypeName, obj, map3DDataTemplate );
            }
        } else {
            throw new IllegalStateException( "only support SceneInfo and RealspaceDataInfo" );
        }
    }
}
