package unnamed;

/**
 * Something the canvas caches and frees when it clears its cache.
 */
public interface Disposable {

    void dispose();
}
