package app.sdk.core.common.data;

import android.content.Context;

import app.core.PreferenceHelper;
import app.najva.network.ConfigKey;

/**
 * Reads the server token that CampaignControllerImpl.handleSubscribeResponse stores.
 */
public class TokenProvider {
    public final Context context;

    public TokenProvider(Context context) {
        this.context = context;
    }

    public static TokenProvider getInstance(Context context) {
        return new TokenProvider(context.getApplicationContext());
    }

    /**
     * The stored server token, or null before the first subscription.
     */
    public String getToken() {
        String token = PreferenceHelper.readFile(context, ConfigKey.TOKEN_FILE_NAME.value);
        return token == null || token.isEmpty() ? null : token;
    }
}
