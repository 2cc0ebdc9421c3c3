/*
 * Keeps a process-wide registry that maps each Notification key to a list of Observer callbacks,
 * and delivers posts to those observers. Adding and removing observers changes the map while
 * holding a lock on mObservablesMap. Each post copies the matching list into an array under that
 * lock and calls update outside it. notifyObservers runs the callbacks on the caller's thread,
 * while notifyObserversWithDelay hands them to mHandler in a Message.
 */
package com.quavidor.shakti.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quavidor.shakti.internal.Notification;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationManager {
    private static NotificationManager sNotifier;
    private HashMap<Notification, ArrayList<Observer>> mObservablesMap;
    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * builds the singleton, which is the thread of the first getInstance call. The observer array
     * arrives in msg.obj and the key arrives under "notification_name"; a null array means no
     * observer was registered, so only the superclass runs.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Observer[] observers = (Observer[]) msg.obj;
            Bundle data = msg.getData();
            if (observers != null) {
                for (int i = 0; i < observers.length; i++) {
                    observers[i].update((Notification) data.getSerializable("notification_name"), data);
                }
            }
            super.handleMessage(msg);
        }
    };

    public interface Observer {
        void update(Notification notification, Bundle data);
    }

    private NotificationManager() {
        mObservablesMap = new HashMap<>();
    }

    public static NotificationManager getInstance() {
        if (sNotifier == null) {
            sNotifier = new NotificationManager();
        }
        return sNotifier;
    }

    // Add an observer to a specific notification.
    public void addObserver(Notification notification, Observer observer) {
        ArrayList<Observer> observers;
        if (observer == null)
            throw new IllegalArgumentException("The observer is null.");
        if (notification == null)
            throw new IllegalArgumentException("The notificationName is null.");
        synchronized (mObservablesMap) {
            // Duplicates are dropped by contains, which compares with equals, so registering the
            // same observer twice for one key still gives one update per post.
            if (mObservablesMap.containsKey(notification)) {
                observers = mObservablesMap.get(notification);
                if (!observers.contains(observer))
                    observers.add(observer);
            } else {
                observers = new ArrayList<Observer>();
                if (!observers.contains(observer))
                    observers.add(observer);
                mObservablesMap.put(notification, observers);
            }
        }
    }

    // Remove an observer from a specific notification.
    public void removeObserver(Notification notification, Observer observer) {
        ArrayList<Observer> observers;
        synchronized (mObservablesMap) {
            if (mObservablesMap.containsKey(notification)) {
                observers = mObservablesMap.get(notification);
                if (observers.contains(observer))
                    observers.remove(observer);
                // Dropping the emptied list means a later post for this key finds no entry and
                // calls nobody.
                if (observers.isEmpty())
                    mObservablesMap.remove(notification);
            }
        }
    }

    // Remove an observer from all notifications.
    public void removeObserver(Observer observer) {
        ArrayList<Observer> observers;
        synchronized (mObservablesMap) {
            for (Notification key : mObservablesMap.keySet()) {
                observers = mObservablesMap.get(key);
                if (observers.contains(observer))
                    observers.remove(observer);
            }
        }
    }

    // Post a notification.
    public void notifyObservers(Notification notification, Bundle data) {
        Observer[] observers = null;
        ArrayList<Observer> list;
        synchronized (mObservablesMap) {
            if (mObservablesMap.containsKey(notification)) {
                list = mObservablesMap.get(notification);
                // Copying into an array while the lock is held lets update run after the lock is
                // released, so an observer can add or remove observers during its callback without
                // altering the list being walked.
                observers = new Observer[list.size()];
                list.toArray(observers);
            }
        }
        if (observers != null) {
            for (int i = 0; i < observers.length; i++) {
                observers[i].update(notification, data);
            }
        }
    }

    // Post a notification through the handler.
    public void notifyObserversWithDelay(Notification notification, Bundle data) {
        Observer[] observers = null;
        ArrayList<Observer> list;
        synchronized (mObservablesMap) {
            if (mObservablesMap.containsKey(notification)) {
                list = mObservablesMap.get(notification);
                observers = new Observer[list.size()];
                list.toArray(observers);
            }
        }
        // The key travels inside data, so data must be non-null, and every observer receives the
        // caller's own Bundle with this extra entry added.
        data.putSerializable("notification_name", notification);
        Message message = new Message();
        message.obj = observers;
        message.setData(data);
        mHandler.sendMessage(message);
    }
}
