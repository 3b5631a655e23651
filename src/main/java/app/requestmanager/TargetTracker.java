/*
 * Relays lifecycle start, stop and destroy calls to a weakly held set of Glide targets that
 * callers add and remove; each call runs over a snapshot of the targets present when it begins.
 */
package app.requestmanager;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class TargetTracker implements LifecycleListener {
  /**
   * Weak keys let a target referenced nowhere else drop out without removeTarget; equal targets
   * are kept once.
   */
  private final Set<Target<?>> targets =
      Collections.newSetFromMap(new WeakHashMap<Target<?>, Boolean>());

  /**
   * Only forgets the targets; none of their callbacks run.
   */
  public void clear() {
    targets.clear();
  }

  /**
   * Returns a copy of all {@link Target}s currently being managed.
   */
  public List<Target<?>> getTargets() {
    return Util.getSnapshot(targets);
  }

  public void addTarget(Target<?> target) {
    targets.add(target);
  }

  public void removeTarget(Target<?> target) {
    targets.remove(target);
  }

  @Override
  public void onDestroy() {
    for (Target<?> target : Util.getSnapshot(targets)) {
      target.onDestroy();
    }
  }

  @Override
  public void onStart() {
    for (Target<?> target : Util.getSnapshot(targets)) {
      target.onStart();
    }
  }

  @Override
  public void onStop() {
    for (Target<?> target : Util.getSnapshot(targets)) {
      target.onStop();
    }
  }
}
