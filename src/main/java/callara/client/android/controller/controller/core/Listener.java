/*
 * Callback base class with an empty body for each stage of a controller's run: start, cache hit or
 * miss, each result, completion and error. A subclass overrides only the stages it needs.
 */
package callara.client.android.controller.controller.core;

import callara.client.android.utils.ClientException;

public class Listener<V1> {
    public void onStart(Controller controller) {}
    public void onCacheComplete(Controller controller, V1 result, Object... extras) {}
    public void onCacheFail(Controller controller) {}
    public void onNext(Controller controller, V1 result, Object... extras) {}
    public void onComplete(Controller controller) {}
    public void onError(Controller controller, ClientException throwable) {}
}
