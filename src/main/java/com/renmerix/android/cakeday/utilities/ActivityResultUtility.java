/*
 * Wraps an AndroidX activity-result launcher so the result callback can be given or replaced at
 * launch time, not only at registration. A static factory registers the contract with the caller
 * in the constructor. The launcher then forwards each result to callOnActivityResult, which reads
 * whatever callback is stored in the shared field when the result arrives. AndroidX requires
 * registration while the caller is still being created, so instances must be built early and
 * launched later.
 */
package com.renmerix.android.cakeday.utilities;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;

public class ActivityResultUtility<Input, Result> {
    /**
     * Not final: each launch with a non-null callback overwrites it, and the latest one receives
     * the next result.
     */
    private OnActivityResult<Result> onActivityResult;
    private final ActivityResultLauncher<Input> launcher;

    private ActivityResultUtility(ActivityResultCaller caller, ActivityResultContract<Input, Result> contract, OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
        launcher = caller.registerForActivityResult(contract, result -> callOnActivityResult(result));
    }

    public static <Input, Result> ActivityResultUtility<Input, Result> registerForActivityResult(
            ActivityResultCaller caller,
            ActivityResultContract<Input, Result> contract,
            OnActivityResult<Result> onActivityResult) {
        return new ActivityResultUtility<>(caller, contract, onActivityResult);
    }

    public static <Input, Result> ActivityResultUtility<Input, Result> registerForActivityResult(
            ActivityResultCaller caller,
            ActivityResultContract<Input, Result> contract) {
        return registerForActivityResult(caller, contract, null);
    }

    public static ActivityResultUtility<Intent, ActivityResult> registerActivityForResult(ActivityResultCaller caller) {
        return registerForActivityResult(caller, new ActivityResultContracts.StartActivityForResult());
    }

    public void launch(Input input, OnActivityResult<Result> onActivityResult) {
        // A null callback keeps the one from registration or from an earlier launch, so
        // launch(input, null) reuses it.
        if (onActivityResult != null) this.onActivityResult = onActivityResult;
        launcher.launch(input);
    }

    public void launch(Input input, OnActivityResult<Result> onActivityResult, ActivityOptionsCompat options) {
        if (onActivityResult != null) this.onActivityResult = onActivityResult;
        launcher.launch(input, options);
    }

    private void callOnActivityResult(Result result) {
        // The field is copied to a local once, so the null check and the call use the same value;
        // with no callback the result is dropped.
        OnActivityResult<Result> callback = this.onActivityResult;
        if (callback != null) callback.onActivityResult(result);
    }

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }
}
