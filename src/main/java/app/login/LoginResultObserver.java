/*
 * Runs on the main thread, watches the login request's WorkInfo and records the login time through
 * the controller when the work succeeds.
 */
package app.login;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

public class LoginResultObserver implements Runnable{
    public final LoginControllerImpl loginController;
    public final LiveData<WorkInfo> liveData;

    public LoginResultObserver(LoginControllerImpl loginController, LiveData<WorkInfo> liveData) {
        this.loginController = loginController;
        this.liveData = liveData;
    }

    @Override
    public void run() {
        Observer<WorkInfo> observer = new Observer<WorkInfo>() {
            @Override
            public void onChanged(@Nullable WorkInfo info) {
                // Only SUCCEEDED records the time; a failed or cancelled request only removes the
                // observer.
                if (info != null && info.getState() == WorkInfo.State.SUCCEEDED) {
                    LoginControllerImpl.recordLoginTime(loginController);
                    liveData.removeObserver(this);
                } else if (info != null && info.getState().isFinished()) {
                    liveData.removeObserver(this);
                }
            }
        };
        // observeForever ties the observer to no lifecycle. The removals above are its only
        // detach, so a job that never reaches a finished state keeps it attached.
        liveData.observeForever(observer);
    }
}
