package app.core;

import static org.junit.Assert.assertEquals;

import androidx.work.ListenableWorker;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import org.junit.Test;

public class WorkerResultTest {

    @Test
    public void networkErrorsRetryAndOtherErrorsFail() {
        NetworkResponse response = new NetworkResponse(503, new byte[0], false, 0, null);
        assertEquals(ListenableWorker.Result.retry(), PreferenceHelper.toWorkerResult(new NetworkError(response)));
        assertEquals(ListenableWorker.Result.failure(), PreferenceHelper.toWorkerResult(new ServerError(response)));
        assertEquals(ListenableWorker.Result.failure(), PreferenceHelper.toWorkerResult(null));
        // no connection or a timeout: no response, retried
        assertEquals(ListenableWorker.Result.retry(), PreferenceHelper.toWorkerResult(new NoConnectionError()));
        assertEquals(ListenableWorker.Result.retry(), PreferenceHelper.toWorkerResult(new TimeoutError()));
    }
}
