/*
 * Puts a stored data item on local disk for publishing and removes it again. prepareData gives
 * each item a folder named by its data id under rootDir. It fills the folder from Storage, either
 * unpacking a zip record streamed through a pipe from a helper thread or writing the record as the
 * named file. It then returns the first file whose suffix fits the data type. A lock and the
 * preparingDataIds set let one caller per id fill the folder while others wait, a folder left by
 * earlier calls is reused, and ids and file names are checked to stay inside their parent folders.
 */
package com.torrerio.iserver.service.remotepublish.util;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherParameter;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.StringUtils;

public class PublisherDataManager {

    /**
     * Ids whose folder is being filled right now, used as a concurrent set; the value is always
     * TRUE.
     */
    private ConcurrentHashMap<String, Boolean> preparingDataIds = new ConcurrentHashMap<>();

    /**
     * Guards the check-and-mark step in prepareData, so only one caller per id becomes the filler.
     */
    private Object lock = new Object();

    private static final String[] WORKSPACE_SUFFIXES = new String[]{".sxw", ".smw", ".sxwu", ".smwu"};

    /**
     * Parent of all data folders; each item lives in rootDir/dataID.
     */
    private File rootDir;

    public PublisherDataManager(String basePath) {
        this.rootDir = new File(Tool.getApplicationPath(basePath));
    }

    public boolean deleteData(PublisherParameter param) {
        boolean succeed = false;
        File dataFolder = new File(rootDir, param.dataID.toString());
        // Ids that escape rootDir, such as "../x", are refused, and the method returns false
        // without deleting anything.
        if (!isInside(rootDir, dataFolder)) {
            return succeed;
        }
        succeed =  deleteFolder(dataFolder);
        return succeed;
    }

    private static boolean isInside(File base, File file) {
        try {
            // Compares canonical paths, so ".." and links are resolved first. The added separator
            // keeps a sibling like "/data2" from passing as inside "/data", and makes base itself
            // count as outside, e.g. for an empty id. Any IOException counts as outside.
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

	/*
     * 删除文件夹以及文件夹下的文件
	 * @param folder 文件夹
	*/
	public boolean deleteFolder(File folder) {
		// The contents are removed first, since File.delete removes only empty directories.
		if (null != folder&&folder.isDirectory()) {
			deleteAllFile(folder);
			folder.delete();
		}
		// Returns true in every case, whether or not anything was deleted.
		return true;
	}
	
	/*
     * 删除文件夹下的所有文件
	 * @param folder 文件夹
	*/
	public boolean deleteAllFile(File folder) {
		// Returns false only when folder is missing or is not a directory; results of the single
		// deletes are not reported.
		boolean result = false;
		if(!folder.exists()) {
			return result;
		}
		if(!folder.isDirectory()) {
			return result;
		}
		for (File file : folder.listFiles()) {
			if(file.isFile()) {
				file.delete();
			} else if(file.isDirectory()) {
				deleteAllFile(file);
				file.delete();
			}
		}
		result = true;
		return result;
	}


    public File prepareData(Storage storage, PublisherParameter param) throws Exception {
        File dataFolder = new File(rootDir, param.dataID.toString());
        // Both checks run before anything is created: the id must name a folder below rootDir, and
        // a non-zip file name must stay inside that folder, e.g. "sub/a.tpk" passes and "../a.tpk"
        // fails. Zip names skip the second check because the archive is unpacked into the folder.
        if (!isInside(rootDir, dataFolder)) {
            throw new IOException("invalid data id:" + param.dataID);
        }
        if (!StringUtils.endsWithIgnoreCase(param.fileName, ".zip") && !isInside(dataFolder, new File(dataFolder, param.fileName))) {
            throw new IOException("invalid file name:" + param.fileName);
        }
        boolean shouldInitData = false;
        //確保當前数据是新下载或解压
        synchronized (lock) {
            // The mark and mkdirs happen under the same lock, so a second caller sees either the
            // mark or the folder and never fills it again; a folder that exists without a mark is
            // reused without reading storage.
            if (!preparingDataIds.containsKey(param.dataID) && !dataFolder.exists()) {
                preparingDataIds.put(param.dataID, Boolean.TRUE);
                shouldInitData = true;
                dataFolder.mkdirs();
            }
        }

        // Other callers poll every second until the filling thread removes the id; they then use
        // the folder as it is, which is removed if filling failed.
        if (!shouldInitData && preparingDataIds.containsKey(param.dataID)) {
            while (preparingDataIds.containsKey(param.dataID)) {
                Thread.sleep(1000);
            }
        }

        if (shouldInitData) {
            try {
                // A name ending in .zip in any case is unpacked into the folder; otherwise the
                // record goes to dataFolder/fileName, with parent folders created for nested
                // names. If the parents can't be created, nothing is written and the suffix search
                // below fails.
                if (StringUtils.endsWithIgnoreCase(param.fileName, ".zip")) {
                    unzipFromStorage(storage, param.dataID, dataFolder);
                } else {
                    File restDataFile = new File(dataFolder,param.fileName);
                    if(restDataFile.getParentFile().exists() || restDataFile.getParentFile().mkdirs()){
                        OutputStream outputStream = new FileOutputStream(restDataFile);
                        try {
                            // 0 and -1 pass the whole record as the range.
                            storage.output(param.dataID,outputStream,0,-1,null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        } finally {
                            outputStream.close();
                        }
                    }
                }
            } catch (Exception e) {
                // Removing the half-filled folder lets the next call for this id start over
                // instead of reusing it.
                deleteFolder(dataFolder);
                throw e;
            } finally {
                // Removed even if filling throws, so later callers for the id stop waiting.
                preparingDataIds.remove(param.dataID);
            }
        }

        // Keeps the first entry whose name has a suffix for the data type, e.g. a.smwu for
        // WORKSPACE, or a .sci or .inf file for UGCV5; the second filter stops descent into
        // directories once a match was found.
        AcceptOnceFilter fileFilter = new AcceptOnceFilter(createSuffixFilter(param.dataType));
        FileUtils.listFilesAndDirs(dataFolder, fileFilter, fileFilter.createNotAcceptedFilter());

        if (fileFilter.getAcceptedFile() != null) {
            return fileFilter.getAcceptedFile();
        }else{
             // With no matching file the folder is removed, so the next call fetches the data
             // again.
             deleteFolder(dataFolder);
            throw new FileNotFoundException();
        }
    }

    private IOFileFilter createSuffixFilter(DataItem.DataItemType dataType) throws IOException {
        // Suffixes are matched without regard to case; other types throw IOException, which
        // prepareData reaches only after the folder was filled.
        switch (dataType){
            case WORKSPACE:
                return new SuffixFileFilter(WORKSPACE_SUFFIXES, IOCase.INSENSITIVE);
            case TPK:
                return new SuffixFileFilter(new String[]{".tpk"}, IOCase.INSENSITIVE);
            case SVTILES:
                return new SuffixFileFilter(new String[]{".svtiles"},IOCase.INSENSITIVE);
            case SMTILES:
                return new SuffixFileFilter(new String[]{".smtiles"},IOCase.INSENSITIVE);
            case MBTILES:
                return new SuffixFileFilter(new String[]{".mbtiles"},IOCase.INSENSITIVE);
            case UGCV5:
                return new SuffixFileFilter(new String[]{".sci",".inf"},IOCase.INSENSITIVE);
            default:throw new IOException("un supported type:" + dataType);
        }
    }

    private void unzipFromStorage(Storage storage, String dataId, File dataFolder) throws IOException {
        // Storage writes into the pipe on a helper thread while this thread unpacks from the other
        // end; the pipe's buffer is bounded, so both ends on one thread would block. A failure on
        // the writing side is rethrown after decompress returns.
        PipedOutputStream outputStream = new PipedOutputStream();
        PipedInputStream inputStream = new PipedInputStream(outputStream);
        OutputStoredStreamThread outputStoredStreamThread = new OutputStoredStreamThread(storage, dataId, outputStream);
        outputStoredStreamThread.start();
        ZipUtil.decompress(inputStream, dataFolder);
        outputStoredStreamThread.rethrowIfException();
    }

    public void setDirectoryPath(String directoryPath) {
        this.rootDir = new File(Tool.getApplicationPath(directoryPath));

    }

    /**
     * Copies one stored record into the pipe and keeps any failure in a volatile field so that the
     * unpacking thread can read it.
     */
    private static class OutputStoredStreamThread extends Thread implements Thread.UncaughtExceptionHandler {

        private Storage storage;
        private String dataId;
        private OutputStream outputStream;
        private volatile Throwable exception;

        OutputStoredStreamThread(Storage storage, String dataId, OutputStream outputStream) {
            this.storage = storage;
            this.dataId = dataId;
            this.outputStream = outputStream;
        }

        /**
         * Rethrows RuntimeException, IOException and Error unchanged and wraps any other Throwable
         * in IllegalStateException; does nothing when no failure was recorded.
         */
        public void rethrowIfException() throws IOException {
            if (exception == null) {
                return;
            }
            if (exception instanceof RuntimeException) {
                throw (RuntimeException) exception;
            } else if (exception instanceof IOException) {
                throw (IOException) exception;
            }else if (exception instanceof Error) {
                throw (Error) exception;
            } else {
                throw new IllegalStateException(exception);
            }
        }

        @Override
        public void run() {
            // Errors from output end up in exception through uncaughtException.
            Thread.currentThread().setUncaughtExceptionHandler(this);
            try {
                storage.output(dataId, outputStream, 0, -1, null);
            } catch (IOException e) {
                this.exception = e;
            } catch (Exception e) {
                e.printStackTrace();
                this.exception = e;
            } 
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            this.exception = e;
        }
    }

    /**
     * Keeps state between calls, so prepareData builds a new one for each walk; once the delegate
     * accepts an entry, that entry is remembered and every later entry is refused.
     */
    static class AcceptOnceFilter implements IOFileFilter {

        private IOFileFilter delegate;
        private boolean accepted = false;
        private File acceptedFile;

        AcceptOnceFilter(IOFileFilter delegate) {
            this.delegate = delegate;
        }

        /**
         * Reads the same accepted flag, so as a directory filter it allows descent only until the
         * first match.
         */
        IOFileFilter createNotAcceptedFilter(){
            return new AbstractFileFilter() {
                @Override
                public boolean accept(File file) {
                    return !accepted;
                }
            };
        }

        File getAcceptedFile() {
            return acceptedFile;
        }

        @Override
        public boolean accept(File file) {
            if (accepted) {
                return false;
            }
            accepted = delegate.accept(file);
            if (accepted) {
                acceptedFile = file;
            }
            return accepted;
        }

        @Override
        public boolean accept(File file, String s) {
            if (accepted) {
                return false;
            }
            accepted = delegate.accept(file);
            if (accepted) {
                acceptedFile = file;
            }
            return accepted;
        }
    }

}
