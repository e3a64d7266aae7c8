/*
 * Turns a request naming a datasource, dataset, bounds, format and optional projection into an
 * image file and returns it as bytes or as a URL. A context first supplies a workspace and output
 * folder through setProviderContext or setInfo. Each request then goes through exportMapFile:
 * normalize the parameters, build a cache path, look up the dataset, then render. Vector-style
 * formats are drawn through one shared Map. TIFF and GeoTIFF are clipped from the raster and
 * exported instead. One reentrant lock guards the workspace, Map and cache helper, so requests run
 * one at a time.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.RasterClip;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.conversion.DataExport;
import com.torrerio.data.conversion.ExportResult;
import com.torrerio.data.conversion.ExportSettingTIF;
import com.torrerio.data.conversion.ExportSettings;
import com.torrerio.data.conversion.FileType;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.SimpleMapParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

public class GeneralMapProvider implements Disposable, ProviderContextAware {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.CommonsComponentResource");

    private static LocLogger logger = LogUtil.getLocLogger(GeneralMapProvider.class, resourceManager);

    /**
     * Caps that apply only when no viewer size is given and the size is derived from the dataset's
     * pixel dimensions.
     */
    private static final int MAX_IMAGE_WIDTH = 2000;
    private static final int MAX_IMAGE_HEIGHT = 2000;

    private Workspace workspace = null;
    private String outputFolder = null;

    /**
     * A single Map reused by every request, whose layers are replaced on each render; this is why
     * every public entry point holds the lock.
     */
    private Map map = null;

    /**
     * Created in setInfo; outputURL needs it, so setInfo must have succeeded before URLs can be
     * produced.
     */
    private ImageCacheHelper imageCacheHelper = null;

    /**
     * Reentrant, because setProviderContext holds it while calling setInfo, which locks again.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * 释放资源
     */
    @Override
    public void dispose() {
        // Disposes the shared Map and passes this provider to WorkspaceContainer.remove, the
        // counterpart of the WorkspaceContainer.get call in setProviderContext.
        this.lock.lock();
        try {
            if (map != null) {
                this.map.dispose();
                this.map = null;
            }

            WorkspaceContainer.remove(workspace, this);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Returns false rather than throwing when no workspace is set or the datasource name is
     * unknown.
     */
    public boolean contains(String datasourceName, String datasetName) {
        this.lock.lock();
        try {
            if (workspace == null) {
                return false;
            }

            Datasource datasource = workspace.getDatasources().get(datasourceName);
            if (datasource == null) {
                return false;
            }

            return datasource.getDatasets().contains(datasetName);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * 初始化组件
     */
    @Override
    public void setProviderContext(ProviderContext context) {
        // If the context carries no WorkspaceConnectionInfo, workspace stays null and setInfo
        // throws InvalidWorkspaceException.
        this.lock.lock();
        try {
            Workspace workspace = null;
            WorkspaceConnectionInfo config = context.getConfig(WorkspaceConnectionInfo.class);
            if (config != null) {
                workspace = WorkspaceContainer.get(config, this);
            }

            setInfo(workspace,
                    context.getProperty("outputPath"),
                    context.getProperty("outputSite")
            );
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Throws InvalidWorkspaceException on a null workspace before taking the lock; otherwise
     * replaces the workspace, Map, output folder and cache helper together under the lock.
     */
    public void setInfo(Workspace targetWorkspace, String targetOutputPath, String targetOutputSite) {
        if (targetWorkspace == null) {
            throw new InvalidWorkspaceException(resourceManager.getMessage("CommonsImpl.workspace.null"));
        } else {
            this.lock.lock();
            try {
                this.workspace = targetWorkspace;
                this.map = new Map(targetWorkspace);
                this.outputFolder = targetOutputPath;

                // A null or empty output path falls back to the relative folder "output"; any
                // other path is resolved through Tool.getOutputPath.
                if (this.outputFolder == null || targetOutputPath.length() < 1) {
                    logger.warn(resourceManager.getMessage("CommonsImpl.setComponentContext.outputPath.null"));
                    this.outputFolder = "output";
                } else {
                    this.outputFolder = Tool.getOutputPath(this.outputFolder);
                }

                // A missing output site is only logged at info level and is still passed to the
                // cache helper as is.
                if (targetOutputSite == null || targetOutputSite.length() < 1) {
                    logger.info(resourceManager.getMessage("CommonsImpl.setComponentContext.outputSite.null"));
                }

                this.imageCacheHelper = new ImageCacheHelperImpl(this.outputFolder, targetOutputSite, "temp");
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Returns an empty array when export yields no path or no file. On an IOException it also
     * returns an empty array, because bytes is assigned only after the whole stream is read.
     */
    public byte[] outputImage(SimpleMapParameter parameter) {
        FileInputStream fin = null;
        byte[] bytes = new byte[0];
        this.lock.lock();
        try {
            String targetFilePath = this.exportMapFile(parameter);
            if (targetFilePath == null) {
                return new byte[0];
            } else {
                File targetFile = new File(targetFilePath);
                if (!targetFile.exists()) {
                    return new byte[0];
                } else {
                    try {
                        fin = new FileInputStream(targetFile);
                        bytes = IOUtils.toByteArray(fin);
                    } catch (IOException ignored) {
                        // ignore
                    }
                    return bytes;
                }
            }
        } finally {
            this.lock.unlock();
            // The stream is closed after the lock is released; closeQuietly tolerates the null
            // left when no file was opened.
            IOUtils.closeQuietly(fin);
        }
    }

    /**
     * Uses the same export as outputImage and hands the resulting path, which may be null on
     * failure, to the cache helper's pathToUrl.
     */
    public String outputURL(SimpleMapParameter parameter) {
        this.lock.lock();
        try {
            String targetFilePath = this.exportMapFile(parameter);
            return this.imageCacheHelper.pathToUrl(targetFilePath);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Recreates the Map if it is null, for example after dispose, as long as a workspace is still
     * set.
     */
    private boolean prepareWorkspace() {
        if (this.workspace == null) {
            logger.warn(resourceManager.getMessage("CommonsImpl.workspace.null"));
            return false;
        } else {
            if (this.map == null) {
                this.map = new Map(this.workspace);
            }
            return true;
        }
    }

    /**
     * Caller must hold the lock. Returns null when there is no workspace, the datasource or
     * dataset is missing, or rendering fails. It throws IllegalArgumentException only for null
     * bounds.
     */
    private String exportMapFile(SimpleMapParameter simpleMapParameter) {
        // 1、预处理工作空间
        if (this.prepareWorkspace()) {
            // 2、正规化参数
            SimpleMapParameter normalizedParameter = this.normalizeParameter(simpleMapParameter);
            if (normalizedParameter.bounds == null) {
                throw new IllegalArgumentException(resourceManager.getMessage("GeneralMapProvider.outputMap.bounds.null"));
            }
            // 3、获取输出路径
            String outputFilePath = this.buildOutputPath(normalizedParameter);

            // 4、打开数据集
            Datasource datasource = this.workspace.getDatasources().get(normalizedParameter.datasourceName);
            if (datasource != null) {
                Dataset dataset = datasource.getDatasets().get(normalizedParameter.datasetName);
                if (dataset != null) {
                    // 5、输出图片
                    boolean output = this.renderDatasetToFile(dataset, normalizedParameter, outputFilePath);
                    if (output) {
                        return outputFilePath;
                    } else {
                        return null;
                    }
                } else {
                    logger.warn(resourceManager.getMessage("GeneralMapProvider.outputMap.dataset.null"));
                    return null;
                }
            } else {
                logger.warn(resourceManager.getMessage("GeneralMapProvider.outputMap.datasource.null"));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Works on a copy so the caller's parameter is left unchanged. DEFAULT, EPS, EMF and PDF all
     * become PNG. For example, a PDF request is rendered and cached as a .png file.
     */
    private SimpleMapParameter normalizeParameter(SimpleMapParameter simpleMapParameter) {
        SimpleMapParameter parameter = new SimpleMapParameter(simpleMapParameter);
        if (OutputFormat.DEFAULT.equals(simpleMapParameter.format) ||
                OutputFormat.EPS.equals(simpleMapParameter.format) ||
                OutputFormat.EMF.equals(simpleMapParameter.format) ||
                OutputFormat.PDF.equals(simpleMapParameter.format)) {
            //用户未设置输出格式或输出格式为EPS，EMF，PDF时，将输出格式换为PNG
            parameter.format = OutputFormat.PNG;
        } else {
            parameter.format = simpleMapParameter.format;
        }
        return parameter;
    }

    /**
     * GEOTIFF and TIFF skip the Map and go to exportRasterImage. Every other format is drawn as a
     * single layer, because the layers are cleared before the dataset is added.
     */
    private boolean renderDatasetToFile(Dataset dataset, SimpleMapParameter simpleMapParameter, String outputFilePath) {
        if (!OutputFormat.GEOTIFF.equals(simpleMapParameter.format) &&
                !OutputFormat.TIFF.equals(simpleMapParameter.format)) {
            this.map.getLayers().clear();
            this.map.getLayers().add(dataset, true);

            this.configureMapView(this.map, dataset, simpleMapParameter);
            // An epsgCode of 0 is passed when the request has no projection.
            boolean saveMapImage = this.saveMapImage(outputFilePath, simpleMapParameter.format, this.map, simpleMapParameter.prjCoordSys != null ? simpleMapParameter.prjCoordSys.epsgCode : 0);
            if (!saveMapImage) {
                logger.warn(resourceManager.getMessage("GeneralMapProvider.outputMap.outputImage.fail"));
                return false;
            } else {
                return true;
            }
        } else {
            return this.exportRasterImage(outputFilePath, dataset, simpleMapParameter);
        }
    }

    /**
     * Image size comes from the viewer when one is given. Otherwise it is derived from the
     * dataset: start from the raster's pixel size, or 512×512 for other datasets, then scale by
     * the fraction of the dataset extent that the view covers. Example: a 1000×800 grid with
     * bounds 100×80 and view bounds 50×40 gives sx = sy = 0.5, so the image is 500×400.
     */
    private void configureMapView(Map targetMap, Dataset dataset, SimpleMapParameter simpleMapParameter) {
        double left = simpleMapParameter.bounds.getLeft();
        double bottom = simpleMapParameter.bounds.getBottom();
        double right = simpleMapParameter.bounds.getRight();
        double top = simpleMapParameter.bounds.getTop();
        Rectangle2D viewBounds = new Rectangle2D(left, bottom, right, top);
        int imageWidth = 512;
        int imageHeight = 512;

        if (simpleMapParameter.prjCoordSys != null) {
            // The Map's projection and coordinate unit are set only when the request carries a
            // projection; otherwise whatever the shared Map already had is kept.
            targetMap.setPrjCoordSys(CommontypesConversion.getUGOPrjCoordSys(simpleMapParameter.prjCoordSys));
            targetMap.setCoordUnit(CommontypesConversion.getUnit(simpleMapParameter.prjCoordSys.coordUnit));
        }

        if (simpleMapParameter.viewer != null) {
            imageWidth = simpleMapParameter.viewer.getWidth();
            imageHeight = simpleMapParameter.viewer.getHeight();
        } else {
            if (dataset instanceof DatasetGrid) {
                DatasetGrid grid = (DatasetGrid) dataset;
                imageWidth = grid.getWidth();
                imageHeight = grid.getHeight();
            } else if (dataset instanceof DatasetImage) {
                DatasetImage image = (DatasetImage) dataset;
                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
            }

            com.torrerio.services.components.commontypes.Rectangle2D datasetBounds = CommontypesConversion.getRectangle2D(dataset.getBounds());
            // With dynamic projection, the dataset bounds are converted into the requested
            // projection and the height is recomputed to keep their aspect. Example: width 1000
            // with converted bounds 200×100 gives height 500.
            if (simpleMapParameter.dynamicProjection && simpleMapParameter.prjCoordSys != null) {
                com.torrerio.services.components.commontypes.PrjCoordSys sourcePrjCoordSys = CommontypesConversion.getPrjCoordSys(dataset.getPrjCoordSys());
                datasetBounds = CoordinateConversionToolUseUGO.convert(datasetBounds, sourcePrjCoordSys, simpleMapParameter.prjCoordSys);
                imageHeight = (int) (imageWidth * datasetBounds.height() / datasetBounds.width());
            }

            double sx = viewBounds.getWidth() / datasetBounds.width();
            double sy = viewBounds.getHeight() / datasetBounds.height();

            imageWidth = (int) Math.ceil(imageWidth * sx);
            imageHeight = (int) Math.ceil(imageHeight * sy);

            // The aspect ratio is taken once, before either cap, so both caps keep it. Example:
            // 5000×2500 has ratio 2.0 and becomes 2000×1000 after the width cap; the height cap
            // then leaves it unchanged.
            double aspectRatio = 1.0D * imageWidth / imageHeight;
            if (imageWidth > MAX_IMAGE_WIDTH) {
                imageWidth = MAX_IMAGE_WIDTH;
                imageHeight = (int) Math.ceil(imageWidth / aspectRatio);
            }
            if (imageHeight > MAX_IMAGE_HEIGHT) {
                imageHeight = MAX_IMAGE_HEIGHT;
                imageWidth = (int) Math.ceil(imageHeight * aspectRatio);
            }
        }

        targetMap.setImageSize(new Dimension(imageWidth, imageHeight));
        targetMap.setViewBounds(viewBounds);
        targetMap.setDynamicProjection(simpleMapParameter.dynamicProjection);
    }

    private String buildOutputPath(SimpleMapParameter parameter) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(this.outputFolder);
        pathBuilder.append(File.separator);
        pathBuilder.append("temp");
        pathBuilder.append(File.separator);
        pathBuilder.append(this.workspace.getConnectionInfo().hashCode());

        File tempDir = new File(pathBuilder.toString());
        if (!tempDir.exists() && !tempDir.mkdirs()) {
            logger.warn(resourceManager.getMessage("GeneralMapProvider.getFilePath.outputPath.notExist"));
            return "";
        } else {
            pathBuilder.append(File.separator);
            pathBuilder.append(parameter.datasetName);
            pathBuilder.append("_");
            pathBuilder.append(parameter.hashCode());
            pathBuilder.append(".");

            // Both TIFF variants share the "tiff" extension; other formats use their lower-cased
            // enum name.
            if (!parameter.format.equals(OutputFormat.GEOTIFF) && !parameter.format.equals(OutputFormat.TIFF)) {
                pathBuilder.append(parameter.format.name().toLowerCase());
            } else {
                pathBuilder.append("tiff");
            }

            return pathBuilder.toString();
        }
    }

    /**
     * PNG and GIF are written with the flag set to true. Any format not matched here falls back to
     * PNG.
     */
    private boolean saveMapImage(String outputFilePath, OutputFormat outputFormat, Map map, int dynamicOutputSrs) {
        boolean isSuccess;
        if (OutputFormat.PNG.equals(outputFormat)) {
            isSuccess = map.outputMapToPNG(outputFilePath, true);
        } else if (OutputFormat.BMP.equals(outputFormat)) {
            isSuccess = map.outputMapToBMP(outputFilePath);
        } else if (OutputFormat.JPG.equals(outputFormat)) {
            isSuccess = map.outputMapToJPG(outputFilePath);
        } else if (OutputFormat.GIF.equals(outputFormat)) {
            isSuccess = map.outputMapToGIF(outputFilePath, true);
        } else {
            isSuccess = map.outputMapToPNG(outputFilePath, true);
        }

        return isSuccess;
    }

    /**
     * Clips the raster into a throwaway in-memory UDB datasource inside a private workspace, then
     * exports the clip to a TIFF file. Success requires at least one succeeded setting and no
     * failed ones.
     */
    private boolean exportRasterImage(String outputFilePath, Dataset dataset, SimpleMapParameter simpleMapParameter) {
        boolean isSuccess = false;

        Workspace processWorkspace = new Workspace();
        Datasource dataSource = null;
        DatasourceConnectionInfo udbInfo = new DatasourceConnectionInfo();
        DataExport dataExport = new DataExport();

        double left = simpleMapParameter.bounds.getLeft();
        double bottom = simpleMapParameter.bounds.getBottom();
        double right = simpleMapParameter.bounds.getRight();
        double top = simpleMapParameter.bounds.getTop();
        int outputSRID = simpleMapParameter.prjCoordSys != null ? simpleMapParameter.prjCoordSys.epsgCode : 0;
        Rectangle2D bounds = new Rectangle2D(left, bottom, right, top);
        // Converted unconditionally, but the converted projection is used only when outputSRID is
        // non-zero.
        PrjCoordSys prjCoordSys = CommontypesConversion.getUGOPrjCoordSys(simpleMapParameter.prjCoordSys);

        try {
            ExportSettings exportSetting = new ExportSettings();
            dataExport.setExportSettings(exportSetting);

            String dynamicProjSRSXML = null;
            // An export setting is added only for image and grid datasets; for any other dataset,
            // run executes with an empty settings object.
            if (dataset instanceof DatasetImage || dataset instanceof DatasetGrid) {
                if (outputSRID != 0) {
                    dynamicProjSRSXML = prjCoordSys.toXML();
                    // The requested bounds are in the output projection, so they are converted
                    // into the dataset's own projection before clipping.
                    bounds = CoordinateConversionToolUseUGO.convert(bounds, prjCoordSys, dataset.getPrjCoordSys());
                }

                udbInfo.setEngineType(EngineType.UDB);
                udbInfo.setServer(":memory:");
                dataSource = processWorkspace.getDatasources().create(udbInfo);
                Dataset retDataset = RasterClip.clip(dataset, this.toGeoRegion(bounds), true, false, dataSource, dataset.getName());

                // After clipping, the clip is relabeled with the requested projection and its
                // bounds are converted to match, using the XML captured before the bounds were
                // converted.
                if (outputSRID != 0) {
                    this.applyPrjCoordSys(retDataset, dynamicProjSRSXML);
                }

                udbInfo.setEngineType(EngineType.UDB);
                ExportSettingTIF settingTIF = new ExportSettingTIF();
                settingTIF.setTargetFileType(FileType.TIF);
                settingTIF.setSourceData(retDataset);
                settingTIF.setTargetFilePath(outputFilePath);
                // GEOTIFF disables the separate geo-transform file and plain TIFF enables it;
                // overwrite lets repeated requests replace the cached file.
                if (OutputFormat.GEOTIFF.equals(simpleMapParameter.format)) {
                    settingTIF.setExportingGeoTransformFile(false);
                } else if (OutputFormat.TIFF.equals(simpleMapParameter.format)) {
                    settingTIF.setExportingGeoTransformFile(true);
                }
                settingTIF.setOverwrite(true);

                exportSetting.add(settingTIF);
            }

            ExportResult exportResult = dataExport.run();
            if (exportResult.getSucceedSettings().length > 0 && exportResult.getFailedSettings().length < 1) {
                isSuccess = true;
            }
        } finally {
            // A failure in close is only logged so that the workspace, connection info and
            // exporter are still disposed.
            try {
                processWorkspace.close();
            } catch (Exception exception) {
                logger.warn(exception.getMessage());
            }
            processWorkspace.dispose();
            udbInfo.dispose();
            dataExport.dispose();
        }

        return isSuccess;
    }

    /**
     * Changes only the dataset's bounds and projection metadata. The bounds are converted from the
     * dataset's current projection into the parsed one before the new projection is assigned,
     * since the conversion needs the old value.
     */
    private void applyPrjCoordSys(Dataset dataset, String prjXml) {
        PrjCoordSys prjCoordSys = new PrjCoordSys();
        prjCoordSys.fromXML(prjXml);

        dataset.setBounds(CoordinateConversionToolUseUGO.convert(dataset.getBounds(), dataset.getPrjCoordSys(), prjCoordSys));
        dataset.setPrjCoordSys(prjCoordSys);
    }

    /**
     * Builds a closed rectangular ring running bottom-left, bottom-right, top-right, top-left,
     * with the first point repeated at the end to close it; this ring is the clip region for
     * RasterClip.
     */
    private GeoRegion toGeoRegion(Rectangle2D bounds) {
        GeoRegion geoRegion = new GeoRegion();

        Point2Ds points = new Point2Ds();
        points.add(new Point2D(bounds.getLeft(), bounds.getBottom()));
        points.add(new Point2D(bounds.getRight(), bounds.getBottom()));
        points.add(new Point2D(bounds.getRight(), bounds.getTop()));
        points.add(new Point2D(bounds.getLeft(), bounds.getTop()));
        points.add(new Point2D(bounds.getLeft(), bounds.getBottom()));
        geoRegion.addPart(points);

        return geoRegion;
    }
}
