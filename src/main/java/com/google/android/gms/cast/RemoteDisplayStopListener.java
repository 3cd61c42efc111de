/*
 * Handles the end of a task that stops a remote display: it passes a success or failure message to
 * the service's zzdn, then calls the service's zza with null.
 */
package com.google.android.gms.cast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class RemoteDisplayStopListener implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    RemoteDisplayStopListener(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.service = castRemoteDisplayLocalService;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            this.service.zzdn("remote display stopped");
        } else {
            this.service.zzdn("Unable to stop the remote display, result unsuccessful");
        }
        // Runs after either branch, so a failed stop also reaches this call.
        this.service.zza(null);
    }
}
