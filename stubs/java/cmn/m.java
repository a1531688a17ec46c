// Stand-in for the AppBrain ad SDK's common code (not served by any registry): a callback with one value.
package cmn;

public interface m {

    void a(Object value);
}
