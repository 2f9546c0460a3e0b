/*
 * Queues file downloads that are keyed by string and runs them one at a time through
 * SingleFileDownloader, tracking each request by an int id across active, finished and failed
 * groups. The enqueue methods register the id's key, display name, file and listener, append a
 * downloader and start the queue head. Downloaders report back through a main-looper Handler,
 * whose message codes route to progress, success or failure handling. Those handlers move the id
 * between groups, pop the queue head, notify the listener and start the next downloader.
 * Notification items come from the subclass factory methods, one per slot, and are dropped along
 * with their group in removeFromGroup.
 */
package com.daltedex.net.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.daltedex.net.android.DownloadListener2.DownloadResult;
import com.daltedex.net.android.DownloadNotificationManager.NotificationItem;
import com.daltedex.utils.debug.DebugLog;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * asynchronous downloader
 */
public abstract class MultiDownloader {
    /**
     * Passed as the id to removeFromGroup to act on every member of a group.
     */
    public static final int ALL_IDS     = -1;
    public static final int GROUP_ACTIVE   = 0;
    public static final int GROUP_FINISHED = 1;
    public static final int GROUP_FAILED   = 2;
    /**
     * Number of notification slots, one for each group index from 0 to 2; removeFromGroup also
     * uses it to tell which groups carry per-id data.
     */
    public static final int SLOT_COUNT     = 3;

    protected static final String LOG_TAG = "MultiDownloader";

    /**
     * There is one more id group than there are slots, so index 3 has no notification slot and
     * removeFromGroup only changes its id set.
     */
    private static final int    GROUP_COUNT                 = SLOT_COUNT + 1;
    private static final int    NO_ID                       = -1;
    /**
     * Minimum gap between shown progress updates; see notifyProgress.
     */
    private static final int    PROGRESS_INTERVAL_MS        = 500;
    private static final int    MAX_PERCENT = 100;

    /* static member and method */
    private static int nextId = 0;

    /**
     * Pre-increments a static counter shared by every instance, so ids start at 1 and stay
     * distinct across instances until the int wraps.
     */
    private static int allocateId() {
        return ++nextId;
    }

    /* variable member */
    protected final Context context;

    /**
     * Indexed by the GROUP_ constants and holds Integer ids. register adds a request id to the
     * active set, and it moves to the finished or failed set when its download ends.
     */
    private HashSet[] idGroups = null;

    /**
     * Maps id to key. hasKey searches the values, so a key is rejected on enqueue while any id
     * still maps to it.
     */
    private Hashtable keys;
    /**
     * Maps id to a Pair of the last reported current and total, which notifyProgress sums.
     */
    private Hashtable progressByIds;
    private Hashtable descriptions; //human readable descriptions
    /**
     * Maps id to destination File. Success and failure do not remove the entry; only
     * removeFromGroup does.
     */
    private Hashtable files;
    private Hashtable listeners;
    /**
     * One item per slot, created lazily and set to null when its group empties.
     */
    private NotificationItem[]   notifications;
    /**
     * onPendingAction looks items up here for slots past GROUP_FAILED, and while this map is
     * non-empty removeFromGroup does not call resetNotifier.
     */
    private Hashtable notificationsByKey;
    private final boolean        persistOnProgress;
    private final boolean        persistOnFinish;
    private long                 lastProgressTime    = 0;
    
    /**
     * FIFO queue in which only the head is ever started. Success or failure pops the head, so the
     * download that ended is taken to be first.
     */
    private LinkedList<SingleFileDownloader> activeDownloaders = new LinkedList<SingleFileDownloader>();
    /**
     * Downloaders popped on failure are held here until retryFailed resets and requeues them, or
     * until clearing the failed group drops them.
     */
    private LinkedList<SingleFileDownloader> retryDownloaders = new LinkedList<SingleFileDownloader>();
    
    /**
     * Bound to the main looper, so the handling below runs on the main thread in message order.
     * Each downloader gets this handler and posts events whose msg.obj holds its request id.
     */
    private Handler              handler             = new Handler(Looper.getMainLooper()) {
		@Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            int event = msg.what;
            // msg.obj must be an Integer id; any other object makes the cast throw
            // ClassCastException.
            int requestID = (Integer) msg.obj;
            // Code 200 is success, 0 through 100 is progress with current in arg1 and total in
            // arg2, and -1 is failure. Other codes are ignored.
            if (event == 200) {
            	onDownloadSucceeded(requestID);
            }else if(event>=0&&event<=100){
            	int prog = msg.arg1;
                int totoal = msg.arg2;
                MultiDownloader.this.updateProgress(requestID, prog, totoal);
            }else if(event==-1){
            	onDownloadFailed(requestID);
            }
        }
    };

    /* public method */

    public MultiDownloader(final Context context, final boolean persistOnFinish,
            final boolean useNotificationIfOptional) {
        // id->group
    	idGroups = new HashSet[GROUP_COUNT];
        // Fills all four groups, including the extra group that has no slot.
        for (int i = 0; i < GROUP_COUNT; ++i) {
        	idGroups[i] = new HashSet();
        }
        keys = new Hashtable();
        progressByIds = new Hashtable();
        descriptions = new Hashtable();
        files = new Hashtable();
        listeners = new Hashtable();
        this.context = context;
        // persistOnFinish decides whether finished and failed notifications are shown from the
        // completion handlers. persistOnProgress takes
        // useNotificationIfOptional.
        this.persistOnFinish = persistOnFinish;
        this.persistOnProgress = useNotificationIfOptional;
        notifications = new NotificationItem[SLOT_COUNT];
        notificationsByKey = new Hashtable();
    }

    /**
     * @return downloder and id 
     */
    protected final Pair enqueueApp(final String appId, final String version,
            final String displayName, final DownloadListener2 listener) {
    	if (DebugLog.enabled) {
            DebugLog.info(LOG_TAG, "appId: " + appId + ", version: " + version
                    + ", displayName: " + displayName);
        }
        // If the key is already mapped, this returns null and enqueues nothing.
        final String key = normalizeKey(appId);
        if (hasKey(key)) {
            return null;
        }
        final int id = allocateId();
        // The listener is stored so app downloads receive progress and finish callbacks.
        register(id, key, displayName, listener);

        // The apk is named appId plus .apk and goes in the directory the subclass chooses; by
        // default that is the app's files dir for any key.
        final File file = getDownloadDir(appId);
        final File destFile = new File(file, appId + ".apk");
        files.put(id, destFile);
        SingleFileDownloader d = new SingleFileDownloader(version, destFile, id, handler);
        activeDownloaders.add(d);
        startNext();
        // The Pair holds the id first and the downloader second.
        return new Pair(id, d);
    }

    /**
     * @return downloder and id 
     */
    protected final Pair enqueueFile(final String key, final File file,
            final String displayName, final DownloadListener2 listener) {
        // The id is allocated before the duplicate check, so a rejected call still uses up one id.
        final int id = allocateId();
        if (hasKey(key)) {
            return null;
        }
        register(id, key, displayName, listener);
        files.put(id, file);
        SingleFileDownloader d = new SingleFileDownloader(key, file,id, handler);
        activeDownloaders.add(d);
        startNext();
        return new Pair(id, d);
    }
    
    /**
     * Starts only the queue head, and only if it has not started yet, so downloads run one after
     * another. Exceptions from start are printed and swallowed.
     */
    private void startNext() {
		if (!activeDownloaders.isEmpty()) {
			try {
				SingleFileDownloader d = activeDownloaders.getFirst();
				if (!d.isStarted())
					d.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    private boolean hasKey(final String key) {
        // Hashtable.contains tests values, which are the stored keys, not the id keys.
        return keys.contains(key);
    }

    /**
     * cancel all task remove from all download group
     */
    public final void cancelAll() {
    	// Every queued downloader is cancelled and the queue is emptied. Listeners get no
    	// callback, and the retry downloaders and the finished and failed groups are left as they
    	// are.
    	for (SingleFileDownloader d : activeDownloaders) {
    		d.cancel2();
    	}
		activeDownloaders.clear();
        if (notifications[GROUP_ACTIVE] != null) {
			DownloadNotificationManager.getInstance().cancel(
					notifications[GROUP_ACTIVE]);
        }
        // Drops the descriptions, files, keys and listeners of every active id; the emptied group
        // then nulls the progress slot.
        removeFromGroup(GROUP_ACTIVE, ALL_IDS);

        progressByIds.clear();
    }
    
    /**
     * These three helpers touch the queue head and need a non-empty queue, because
     * LinkedList.get(0) throws IndexOutOfBoundsException otherwise.
     */
    private void stopFirst() {
    	activeDownloaders.get(0).togglePaused();
    }
    
    private boolean isFirstActive() {
    	return activeDownloaders.get(0).isPaused();
    }
    
    private void setFirstPaused(boolean pause) {
    	activeDownloaders.get(0).setPaused(pause);
    }

    public final void cancel(final int id) {
        // Finds the downloader by comparing getUrl with the stored key. Breaking right after
        // remove keeps the for-each loop from throwing ConcurrentModificationException.
        String key = (String) keys.get(id);
        for (SingleFileDownloader d : activeDownloaders) {
        	if (d.getUrl().equals(key)) {
        		d.cancel2();
        		activeDownloaders.remove(d);
        		break;
        	}
        }
        startNext();
        
		final DownloadListener2 des1 = (DownloadListener2) listeners.get(id);
		if (des1 != null) {
			// The listener is called before removeFromGroup, because that call drops the key and
			// file this callback reads; getFile must still return a file here.
			des1.onDownloadFinished((String) keys.get(id),
					getFile(id).getAbsolutePath(),
					DownloadResult.DownlaodCancel);
		}
        // The shared progress notification is cancelled even when other downloads are still
        // active.
        if (notifications[GROUP_ACTIVE] != null) {
			DownloadNotificationManager.getInstance().cancel(
					notifications[GROUP_ACTIVE]);
        }
        removeFromGroup(GROUP_ACTIVE, id);
        progressByIds.remove(id);
        keys.remove(id);
    }

    public final void pause(final int id) {
        // Finds the downloader the same way as cancel and calls cancel2 on it, leaving it in the
        // queue and its id registered.
        String key = (String) keys.get(id);
        for (SingleFileDownloader d : activeDownloaders) {
        	if (d.getUrl().equals(key)) {
        		d.cancel2();
        		break;
        	}
        }
    }

    public final void resume(final int id) {
		String key = (String) keys.get(id);
		for (SingleFileDownloader d : activeDownloaders) {
			if (d.getUrl().equals(key)) {
				// Only the queue head is restarted; a match further back keeps waiting for its
				// turn.
				if (d == activeDownloaders.getFirst()) {
					d.start();
				}
				break;
			}
		}
    }
    
    public final void resumeFirst() {
    	if(activeDownloaders.isEmpty()) return;
    	SingleFileDownloader d = activeDownloaders.getFirst();
    	// Only the head is checked, and abort is called on it only when isInAppDir reports true.
    	if (d.isInAppDir())
    		d.abort();
    }

    /* protected method */
    protected File getDownloadDir(final String key) {
		// Default location for every key; subclasses may override it.
		return context.getFilesDir();
    }

    /* private method */
    private void register(final int id, final String key,
			final String displayName, final DownloadListener2 listener) {
    	if (DebugLog.enabled) {
			DebugLog.info(LOG_TAG, "id: " + id + ", key: " + key);
		}
        // Registration adds the id to the active group and creates the progress notification on
        // first use, but shows it here only when persistOnProgress is set.
        idGroups[GROUP_ACTIVE].add(id);
        descriptions.put(id, displayName);
        keys.put(id, key);
		// A null listener leaves no entry, so every later listener lookup skips the callback.
		if (listener != null) {
			listeners.put(id, listener);
		}
        if (notifications[GROUP_ACTIVE] == null) {
            notifications[GROUP_ACTIVE] = createProgressNotification();
        }
        if (persistOnProgress) {
			DownloadNotificationManager.getInstance().show(
					notifications[GROUP_ACTIVE]);
        }
    }

    protected final void updateProgress(final int requestId, final int current,
            final int total) {
        // The latest pair is stored before the throttle check, so an update that is skipped still
        // counts in the next shown total.
        progressByIds.put(requestId, new Pair(current, total));
        notifyProgress(requestId);
    }

    private void notifyProgress(final int requestId) {
        final long now = System.currentTimeMillis();
        // Updates within 500 ms of the last shown one are dropped. After one shown at 1000 ms, a
        // call at 1300 ms returns early and a call at 1600 ms goes through.
        if (now - lastProgressTime < PROGRESS_INTERVAL_MS) {
            return;
        }
        lastProgressTime = now;

        long current = 0;
        long total = 0;
        final Enumeration en = progressByIds.elements();
        while (en.hasMoreElements()) {
            final Pair progress = (Pair) en.nextElement();
            current += (Integer) progress.first;
            total += (Integer) progress.second;
        }
        // Aggregate over all tracked ids with truncating int division. Example: 30/100 and 20/300
        // give 50*100/400 = 12. The sums are kept as long, and a zero total gives 0.
        final int percentage = total == 0 ? 0 : (int) (current * MAX_PERCENT / total);

		// Only the listener of the id that reported is told, but it receives the aggregate over
		// all tracked ids.
		final DownloadListener2 listener = (DownloadListener2) listeners.get(requestId);
        if (listener != null) {
            listener.onDownloading(percentage);
        }
        if (notifications[GROUP_ACTIVE] != null) {
            notifications[GROUP_ACTIVE].setStatus(percentage);
            if (persistOnProgress) {
				DownloadNotificationManager.getInstance().show(
						notifications[GROUP_ACTIVE]);
            }
        }
    }

    protected final void onDownloadSucceeded(final int id) {
        if (DebugLog.enabled) {
            DebugLog.info(LOG_TAG, "finished id: " + id);
        }
		// Removing the last active id cancels and nulls the progress notification, so the next
		// register creates a fresh one.
		idGroups[GROUP_ACTIVE].remove(id);
		if (idGroups[GROUP_ACTIVE].isEmpty()) {
			DownloadNotificationManager.getInstance().cancel(
					notifications[GROUP_ACTIVE]);
        	notifications[GROUP_ACTIVE] = null;
		}
        idGroups[GROUP_FINISHED].add(id);
        if (notifications[GROUP_FINISHED] == null) {
			notifications[GROUP_FINISHED] = createCompletedNotification();
        }
        
		// Pops the queue head, which is taken to be the download that just finished; the isEmpty
		// guard keeps removeFirst from throwing on an empty queue.
		if (!activeDownloaders.isEmpty()) {
			try {
				activeDownloaders.removeFirst();
			} catch (NoSuchElementException e) {
				e.printStackTrace();
			}
		}

		final DownloadListener2 listener = (DownloadListener2) listeners.get(id);
        if (listener != null) {
			// The listener is called before keys.remove because it reads the key; the file entry
			// stays while the id sits in the finished group.
			listener.onDownloadFinished((String) keys.get(id),
					getFile(id).getAbsolutePath(),
					DownloadResult.DownloadSuccess);
            listeners.remove(id);
        }
		progressByIds.remove(id);
		keys.remove(id);
        // Starts the next queued download once this one's state has been cleared.
        startNext();

        // The finished notification is created above in either case but is shown only when
        // persistOnFinish is set.
        if (persistOnFinish) {
			DownloadNotificationManager.getInstance().show(
					notifications[GROUP_FINISHED]);
        }
    }

    protected final void onDownloadFailed(final int id) {
        if (DebugLog.enabled) {
        	DebugLog.info(LOG_TAG, "onFailed");
        }

    	idGroups[GROUP_ACTIVE].remove(id);
        if (idGroups[GROUP_ACTIVE].isEmpty()) {
			DownloadNotificationManager.getInstance().cancel(
					notifications[GROUP_ACTIVE]);
        	notifications[GROUP_ACTIVE] = null;
        }
        idGroups[GROUP_FAILED].add(id);
        // If a failed notification already exists and has been built, its defaults are set to 0 so
        // repeated failures do not replay the default sound, vibration or lights; otherwise a new
        // item is created.
        if(notifications[GROUP_FAILED] != null && notifications[GROUP_FAILED].getNotification() != null)
			notifications[GROUP_FAILED].getNotification().defaults = 0;
        else
        	notifications[GROUP_FAILED] = createFailedNotification();
		
		if (!activeDownloaders.isEmpty()) {
			// The failed head is kept in retryDownloaders so that retryFailed can requeue it.
			SingleFileDownloader downloader = activeDownloaders.removeFirst();
			retryDownloaders.add(downloader);
		}

		final DownloadListener2 listener = (DownloadListener2) listeners
				.get(id);
		if (listener != null) {
			// Every failure is reported to the listener as ConnectTimeout.
			listener.onDownloadFinished((String) keys.get(id),
					getFile(id).getAbsolutePath(),
					DownloadResult.ConnectTimeout);
			listeners.remove(id);
		}
        progressByIds.remove(id);
        keys.remove(id);
        startNext();

        if (persistOnFinish) {
        	DownloadNotificationManager.getInstance().show(notifications[GROUP_FAILED]);
        }
    }

    private void clearAll() {
        // Repeats the notification and group cleanup of cancelAll without touching the downloader
        // queue.
        if (notifications[GROUP_ACTIVE] != null) {
        	DownloadNotificationManager.getInstance().cancel(notifications[GROUP_ACTIVE]);
        }
        removeFromGroup(GROUP_ACTIVE, ALL_IDS);

        progressByIds.clear();
    }

    private void abort(final int id) {
		// Reports cancellation to the listener, then drops the id's state; the downloader queue is
		// not changed.
		final DownloadListener2 listener = (DownloadListener2) listeners.get(id);
        if (listener != null) {
            listener.onDownloadFinished((String) keys.get(id),
        			getFile(id).getAbsolutePath(), DownloadResult.DownlaodCancel);
        }
        if (notifications[GROUP_ACTIVE] != null) {
        	DownloadNotificationManager.getInstance().cancel(notifications[GROUP_ACTIVE]);
        }
        removeFromGroup(GROUP_ACTIVE, id);
        progressByIds.remove(id);
        keys.remove(id);
    }

    private static String normalizeKey(final String key) {
        return key;
    }

    public final void onPendingAction(final int type, final int slot, final String key) {
        if (DebugLog.enabled) {
            DebugLog.info(LOG_TAG, "pending action: " + type + ", status: "
                    + slot);
        }
        // Slots 0 to 2 go to that group's notification item, and higher slot values look up an
        // item by key. Type 0 calls onDismiss, type 1 calls onStop, and other types do nothing.
        if (slot <= GROUP_FAILED) {
            if (type == 0) {
                if (notifications[slot] != null) {
                	notifications[slot].onDismiss();
                }
            } else if (type == 1) {
                if (notifications[slot] != null) {
                	notifications[slot].onStop();
                }
            }
        } else {
        	NotificationItem item = (NotificationItem) notificationsByKey.get(key);
            if (item != null) {
                if (type == 0) {
                	item.onDismiss();
                } else if (type == 1) {
                	item.onStop();
                }
            }
        }
    }

    protected abstract NotificationItem createProgressNotification();
    protected abstract NotificationItem createCompletedNotification();
    protected abstract NotificationItem createFailedNotification();
    protected abstract int getMaxParallel();

    protected final String getActiveNames(int groupId) {
        final String seperator = ",";
        final HashSet<Integer> group = idGroups[GROUP_ACTIVE];
        if (group.isEmpty()) {
            return "";
        }

        // Appends each active display name followed by a comma, then trims one separator. For
        // example, names A and B build A,B, and trimming gives A,B. The order follows HashSet
        // iteration.
        final StringBuilder sb = new StringBuilder();
        for (final int id : group) {
            sb.append((String) descriptions.get(id));
            sb.append(seperator);
        }
        sb.setLength(sb.length() - seperator.length());
        return sb.toString();
    }

    private int countInGroup(final int groupId) {
        return idGroups[groupId].size();
    }

    private void removeFromGroup(int groupId, int toRemoveId) {
        // Only slot groups carry per-id descriptions, files, keys and listeners; for the extra
        // group only the id set changes.
        if (groupId < SLOT_COUNT) {
            if (toRemoveId == ALL_IDS) {
                for (Object member : idGroups[groupId]) {
                    int id = (Integer) member;
                    descriptions.remove(id);
                    files.remove(id);
                    keys.remove(id);
    				listeners.remove(id);
                }
            } else {
                descriptions.remove(toRemoveId);
                files.remove(toRemoveId);
                keys.remove(toRemoveId);
    			listeners.remove(toRemoveId);
            }
            // Clearing the failed group also drops every downloader waiting for retry, even when
            // only one id is removed.
            if (groupId == GROUP_FAILED) {
				retryDownloaders.clear();
            }
        }
        if (toRemoveId == ALL_IDS) {
            idGroups[groupId].clear();
        } else {
            idGroups[groupId].remove(toRemoveId);
        }
        // An emptied slot group loses its notification item, so the item is recreated on next use.
        if (groupId < SLOT_COUNT && idGroups[groupId].isEmpty()) {
        	notifications[groupId] = null;
        }

        // resetNotifier runs only when all three slots are null and no keyed items remain.
        boolean allSlotsEmpty = true;
        for (int i = 0; i < SLOT_COUNT; ++i) {
            if (notifications[i] != null) {
                allSlotsEmpty = false;
                break;
            }
        }
        if (!notificationsByKey.isEmpty()) {
            allSlotsEmpty = false;
        }
        if (allSlotsEmpty) {
            resetNotifier();
        }
    }

    protected final void clearGroup(int groupId) {
        removeFromGroup(groupId, ALL_IDS);
    }
    
	private void resetNotifier() {
		// Only obtains the DownloadManager2 singleton.
		DownloadManager2.getInstance();
	}

	private File getFile(int id) {
		return (File)files.get(id);
	}

	/**
	 * add all retry download to downloading group
	 */
	private void retryFailed() {
		if (DebugLog.enabled) {
			DebugLog.info(LOG_TAG, "retry");
		}
		// Moves the failed ids back into the active group.
		for (Object i : idGroups[GROUP_FAILED]) {
			idGroups[GROUP_ACTIVE].add((Integer) i);
		}
		idGroups[GROUP_FAILED].clear();
		if (notifications[GROUP_ACTIVE] == null) {
			notifications[GROUP_ACTIVE] = createProgressNotification();
		}
		if (persistOnProgress) {
			DownloadNotificationManager.getInstance().show(
					notifications[GROUP_ACTIVE]);
		}
		// Each held downloader is reset and appended to the queue tail, behind any downloads
		// already waiting.
		for (SingleFileDownloader d : retryDownloaders) {
			d.reset();
			activeDownloaders.add(d);
		}
		retryDownloaders.clear();
		if (notifications[GROUP_FAILED] != null) {
			DownloadNotificationManager.getInstance().cancel(
					notifications[GROUP_FAILED]);
		}
		// The failed id set is already empty at this point, so this call removes no per-id data
		// from the moved ids. It clears the retry list, nulls the failed slot and may reset the
		// notifier.
		removeFromGroup(GROUP_FAILED, ALL_IDS);
		startNext();
	}
    }
