package app.requestmanager;

import android.util.Log;

import app.request.ImageRequest;
import com.bumptech.glide.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The tracked set holds requests weakly. The pending list holds them strongly, which keeps a
 * queued request reachable until resumeRequests or clearRequests empties the list.
 */
public class RequestTracker {
  private static final String TAG = "RequestTracker";

  /**
   * Entries drop out once nothing else references the request. Every loop therefore iterates a
   * snapshot, never the live set.
   */
  private final Set<ImageRequest> requests = Collections.newSetFromMap(new WeakHashMap<ImageRequest, Boolean>());
  /**
   * This is a list, so a request queued twice (for example by runRequest and then restartRequests
   * while paused) appears twice. ArrayList.remove(Object) drops only the first occurrence.
   */
  private final List<ImageRequest> pendingRequests = new ArrayList<ImageRequest>();
  private boolean paused;

  /**
   * Starts tracking the given request.
   */
  public void runRequest(ImageRequest request) {
    // The request is added before branching, so later pause, resume and clear calls reach it in
    // either case.
    requests.add(request);
    if (!paused) {
      request.begin();
    } else {
      // While paused the request is cleared, not begun. resumeRequests later begins every tracked
      // request that is neither running nor failed.
      request.clear();
      if (Log.isLoggable(TAG, Log.VERBOSE)) {
        Log.v(TAG, "Paused, delaying request");
      }
      pendingRequests.add(request);
    }
  }

  public boolean removeRequest(ImageRequest request) {
    if (request == null) {
      return true;
    }
    // Both removals run unconditionally and are not short-circuited, so the request leaves both
    // collections even when it is in only one.
    boolean isOwnedByUs = requests.remove(request);
    boolean isPending = pendingRequests.remove(request);
    // A request found in neither collection is left untouched and reported as false. A null
    // request is reported as removed.
    if (isPending || isOwnedByUs) {
      request.clear();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Clears and removes every tracked request and empties the pending list.
   */
  public void clearRequests() {
    // A snapshot is needed because removeRequest mutates the set during the loop. Iterating the
    // live set would throw ConcurrentModificationException.
    for (ImageRequest request : Util.getSnapshot(requests)) {
      removeRequest(request);
    }
    pendingRequests.clear();
  }

  /**
   * Pauses all requests and returns them to a paused queue to be restarted later.
   */
  public void pauseAllRequests() {
    // Setting paused first makes later runRequest calls queue instead of begin. Unlike
    // pauseRequests, this also clears failed requests and uses clear rather than pause.
    paused = true;
    for (ImageRequest request : Util.getSnapshot(requests)) {
      if (request.isRunning() || request.isFailed()) {
        request.clear();
        pendingRequests.add(request);
      }
    }
  }

  /**
   * Pauses running requests and queues them to be restarted later.
   */
  public void pauseRequests() {
    // Only running requests are touched. Failed and completed ones stay as they are.
    paused = true;
    for (ImageRequest request : Util.getSnapshot(requests)) {
      if (request.isRunning()) {
        request.pause();
        pendingRequests.add(request);
      }
    }
  }

  /**
   * Clears and restarts unfinished requests, or queues them while paused.
   */
  public void restartRequests() {
    for (ImageRequest request : Util.getSnapshot(requests)) {
      // Completed requests (resource set) and failed requests are left as they are. Restarting
      // follows the current paused state.
      if (!request.isFailed() && !request.isResourceSet()) {
        request.clear();
        if (!paused) {
          request.begin();
        } else {
          pendingRequests.add(request);
        }
      }
    }
  }

  /**
   * Begins every request that is neither running nor failed and empties the pending list.
   */
  public void resumeRequests() {
    // Resuming begins requests from the tracked set, not from the pending list. The list is only
    // emptied afterwards, and failed requests are not restarted here.
    paused = false;
    for (ImageRequest request : Util.getSnapshot(requests)) {
      if (!request.isFailed() && !request.isRunning()) {
        request.begin();
      }
    }
    pendingRequests.clear();
  }

  @Override
  public String toString() {
    return super.toString() + "{numRequests=" + requests.size() + ", isPaused=" + paused + "}";
  }
}
