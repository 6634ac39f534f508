/*
 * Sends one GET request per URL in the list and discards each response; a null list returns at
 * once and an empty one sends nothing.
 */
package ads.util;

import com.valvonex.sdk.task.HttpRequestTask;
import com.valvonex.sdk.task.TaskListener;
import com.valvonex.sdk.task.TaskResult;

import java.util.List;

public class UrlRequestSender {

    public static void sendGetRequests(List<String> urls) {
        if (urls == null) {
            return;
        }

        for (String url : urls) {
            // task is final so the listener below can refer to it and destroy it.
            final HttpRequestTask task = new HttpRequestTask(url, HttpRequestTask.HttpMethod.GET, null, null);
            // The result is ignored; the task is only released once it finishes.
            task.withListener(new TaskListener() {
                @Override
                public void onTaskResult(TaskResult result) {
                    task.destroy();
                }
            });
            task.run();
        }
    }

}
