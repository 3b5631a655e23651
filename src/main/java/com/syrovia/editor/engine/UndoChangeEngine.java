/*
 * Records undoable change events as groups in a stack of at most 300 entries and replays them for
 * undo and redo. Events arrive through onChanged and onChangeRequest. They are dropped while
 * paused or while groupDepth is positive. If no owner is registered, events collect in
 * pendingGroup and a delayed flush commits them as one step. Otherwise they go into the group of
 * the last registered owner, which is committed when that owner unregisters. undoIndex splits the
 * stack into applied entries (below it) and redoable entries (at and above it), and the engine is
 * modified whenever undoIndex differs from savedIndex.
 */
package com.syrovia.editor.engine;

import app.observe.ChangeEvent;
import app.observe.ChangeEvent2;

import com.syrovia.common.CollectionUtils;
import com.syrovia.common.DelayedTask;
import com.syrovia.common.ObjectUtils;
import com.syrovia.editor.DzProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UndoChangeEngine extends DzChangeEngine {

    public UndoChangeEngine() {
        super();
    }

    // 是否正在暂停操作监听
    protected boolean paused;
    // 撤销/重做堆栈记录，长度超出会移除较早的记录
    protected final List undoStack = new LinkedList();
    // 当前正在收集的一组操作记录，收集结束后才加入撤销/重做记录
    protected List pendingGroup = null;
    // 按对象分组的操作记录
    protected final Map groupsByObject = new HashMap();
    /**
     * Registered owners in registration order. recordChange sends events to the last one, and a
     * non-empty list makes isDirty report true.
     */
    protected final List trackedObjects = new LinkedList();
    // 当前操作发生的位置
    protected int undoIndex = 0;
    // 提交当前操作组前的延迟时间
    protected final long mergeDelay = 60L;
    /**
     * Nesting count from beginGroup and endGroup. While it is positive, recordChange ignores every
     * event, including the notifications that stepTo itself causes during replay.
     */
    protected int groupDepth = 0;
    /**
     * Tasks that run, and are then discarded, on the next flush or unregister. clear drops them
     * without running them.
     */
    protected final List deferredTasks = new LinkedList();
    // 提交当前操作组，并执行延后的任务
    protected final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // The commit comes first so deferred tasks see undoIndex after the pending group has
            // been pushed. A deferred save mark therefore includes those changes.
            commitPending();
            runDeferred();
        }
    };
    /**
     * Scheduled by recordChange for unowned changes and cancelled by register, unregister and
     * clear.
     */
    protected final DelayedTask flushHandler = new DelayedTask(flushTask);
    // 已保存状态所处的位置
    protected int savedIndex = 0;

    // 撤销/重做记录的最大条数
    private static final int MAX_CMDS = 300;

    /**
     * Pushes the owner's own list object as one undo step, if the owner has a group.
     */
    private void commitGroupFor(Object target) {
        if (target == null || !groupsByObject.containsKey(target)) return;
        List group = (List) groupsByObject.get(target);
        pushUndoGroup(group);
    }

    /**
     * Follows the same rules as addPending but writes into the target owner's group. Returns true
     * only when the event is appended; a merge or a rejected event returns false.
     */
    private boolean addToGroup(Object target, Object change) {
        if (target == null || change == null) return false;
        boolean isLayoutChanged = false;
        boolean isUndoable = false;
        if (change instanceof ChangeEvent2) {
            ChangeEvent2 event2 = (ChangeEvent2) change;
            // Layout events whose change type is Undo or Redo are never recorded, so replay
            // notifications do not create new history.
            if (event2.isLayoutChanged() && isUndoable(event2.changeType)) {
                isLayoutChanged = true;
            }
            if (isLayoutChanged) {
                boolean merged = false;
                if (groupsByObject.containsKey(target)) {
                    List group = (List) groupsByObject.get(target);
                    if (group != null) {
                        // Merges with an earlier entry of the same listener and source whose new
                        // value equals this event's old value. For example, entries A→B then B→C
                        // become one entry A→C, so one undo restores A.
                        for (int i = 0; i < group.size(); i++) {
                            Object item = group.get(i);
                            if (item instanceof ChangeEvent2) {
                                ChangeEvent2 last2 = (ChangeEvent2) item;
                                boolean sameListener = ObjectUtils.isEqual(last2.listener, event2.listener);
                                boolean sameSource = ObjectUtils.isEqual(last2.source, event2.source);
                                boolean chainedValue = ObjectUtils.isEqual(last2.newValue, event2.oldValue);
                                if (sameListener && sameSource && chainedValue) {
                                    merged = true;
                                    ChangeEvent2 combined = new ChangeEvent2(last2.listener, last2.source, last2.oldValue, event2.newValue, event2.changeType);
                                    group.set(i, combined);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!merged) {
                    isUndoable = true;
                }
            }
        } else if (change instanceof ChangeEvent) {
            ChangeEvent event = (ChangeEvent) change;
            // Plain ChangeEvents are recorded only for set changes and are never merged.
            if (event.isSetChange() && isUndoable(event.changeType)) isUndoable = true;
        }
        if (isUndoable) {
            ensureGroup(target);
            List group = (List) groupsByObject.get(target);
            group.add(change);
            return true;
        }
        return false;
    }

    private void cancelFlush() {
        flushHandler.cancel();
    }

    /**
     * Drops the oldest groups from the front. moveIndex(-1) shifts undoIndex and savedIndex down
     * with them. For example, with 301 groups, undoIndex 301 and savedIndex 0, the result is 300
     * groups, undoIndex 300 and savedIndex -1, so undo can no longer reach the saved state.
     */
    private void trimUndoStack() {
        while (undoStack.size() > MAX_CMDS) {
            undoStack.remove(0);
            moveIndex(-1);
        }
    }

    /**
     * A null or empty group leaves the stack alone but still refreshes undoType and dirty.
     */
    private void pushUndoGroup(List group) {
        if (group != null && group.size() > 0) {
            clampIndex();
            // A savedIndex above the insertion point lies in the redo branch that is about to be
            // cut, so it becomes -1. For example, undoIndex 2 with savedIndex 4 gives -1.
            invalidateSaved(undoIndex);
            // A new step discards every redoable group at and above undoIndex before it is
            // inserted there.
            truncateRedo(undoIndex);
            undoStack.add(undoIndex, group);
            setIndexChecked(undoIndex + 1);
            trimUndoStack();
        }
        setUndoType(computeUndoType());
        setDirty2(isModified());
    }

    private void addDeferred(Runnable task) {
        if (task == null) return;
        deferredTasks.add(task);
    }

    /**
     * Runs the tasks in insertion order, skipping nulls, then empties the list.
     */
    private void runDeferred() {
        if (!CollectionUtils.isEmpty(deferredTasks)) {
            Iterator iter = deferredTasks.iterator();
            while (iter.hasNext()) {
                Runnable task = (Runnable) iter.next();
                if (task == null) continue;
                task.run();
            }
        }
        deferredTasks.clear();
    }

    /**
     * Applies the task now and again after the next flush. This lets a save mark also cover
     * changes still waiting to be committed.
     */
    private void runAndDefer(Runnable task) {
        if (task == null) return;
        task.run();
        addDeferred(task);
    }

    private boolean addPending(Object change) {
        if (change == null) return false;
        boolean isLayoutChanged = false;
        boolean isUndoable = false;
        if (change instanceof ChangeEvent2) {
            ChangeEvent2 event2 = (ChangeEvent2) change;
            if (event2.isLayoutChanged() && isUndoable(event2.changeType)) {
                isLayoutChanged = true;
            }
            if (isLayoutChanged) {
                boolean merged = false;
                if (pendingGroup != null) {
                    for (int i = 0; i < pendingGroup.size(); i++) {
                        Object item = pendingGroup.get(i);
                        if (item instanceof ChangeEvent2) {
                            ChangeEvent2 last2 = (ChangeEvent2) item;
                            boolean sameListener = ObjectUtils.isEqual(last2.listener, event2.listener);
                            boolean sameSource = ObjectUtils.isEqual(last2.source, event2.source);
                            boolean chainedValue = ObjectUtils.isEqual(last2.newValue, event2.oldValue);
                            if (sameListener && sameSource && chainedValue) {
                                merged = true;
                                ChangeEvent2 combined = new ChangeEvent2(last2.listener, last2.source, last2.oldValue, event2.newValue, event2.changeType);
                                pendingGroup.set(i, combined);
                                break;
                            }
                        }
                    }
                }
                if (!merged) {
                    isUndoable = true;
                }
            }
        } else if (change instanceof ChangeEvent) {
            ChangeEvent event = (ChangeEvent) change;
            if (event.isSetChange() && isUndoable(event.changeType)) isUndoable = true;
        }
        if (isUndoable) {
            ensurePending();
            pendingGroup.add(change);
            return true;
        }
        return false;
    }

    private void ensurePending() {
        if (pendingGroup == null) {
            pendingGroup = new LinkedList();
        }
    }

    private void commitPending() {
        pushUndoGroup(pendingGroup);
        pendingGroup = null;
    }

    @Override
    public boolean isDirty() {
        // Uncommitted changes count as dirty: a registered owner or a pending group makes this
        // true even when the property is false.
        return super.isDirty() || !CollectionUtils.isEmpty(trackedObjects) || pendingGroup != null;
    }

    @Override
    public boolean setDirty2(final boolean dirty) {
        boolean hasPending = !CollectionUtils.isEmpty(trackedObjects) || pendingGroup != null;
        // Clearing an already clear flag still proceeds while changes are uncommitted, so the save
        // mark can be moved past them.
        if (this.dirty == dirty && (dirty || !hasPending)) {
            return false;
        }

        if (dirty == false) {
            if (hasPending) {
                // The first run marks the current position as saved. The deferred run repeats this
                // after the flush pushes the pending group, then recomputes dirty from the new
                // undoIndex.
                runAndDefer(new Runnable() {
                    @Override
                    public void run() {
                        setSavedIndex(undoIndex);
                        UndoChangeEngine.super.setDirty2(isModified());
                    }
                });
            } else {
                setSavedIndex(undoIndex);
            }
        }
        // Returns true whenever it gets this far, even if the base setter saw no change in its
        // field.
        super.setDirty2(dirty);
        return true;
    }

    @Override
    public boolean setUndoType(UndoType undoType) {
        if (undoType == null || this.undoType == undoType) {
            return false;
        }
        // Setting None wipes the history, the pending and owner groups, and the deferred tasks,
        // and resets both indexes to 0.
        if (undoType == UndoType.None) {
            clear();
        }
        super.setUndoType(undoType);
        return true;
    }

    @Override
    public void pause() {
        paused = true;
    }

    /**
     * A save mark outside 0 to the stack size can no longer be reached, so it becomes -1 and
     * isModified stays true.
     */
    private void checkSavedIndex() {
        int top = undoStack.size();
        if (savedIndex < 0 || savedIndex > top) {
            setSavedIndex(-1);
        }
    }

    @Override
    public void beginGroup() {
        super.beginGroup();
        // Repairs a negative depth before counting, so a stray extra endGroup cannot leave
        // grouping stuck off.
        if (groupDepth < 0) groupDepth = 0;
        groupDepth++;
    }

    @Override
    public void endGroup() {
        super.endGroup();
        if (groupDepth > 0) groupDepth--;
        else groupDepth = 0;
    }

    /**
     * Dispatches the event back to its listener or owner with the undo flag. Objects of any other
     * type are ignored.
     */
    private void applyChange(Object change, boolean undo) {
        if (change instanceof ChangeEvent2) {
            ChangeEvent2 event2 = (ChangeEvent2) change;
            if (event2.listener != null) {
                event2.listener.onChanged(event2, undo);
            }
        } else if (change instanceof ChangeEvent) {
            ChangeEvent event = (ChangeEvent) change;
            if (event.owner != null) {
                event.owner.notifyChange(event, undo);
            }
        }
    }

    /**
     * Replays the group at index. Undo walks the group backwards and leaves undoIndex at index;
     * redo walks it forwards and leaves undoIndex at index + 1. For example, with 3 groups and
     * undoIndex 2, undo replays group 1 and sets 1, then redo replays group 1 and sets 2.
     */
    private void stepTo(int index, boolean undo) {
        // Raising groupDepth here makes recordChange drop the events that listeners fire while the
        // change is replayed.
        beginGroup();
        if (index >= 0 && index < undoStack.size()) {
            List group = (List) undoStack.get(index);
            if (group != null) {
                if (undo) {
                    for (int i = group.size() - 1; i >= 0; i--) {
                        Object change = group.get(i);
                        applyChange(change, true);
                    }
                } else {
                    for (int i = 0; i < group.size(); i++) {
                        Object change = group.get(i);
                        applyChange(change, false);
                    }
                }
            }
            setIndexChecked(undo ? index : index + 1);
        }
        setUndoType(computeUndoType());
        // Calls the base setter directly so the override's save-mark logic does not run during
        // replay.
        super.setDirty2(isModified());
        endGroup();
    }

    @Override
    public void unregister(Object owner) {
        super.unregister(owner);
        if (owner == null || !groupsByObject.containsKey(owner)) return;

        // Steps: stop the timer, push the owner's group as one step, forget the owner, then run
        // the deferred tasks.
        cancelFlush();
        commitGroupFor(owner);
        groupsByObject.remove(owner);
        trackedObjects.remove(owner);
        runDeferred();
    }

    @Override
    public void register(Object owner) {
        super.register(owner);
        if (owner == null || groupsByObject.containsKey(owner)) return;

        cancelFlush();
        // Commits any unowned pending changes before the owner starts collecting, so they stay a
        // separate undo step.
        if (pendingGroup != null) flushTask.run();
        ensureGroup(owner);
        // Moves the owner to the end of the list, making it the one recordChange writes to.
        if (trackedObjects.contains(owner))
            trackedObjects.remove(owner);
        if (!trackedObjects.contains(owner))
            trackedObjects.add(owner);
    }

    @Override
    public void resume() {
        paused = false;
    }

    private void clear() {
        discardPending();
        pendingGroup = null;
        groupsByObject.clear();
        trackedObjects.clear();
        resetState();
        undoStack.clear();
        resetGroupDepth();
    }

    private void discardPending() {
        cancelFlush();
        deferredTasks.clear();
    }

    private void resetState() {
        setIndex(0);
        setSavedIndex(0);
        super.setDirty2(false);
    }

    private void resetGroupDepth() {
        groupDepth = 0;
    }

    @Override
    public void onChanged(ChangeEvent event) {
        if (paused) return;
        recordChange(event);
    }

    private void ensureGroup(Object owner) {
        if (owner == null) return;
        if (!groupsByObject.containsKey(owner)) {
            groupsByObject.put(owner, new LinkedList());
        } else if (groupsByObject.get(owner) == null) {
            groupsByObject.put(owner, new LinkedList());
        }
    }

    /**
     * Keeps undoIndex within 0 to the stack size.
     */
    private void clampIndex() {
        if (undoIndex < 0) setIndex(0);
        int top = undoStack.size();
        if (undoIndex > top) setIndex(top);
    }

    /**
     * For example, with 3 groups: index 0 gives CanRedo, 2 gives UndoRedo, 3 gives CanUndo. An
     * empty stack gives None.
     */
    private DzChangeEngine.UndoType computeUndoType() {
        if (undoIndex <= 0) {
            return undoStack.size() <= 0 ? DzChangeEngine.UndoType.None : DzChangeEngine.UndoType.CanRedo;
        }
        if (undoIndex < undoStack.size()) {
            return DzChangeEngine.UndoType.UndoRedo;
        }
        return DzChangeEngine.UndoType.CanUndo;
    }

    private boolean isModified() {
        return undoIndex != savedIndex;
    }

    public static boolean isUndoable(DzProvider.ChangedType changedType) {
        return !DzProvider.ChangedType.Undo.equals(changedType) && !DzProvider.ChangedType.Redo.equals(changedType);
    }

    @Override
    public void onChangeRequest(ChangeEvent2 change) {
        if (paused) return;
        recordChange(change);
    }

    /**
     * Moves both indexes by delta. A savedIndex pushed out of range becomes -1.
     */
    private void moveIndex(int delta) {
        setIndex(undoIndex + delta);
        clampIndex();
        setSavedIndex(savedIndex + delta);
        checkSavedIndex();
    }

    /**
     * Removes groups from the end until exactly index groups remain.
     */
    private void truncateRedo(int index) {
        int top = undoStack.size();
        while (top > index) {
            undoStack.remove(top - 1);
            top = undoStack.size();
        }
    }

    private void setIndex(int index) {
        if (undoIndex != index) undoIndex = index;
    }

    private void invalidateSaved(int top) {
        if (savedIndex > top) {
            setSavedIndex(-1);
        }
    }

    private void recordChange(Object change) {
        if (groupDepth > 0) return;
        if (change == null) return;
        boolean pending = false;
        // Only unowned changes start the flush timer. An owner's group waits for unregister.
        if (CollectionUtils.isEmpty(trackedObjects)) {
            pending = addPending(change);
        } else {
            // The last tracked owner is the most recently registered one.
            Object owner = trackedObjects.get(trackedObjects.size() - 1);
            addToGroup(owner, change);
        }
        if (pending) {
            flushHandler.schedule(mergeDelay);
        }
    }

    /**
     * Out-of-range targets are ignored and undoIndex stays where it is.
     */
    private void setIndexChecked(int index) {
        if (index < 0 || index > undoStack.size()) return;
        setIndex(index);
    }

    private void setSavedIndex(int savedIndex) {
        if (this.savedIndex != savedIndex) this.savedIndex = savedIndex;
    }

    @Override
    public boolean redo() {
        if (!canRedo()) return false;
        clampIndex();
        // Redo applies the group at undoIndex.
        stepTo(undoIndex, false);
        return true;
    }

    @Override
    public boolean undo() {
        if (!canUndo()) return false;
        clampIndex();
        // Undo reverts the group just below undoIndex.
        stepTo(undoIndex - 1, true);
        return true;
    }
}
