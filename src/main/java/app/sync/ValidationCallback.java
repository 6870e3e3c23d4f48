/*
 * Callback handed to VoiceClient.register by RegisterVoiceClientTask for the user validation
 * result.
 */
package app.sync;

import com.dalsanix.voiceclientsdk.AppConfig;

public final class ValidationCallback
    implements AppConfig.UserValidationCompleteCallBack
{

    public ValidationCallback()
    {
    }

    @Override
    public final void onValidationCompleted(boolean flag)
    {
        int i = RegisterVoiceClientTask.ZERO;
    }
}
