// Stand-in for the feedback SDK (com.umeng.fb.FeedbackAgent): only the members AMoreActivity
// calls. startFeedbackActivity opens the app's own com.tormetra.FeedbackActivity; sync does
// nothing (there is no feedback service to sync with).
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private static final String FEEDBACK_ACTIVITY = "com.tormetra.FeedbackActivity";

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent();
        intent.setClassName(mContext, FEEDBACK_ACTIVITY);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    public void sync() {
    }
}
