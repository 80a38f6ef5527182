// Stand-in for the QQ sign-in SDK (com.tencent.tauth.IUiListener): the callbacks LoadingActivity
// overrides.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
    void onComplete(JSONObject response);

    void onError(UiError e);

    void onCancel();
}
