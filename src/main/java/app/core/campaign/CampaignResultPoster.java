package app.core.campaign;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

/**
 * Watches one subscribe work item on the main thread and hands a successful response to
 * handleSubscribeResponse.
 */
public class CampaignResultPoster implements Runnable {

    public final CampaignControllerImpl campaign;
    public final LiveData<WorkInfo> liveData;

    public CampaignResultPoster(CampaignControllerImpl campaign, LiveData<WorkInfo> liveData) {
        this.campaign = campaign;
        this.liveData = liveData;
    }

    @Override
    public void run() {
        liveData.observeForever(new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo info) {
                // Enqueued, blocked and running states are ignored. The observer removes itself at
                // the first finished state, so the response is handled at most once.
                if(info != null && info.getState() == WorkInfo.State.SUCCEEDED){
                    //process response
                    Log.d("CampaignControllerImpl", "add work success");
                    String subscribeToCampaignResponse = info.getOutputData().getString("response");
                    CampaignControllerImpl.handleSubscribeResponse(campaign, subscribeToCampaignResponse);
                    liveData.removeObserver(this);

                } else if (info != null && info.getState().isFinished()) {
                    liveData.removeObserver(this);
                }
            }
        });
    }
}
