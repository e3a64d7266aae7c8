/*
 * Serves 2D and 3D symbol resources from a shared workspace as cached files under an output
 * directory. setProviderContext must run first: it reads the connection info and output path and
 * obtains the workspace through WorkspaceContainer, and dispose releases it. getSymbol2D draws a
 * marker symbol into an image file keyed by style, size and transparency. getSymbol3D dispatches
 * on the resource type to copy an external model or export a library entry, then returns either a
 * file URI or the file's bytes. Every generated file path comes from buildResourcePath, so files
 * are reused across calls whenever the file already exists.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.madgag.gif.fmsware.AnimatedGifEncoder;
import com.torrerio.data.GeoModel;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Material;
import com.torrerio.data.Resources;
import com.torrerio.data.Size2D;
import com.torrerio.data.Symbol;
import com.torrerio.data.SymbolFillLibrary;
import com.torrerio.data.SymbolLineLibrary;
import com.torrerio.data.SymbolMarker;
import com.torrerio.data.SymbolMarker3D;
import com.torrerio.data.SymbolMarkerLibrary;
import com.torrerio.data.SymbolMarkerStroke;
import com.torrerio.data.Toolkit;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.ExternalResourceParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceParameter3D;
import com.torrerio.services.components.commontypes.ResourceResult;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.SymbolFill3DResourceParameter;
import com.torrerio.services.components.commontypes.SymbolLine3DItemType;
import com.torrerio.services.components.commontypes.SymbolLine3DResourceParameter;
import com.torrerio.services.components.commontypes.SymbolMarker3DResourceParameter;
import com.torrerio.services.components.commontypes.SymbolPipeNode3DResourceParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * The instance is bound to one workspace through WorkspaceContainer, which is called with this
 * provider both when obtaining and when removing the workspace.
 */
public class GeneralSymbolProvider implements Disposable, ProviderContextAware {
    private static ResourceManager resourceManager = null;
    private static IMessageConveyor messageConveyor = null;
    private static LocLogger logger = null;
    private static LocLoggerFactory locLoggerFactory = null;
    /**
     * Holds the same message key that the 3D lookups pass as a literal when a found symbol has the
     * wrong type.
     */
    private static final String symbol3DErrorKey = "SymbolImpl.getSymbol3D.symbol.error";
    /**
     * Stays null until setProviderContext succeeds, and both public entry points reject calls
     * while it is null.
     */
    private Workspace workspace;
    /**
     * Set only when the connection info names a server; it is the base directory for EXTERNALFILE
     * requests.
     */
    private String workspacePath;
    /**
     * Comes from the "outputPath" context property and falls back to "output" when that property
     * is missing or empty.
     */
    private String outputPath;

    static {
        resourceManager = new ResourceManager("com.torrerio.services.components.CommonsComponentResource");
    }

    static {
        messageConveyor = new MessageConveyor(Locale.getDefault());
    }

    static {
        // These static blocks run in source order, and that order matters: the factory needs the
        // conveyor created just above, and the logger needs the factory.
        locLoggerFactory = new LocLoggerFactory(messageConveyor);
    }

    static {
        logger = locLoggerFactory.getLocLogger(GeneralSymbolProvider.class);
    }

    public GeneralSymbolProvider() {
    }

    public void dispose() {
        if (this.workspace != null) {
            // Removes this provider's claim on the shared workspace; a provider whose context was
            // never set has nothing to release.
            WorkspaceContainer.remove(this.workspace, this);
        }

    }

    public void setProviderContext(ProviderContext providerContext) {
        // A missing connection info is fatal, while a missing output path only logs a warning and
        // falls back to the default.
        WorkspaceConnectionInfo workspaceConnectionInfo = providerContext.getConfig(WorkspaceConnectionInfo.class);
        if (workspaceConnectionInfo == null) {
            throw new ServiceRuntimeException(resourceManager.getMessage("CommonsImpl.setComponentContext.workspaceConnectionInfo.null", new Object[0]));
        } else {
            this.outputPath = providerContext.getProperty("outputPath");
            if (this.outputPath == null || this.outputPath.length() < 1) {
                logger.warn(resourceManager.getMessage("CommonsImpl.setComponentContext.outputPath.null", new Object[0]));
                this.outputPath = "output";
            }

            // The workspace is attached last, after the output path is known, because
            // buildResourcePath reads both fields.
            this.initWorkspace(workspaceConnectionInfo);
        }
    }

    void initWorkspace(WorkspaceConnectionInfo workspaceConnectionInfo) {
        // The workspace comes from the shared container rather than being opened here, so several
        // providers with the same connection info may use it.
        this.workspace = WorkspaceContainer.get(workspaceConnectionInfo, this);
        String server = workspaceConnectionInfo.server;
        if (server != null && server.length() > 0) {
            // When the application path names an existing file, its parent directory becomes the
            // workspace path; otherwise the application path is kept as it stands.
            this.workspacePath = Tool.getApplicationPath(server);
            if (this.workspacePath.length() > 0) {
                File file = new File(this.workspacePath);
                if (file.exists()) {
                    this.workspacePath = file.getParent();
                }
            }
        }

    }

    /**
     * Builds the path outputDir/resources/<hash of connection string>/<TYPE>/name and creates the
     * directories as needed. For example, marker 12 with type SYMBOLMARKER3D becomes
     * .../resources/<hash>/SYMBOLMARKER3D/12.sgz.
     */
    private String buildResourcePath(ResourceType resourceType, String name) {
        File fileDir = null;
        String path = "output" + File.separator;
        if (this.outputPath != null) {
            path = Tool.getOutputPath(this.outputPath) + File.separator;
        }

        StringBuffer sb = new StringBuffer();
        sb.append(path);
        sb.append("resources");
        sb.append(File.separator);
        // Separating the cache by the hash of the connection string keeps files from different
        // workspaces apart; the hash may be negative, which then appears as a leading minus sign
        // in the directory name.
        sb.append(this.workspace.getConnectionInfo().toString().hashCode());
        sb.append(File.separator);
        sb.append(resourceType.name());
        sb.append(File.separator);
        fileDir = new File(sb.toString());
        // An existing directory is accepted as it is; an exception is thrown only when the
        // directory is absent and cannot be created.
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            throw new IllegalStateException(resourceManager.getMessage("CommonsImpl.createfiledir.faild", new Object[]{fileDir.getName()}));
        } else {
            return sb.toString() + name;
        }
    }

    private String getLine3DFileName(SymbolLine3DResourceParameter param) {
        StringBuilder sb = new StringBuilder();
        if (param.smbolLine3DItemType.equals(SymbolLine3DItemType.LINELIB)) {
            sb.append(param.line3dID);
            sb.append(".lsl");
        } else if (param.smbolLine3DItemType.equals(SymbolLine3DItemType.GEOMODEL)) {
            sb.append("innerline_model_");
            sb.append(param.modelID);
            sb.append(".geom");
        } else if (param.smbolLine3DItemType.equals(SymbolLine3DItemType.MATERIAL)) {
            sb.append("innerline_material_");
            sb.append(param.baseLineID);
            sb.append("_");
            sb.append(param.strokeID);
            sb.append(".slm");
        }

        return sb.toString();
    }

    /**
     * Turns a path into a file: URI through File.toURI, which resolves a relative path against the
     * current directory; a null path gives null.
     */
    private String toFileUri(String filePath) {
        String fileUri = null;
        if (filePath != null) {
            File file = new File(filePath);
            fileUri = file.toURI().toString();
        }

        return fileUri;
    }

    /**
     * The method is synchronized, so one provider instance renders and writes its cache files one
     * request at a time. The workspace check runs before the argument check.
     */
    public synchronized String getSymbol2D(ResourceParameter resParameter) {
        if (this.workspace == null) {
            throw new IllegalStateException(resourceManager.getMessage("CommonsImpl.workspace.null", new Object[0]));
        } else if (null != resParameter) {
            return this.renderSymbol2D(resParameter).resourceURI;
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage("SymbolImpl.getSymbol2D.param.null", new Object[]{"resParameter"}));
        }
    }

    /**
     * Follows the same order of checks as getSymbol2D, then hands off to resolveSymbol3D.
     */
    public synchronized ResourceResult getSymbol3D(ResourceParameter3D resParameter3D) throws RealspaceException {
        if (this.workspace == null) {
            throw new IllegalStateException(resourceManager.getMessage("CommonsImpl.workspace.null", new Object[0]));
        } else if (resParameter3D != null) {
            return this.resolveSymbol3D(resParameter3D);
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage("SymbolImpl.getSymbol3D.param.null", new Object[]{"resParameter3D"}));
        }
    }

    /**
     * Only SYMBOLMARKER is drawn; any other type that has no cached file ends in
     * IllegalArgumentException. The file is found or written under buildResourcePath, and its URI
     * is returned with no bytes attached.
     */
    private ResourceResult renderSymbol2D(ResourceParameter resParameter) {
        Resources resources = this.workspace.getResources();
        ResourceType resourceType = resParameter.type;
        ResourceResult result = new ResourceResult();
        Style style = resParameter.style;
        int width = resParameter.width;
        int height = resParameter.height;
        String imageType = resParameter.outputOption.format.name();
        // The vector and default formats are rendered as PNG, so the file extension and the
        // ImageIO writer name both become "png".
        if (imageType.equalsIgnoreCase("DEFAULT") || imageType.equalsIgnoreCase("EPS") || imageType.equalsIgnoreCase("EMF") || imageType.equalsIgnoreCase("PDF")) {
            imageType = "png";
        }

        StringBuilder sb = new StringBuilder();
        if (resourceType.equals(ResourceType.SYMBOLMARKER)) {
            sb.append(style.markerSymbolID);
        } else if (resourceType.equals(ResourceType.SYMBOLLINE)) {
            sb.append(style.lineSymbolID);
        } else if (resourceType.equals(ResourceType.SYMBOLFILL)) {
            sb.append(style.fillSymbolID);
        }

        // The cached file name depends on the style, the size and the transparency
        String key = "," + width + "," + height + "," + resParameter.outputOption.transparent;
        // int addition wraps on overflow, so the code can be negative. For example, marker 7 at
        // 32x32 with transparency on uses the key ",32,32,true", and the file is named "7_<style
        // hash + key hash>.png".
        int code = style.hashCode() + key.hashCode();
        sb.append("_");
        sb.append(code);
        sb.append(".");
        sb.append(imageType.toLowerCase());
        String fileName = sb.toString();
        String resourcePath = this.buildResourcePath(resParameter.type, fileName);
        File file = new File(resourcePath);
        // A file already on disk is treated as a finished render and returned without redrawing.
        if (file.exists()) {
            result.resourceData = null;
            result.resourceURI = this.toFileUri(resourcePath);
            return result;
        } else {
            // ARGB is the default, but BMP and JPG get image types without alpha, which match
            // formats that have no alpha channel.
            BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            if (resParameter.outputOption.format.equals(OutputFormat.BMP)) {
                bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            } else if (resParameter.outputOption.format.equals(OutputFormat.JPG)) {
                bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
            }

            if (resourceType.equals(ResourceType.SYMBOLMARKER)) {
                SymbolMarkerLibrary markerLibrary = resources.getMarkerLibrary();
                GeoPoint geoPoint = new GeoPoint();
                GeoStyle style2d = CommontypesConversion.getUGOStyle(style);
                // The smaller side bounds the marker so that it fits; a 64x48 request uses 48.
                int size = width < height ? width : height;
                // The symbol is drawn against a separate Resources object that holds only the
                // requested marker, so the origin change below is made through that object's
                // library and not through the workspace library.
                Resources resources2 = new Resources();
                int markerSymbolID;
                if (markerLibrary.contains(style.markerSymbolID)) {
                    SymbolMarker symbol = markerLibrary.findSymbol(style.markerSymbolID);
                    markerSymbolID = resources2.getMarkerLibrary().add(symbol);
                    SymbolMarker symbol1 = resources2.getMarkerLibrary().findSymbol(markerSymbolID);
                    symbol1.setOrigin(new Point(25000, 25000));
                    // The marker size set on the style is a quarter of the size computed by the
                    // symbol.
                    int size1 = symbol1.computeSymbolSize(size);
                    style2d.setMarkerSize(new Size2D((double) size1 / 4.0D, (double) size1 / 4.0D));
                    style2d.setMarkerSymbolID(markerSymbolID);
                } else {
                    // A marker ID that the library does not contain is rejected, except ID 0,
                    // which is drawn with a size of a quarter of the bounding side. For example, a
                    // 48 side gives 12x12.
                    if (style.markerSymbolID != 0) {
                        throw new IllegalArgumentException(resourceManager.getMessage("SymbolImpl.getSymbol2D.param.markerSymbolID.error", new Object[]{style.markerSymbolID + ""}));
                    }

                    style2d.setMarkerSize(new Size2D((double) size / 4.0D, (double) size / 4.0D));
                }

                // The point sits at the image centre, so the marker is drawn centred.
                geoPoint.setX((double) width / 2.0D);
                geoPoint.setY((double) height / 2.0D);
                geoPoint.setStyle(style2d);
                if (resParameter.outputOption.transparent && "PNG".equalsIgnoreCase(imageType)) {
                    // Transparent PNG is written directly to the file by Toolkit, so the branch at
                    // 318 skips ImageIO for that case; every other format is painted into the
                    // in-memory image first.
                    Toolkit.drawToPNG(geoPoint, resources2, resourcePath, new Dimension(width, height));
                } else {
                    Toolkit.draw(geoPoint, resources2, bufferedImage.getGraphics());
                }

                geoPoint.dispose();

                try {
                    // GIF goes through AnimatedGifEncoder with a single frame; when transparency
                    // is on, white is given as the transparent colour.
                    if (resParameter.outputOption.format.name().equalsIgnoreCase("GIF")) {
                        FileOutputStream outputStream = new FileOutputStream(resourcePath);
                        Throwable primaryError = null;

                        try {
                            AnimatedGifEncoder localEncoder = new AnimatedGifEncoder();

                            try {
                                if (resParameter.outputOption.transparent) {
                                    localEncoder.setTransparent(new Color(255, 255, 255));
                                } else {
                                    localEncoder.setTransparent(null);
                                }

                                localEncoder.start(outputStream);
                                localEncoder.addFrame(bufferedImage);
                            } finally {
                                // finish runs even if start or addFrame throws, so the encoder
                                // always completes its output.
                                localEncoder.finish();
                            }

                            bufferedImage.flush();
                            outputStream.flush();
                        } catch (Throwable ex) {
                            primaryError = ex;
                            throw ex;
                        } finally {
                            if (outputStream != null) {
                                if (primaryError != null) {
                                    try {
                                        outputStream.close();
                                    } catch (Throwable closeError) {
                                        primaryError.addSuppressed(closeError);
                                    }
                                } else {
                                    outputStream.close();
                                }
                            }

                        }
                    } else if (!resParameter.outputOption.transparent || !"PNG".equalsIgnoreCase(imageType)) {
                        ImageIO.write(bufferedImage, imageType, new File(resourcePath));
                    }
                } catch (IOException e) {
                    logger.warn(e.getMessage(), e);
                }

                result.resourceURI = this.toFileUri(resourcePath);
                result.resourceData = null;
                return result;
            } else {
                throw new IllegalArgumentException(resourceManager.getMessage("SymbolImpl.getSymbol2D.resoutceType.error", new Object[]{resourceType.name()}));
            }
        }
    }

    /**
     * Each resource type takes its own branch, and each branch sets resultFile and resultFilePath.
     * The shared tail then returns either the bytes of that file or its URI. A parameter object
     * that is not the subclass matching its type causes RealspaceException, while an unknown type
     * causes IllegalArgumentException.
     */
    private ResourceResult resolveSymbol3D(ResourceParameter3D resParameter3D) throws RealspaceException {
        ResourceResult result = new ResourceResult();
        String resultFilePath = null;
        String modelFilePath;
        String filePath;
        File resultFile;
        if (resParameter3D.resourceType.equals(ResourceType.EXTERNALFILE)) {
            // EXTERNALFILE needs a workspace path, which exists only when the connection info
            // named a server.
            if (this.workspacePath == null) {
                throw new RealspaceException(resourceManager.getMessage("CommonsImpl.workspacePath.null", new Object[0]));
            }

            if (!(resParameter3D instanceof ExternalResourceParameter)) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolExtern.param.error", new Object[0]));
            }

            ExternalResourceParameter ext = (ExternalResourceParameter) resParameter3D;
            modelFilePath = ext.relativePath;
            logger.info(resourceManager.getMessage("SymbolImpl.getSymbolExtern.param.relativePath", modelFilePath));
            filePath = this.workspacePath + File.separator + modelFilePath;
            resultFile = new File(filePath);
            resultFilePath = resultFile.getAbsolutePath();
            boolean insideWorkspace;
            try {
                // The relative path is checked after canonical resolution, so a path such as
                // "../x" that resolves outside the workspace is reported as not existing.
                insideWorkspace = isInsideDirectory(new File(this.workspacePath + File.separator), resultFile);
            } catch (IOException e) {
                logger.warn(e.getMessage());
                throw new RealspaceException(e);
            }

            if (!insideWorkspace || !resultFile.exists()) {
                throw new RealspaceException(resourceManager.getMessage("CommonsImpl.file.notExist", new Object[]{modelFilePath}));
            }

            // lastIndexOf(46) looks for the last '.' character. A path with no dot, or with a dot
            // only at index 0, is returned unchanged.
            if (modelFilePath.lastIndexOf(46) > 0) {
                String buildingExt = modelFilePath.substring(modelFilePath.lastIndexOf(46) + 1, modelFilePath.length());
                String fileFullname = resultFile.getName();
                String fileName = fileFullname.substring(0, fileFullname.lastIndexOf(46));
                // Only sgm and 3ds models are converted. They are loaded as a GeoModel and
                // rewritten as <base name>.sgz in the cache, and any other extension is served
                // from the workspace as it is.
                if (StringUtils.isNotEmpty(buildingExt) && (buildingExt.equalsIgnoreCase("sgm") || buildingExt.equalsIgnoreCase("3ds"))) {
                    logger.info(resourceManager.getMessage("SymbolImpl.getSymbolExtern.modelFilePath", resultFilePath));
                    GeoModel geoModel = new GeoModel();
                    if (!geoModel.fromFile(resultFilePath)) {
                        throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolExtern.model.fromFile.fail", new Object[0]));
                    }

                    // This branch does not check for an existing file, so the conversion runs
                    // again on every request.
                    filePath = this.buildResourcePath(resParameter3D.resourceType, fileName + ".sgz");
                    if (!geoModel.toSGZ(filePath)) {
                        throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbol3D.model.toSGZ.fail", new Object[0]));
                    }

                    resultFile = new File(filePath);
                    resultFilePath = resultFile.getAbsolutePath();
                }
            }
        } else if (resParameter3D.resourceType.equals(ResourceType.SYMBOLMARKER3D)) {
            if (!(resParameter3D instanceof SymbolMarker3DResourceParameter)) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolMarker3D.param.error", new Object[0]));
            }

            SymbolMarker3DResourceParameter markerResourceParameter = (SymbolMarker3DResourceParameter) resParameter3D;
            // The marker ID names the cached .sgz file, so the library is consulted only when that
            // file is absent.
            modelFilePath = this.buildResourcePath(resParameter3D.resourceType, markerResourceParameter.markerID + ".sgz");
            resultFile = new File(modelFilePath);
            resultFilePath = resultFile.getAbsolutePath();
            if (!resultFile.exists()) {
                SymbolMarkerLibrary markerLibrary = this.workspace.getResources().getMarkerLibrary();
                if (!markerLibrary.contains(markerResourceParameter.markerID)) {
                    throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolMarker3D.param.id.error", new Object[]{String.valueOf(markerResourceParameter.markerID)}));
                }

                Symbol symbol = markerLibrary.findSymbol(markerResourceParameter.markerID);
                // The ID must refer to a 3D marker, because only SymbolMarker3D supplies the
                // GeoModel that is written out.
                if (!((Object) symbol instanceof SymbolMarker3D)) {
                    throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbol3D.symbol.error", new Object[]{String.valueOf(markerResourceParameter.markerID)}));
                }

                SymbolMarker3D symbolMarker3D = (SymbolMarker3D) (Object) symbol;
                GeoModel markerGeoModel = symbolMarker3D.getGeoModel();
                if (!markerGeoModel.toSGZ(resultFilePath)) {
                    throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbol3D.model.toSGZ.fail", new Object[0]));
                }

                resultFile = new File(resultFilePath);
            }
        } else if (resParameter3D.resourceType.equals(ResourceType.SYMBOLLINE3D)) {
            if (!(resParameter3D instanceof SymbolLine3DResourceParameter)) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolLine3D.param.error", new Object[0]));
            }

            SymbolLine3DResourceParameter line3dParameter = (SymbolLine3DResourceParameter) resParameter3D;
            // The file name, which depends on the item type, is the cache key, and an existing
            // file skips the export.
            modelFilePath = this.getLine3DFileName(line3dParameter);
            filePath = this.buildResourcePath(resParameter3D.resourceType, modelFilePath);
            resultFile = new File(filePath);
            resultFilePath = resultFile.getAbsolutePath();
            if (!resultFile.exists()) {
                this.exportLine3DSymbol(line3dParameter, resultFilePath);
            }
        } else if (resParameter3D.resourceType.equals(ResourceType.SYMBOLFILL3D)) {
            if (!(resParameter3D instanceof SymbolFill3DResourceParameter)) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolFill3D.param.error", new Object[0]));
            }

            SymbolFill3DResourceParameter fill3dResourceParameter = (SymbolFill3DResourceParameter) resParameter3D;
            // Fill symbols are cached as <fill3dID>.bru and exported from the fill library on a
            // cache miss.
            modelFilePath = this.buildResourcePath(resParameter3D.resourceType, fill3dResourceParameter.fill3dID + ".bru");
            resultFile = new File(modelFilePath);
            resultFilePath = resultFile.getAbsolutePath();
            if (!resultFile.exists()) {
                this.exportFillLibrary(fill3dResourceParameter, resultFilePath);
            }
        } else {
            if (!resParameter3D.resourceType.equals(ResourceType.SYMBOLPIPENODE3D)) {
                throw new IllegalArgumentException(resourceManager.getMessage("SymbolImpl.getSymbol3D.resoutceType.error", new Object[]{resParameter3D.resourceType.name()}));
            }

            if (!(resParameter3D instanceof SymbolPipeNode3DResourceParameter)) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolPipeNode3D.param.error", new Object[0]));
            }

            SymbolPipeNode3DResourceParameter pipeNode3dResourceParameter = (SymbolPipeNode3DResourceParameter) resParameter3D;
            // Pipe node IDs are looked up in the marker library and cached as <pipeNodeID>.sym.
            modelFilePath = this.buildResourcePath(resParameter3D.resourceType, pipeNode3dResourceParameter.pipeNodeID + ".sym");
            resultFile = new File(modelFilePath);
            resultFilePath = resultFile.getAbsolutePath();
            if (!resultFile.exists()) {
                this.exportPipeNodeLibrary(pipeNode3dResourceParameter, resultFilePath);
            }
        }

        // Any return type other than BINARY yields a file URI and leaves resourceData unset;
        // BINARY reads the whole file, and an I/O failure becomes RealspaceException.
        if (!resParameter3D.returnType.equals(ReturnType.BINARY)) {
            result.resourceURI = this.toFileUri(resultFilePath);
        } else {
            try {
                result.resourceData = this.getBytesFromFile(resultFile);
            } catch (IOException e) {
                logger.warn(e.getMessage());
                throw new RealspaceException(e);
            }
        }

        return result;
    }

    /**
     * Exports only the requested pipe node from the marker library into its own file. An unknown
     * ID and a failed export each raise RealspaceException.
     */
    private void exportPipeNodeLibrary(SymbolPipeNode3DResourceParameter resParameter, String resultFilePath) throws RealspaceException {
        SymbolMarkerLibrary pipeNodeLib = this.workspace.getResources().getMarkerLibrary();
        int pipeNodeID = resParameter.pipeNodeID;
        if (pipeNodeLib.contains(pipeNodeID)) {
            boolean isExportSuccess = pipeNodeLib.toFile(resultFilePath, new int[]{pipeNodeID});
            if (!isExportSuccess) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolPipeNode3D.exportLineLib.fail", new Object[0]));
            }
        } else {
            throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolPipeNode3D.param.id.error", new Object[]{String.valueOf(pipeNodeID)}));
        }
    }

    /**
     * Works like exportPipeNodeLibrary but on the fill library, so the .bru file holds only the
     * one requested fill symbol.
     */
    private void exportFillLibrary(SymbolFill3DResourceParameter fill3dResourceParameter, String resultFilePath) throws RealspaceException {
        SymbolFillLibrary fillLib = this.workspace.getResources().getFillLibrary();
        int fill3dID = fill3dResourceParameter.fill3dID;
        if (fillLib.contains(fill3dID)) {
            boolean isExportSuccess = fillLib.toFile(resultFilePath, new int[]{fill3dID});
            if (!isExportSuccess) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolFill3D.exportLineLib.fail", new Object[0]));
            }
        } else {
            throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolFill3D.param.id.error", new Object[]{String.valueOf(fill3dID)}));
        }
    }

    /**
     * LINELIB exports a single entry of the line library. GEOMODEL and MATERIAL both read from the
     * line library's inline marker library: one writes a 3D marker's model, and the other writes
     * the material of one stroke of a marker. When no item type matches, nothing is written and no
     * error is raised here.
     */
    private void exportLine3DSymbol(SymbolLine3DResourceParameter line3dResourceParameter, String resultFilePath) throws RealspaceException {
        Symbol symbol = null;
        SymbolMarkerStroke symbolMarkerStroke = null;
        SymbolLineLibrary lineLib = this.workspace.getResources().getLineLibrary();
        SymbolMarkerLibrary symbol3dLib = lineLib.getInlineMarkerLib();
        boolean isExportSuccess;
        if (line3dResourceParameter.smbolLine3DItemType.equals(SymbolLine3DItemType.LINELIB)) {
            int symbolId = line3dResourceParameter.line3dID;
            if (!lineLib.contains(symbolId)) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolLine3D.param.id.error", new Object[]{String.valueOf(symbolId)}));
            }

            isExportSuccess = lineLib.toFile(resultFilePath, new int[]{symbolId});
            if (!isExportSuccess) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolLine3D.exportLineLib.fail", new Object[0]));
            }
        } else if (line3dResourceParameter.smbolLine3DItemType.equals(SymbolLine3DItemType.GEOMODEL)) {
            if (!symbol3dLib.contains(line3dResourceParameter.modelID)) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolLine3D.model.id.error", new Object[]{String.valueOf(line3dResourceParameter.modelID)}));
            }

            // The ID must resolve to a SymbolMarker3D, since only that type provides the GeoModel
            // that is streamed to the file.
            symbol = symbol3dLib.findSymbol(line3dResourceParameter.modelID);
            if (!((Object) symbol instanceof SymbolMarker3D)) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbol3D.symbol.error", new Object[]{String.valueOf(line3dResourceParameter.modelID)}));
            }

            SymbolMarker3D symbolMarker3D = (SymbolMarker3D) (Object) symbol;
            isExportSuccess = symbolMarker3D.getGeoModel().toStreamFile(resultFilePath);
            if (!isExportSuccess) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolLine3D.model.toStreamFile.fail", new Object[0]));
            }
        } else if (line3dResourceParameter.smbolLine3DItemType.equals(SymbolLine3DItemType.MATERIAL)) {
            if (!symbol3dLib.contains(line3dResourceParameter.baseLineID)) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolLine3D.material.id.error", new Object[]{String.valueOf(line3dResourceParameter.baseLineID)}));
            }

            symbol = symbol3dLib.findSymbol(line3dResourceParameter.baseLineID);
            if (!(symbol instanceof SymbolMarker)) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbol3D.symbol.error", new Object[]{String.valueOf(line3dResourceParameter.baseLineID)}));
            }

            // The stroke is taken from the base line symbol by strokeID, and a missing stroke or a
            // missing material each stops the export with a separate message.
            symbolMarkerStroke = ((SymbolMarker) symbol).get(line3dResourceParameter.strokeID);
            if (symbolMarkerStroke == null) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolLine3D.material.null", new Object[0]));
            }

            Material material = symbolMarkerStroke.getMaterial();
            if (material == null) {
                throw new RealspaceException("symbolMarkerStroke.getMaterial() return null.");
            }

            isExportSuccess = material.toStreamFile(resultFilePath);
            if (!isExportSuccess) {
                throw new RealspaceException(resourceManager.getMessage("SymbolImpl.getSymbolLine3D.material.toStreamFile.fail", new Object[0]));
            }
        }

    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = file.getCanonicalPath();
        // The trailing separator keeps a sibling from matching: with base "/ws", the path "/ws2/a"
        // fails because it does not start with "/ws/".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }

        return targetPath.startsWith(basePath);
    }

    /**
     * Loads the entire file into memory, and the stream is closed in the finally block even when
     * the read fails.
     */
    public byte[] getBytesFromFile(File file) throws IOException {
        FileInputStream inputStream = null;
        inputStream = new FileInputStream(file);

        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(inputStream);
        } finally {
            inputStream.close();
        }

        return bytes;
    }
}
