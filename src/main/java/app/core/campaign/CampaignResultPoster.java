package app.core.campaign;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

public class CampaignResultPoster implements Runnable {

    public final CampaignControllerImpl campaign;
    public final LiveData liveDate;

    public CampaignResultPoster(CampaignControllerImpl campaign, LiveData liveData) {
        this.campaign = campaign;
        this.liveDate = liveData;
    }

    @Override
    public void run() {
        liveDate.observeForever(new Observer() {
            @Override
            public void onChanged(Object o) {
                WorkInfo info = (WorkInfo) o;
                if(info != null && info.getState() == WorkInfo.State.SUCCEEDED){
                    //process response
                    Log.d("CampaignControllerImpl", "add work success");
                    String subscribeToCampaignResponse = info.getOutputData().getString("response");
                    CampaignControllerImpl.handleSubscribeResponse(campaign, subscribeToCampaignResponse);
                    liveDate.removeObserver(this);

                } else if (info != null && info.getState().isFinished()) {
                    liveDate.removeObserver(this);
                }
            }
        });
    }
}
