/*
 * Answers transfer queries over a line, stop and relation dataset model: it finds transfer
 * solutions between two map points or two stop IDs, expands a chosen set of lines into a
 * step-by-step guide, and searches stops by keyword. A provider becomes usable only after
 * setProviderContext validates the setting and loads a TransferAnalyst; a failed load leaves every
 * analyst-backed call throwing IllegalStateException. Each public query takes the workspace
 * refresh lock and then the instance lock, so queries, refreshes and dispose do not overlap.
 * Results from the analyst library are copied field by field into the service's common types
 * before being returned.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.trafficanalyst.LineSetting;
import com.torrerio.analyst.trafficanalyst.RelationSetting;
import com.torrerio.analyst.trafficanalyst.StopSetting;
import com.torrerio.analyst.trafficanalyst.TransferAnalyst;
import com.torrerio.analyst.trafficanalyst.TransferAnalystParameter;
import com.torrerio.analyst.trafficanalyst.TransferAnalystSetting;
import com.torrerio.analyst.trafficanalyst.TransferPreference;
import com.torrerio.analyst.trafficanalyst.TransferSearchMode;
import com.torrerio.analyst.trafficanalyst.TransferTactic;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystParameter;
import com.torrerio.services.components.commontypes.TransferGuide;
import com.torrerio.services.components.commontypes.TransferGuideItem;
import com.torrerio.services.components.commontypes.TransferLine;
import com.torrerio.services.components.commontypes.TransferLines;
import com.torrerio.services.components.commontypes.TransferSolution;
import com.torrerio.services.components.commontypes.TransferSolutions;
import com.torrerio.services.components.commontypes.TransferStopInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.TrafficTransferAnalystProvider;
import com.torrerio.services.providers.resource.UGCTrafficTransferAnalystProviderResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Lifecycle is construct (license check), setProviderContext (setting check, analyst load,
 * workspace lookup, background model check), queries, then dispose, which releases the analyst,
 * waits for the checker thread and returns the workspace to WorkspaceContainer.
 */
public class UGCTrafficTransferAnalystProvider implements Disposable, ProviderContextAware, TrafficTransferAnalystProvider {
    /**
     * Bundle for every exception and log message below; the same manager also backs the localized
     * logger.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "resource.UGCTrafficTransferAnalystProviderResource");
    private static LocLogger logger = LogUtil.getLocLogger(com.torrerio.services.providers.UGCTrafficTransferAnalystProvider.class, resourceManager);
    /**
     * System ID field appended to every stop query's result fields, in addition to the configured
     * stop fields.
     */
    private static final String smIdField = "SmID";
    /**
     * Each query registers with this lock via requestArrive before taking the instance lock and
     * calls requestFinished before releasing it, so a workspace refresh can coordinate with
     * queries in flight.
     */
    private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
    /**
     * Serializes every query and dispose on this provider, so the single TransferAnalyst is never
     * used by two calls at once or after it has been disposed.
     */
    private ReentrantLock lock = new ReentrantLock();
    private TransferAnalyst analyst;
    private UGOConverter converter;
    private Workspace workspace;
    private String providerName;
    private TrafficTransferAnalystSettingChecked settingChecked;
    /**
     * True only when TransferAnalyst.load succeeded in setProviderContext; ensureAnalystInited
     * turns false into IllegalStateException.
     */
    private boolean analystInited = false;
    /**
     * Background thread started after a successful load; dispose joins it and then clears this
     * reference.
     */
    private TrafficTransferModelChecker modelChecker;

    /**
     * Construction fails with InvalidLicenseException before any setting is read, so an unlicensed
     * provider never reaches setProviderContext.
     */
    public UGCTrafficTransferAnalystProvider() {
        super();
        checkLicense();
    }

    /**
     * Builds the list of ENTERPRISE and PROFESSIONAL license types and asks LicenseChecker whether
     * TRAFFIC_TRANSFER is allowed under them. It runs in the constructor and again at the start of
     * both findTransferSolutions overloads, so a license change after construction is noticed on
     * the next solution search.
     */
    private void checkLicense() {
        List<LicenseType> licenseTypes = new ArrayList<>();
        licenseTypes.add(LicenseType.ENTERPRISE);
        licenseTypes.add(LicenseType.PROFESSIONAL);
        if (!LicenseChecker.isAllowed(licenseTypes, LicenseType.TRAFFIC_TRANSFER)) {
            throw new InvalidLicenseException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_CONSTRUCTOR_LICENSE_ILLEGAL));
        }
    }

    /**
     * Direct-use path without a host container: the setting is copied into a new
     * TrafficTransferAnalystSetting and wrapped in a context whose only answer is that setting.
     */
    public UGCTrafficTransferAnalystProvider(TrafficTransferAnalystSetting setting) {
        this();
        if (setting == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_SETTING_ILLEGAL));
        }
        setProviderContext(new DefaultAnalystProviderContext(new TrafficTransferAnalystSetting(setting)));
    }

    @Override
    public void setProviderContext(ProviderContext context) {
        // The context is the only source of configuration; a context that has no setting hands
        // null to the checker.
        TrafficTransferAnalystSetting setting = context.getConfig(TrafficTransferAnalystSetting.class);
        settingChecked = new TrafficTransferProviderSettingChecker(this).check(setting);
        // A null result means the checker rejected the setting, so no name, analyst or converter
        // is assigned.
        if (settingChecked == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_SETTING_ILLEGAL));
        }
        providerName = settingChecked.name;
        // May return null when the analyst fails to load; the provider then stays constructed but
        // unusable for searches and guides.
        analyst = createAnalyst(settingChecked);
        analystInited = analyst != null ? true : false;
        converter = new UGOConverter();
    }

    /**
     * Loads a fresh TransferAnalyst from the converted setting. Only on success does it look up
     * the shared workspace for the connection string and start the background model check, so a
     * failed load leaves both the workspace field and the checker thread unset.
     */
    private TransferAnalyst createAnalyst(TrafficTransferAnalystSettingChecked setting) {
        TransferAnalystSetting analystSetting = buildAnalystSetting(setting);
        TransferAnalyst analyst = new TransferAnalyst();
        boolean ret = analyst.load(analystSetting);
        if (!ret) {
            logger.warn(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_INIT_LOAD_FAILED));
            return null;
        }
        WorkspaceConnectionInfo connectionInfo = WorkspaceConnectionInfo.parse(setting.workspaceConnectString);
        // Must be assigned before startModelCheck, because the checker thread synchronizes on this
        // workspace object; dispose later hands the same object back to WorkspaceContainer.remove.
        workspace = WorkspaceContainer.get(connectionInfo, this);
        startModelCheck(setting);
        return analyst;
    }

    /**
     * Guard for calls that need the loaded analyst; stop keyword search does not call it and works
     * from the setting alone.
     */
    private void ensureAnalystInited() {
        if (!analystInited) {
            throw new IllegalStateException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_ENSUREUGOANALYSTINITED_NOTINITED));
        }
    }

    private void checkNotNull(Object parameter, String parameterName) {
        if (parameter == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_PARAMETER_NULL, parameterName));
        }
    }

    @Override
    public TransferSolutions findTransferSolutions(Point2D startPosition, Point2D endPosition, TrafficTransferAnalystParameter trafficTransferAnalystParameter) {
        checkLicense();
        checkNotNull(startPosition, "startPosition");
        checkNotNull(endPosition, "endPosition");
        checkNotNull(trafficTransferAnalystParameter, "trafficTransferAnalystParameter");

        // Lock order is refresh lock first, instance lock second; releases happen in reverse order
        // in the finally block below.
        refreshLock.requestArrive();
        lock.lock();
        try {
            // The inner try lets handleSearchException run while both locks are still held, and
            // the outer finally releases them whether it returns or rethrows.
            try {
                ensureAnalystInited();

                TransferAnalystParameter parameter = createAnalystParameter(trafficTransferAnalystParameter);
                parameter.setStartPosition(converter.convert(startPosition));
                parameter.setEndPosition(converter.convert(endPosition));
                // POINT mode tells the analyst to use the positions just set rather than stop IDs.
                parameter.setSearchMode(TransferSearchMode.POINT);

                com.torrerio.analyst.trafficanalyst.TransferSolutions analystSolutions = analyst.findTransferSolutions(parameter);
                // A null result is reported as an argument error; the message check in
                // handleSearchException decides whether it propagates.
                if (analystSolutions == null) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_FINDTRANSFER_SOLUTIONS_RETURN_NULL));
                }
                TransferSolutions solutions = convertSolutions(analystSolutions);

                // Picks the first entry of each segment of the first solution; an empty array,
                // which convertSolutions can produce when the analyst returns no solutions, skips
                // the guide and leaves defaultGuide unset.
                TransferLine[] lines = getFirstSolutionLines(solutions);
                if (lines.length > 0 && lines[0] != null) {
                    TransferGuide pathGuide = getPathGuideByPoints(startPosition, endPosition, lines);
                    solutions.defaultGuide = pathGuide;
                }
                return solutions;
            } catch (RuntimeException e) {
                return handleSearchException(e);
            }
        } finally {
            // Nested finally makes sure the instance lock is unlocked even if requestFinished
            // throws.
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public TransferSolutions findTransferSolutions(long startStopID, long endStopID, TrafficTransferAnalystParameter trafficTransferAnalystParameter) {
        checkLicense();
        checkNotNull(trafficTransferAnalystParameter, "trafficTransferAnalystParameter");

        refreshLock.requestArrive();
        lock.lock();
        try {
            try {
                ensureAnalystInited();

                TransferAnalystParameter parameter = createAnalystParameter(trafficTransferAnalystParameter);
                parameter.setStartStopID(startStopID);
                parameter.setEndStopID(endStopID);
                // ID mode tells the analyst to use the stop IDs instead of positions.
                parameter.setSearchMode(TransferSearchMode.ID);

                com.torrerio.analyst.trafficanalyst.TransferSolutions analystSolutions = analyst.findTransferSolutions(parameter);
                if (analystSolutions == null) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_FINDTRANSFER_SOLUTIONS_RETURN_NULL));
                }
                TransferSolutions solutions = convertSolutions(analystSolutions);

                TransferLine[] lines = getFirstSolutionLines(solutions);
                if (lines.length > 0 && lines[0] != null) {
                    TransferGuide pathGuide = getPathGuideByIDs(startStopID, endStopID, lines);
                    solutions.defaultGuide = pathGuide;
                }
                return solutions;
            } catch (RuntimeException e) {
                return handleSearchException(e);
            }
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }


    /**
     * 起终点距离小于步行容限时，返回建议步行的结果，其他异常继续抛出。
     */
    private TransferSolutions handleSearchException(RuntimeException e) {
        // Matches the analyst's message text in Chinese or English for endpoints closer than the
        // walking tolerance and answers with an empty TransferSolutions flagged suggestWalking,
        // with no solution items or guide. Every other RuntimeException, including the library's
        // own errors and the null-result check, is rethrown unchanged.
        if (e.getMessage().contains("小于步行容限") || e.getMessage().contains("Start and End Point are too close")) {
            TransferSolutions solutions = new TransferSolutions();
            solutions.suggestWalking = true;
            return solutions;
        } else {
            throw e;
        }
    }

    /**
     * Converts every analyst solution but keeps only the first one unconditionally; later
     * solutions pass only if isValidSolution accepts them. For example, with three results where
     * the second repeats a line ID, solutionItems holds the first and third. With zero results
     * solutionItems is left untouched.
     */
    private TransferSolutions convertSolutions(com.torrerio.analyst.trafficanalyst.TransferSolutions analystSolutions) {
        TransferSolutions solutions = new TransferSolutions();
        List<TransferSolution> tsList = new ArrayList<TransferSolution>();
        for (int i = 0, size = analystSolutions.getCount(); i < size; i++) {
            TransferSolution solutionPart = convertSolution(analystSolutions.get(i));
            // Index 0 skips validation, so the top solution is returned even if it is empty or
            // repeats lines.
            if (i <= 0 || isValidSolution(solutionPart)) {
                tsList.add(solutionPart);
            }
        }
        if (tsList.size() > 0) {
            solutions.solutionItems = tsList.toArray(new TransferSolution[tsList.size()]);
        }
        return solutions;
    }

    /**
     * 返回其他可选解决方案，也需要验证是否合法
     *
     * @param solutionPart 其他可选解决方案
     */
    private boolean isValidSolution(TransferSolution solutionPart) {
        // Rejects a null solution, a null segment array, any segment that is null or has no lines,
        // any null line, and any line ID seen before anywhere in the solution. Example: segments
        // with line IDs {12}, {7} and {12} fail on the third segment, since 12 is already
        // collected.
        if (solutionPart != null) {
            TransferLines[] lineItems = solutionPart.linesItems;
            if (lineItems == null) {
                return false;
            }
            // 线路ID收集器，用于线路ID重复验证
            List<Long> lineIDList = new ArrayList<Long>();
            for (int i = 0; i < lineItems.length; i++) {
                TransferLines lineItem = lineItems[i];
                if (lineItem == null || lineItem.lineItems == null || lineItem.lineItems.length < 1) {
                    return false;
                }
                TransferLine[] transferLineItems = lineItem.lineItems;
                for (int j = 0; j < transferLineItems.length; j++) {
                    TransferLine transferLine = transferLineItems[j];
                    if (transferLine == null) {
                        return false;
                    }

                    // lineID is boxed to Long here, so contains compares by value across all
                    // segments and alternatives.
                    if (lineIDList.contains(transferLine.lineID)) {
                        return false;
                    }
                    lineIDList.add(transferLine.lineID);
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns one line per segment, the first entry of that segment, in segment order; segments
     * with no entries are skipped, so the result can be shorter than the segment count.
     */
    private TransferLine[] getFirstSolutionLines(TransferSolutions solutions) {
        List<TransferLine> lineList = new ArrayList<TransferLine>();
        if (solutions.solutionItems != null && solutions.solutionItems.length > 0 && solutions.solutionItems[0] != null && solutions.solutionItems[0].linesItems != null) {
            for (int i = 0; i < solutions.solutionItems[0].linesItems.length; i++) {
                if (solutions.solutionItems[0].linesItems[i].lineItems != null && solutions.solutionItems[0].linesItems[i].lineItems.length > 0) {
                    lineList.add(solutions.solutionItems[0].linesItems[i].lineItems[0]);
                }
            }
        }
        return lineList.toArray(new TransferLine[lineList.size()]);
    }

    /**
     * A solution with transferTime transfers has transferTime + 1 riding segments, e.g. two
     * transfers give three TransferLines read from indexes 0 to 2. A null analyst solution yields
     * an empty TransferSolution with null linesItems, which isValidSolution rejects.
     */
    private TransferSolution convertSolution(com.torrerio.analyst.trafficanalyst.TransferSolution analystSolution) {
        TransferSolution solution = new TransferSolution();
        if (analystSolution != null) {
            int transferTime = analystSolution.getTransferTime();
            solution.linesItems = new TransferLines[transferTime + 1];
            for (int i = 0; i <= transferTime; i++) {
                solution.linesItems[i] = convertLines(analystSolution.get(i));
            }
            solution.transferCount = transferTime;
        }
        return solution;
    }

    /**
     * Copies every line of one segment in analyst order; a null input leaves lineItems null rather
     * than an empty array.
     */
    private TransferLines convertLines(com.torrerio.analyst.trafficanalyst.TransferLines analystLines) {
        TransferLines lines = new TransferLines();
        if (analystLines != null) {
            int count = analystLines.getCount();
            lines.lineItems = new TransferLine[count];
            for (int i = 0; i < count; i++) {
                lines.lineItems[i] = convertLine(analystLines.get(i));
            }
        }
        return lines;
    }

    /**
     * Copies names, aliases, line ID and the boarding and alighting stop indexes, mapping the
     * analyst's on and down names to start and end stop names; a null input yields a TransferLine
     * left with its default values.
     */
    private TransferLine convertLine(com.torrerio.analyst.trafficanalyst.TransferLine analystLine) {
        TransferLine line = new TransferLine();
        if (analystLine != null) {
            line.startStopName = analystLine.getOnName();
            line.startStopIndex = analystLine.getStartIndex();
            line.lineName = analystLine.getLineName();
            line.lineID = analystLine.getLineID();
            line.endStopName = analystLine.getDownName();
            line.endStopIndex = analystLine.getEndIndex();
            line.lineAliasName = analystLine.getLineAliasName();
            line.startStopAliasName = analystLine.getOnAliasName();
            line.endStopAliasName = analystLine.getDownAliasName();
        }
        return line;
    }

    @Override
    public TransferGuide findTransferPath(Point2D startPosition, Point2D endPosition, TransferLine[] transferLines) {
        checkNotNull(startPosition, "startPosition");
        checkNotNull(endPosition, "endPosition");

        refreshLock.requestArrive();
        lock.lock();
        try {
            ensureAnalystInited();
            return getPathGuideByPoints(startPosition, endPosition, transferLines);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public TransferGuide findTransferPath(long startStopID, long endStopID, TransferLine[] transferLines) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            ensureAnalystInited();
            return getPathGuideByIDs(startStopID, endStopID, transferLines);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Converts both positions and the caller's lines, asks the analyst for detail along them and
     * converts the result with trimming enabled, so very short walking legs at either end are
     * removed. A null analyst guide becomes IllegalArgumentException.
     */
    private TransferGuide getPathGuideByPoints(Point2D startPosition, Point2D endPosition, TransferLine[] transferLines) {
        com.torrerio.data.Point2D geometryStartPoint = converter.convert(startPosition);
        com.torrerio.data.Point2D geometryEndPoint = converter.convert(endPosition);
        Object geoLine = null;
        Object geoRegion = null;
        // Null, empty, or a single null entry fail here with one message; a null entry among
        // several fails later in convertTransferLines with its position.
        if (transferLines == null || transferLines.length == 0 || transferLines.length == 1 && transferLines[0] == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_FINDTRANSFER_PATHGUIDE_LINES_ILLEGAL));
        } else {
            com.torrerio.analyst.trafficanalyst.TransferLine[] transferLinesAnalyst = convertTransferLines(transferLines);
            // The analyst receives only line ID and stop indexes for each line, as built by
            // convertTransferLine.
            com.torrerio.analyst.trafficanalyst.TransferGuide analystGuide = analyst.getDetailInfo(geometryStartPoint, geometryEndPoint, transferLinesAnalyst);
            if (analystGuide == null) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_FINDTRANSFER_PATHGUIDE_RETURN_NULL));
            }
            return convertGuide(analystGuide, true);
        }
    }

    /**
     * Same as the point variant, but the guide is converted with trimming off, since the endpoints
     * are stops rather than free positions.
     */
    private TransferGuide getPathGuideByIDs(long startStopID, long endStopID, TransferLine[] transferLines) {
        Object geoLine = null;
        Object geoRegion = null;
        if (transferLines == null || transferLines.length == 0 || transferLines.length == 1 && transferLines[0] == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_FINDTRANSFER_PATHGUIDE_LINES_ILLEGAL));
        } else {
            com.torrerio.analyst.trafficanalyst.TransferLine[] transferLinesAnalyst = convertTransferLines(transferLines);
            com.torrerio.analyst.trafficanalyst.TransferGuide analystGuide = analyst.getDetailInfo(startStopID, endStopID, transferLinesAnalyst);
            if (analystGuide == null) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_FINDTRANSFER_PATHGUIDE_RETURN_NULL));
            }
            return convertGuide(analystGuide, false);
        }
    }

    /**
     * Keeps the caller's order; a null entry fails with its zero-based index, so the analyst never
     * receives a partial list.
     */
    private com.torrerio.analyst.trafficanalyst.TransferLine[] convertTransferLines(TransferLine[] lines) {
        List<com.torrerio.analyst.trafficanalyst.TransferLine> transferLines = new ArrayList<com.torrerio.analyst.trafficanalyst.TransferLine>();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null) {
                throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_FINDTRANSFER_PATHGUIDE_TRANSFERLINE_ITEM_NULL, i));
            }
            transferLines.add(convertTransferLine(lines[i], i));
        }
        return transferLines.toArray(new com.torrerio.analyst.trafficanalyst.TransferLine[transferLines.size()]);
    }

    /**
     * Only lineID, startStopIndex and endStopIndex reach the analyst; names and aliases are
     * dropped. A negative start index is rejected and the message reports the one-based position,
     * e.g. the first line is reported as 1.
     */
    private com.torrerio.analyst.trafficanalyst.TransferLine convertTransferLine(TransferLine transferLine, int index) {
        if (transferLine == null) {
            return null;
        }
        if (transferLine.startStopIndex < 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_FINDTRANSFER_PATHGUIDE_TRANSFERLINE_ITEM_STARTSTOPINDEX_ILLEGAL, index + 1));
        }
        return new com.torrerio.analyst.trafficanalyst.TransferLine(transferLine.lineID, transferLine.startStopIndex, transferLine.endStopIndex);
    }

    @Override
    public TransferStopInfo[] findStopsByKeyWord(String keyWord, boolean returnPosition) {
        checkNotNull(keyWord, "keyWord");
        refreshLock.requestArrive();
        lock.lock();
        try {
            // Patterns are built before any query so the same keyword drives both the exact and
            // the fuzzy conditions.
            List<String> likeFilters = buildLikeConditions(keyWord);
            List<TransferStopInfo> tsiList = new ArrayList<TransferStopInfo>();

            TransferStopSetting tss = settingChecked.transferStopSetting;
            Recordset recordSet = null;
            List<Feature> features;
            boolean isAlias = false;
            String[] queryFields;
            String[] fieldValues;
            // Result field order must stay stop ID, name, then alias, because toStopInfos reads
            // fieldValues by position 0, 1 and 2. When name and alias are the same field the alias
            // is not queried twice and is later copied from the name.
            if (tss.nameField.equals(tss.aliasField)) {
                isAlias = true;
                queryFields = new String[]{tss.stopIDField, tss.nameField, smIdField};
                fieldValues = new String[]{tss.stopIDField, tss.nameField};
            } else {
                // A blank alias field is left out of the query, so those stops come back without
                // an alias.
                if (tss.aliasField == null || tss.aliasField.trim().length() == 0) {
                    queryFields = new String[]{tss.stopIDField, tss.nameField, smIdField};
                    fieldValues = new String[]{tss.stopIDField, tss.nameField};
                } else {
                    queryFields = new String[]{tss.stopIDField, tss.nameField, tss.aliasField, smIdField};
                    fieldValues = new String[]{tss.stopIDField, tss.nameField, tss.aliasField};
                }
            }
            // Single quotes in the keyword are doubled so the keyword stays one SQL string literal
            // inside the filter.
            String condition = tss.nameField + "='" + escapeLiteral(keyWord) + "'";
            recordSet = queryStops(settingChecked.stopDataset, condition, queryFields, returnPosition);
            // This first list is the accumulator that every fuzzy result is merged into.
            List<Feature> featureList = QueryHelper.getFeatures(recordSet, 0, 0, fieldValues, true, returnPosition);
            // 模糊查询
            for (String filter : likeFilters) {
                condition = tss.nameField + filter;
                recordSet = queryStops(settingChecked.stopDataset, condition, queryFields, returnPosition);
                features = QueryHelper.getFeatures(recordSet, 0, 0, fieldValues, true, returnPosition);

                // 合并要素集
                mergeFeatures(featureList, features);
            }
            // The merged features are converted in order, so exact matches keep their leading
            // position.
            tsiList.addAll(toStopInfos(featureList, isAlias));
            return tsiList.toArray(new TransferStopInfo[tsiList.size()]);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public String getName() {
        // Null until setProviderContext has accepted a setting.
        return providerName;
    }

    // 属性过滤条件中的单引号转义
    private String escapeLiteral(String value) {
        // Example: O'Hare becomes O''Hare, which the attribute filter reads as the text O'Hare.
        return value.replace("'", "''");
    }

    /**
     * Always produces two patterns to append after the name field. The first is a plain substring
     * match, e.g. ab gives like '%ab%'. The second spreads the keyword out: a trimmed keyword
     * containing spaces matches its words in order with anything between them, and a keyword
     * without spaces matches its characters in order.
     */
    private List<String> buildLikeConditions(String keyWord) {
        List<String> conditions = new ArrayList<String>();
        conditions.add(" like '%" + escapeLiteral(keyWord) + "%'");
        StringBuffer condition = new StringBuffer();
        condition.append(" like '%");
        String keyWordTrim = keyWord.trim();
        // Example: north  gate splits into north, empty and gate; the empty piece is skipped,
        // giving like '%north%gate%'.
        if (keyWordTrim.indexOf(' ') != -1) {
            String[] array = keyWordTrim.split(" ");
            for (String eachWord : array) {
                if (eachWord.trim().length() > 0) {
                    condition.append(escapeLiteral(eachWord.trim()));
                    condition.append("%");
                }
            }
            condition.append("'");
            conditions.add(condition.toString());
        } else {
            // Uses the untrimmed keyword, so surrounding spaces become pattern characters too;
            // e.g. abc gives like '%a%b%c%'. Each character is escaped on its own so a quote
            // becomes two quotes.
            char[] keyWordChars = keyWord.toCharArray();
            for (char eachChar : keyWordChars) {
                condition.append(escapeLiteral(String.valueOf(eachChar)));
                condition.append("%");
            }
            condition.append("'");
            conditions.add(condition.toString());
        }
        return conditions;
    }

    /**
     * STATIC cursor with geometry requested only when positions are wanted; the result field list
     * limits what each record carries. The QueryParameter is disposed right after the query, while
     * the returned Recordset stays with the caller.
     */
    private Recordset queryStops(DatasetVector stopDataset, String condition,
                                 String[] queryFields, boolean returnPosition) {
        QueryParameter param = new QueryParameter();
        param.setCursorType(CursorType.STATIC);
        param.setAttributeFilter(condition);
        param.setHasGeometry(returnPosition);
        param.setResultFields(queryFields);
        Recordset recordSet = stopDataset.query(param);
        param.dispose();
        return recordSet;
    }


    /**
     * Relies on Feature equality through List.contains, so a stop matched by several patterns is
     * added only once and keeps its earliest position.
     */
    private void mergeFeatures(List<Feature> existFeatures, List<Feature> newFeatures) {
        for (Feature newFeature : newFeatures) {
            if (!existFeatures.contains(newFeature)) {
                existFeatures.add(newFeature);
            }
        }
    }

    /**
     * Reads fieldValues by the positions fixed in findStopsByKeyWord: 0 is the stop ID, 1 the
     * name, 2 the alias. Position comes from the first point of the feature geometry, and only
     * when geometry was returned.
     */
    private List<TransferStopInfo> toStopInfos(List<Feature> features, boolean isNameEqualAlias) {
        List<TransferStopInfo> stopInfoList = new ArrayList<TransferStopInfo>();
        for (int i = 0; i < features.size(); i++) {
            TransferStopInfo stopInfo = new TransferStopInfo();
            stopInfo.id = features.get(i).getID();
            stopInfo.name = features.get(i).fieldValues[1];
            if (features.get(i).geometry != null && features.get(i).geometry.points != null && features.get(i).geometry.points.length > 0) {
                stopInfo.position = features.get(i).geometry.points[0] != null ? new Point2D(features.get(i).geometry.points[0]) : null;
            }
            try {
                // A stop ID that is not a whole number drops that stop from the result entirely,
                // after a debug log, rather than returning it without an ID.
                stopInfo.stopID = Long.parseLong(features.get(i).fieldValues[0]);
            } catch (NumberFormatException e) {
                logger.debug("the stopID of stop(id=" + stopInfo.id + ") is not a long number.");
                continue;
            }
            if (isNameEqualAlias) {
                stopInfo.alias = stopInfo.name;
            } else {
                // Alias is read only when the feature carries more than two fields, i.e. when a
                // separate alias field was queried.
                if (features.get(i).fieldNames.length > 2) {
                    stopInfo.alias = features.get(i).fieldValues[2];
                }
            }
            stopInfoList.add(stopInfo);
        }
        return stopInfoList;
    }

    /**
     * Maps the service parameter onto the analyst's. solutionCount must be at least 1; walking
     * ratio is passed as is; preference and tactic enums are mapped by constant name through
     * parse, so both enum sets need matching names; optional lists and travel time are set only
     * when non-null, leaving the analyst's defaults otherwise.
     */
    private TransferAnalystParameter createAnalystParameter(TrafficTransferAnalystParameter parameter) {
        TransferAnalystParameter analystParam = new TransferAnalystParameter();
        if (parameter.solutionCount <= 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_TRAFFICTRANSFERANALYSTPARAMETER_SOLUTIONCOUNT_ILLEGAL));
        }
        analystParam.setSolutionCount(parameter.solutionCount);
        analystParam.setWalkingRatio(parameter.walkingRatio);
        if (parameter.transferPreference != null) {
            TransferPreference preference = (TransferPreference) TransferPreference.parse(TransferPreference.class, parameter.transferPreference.name());
            analystParam.setPreference(preference);
        }
        if (parameter.transferTactic != null) {
            analystParam.setTactic((TransferTactic) TransferTactic.parse(TransferTactic.class, parameter.transferTactic.name()));
        }
        if (parameter.evadeLines != null) {
            analystParam.setEvadeLines(parameter.evadeLines);
        }
        if (parameter.evadeStops != null) {
            analystParam.setEvadeStops(parameter.evadeStops);
        }
        if (parameter.priorLines != null) {
            analystParam.setPriorLines(parameter.priorLines);
        }
        if (parameter.priorStops != null) {
            analystParam.setPriorStops(parameter.priorStops);
        }
        if (parameter.travelTime != null) {
            analystParam.setTravelTime(parameter.travelTime);
        }
        return analystParam;
    }

    /**
     * Copies every guide item. For point searches with more than one item, a walking item at the
     * start or end shorter than snapTolerance / 5 is dropped, e.g. with snapTolerance 100 a
     * 12-unit first walk is removed and a 25-unit one is kept. Total distance and transfer count
     * still come from the analyst, including any dropped walks.
     */
    private TransferGuide convertGuide(com.torrerio.analyst.trafficanalyst.TransferGuide analystGuide, boolean haspart) {
        if (analystGuide == null) {
            return null;
        }
        TransferGuide guide = new TransferGuide();
        int count = analystGuide.getCount();
        guide.items = new TransferGuideItem[count];
        for (int i = 0; i < count; i++) {
            guide.items[i] = convertGuideItem(analystGuide.get(i));
        }
        boolean firstRemove = false;
        boolean lastRemove = false;
        // 去掉首尾过短的步行段后剩余的条目数
        int remainCount = count;
        // A one-item guide is never trimmed, so a guide cannot be emptied here.
        if (count > 1 && haspart) {
            if (guide.items[0].isWalking && guide.items[0].distance < settingChecked.snapTolerance / 5.0) {
                guide.items[0] = null;
                firstRemove = true;
                remainCount -= 1;
            }
            if (guide.items[count - 1].isWalking && guide.items[count - 1].distance < settingChecked.snapTolerance / 5.0) {
                guide.items[count - 1] = null;
                lastRemove = true;
                remainCount -= 1;
            }
        }
        // The three branches cover nothing removed, both ends removed and one end removed, and
        // only the window of kept items is copied.
        if (remainCount == count) {
            guide.count = count;
            guide.totalDistance = analystGuide.getTotalDistance();
            guide.transferCount = analystGuide.getTransferCount();
        } else if (remainCount == count - 2) {
            guide.items = subGuideItems(1, remainCount, guide.items);
            guide.count = remainCount;
            guide.totalDistance = analystGuide.getTotalDistance();
            guide.transferCount = analystGuide.getTransferCount();
        } else if (remainCount == count - 1) {
            if (firstRemove) {
                guide.items = subGuideItems(1, remainCount, guide.items);
            } else if (lastRemove) {
                guide.items = subGuideItems(0, remainCount, guide.items);
            }
            guide.count = remainCount;
            guide.totalDistance = analystGuide.getTotalDistance();
            guide.transferCount = analystGuide.getTransferCount();
        }
        return guide;
    }

    /**
     * Copies count items starting at offset; callers keep offset + count within the source length.
     */
    private TransferGuideItem[] subGuideItems(int offset, int count, TransferGuideItem[] srcItems) {
        TransferGuideItem[] transItems = new TransferGuideItem[count];
        for (int i = 0; i < count; i++) {
            transItems[i] = srcItems[offset + i];
        }
        return transItems;
    }

    /**
     * Copies every field of one guide step; start and end positions become new service Point2D
     * objects and the route geometry is converted through CommontypesConversion.
     */
    private TransferGuideItem convertGuideItem(com.torrerio.analyst.trafficanalyst.TransferGuideItem analystGuideItem) {
        if (analystGuideItem == null) {
            return null;
        }
        TransferGuideItem item = new TransferGuideItem();
        item.distance = analystGuideItem.getDistance();
        item.isWalking = analystGuideItem.isWalking();
        item.endIndex = analystGuideItem.getEndIndex();
        item.endPosition = new Point2D(analystGuideItem.getEndPosition().getX(), analystGuideItem.getEndPosition().getY());
        item.endStopName = analystGuideItem.getEndName();
        item.lineName = analystGuideItem.getLineName();
        item.lineType = analystGuideItem.getLineType();
        item.passStopCount = analystGuideItem.getPassStopCount();
        item.route = CommontypesConversion.getGeometry(analystGuideItem.getRoute());
        item.startIndex = analystGuideItem.getStartIndex();
        item.startPosition = new Point2D(analystGuideItem.getStartPosition().getX(), analystGuideItem.getStartPosition().getY());
        item.startStopName = analystGuideItem.getStartName();
        item.lineAliasName = analystGuideItem.getLineAliasName();
        item.startStopAliasName = analystGuideItem.getStartAliasName();
        item.endStopAliasName = analystGuideItem.getEndAliasName();
        item.fare = analystGuideItem.getFare();
        item.time = analystGuideItem.getTime();
        return item;
    }


    /**
     * Translates the checked setting into the analyst's line, stop and relation settings plus
     * tolerances and unit. Optional field names are set only when non-blank; network fields only
     * when a network dataset exists; exit and station fields only when a path dataset exists, each
     * also only when non-blank. The model checker thread calls this too, to get its own copy.
     */
    private TransferAnalystSetting buildAnalystSetting(TrafficTransferAnalystSettingChecked setting) {
        TransferAnalystSetting analystSetting = new TransferAnalystSetting();
        LineSetting lineSetting = new LineSetting();
        lineSetting.setDataset(setting.lineDataset);
        lineSetting.setLineIDField(setting.transferLineSetting.lineIDField);
        lineSetting.setNameField(setting.transferLineSetting.nameField);
        lineSetting.setLengthField(setting.transferLineSetting.lengthField);
        if (setting.transferLineSetting.aliasField != null && setting.transferLineSetting.aliasField.trim().length() > 0) {
            lineSetting.setAliasField(setting.transferLineSetting.aliasField);
        }
        if (setting.transferLineSetting.lineTypeField != null && setting.transferLineSetting.lineTypeField.trim().length() > 0) {
            lineSetting.setLineTypeField(setting.transferLineSetting.lineTypeField);
        }
        if (setting.transferLineSetting.speedField != null && setting.transferLineSetting.speedField.trim().length() > 0) {
            lineSetting.setSpeedField(setting.transferLineSetting.speedField);
        }
        if (setting.transferLineSetting.firstTimeField != null && setting.transferLineSetting.firstTimeField.trim().length() > 0) {
            lineSetting.setFirstTimeField(setting.transferLineSetting.firstTimeField);
        }
        if (setting.transferLineSetting.lastTimeField != null && setting.transferLineSetting.lastTimeField.trim().length() > 0) {
            lineSetting.setLastTimeField(setting.transferLineSetting.lastTimeField);
        }
        if (setting.transferLineSetting.intervalField != null && setting.transferLineSetting.intervalField.trim().length() > 0) {
            lineSetting.setIntervalField(setting.transferLineSetting.intervalField);
        }
        analystSetting.setLineSetting(lineSetting);
        StopSetting stopSetting = new StopSetting();
        stopSetting.setDataset(setting.stopDataset);
        stopSetting.setStopIDField(setting.transferStopSetting.stopIDField);
        stopSetting.setNameField(setting.transferStopSetting.nameField);
        if (setting.transferStopSetting.aliasField != null && setting.transferStopSetting.aliasField.trim().length() > 0) {
            stopSetting.setAliasField(setting.transferStopSetting.aliasField);
        }
        analystSetting.setStopSetting(stopSetting);
        RelationSetting relationSetting = new RelationSetting();
        relationSetting.setDataset(setting.relationDataset);
        relationSetting.setLineIDField(setting.transferRelationSetting.lineIDField);
        relationSetting.setStopIDField(setting.transferRelationSetting.stopIDField);
        if (setting.networkDataset != null) {
            relationSetting.setDatasetNetwork(setting.networkDataset);
            relationSetting.setEdgeIDField(setting.transferRelationSetting.edgeIDField);
            relationSetting.setNodeIDField(setting.transferRelationSetting.nodeIDField);
            relationSetting.setFNodeIDField(setting.transferRelationSetting.fNodeIDField);
            relationSetting.setTNodeIDField(setting.transferRelationSetting.tNodeIDField);
        }
        if (setting.pathDataset != null) {
            relationSetting.setDatasetPath(setting.pathDataset);
            if (StringUtils.isNotBlank(setting.transferRelationSetting.exitIDField)) {
                relationSetting.setExitIDField(setting.transferRelationSetting.exitIDField);
            }

            if (StringUtils.isNotBlank(setting.transferRelationSetting.exitNameCField)) {
                relationSetting.setExitNameCField(setting.transferRelationSetting.exitNameCField);
            }

            if (StringUtils.isNotBlank(setting.transferRelationSetting.exitNamePYField)) {
                relationSetting.setExitNamePYField(setting.transferRelationSetting.exitNamePYField);
            }

            if (StringUtils.isNotBlank(setting.transferRelationSetting.stationIDField)) {
                relationSetting.setStationIDField(setting.transferRelationSetting.stationIDField);
            }
        }

        if (setting.transferRelationSetting.serialNumField != null && setting.transferRelationSetting.serialNumField.trim().length() > 0) {
            relationSetting.setSerialNumField(setting.transferRelationSetting.serialNumField);
        }
        analystSetting.setRelationSetting(relationSetting);
        // Merge, snap and walking tolerances are passed unchanged; snapTolerance also drives the
        // end-walk trimming in convertGuide.
        analystSetting.setMergeTolerance(setting.mergeTolerance);
        analystSetting.setSnapTolerance(setting.snapTolerance);
        analystSetting.setWalkingTolerance(setting.walkingTolerance);
        analystSetting.setUnit(CommontypesConversion.getUnit(setting.unit));
        return analystSetting;
    }

    @Override
    public void dispose() {
        lock.lock();
        try {
            if (analyst != null) {
                analyst.dispose();
            }
            if (modelChecker != null) {
                try {
                    // An interrupt stops the wait early and is only logged, so dispose can finish
                    // while the checker still runs.
                    modelChecker.join();
                } catch (InterruptedException e) {
                    logger.debug("Thread " + modelChecker.getName() + " is stiall running");
                }
            }
        } finally {
            try {
                // Runs even if analyst disposal throws, so the workspace is always handed back to
                // WorkspaceContainer and the checker reference cleared.
                modelChecker = null;
                WorkspaceContainer.remove(workspace, this);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Starts the check on a separate thread so setProviderContext returns without waiting for it;
     * its outcome is only logged.
     */
    private void startModelCheck(TrafficTransferAnalystSettingChecked settingTMP) {
        logger.debug("start check traffic model::" + settingTMP.name);
        modelChecker = new TrafficTransferModelChecker(settingTMP);
        modelChecker.start();
    }

    /**
     * Builds its own TransferAnalystSetting in the constructor, on the thread that starts it, and
     * in run validates the model with a separate TransferAnalyst so the query analyst is never
     * touched. Holding the workspace monitor keeps checks from providers sharing that workspace
     * from running concurrently.
     */
    private class TrafficTransferModelChecker extends Thread {
        TransferAnalystSetting setting;

        public TrafficTransferModelChecker(TrafficTransferAnalystSettingChecked settingTMP) {
            setting = buildAnalystSetting(settingTMP);
        }

        @Override
        public void run() {
            // Requires the workspace field to be set, which createAnalyst does before starting
            // this thread.
            synchronized (workspace) {
                TransferAnalyst analyst = new TransferAnalyst();
                boolean ret = analyst.check(setting);
                if (ret) {
                    logger.debug("check trafficTransferAnalystSetting thread return true.");
                } else {
                    logger.warn(resourceManager.getMessage(UGCTrafficTransferAnalystProviderResource.UGCTRAFFICTRANSFERANALYSTPROVIDER_CHECK_TRAFFICTRANSFERSETTING_FAIL, providerName));
                }
                // Logs completion whether or not the check passed, then disposes the temporary
                // analyst.
                logger.debug(settingChecked.name + "::check traffic model end.");
                analyst.dispose();
            }
        }
    }

    /**
     * Minimal context for the setting-only constructor: it returns the wrapped setting only when
     * asked for TrafficTransferAnalystSetting and null for every other class, provider list or
     * property.
     */
    private static class DefaultAnalystProviderContext implements ProviderContext {
        public TrafficTransferAnalystSetting analystSetting;

        public DefaultAnalystProviderContext(TrafficTransferAnalystSetting setting) {
            super();
            this.analystSetting = setting;
        }

        @Override
        public <T> T getConfig(Class<T> clz) {
            if (TrafficTransferAnalystSetting.class.equals(clz)) {
                return clz.cast(analystSetting);
            }
            return null;
        }

        @Override
        public <T> List<T> getProviders(Class<T> clz) {
            return null;
        }

        @Override
        public String getProperty(String key) {
            return null;
        }
    }
}
