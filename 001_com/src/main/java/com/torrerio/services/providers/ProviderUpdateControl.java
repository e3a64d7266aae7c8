/*
 * Keeps, for each workspace (matched by reference identity), the list of refreshables that depend
 * on it, plus one observer watching that workspace. The first add for a workspace creates its pair
 * and starts an observer. The observer's listener holds the pair's live reference list. Removing
 * the last refreshable drops the pair and disposes the observer. When the observer reports a
 * change, the listener runs a ProviderUpdater on its own thread over a snapshot of that list,
 * waits for it, then notifies the update listeners. The ReentrantLock passed in guards add and
 * remove and is also taken by ProviderUpdater, so registration changes never interleave with a
 * refresh run.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

public class ProviderUpdateControl {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.commonsUtilsUgc");
    private static LocLogger logger = LogUtil.getLocLogger(ProviderUpdater.class, resourceManager);
    /**
     * At most one pair per workspace instance, compared with == rather than equals; each pair's
     * referenceList holds the refreshables registered for it.
     */
    private List<ObjectReferencePair<Workspace, WorkspaceRefreshable>> referencePairs = new ArrayList<ObjectReferencePair<Workspace, WorkspaceRefreshable>>();
    /**
     * Kept in step with referencePairs: an observer is added when a pair is created and disposed
     * when that pair empties.
     */
    private List<WorkspaceObserver> observers = new ArrayList<WorkspaceObserver>();
    /**
     * Supplied by the caller and handed on to every ListenerImpl and ProviderUpdater, so all of
     * them share this one lock.
     */
    private ReentrantLock lock;
    /**
     * Copy-on-write so listeners can be added while an update thread iterates; this same list
     * object goes to each ProviderUpdater, so later additions are seen.
     */
    private List<WorkspaceUpdateListener> updateListeners = new CopyOnWriteArrayList<WorkspaceUpdateListener>();

    public ProviderUpdateControl(ReentrantLock lock) {
        super();
        this.lock = lock;
    }

    public void addWorkspaceUpdateListener(WorkspaceUpdateListener listener) {
        this.updateListeners.add(listener);
    }

    /**
     * Returns the pair for the workspace, creating it if needed. For example, adding A then B for
     * workspace W gives one pair [A, B] and starts a single observer, while a second, distinct W
     * instance gets its own pair.
     */
    public ObjectReferencePair<Workspace, WorkspaceRefreshable> add(Workspace workspace,
            WorkspaceRefreshable workspaceRefreshable) {
        lock.lock();
        boolean isNewWorkspace = false;
        int index = -1;
        ObjectReferencePair<Workspace, WorkspaceRefreshable> pair = null;
        try {
            // index starts at -1 and is pre-incremented, so the scan begins at 0 and stops at the
            // first identical workspace.
            while (++index < referencePairs.size() && pair == null) {
                if (referencePairs.get(index).obj == workspace) {
                    pair = referencePairs.get(index);
                }
            }
            if (pair == null) {
                pair = new ObjectReferencePair<Workspace, WorkspaceRefreshable>(workspace);
                referencePairs.add(pair);
                isNewWorkspace = true;
            }
            // The refreshable is in the list before addObserver starts the observer, so even the
            // first change notification includes it.
            pair.add(workspaceRefreshable);
            if (isNewWorkspace) {
                addObserver(pair);
            }
            return pair;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Refs that are not WorkspaceRefreshable, and workspaces never added, are ignored. When a
     * pair's list becomes empty, the pair and its observer go away, and a later add for the same
     * workspace starts a fresh observer.
     */
    public void remove(Workspace workspace, Object ref) {
        if (ref instanceof WorkspaceRefreshable) {
            lock.lock();
            try {
                int index = indexOfWorkspace(workspace);
                if (index == -1) {
                    return;
                }
                ObjectReferencePair<Workspace, WorkspaceRefreshable> pair = referencePairs.get(index);
                pair.remove((WorkspaceRefreshable) ref);
                if (pair.referenceList.size() == 0) {
                    referencePairs.remove(index);
                    removeObserver(pair.obj);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Each observer's dispose failure is logged and the loop continues, so one failing observer
     * does not keep the rest running; afterwards no pairs or observers remain.
     */
    public void dispose() {
        for (WorkspaceObserver observer : observers) {
            try {
                observer.dispose();
            } catch (Exception e) {
                logger.warn(resourceManager.getMessage("ProviderUpdateControl.dispose.exception"), e);
            }
        }
        observers.clear();
        for (ObjectReferencePair<Workspace, WorkspaceRefreshable> pair : referencePairs) {
            pair.referenceList.clear();
        }
        WorkspaceObserverBuilder.dispose();
        this.referencePairs.clear();
    }

    protected void addObserver(ObjectReferencePair<Workspace, WorkspaceRefreshable> pair) {
        // Listener and workspace are set before start, so no change after start can be missed. The
        // listener gets the live list, not a copy, so later adds and removes on this pair count at
        // the next change.
        WorkspaceObserver observer = createObserver(pair.obj.getType());
        observer.addListener(new ListenerImpl(pair.referenceList, lock));
        observer.setWorkspace(pair.obj);
        observer.start();
        observers.add(observer);
    }

    /**
     * Overridable hook; by default the observer kind is chosen from the workspace type.
     */
    protected WorkspaceObserver createObserver(WorkspaceType type) {
        return WorkspaceObserverBuilder.build(type);
    }

    private class ListenerImpl implements WorkspaceChangeListener {

        private class UpdateThread extends Thread {

            private ReentrantLock lock;
            private List<WorkspaceRefreshable> refreshables;
            private Workspace workspace;

            public UpdateThread(ReentrantLock lock, List<WorkspaceRefreshable> providers, Workspace workspace) {
                this.lock = lock;
                // Snapshot taken on the notifying thread before start, so adds or removes during
                // the run do not alter the list being updated.
                this.refreshables = new ArrayList<WorkspaceRefreshable>(providers);
                this.workspace = workspace;
            }

            @Override
            public void run() {
                new ProviderUpdater(lock, updateListeners).update(refreshables, workspace);
            }
        }

        private List<WorkspaceRefreshable> refreshables;
        private ReentrantLock lock;

        public ListenerImpl(List<WorkspaceRefreshable> refreshables, ReentrantLock lock) {
            super();
            this.refreshables = refreshables;
            this.lock = lock;
        }

        @Override
        public void workspaceChanged(Workspace workspaceWillBeChange) {
            UpdateThread thread = new UpdateThread(lock, refreshables, workspaceWillBeChange);
            thread.start();

            try {
                thread.join();
            } catch (InterruptedException e) {
                logger.error(resourceManager.getMessage("WorkspaceChangeListener.workspaceChanged.InterruptedException"));
            }
            for (WorkspaceUpdateListener listener : updateListeners) {
                listener.workspaceUpdated();
            }
        }
    }

    /**
     * Pauses the observer of the workspace, if it has one (see WorkspaceObserver.pause).
     */
    public void pauseObserver(Workspace workspace) {
        // Matches by identity; every matching observer is paused, which by construction in add is
        // at most one.
        for (WorkspaceObserver observer : observers) {
            if (observer.getWorkspace() == workspace) {
                observer.pause();
            }
        }
    }

    /**
     * Resumes the observer of the workspace, if it has one (see WorkspaceObserver.resume).
     */
    public void resumeObserver(Workspace workspace) {
        for (WorkspaceObserver observer : observers) {
            if (observer.getWorkspace() == workspace) {
                observer.resume();
            }
        }
    }

    /**
     * Only the first matching observer is disposed and removed; the break keeps the index shift
     * from remove out of the loop.
     */
    private void removeObserver(Workspace workspace) {
        for (int index = 0; index < observers.size(); index++) {
            WorkspaceObserver observer = observers.get(index);
            if (observer.getWorkspace() == workspace) {
                observer.dispose();
                observers.remove(index);
                break;
            }
        }
    }

    /**
     * Returns -1 when absent; both callers are add-side paths that already hold the lock.
     */
    private int indexOfWorkspace(Workspace workspace) {
        int index = -1;
        int result = -1;
        while (++index < referencePairs.size() && result == -1) {
            if (referencePairs.get(index).obj == workspace) {
                result = index;
            }
        }
        return result;
    }
}
