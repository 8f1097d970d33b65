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
        liveDate.a(new Observer() {
            @Override
            public void onChanged(Object o) {
                WorkInfo info = (WorkInfo) o;
                if(info != null && info.b() == WorkInfo.State.SUCCEEDED){
                    //process response
                    Log.d("CampaignControllerImpl", "add work success");
                    String subscribeToCampaignResponse = info.a().a("response");
                    CampaignControllerImpl.handleSubscribeResponse(campaign, subscribeToCampaignResponse);
                    liveDate.b(this);

                }
            }
        });
    }
}
