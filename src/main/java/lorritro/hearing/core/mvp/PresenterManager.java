/*
 * Process-wide registry of presenters keyed by generated ids. A presenter is created by reflection
 * from the first type argument of a host's generic superclass, stored under a new id, found again
 * by that id after recreation, and removed when its host finishes.
 */
package lorritro.hearing.core.mvp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

public class PresenterManager {

    /**
     * singleton
     */
    private static volatile PresenterManager instance;
    /**
     * presenter id counter
     */
    private int counter;
    /**
     * presenters
     */
    private HashMap<String, BasePresenter> presenters = new HashMap<>();

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance.
     */
    public static PresenterManager getInstance() {
        if (instance == null) {
            synchronized (PresenterManager.class) {
                if (instance == null) {
                    instance = new PresenterManager();
                }
            }
        }
        return instance;
    }

    /**
     * nextPresenterId
     */
    private String nextId() {
        // Joins the counter, System.nanoTime() and a random int with slashes, in the form
        // counter/nanos/random with the counter first, for example 0/… on the first call. Within a
        // process the counter alone keeps ids distinct, and the time and random parts make a
        // collision after a process restart, when the counter begins at 0 again, unlikely.
        return new StringBuilder().append(counter++).append("/").append(System.nanoTime()).append("/").append(((int) (Math.random() * Integer.MAX_VALUE))).toString();
    }

    /**
     * Returns null for a null or non-parameterized type. The first type argument must be a
     * concrete class with an accessible no-argument constructor, or the reflection failure is
     * rethrown as a RuntimeException.
     */
    private <T extends BasePresenter> T newPresenter(Type type) {
        if (type == null) return null;
        if (!(type instanceof ParameterizedType)) return null;
        Type[] arr = ((ParameterizedType) type).getActualTypeArguments();
        Class<T> clazz = (Class<T>) arr[0];
        T t = null;
        try {
            t = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return t;
    }

    public <T extends BasePresenter> T createPresenter(Type type) {
        T presenter = newPresenter(type);
        if (presenter == null) return null;
        // The id is assigned before the presenter is stored, so its map key always matches its
        // presenterId.
        presenter.presenterId = nextId();
        presenters.put(presenter.presenterId, presenter);
        return presenter;
    }

    public <T extends BasePresenter> T getPresenter(String id) {
        // The cast is unchecked, so asking for the wrong type fails at the caller's assignment.
        return (T) presenters.get(id);
    }

    public void removePresenter(String presenterId) {
        // An unknown or null id is ignored.
        presenters.remove(presenterId);
    }

}
