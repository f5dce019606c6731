// Stand-in for the Huawei push SDK (not served): replaces com.huawei.android.pushagent.api.PushEventReceiver.
// The base an app's Huawei push receiver extends; the broadcasts it understands are in PushReceiver.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
