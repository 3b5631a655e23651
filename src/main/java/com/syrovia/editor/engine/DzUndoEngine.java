/*
 * Records data-changing property and collection notifications into undo steps and replays them on
 * undo and redo. With no trace open, changes gather into a timer batch that becomes one step when
 * the timer fires. While traces are open, changes go to the most recently started trace object;
 * they become one step on endTrace or are dropped on cancelTrace. curIndex splits changedList into
 * undoable steps before it and redoable ones after it, and cleanIndex marks the saved position, so
 * dirtiness means the two differ. Runnables queued in timerPendingRunnables wait for the next
 * batch or trace commit, so a save can include changes still pending.
 */
package com.syrovia.editor.engine;

import com.syrovia.common.DzCollectionsUtils;
import com.syrovia.common.DzObjectsUtils;
import com.syrovia.common.DzTimer;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.DzProvider.DzCollectionChangedInfo;
import com.syrovia.editor.DzProvider.DzPropertyChangedInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DzUndoEngine extends DzChangeEngine {

    /**
     * Step cap. Once it is exceeded, the oldest steps are removed from the front and both indices
     * shift down by one per removal.
     */
    protected static final int MaxChangedListSize = 300;

    /**
     * Each element is one step, holding DzPropertyChangedInfo and DzCollectionChangedInfo entries
     * in recorded order. Steps [0, curIndex) can be undone and [curIndex, size) can be redone.
     */
    protected final List<List<Object>> changedList = new LinkedList<List<Object>>();

    /**
     * Delay passed to the timer each time a new entry is appended to the batch.
     */
    protected final long delayMillis = 60;
    /**
     * Work to repeat after the pending batch or trace has been committed as a step; the list is
     * emptied after each run.
     */
    protected final List<Runnable> timerPendingRunnables = new LinkedList<Runnable>();

    /**
     * Timer callback, also run directly by startTrace. It commits the batch as one step first, so
     * the pending runnables see the updated indices.
     */
    protected final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            addCurTimerChangedToList();
            runTimerPendingRunnables();
        }
    };

    protected final DzTimer timer = new DzTimer(runnable);

    /**
     * Change lists for open traces, keyed by trace object; each list becomes one step on endTrace.
     */
    protected final Map<Object, List<Object>> curChangeds = new HashMap<Object, List<Object>>();
    /**
     * Open trace objects in start order; changes go to the last one.
     */
    protected final List<Object> keyObjects = new LinkedList<Object>();

    /**
     * Number of applied steps, kept within 0..changedList.size() by ensureCurIndex.
     */
    protected int curIndex = 0;
    /**
     * Value of curIndex at the last save, or -1 when that state is no longer in the history, which
     * leaves the document dirty until the next save.
     */
    protected int cleanIndex = 0;
    /**
     * Nesting depth of pauseTrace; while it is above zero, notifications are ignored.
     */
    protected int tracePause = 0;
    /**
     * Only property notifications check this flag, and a single stop ends any number of starts.
     */
    protected boolean isIgnoreTrace;

    /**
     * Null whenever no timer batch is pending.
     */
    protected List<Object> curTimerChanged = null;

    /**
     * Also reports dirty while a trace or timer batch holds changes not yet turned into steps.
     */
    @Override
    public boolean getDirty() {
        return super.getDirty() || !DzCollectionsUtils.isEmpty(keyObjects) || curTimerChanged != null;
    }

    /**
     * With size 3: curIndex 0 gives CanRedo, 2 gives UndoRedo, and 3 or more gives CanUndo. With
     * an empty history and curIndex 0 the result is None.
     */
    private UndoType getUndoTypeInternal() {
        if (curIndex <= 0) {
            return changedList.size() <= 0 ? DzChangeEngine.UndoType.None : DzChangeEngine.UndoType.CanRedo;
        } else if (curIndex < changedList.size()) {
            return DzChangeEngine.UndoType.UndoRedo;
        } else {
            return DzChangeEngine.UndoType.CanUndo;
        }
    }

    /**
     * With cleanIndex -1 this is always true, since curIndex is never negative after clamping.
     */
    private boolean getDirtyInternal() {
        return curIndex != cleanIndex;
    }

    @Override
    public boolean applyUndo() {
        if (!canUndo()) return false;

        ensureCurIndex();
        doUndoRedo(curIndex - 1, true);

        return true;
    }

    @Override
    public boolean applyRedo() {
        if (!canRedo()) return false;

        ensureCurIndex();
        doUndoRedo(curIndex, false);

        return true;
    }

    @Override
    public boolean setUndoType(UndoType  type) {
        if (type == null || mUndoType == type) return false;

        if (type == UndoType.None) {
            clear();
        }

        super.setUndoType(type);

        return true;
    }

    @Override
    public boolean setDirty(boolean newDirty) {
        boolean hasTimer = !DzCollectionsUtils.isEmpty(keyObjects) || curTimerChanged != null;
        if ((mDirty && newDirty) || (!mDirty && !newDirty && !hasTimer)) return false;

        if (!newDirty) {
            // Worked case: curIndex 4 with a batch pending. A save sets cleanIndex 4 now; when the
            // timer commits the batch at index 4, curIndex becomes 5, and the queued run moves
            // cleanIndex to 5 and clears dirty, so the batch counts as saved.
            if (hasTimer) {
                // runs now and again once the pending changes have been recorded
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        setCleanIndex(curIndex);
                        DzUndoEngine.super.setDirty(getDirtyInternal());
                    }
                };

                runAndPushTimerPendingRunnable(runnable);
            } else {
                setCleanIndex(curIndex);
            }
        }

        super.setDirty(newDirty);
        return true;
    }

    @Override
    public void onPropertyChanged(DzPropertyChangedInfo info) {
        if (isIgnoreTrace) return;

        onChangedOccur(info);
    }

    @Override
    public void onCollectionChanged(DzCollectionChangedInfo info) {
        onChangedOccur(info);
    }

    @Override
    public void startIgnoreTrace() {
        isIgnoreTrace = true;
    }

    @Override
    public void stopIgnoreTrace() {
        isIgnoreTrace = false;
    }

    @Override
    public void startTrace(Object traceObject) {
        super.startTrace(traceObject);
        if (traceObject == null || curChangeds.containsKey(traceObject)) return;

        // A pending timer batch is recorded first as its own step, with its pending runnables, and
        // new changes go to the trace group instead.
        cancelTimer();
        if (curTimerChanged != null) runnable.run();
        ensureCurChangedList(traceObject);

        // Together these leave the object in keyObjects exactly once, at the end, making it the
        // target for new changes.
        if (keyObjects.contains(traceObject)) keyObjects.remove(traceObject);
        if (!keyObjects.contains(traceObject)) keyObjects.add(traceObject);
    }

    @Override
    public void endTrace(Object traceObject) {
        super.endTrace(traceObject);
        if (traceObject == null || !curChangeds.containsKey(traceObject)) return;

        cancelTimer();
        addCurChangedToList(traceObject);
        curChangeds.remove(traceObject);
        keyObjects.remove(traceObject);
        runTimerPendingRunnables();
    }

    @Override
    public void cancelTrace(Object traceObject) {
        super.cancelTrace(traceObject);
        if (traceObject == null || !curChangeds.containsKey(traceObject)) return;

        cancelTimer();
        curChangeds.remove(traceObject);
        keyObjects.remove(traceObject);
        runTimerPendingRunnables();
    }

    @Override
    public void replaceKeyObject(Object fromObject, Object toObject) {
        super.replaceKeyObject(fromObject, toObject);

        if (fromObject == null || !curChangeds.containsKey(fromObject) || toObject == null) return;

        List<Object> value = curChangeds.get(fromObject);
        curChangeds.remove(fromObject);
        curChangeds.put(toObject, value);

        int index = keyObjects.indexOf(fromObject);
        if (index >= 0) {
            keyObjects.set(index, toObject);
        } else {
            keyObjects.add(toObject);
        }
    }

    @Override
    public void pauseTrace() {
        super.pauseTrace();
        if (tracePause < 0) tracePause = 0;
        tracePause++;
    }

    @Override
    public void resumeTrace() {
        super.resumeTrace();
        if (tracePause > 0) {
            tracePause--;
        } else {
            tracePause = 0;
        }
    }

    private void clearTrace() {
        tracePause = 0;
    }

    private void pushTimerPendingRunnable(Runnable runnable) {
        if (runnable != null) {
            timerPendingRunnables.add(runnable);
        }
    }

    /**
     * Runs the work immediately and again after the next commit.
     */
    private void runAndPushTimerPendingRunnable(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
            pushTimerPendingRunnable(runnable);
        }
    }

    private void runTimerPendingRunnables() {
        if (!DzCollectionsUtils.isEmpty(timerPendingRunnables)) {
            for (Runnable runnable : timerPendingRunnables) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }

        timerPendingRunnables.clear();
    }

    /**
     * Stops the timer but keeps queued runnables, unlike clearTimer.
     */
    private void cancelTimer() {
        timer.cancel();
    }

    private void clearTimer() {
        timer.cancel();
        timerPendingRunnables.clear();
    }

    /**
     * Null counts as a regular change type here, so only entries marked Undo or Redo are kept out
     * of the history.
     */
    public static boolean notUndoRedoChangedType(DzProvider.ChangedType type) {
        return !(DzProvider.ChangedType.Undo.equals(type) || DzProvider.ChangedType.Redo.equals(type));
    }

    /**
     * Drops all history and pending work, resets both indices to 0 and clears the dirty flag.
     */
    private void clear() {
        clearTimer();

        curTimerChanged = null;
        curChangeds.clear();
        keyObjects.clear();
        clearIndex();
        changedList.clear();
        clearTrace();
    }

    /**
     * Clamps curIndex to 0..changedList.size().
     */
    private void ensureCurIndex() {
        if (curIndex < 0) {
            setCurIndex(0);
        }

        int size = changedList.size();
        if (curIndex > size) {
            setCurIndex(size);
        }
    }

    /**
     * Marks the saved state as lost when cleanIndex falls outside 0..size.
     */
    private void ensureCleanIndex() {
        int size = changedList.size();

        if (cleanIndex < 0 || cleanIndex > size) {
            setCleanIndex(-1);
        }
    }

    private void setCurIndex(int newCurIndex) {
        if (curIndex != newCurIndex) {
            curIndex = newCurIndex;
        }
    }

    /**
     * Values outside 0..size are ignored rather than clamped.
     */
    private void updateCurIndex(int newCurIndex) {
        if (newCurIndex >= 0 && newCurIndex <= changedList.size()) {
            setCurIndex(newCurIndex);
        }
    }

    private void clearIndex() {
        setCurIndex(0);
        setCleanIndex(0);

        super.setDirty(false);
    }

    /**
     * Used when the oldest step is removed. With curIndex 300 and cleanIndex 0, a shift of -1
     * gives 299 and -1, so the saved state counts as gone; an already lost -1 becomes -2 and is
     * reset to -1.
     */
    private void offsetIndex(int offsetIndex) {
        setCurIndex(curIndex + offsetIndex);
        ensureCurIndex();
        setCleanIndex(cleanIndex + offsetIndex);
        ensureCleanIndex();
    }

    private void setCleanIndex(int newCleanIndex) {
        if (cleanIndex != newCleanIndex) {
            cleanIndex = newCleanIndex;
        }
    }

    private void ensureCurTimerChangedList() {
        if (curTimerChanged == null) {
            curTimerChanged = new LinkedList<Object>();
        }
    }

    private void ensureCurChangedList(Object keyObject) {
        if (keyObject != null && !curChangeds.containsKey(keyObject)) {
            curChangeds.put(keyObject, new LinkedList<Object>());
        } else if (keyObject != null && curChangeds.get(keyObject) == null) {
            curChangeds.put(keyObject, new LinkedList<Object>());
        }
    }

    /**
     * Keeps only changes that affect data and are not undo or redo replays. Returns true only when
     * a new entry is appended, which is what starts the timer. Merges return false, and collection
     * changes are never merged.
     */
    private boolean addCurTimerChanged(Object changed) {
        if (changed == null) return false;

        boolean propertyChangedAffectData = false;
        boolean collectionChangedAffectData = false;

        if (changed instanceof DzPropertyChangedInfo) {
            DzPropertyChangedInfo info = (DzPropertyChangedInfo) changed;

            if (info.isAffectData() && notUndoRedoChangedType(info.changeType)) {
                propertyChangedAffectData = true;

                if (curTimerChanged != null) {
                    for (int i = 0; i < curTimerChanged.size(); i++) {
                        Object object = curTimerChanged.get(i);

                        if (object instanceof DzPropertyChangedInfo) {
                            DzPropertyChangedInfo property = (DzPropertyChangedInfo) object;

                            // a follow-up change of the same property is merged into the earlier entry
                            if (DzObjectsUtils.equals(property.owner, info.owner) && DzObjectsUtils.equals(property.property, info.property) && DzObjectsUtils.equals(property.newValue, info.oldValue)) {
                                info = new DzPropertyChangedInfo(property.owner, property.property, property.oldValue, info.newValue, info.changeType);
                                curTimerChanged.set(i, info);
                                propertyChangedAffectData = false;
                                break;
                            }
                        }
                    }
                }
            }
        } else if (changed instanceof DzCollectionChangedInfo) {
            DzCollectionChangedInfo info = (DzCollectionChangedInfo) changed;
            collectionChangedAffectData = info.isAffectData() && notUndoRedoChangedType(info.changeType);
        }

        if (!(propertyChangedAffectData || collectionChangedAffectData)) return false;

        ensureCurTimerChangedList();
        curTimerChanged.add(changed);

        return true;
    }

    /**
     * Same filtering and merging as the timer batch, applied to one trace object's list; the
     * result is not used by onChangedOccur.
     */
    private boolean addCurChanged(Object keyObject, Object changed) {
        if (keyObject == null || changed == null) return false;

        boolean propertyChangedAffectData = false;
        boolean collectionChangedAffectData = false;

        if (changed instanceof DzPropertyChangedInfo) {
            DzPropertyChangedInfo info = (DzPropertyChangedInfo) changed;

            if (info.isAffectData() && notUndoRedoChangedType(info.changeType)) {
                propertyChangedAffectData = true;

                if (curChangeds.containsKey(keyObject)) {
                    List<Object> list = curChangeds.get(keyObject);

                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            Object object = list.get(i);

                            if (object instanceof DzPropertyChangedInfo) {
                                DzPropertyChangedInfo property = (DzPropertyChangedInfo) object;

                                // a follow-up change of the same property is merged into the earlier entry
                                if (DzObjectsUtils.equals(property.owner, info.owner) && DzObjectsUtils.equals(property.property, info.property) && DzObjectsUtils.equals(property.newValue, info.oldValue)) {
                                    info = new DzPropertyChangedInfo(property.owner, property.property, property.oldValue, info.newValue, info.changeType);
                                    list.set(i, info);
                                    propertyChangedAffectData = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else if (changed instanceof DzCollectionChangedInfo) {
            DzCollectionChangedInfo info = (DzCollectionChangedInfo) changed;
            collectionChangedAffectData = info.isAffectData() && notUndoRedoChangedType(info.changeType);
        }

        if (!(propertyChangedAffectData || collectionChangedAffectData)) return false;

        ensureCurChangedList(keyObject);
        curChangeds.get(keyObject).add(changed);

        return true;
    }

    /**
     * Removes steps from the end until at most maxSize remain; called with curIndex to discard the
     * redo tail.
     */
    private void trimToSize(int maxSize) {
        for (int size = changedList.size(); size > maxSize; size = changedList.size()) {
            changedList.remove(size - 1);
        }
    }

    /**
     * Example: size 5, cleanIndex 4, curIndex 2. The new step discards steps 2..4, so cleanIndex
     * becomes -1. A cleanIndex equal to curIndex stays valid.
     */
    private void updateCleanIndexByChangedListSize(int newChangedListSize) {
        if (cleanIndex > newChangedListSize) {
            setCleanIndex(-1);
        }
    }

    /**
     * After clamping and trimming, curIndex equals the list size, so the insert appends. The undo
     * type and dirty state are refreshed even when the list is null or empty.
     */
    private void addItemToChangedList(List<Object> listToAdd) {
        if (listToAdd != null && listToAdd.size() > 0) {
            ensureCurIndex();
            updateCleanIndexByChangedListSize(curIndex);
            trimToSize(curIndex);
            changedList.add(curIndex, listToAdd);
            updateCurIndex(curIndex + 1);
            checkForMaxChangedListSize();
        }

        setUndoType(getUndoTypeInternal());
        setDirty(getDirtyInternal());
    }

    private void checkForMaxChangedListSize() {
        while (changedList.size() > MaxChangedListSize) {
            changedList.remove(0);
            offsetIndex(-1);
        }
    }

    /**
     * Resets the batch after committing, so the next change starts a fresh list.
     */
    private void addCurTimerChangedToList() {
        addItemToChangedList(curTimerChanged);
        curTimerChanged = null;
    }

    private void addCurChangedToList(Object keyObject) {
        if (keyObject != null && curChangeds.containsKey(keyObject)) {
            addItemToChangedList(curChangeds.get(keyObject));
        }
    }

    /**
     * Paused or null notifications are dropped. Without open traces a change joins the timer
     * batch; otherwise it goes to the most recently started trace.
     */
    private void onChangedOccur(Object changed) {
        if (tracePause > 0 || changed == null) return;

        boolean start = false;

        if (DzCollectionsUtils.isEmpty(keyObjects)) {
            start = addCurTimerChanged(changed);
        } else {
            Object keyObject = keyObjects.get(keyObjects.size() - 1);
            addCurChanged(keyObject, changed);
        }

        if (start) {
            timer.start(delayMillis);
        }
    }

    /**
     * The pause keeps notifications raised by applyUndoRedo out of the history. Undo walks the
     * step backwards so later changes are reverted before earlier ones, and redo walks it
     * forwards.
     */
    private void doUndoRedo(int index, final boolean undo) {
        pauseTrace();

        if (index >= 0 && index < changedList.size()) {
            List<Object> list = changedList.get(index);

            if (list != null) {
                if (undo) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        Object object = list.get(i);
                        doItemUndoRedo(object, true);
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        Object object = list.get(i);
                        doItemUndoRedo(object, false);
                    }
                }
            }

            // After undo the step sits at curIndex and becomes redoable; after redo curIndex moves
            // past it.
            updateCurIndex(undo ? index : index + 1);
        }

        setUndoType(getUndoTypeInternal());
        setDirty(getDirtyInternal());
        resumeTrace();
    }

    /**
     * Entries with a null owner, or of any other type, are skipped.
     */
    private void doItemUndoRedo(Object object, boolean undo) {
        if (object instanceof DzPropertyChangedInfo) {
            DzPropertyChangedInfo info = (DzPropertyChangedInfo) object;

            if (info.owner != null) {
                info.owner.applyUndoRedo(info, undo);
            }
        } else if (object instanceof DzCollectionChangedInfo) {
            DzCollectionChangedInfo info = (DzCollectionChangedInfo) object;

            if (info.owner != null) {
                info.owner.applyUndoRedo(info, undo);
            }
        }
    }

}
