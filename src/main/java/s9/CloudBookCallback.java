package s9;

import java.util.List;

/** Answer of a cloud shelf page, on the main thread: maxCount is the number of pages. */
public interface CloudBookCallback<T> {
    void onLoaded(int resultId, List<T> list, int maxCount, int totalCount);

    void onError(String msg);
}
